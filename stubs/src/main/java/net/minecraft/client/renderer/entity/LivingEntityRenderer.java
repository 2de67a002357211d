// Stand-in for Minecraft's LivingEntityRenderer: draws a living entity's model, turned to its body yaw, with
// RenderLivingEvent.Pre/Post around it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack ps, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, ps, buffers, light))
                .isCanceled()) return;
        ps.pushPose();
        // Only body yaw poses the model: it is never animated and always gets NO_OVERLAY, so the
        // game's red hurt tint never shows.
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        ps.mulPose(Axis.YP.rotationDegrees(180F - bodyRot));
        ps.scale(-1F, -1F, 1F);
        ps.translate(0F, -1.501F, 0F);
        model.renderToBuffer(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), light,
                OverlayTexture.NO_OVERLAY);
        renderLayers(entity, ps, buffers, light);
        ps.popPose();
        super.render(entity, yaw, partialTick, ps, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, ps, buffers, light));
    }

    /** What is drawn on top of the model (held items for players). */
    protected void renderLayers(T entity, PoseStack ps, MultiBufferSource buffers, int light) {
    }
}
