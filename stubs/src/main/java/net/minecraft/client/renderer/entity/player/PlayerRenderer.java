// Stand-in for Minecraft's PlayerRenderer: a player's model and held items, with RenderPlayerEvent.Pre/Post
// around it; also draws the first-person arms.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final ItemRenderer itemRenderer;

    public PlayerRenderer(EntityRendererProvider.Context ctx, boolean slim) {
        // slim is ignored, so arms are always wide; the game builds a slim model when it is true.
        super(ctx, new PlayerModel<>(), 0.5F);
        this.itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack ps,
            MultiBufferSource buffers, int light) {
        setModelProperties(player);
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, ps, buffers, light))
                .isCanceled()) return;
        super.render(player, yaw, partialTick, ps, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, ps, buffers, light));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    /** The held items, at the hands. */
    @Override
    protected void renderLayers(AbstractClientPlayer player, PoseStack ps, MultiBufferSource buffers, int light) {
        boolean rightMain = player.getMainArm() == HumanoidArm.RIGHT;
        renderHeld(player, rightMain ? player.getMainHandItem() : player.getOffhandItem(), false, ps, buffers, light);
        renderHeld(player, rightMain ? player.getOffhandItem() : player.getMainHandItem(), true, ps, buffers, light);
    }

    private void renderHeld(AbstractClientPlayer player, ItemStack stack, boolean left, PoseStack ps,
            MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        ps.pushPose();
        // A fixed offset, not following the arm as the game's held-item layer does.
        ps.translate((left ? 6F : -6F) / 16F, 12F / 16F, -2F / 16F);
        itemRenderer.renderStatic(player, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, ps, buffers, player.level(), light,
                OverlayTexture.NO_OVERLAY, player.getId());
        ps.popPose();
    }

    public void renderRightHand(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(ps, buffers, light, player, model.rightArm, model.rightSleeve);
    }

    public void renderLeftHand(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(ps, buffers, light, player, model.leftArm, model.leftSleeve);
    }

    private void renderHand(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            ModelPart arm, ModelPart sleeve) {
        setModelProperties(player);
        arm.xRot = 0F;
        // Arm and sleeve both use cutout-no-cull; the game draws the arm solid and the sleeve
        // translucent.
        arm.render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(player))), light,
                OverlayTexture.NO_OVERLAY);
        sleeve.xRot = 0F;
        sleeve.render(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(player))), light,
                OverlayTexture.NO_OVERLAY);
    }

    /** Shows the skin layers the player has on and poses the arms for what they hold. */
    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> m = getModel();
        // All parts show even for a spectator, whom the game draws as head and hat only.
        for (ModelPart p : new ModelPart[] {m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg}) {
            p.visible = true;
        }
        m.hat.visible = player.isModelPartShown(PlayerModelPart.HAT);
        m.jacket.visible = player.isModelPartShown(PlayerModelPart.JACKET);
        m.leftPants.visible = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        m.rightPants.visible = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        m.leftSleeve.visible = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        m.rightSleeve.visible = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        // Only EMPTY or ITEM; the game also has poses for blocking, bows, crossbows and the like.
        HumanoidModel.ArmPose main = player.getMainHandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY
                : HumanoidModel.ArmPose.ITEM;
        HumanoidModel.ArmPose off = player.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY
                : HumanoidModel.ArmPose.ITEM;
        boolean rightMain = player.getMainArm() == HumanoidArm.RIGHT;
        m.rightArmPose = rightMain ? main : off;
        m.leftArmPose = rightMain ? off : main;
    }
}
