// Stand-in for Minecraft's EntityRenderer: draws one entity; the base draws its name tag when shown.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    private static final RenderType TEXT = RenderType.create("text", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 786432, false, false, RenderType.CompositeState.builder().createCompositeState(false));

    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context ctx) {
        this.entityRenderDispatcher = ctx.getEntityRenderDispatcher();
    }

    /** Within 64 blocks of the camera and not wholly behind it. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // A fixed 64-block radius stands in for the game's check, which scales with the entity's
        // size and the entity-distance option.
        return entity.distanceToSqr(camX, camY, camZ) < 64.0 * 64.0
                && frustum.isVisible(entity.getBoundingBoxForCulling().inflate(0.5));
    }

    public void render(T entity, float yaw, float partialTick, PoseStack ps, MultiBufferSource buffers, int light) {
        if (entity.hasCustomName() && entity.isCustomNameVisible()) renderNameTag(entity, ps, buffers);
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** One glyph quad per visible character, above the entity's head. */
    private void renderNameTag(T entity, PoseStack ps, MultiBufferSource buffers) {
        // Each character is a plain white 6-by-9 quad, not a font glyph; e.g. "Ab c" gives quads
        // at x = -12, -6 and 6.
        String name = entity.getCustomName().getString();
        VertexConsumer vc = buffers.getBuffer(TEXT);
        ps.pushPose();
        ps.translate(0F, entity.getBbHeight() + 0.5F, 0F);
        ps.scale(0.025F, -0.025F, 0.025F);
        float x = -name.length() * 3F;
        for (char c : name.toCharArray()) {
            if (c != ' ') {
                vc.addVertex(ps.last(), x, 0, 0).setColor(255, 255, 255, 255);
                vc.addVertex(ps.last(), x, 9, 0).setColor(255, 255, 255, 255);
                vc.addVertex(ps.last(), x + 6, 9, 0).setColor(255, 255, 255, 255);
                vc.addVertex(ps.last(), x + 6, 0, 0).setColor(255, 255, 255, 255);
            }
            x += 6;
        }
        ps.popPose();
    }
}
