// Stand-in for Minecraft's ItemRenderer: draws an item's model as one centred cube (24 vertices).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final RenderType ITEM = RenderType.create("item", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 786432, true, true, RenderType.CompositeState.builder().createCompositeState(true));
    private static final ModelPart.Cube MODEL = new ModelPart.Cube(-8, -8, -8, 8, 8, 8);

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack ps,
            MultiBufferSource buffers, Level level, int seed) {
        // Every non-empty stack is the same 16-unit cube centred on the pose, whatever the item,
        // context or seed; the game draws the item's model.
        if (stack.isEmpty()) return;
        MODEL.compile(ps.last(), buffers.getBuffer(ITEM), light, overlay);
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack ps, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        renderStatic(stack, context, light, overlay, ps, buffers, level, seed);
    }
}
