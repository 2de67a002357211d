// Stand-in for Minecraft's BlockRenderDispatcher: draws a block with a model as a unit cube (24 vertices).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final RenderType BLOCK = RenderType.create("block", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 786432, true, false, RenderType.CompositeState.builder().createCompositeState(true));
    private static final ModelPart.Cube MODEL = new ModelPart.Cube(0, 0, 0, 16, 16, 16);

    public void renderSingleBlock(BlockState state, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        // Any MODEL state draws the same 16-unit cube; the game draws the state's baked model and
        // also animated block-entity shapes.
        if (state.getRenderShape() != RenderShape.MODEL) return;
        MODEL.compile(ps.last(), buffers.getBuffer(BLOCK), light, overlay);
    }
}
