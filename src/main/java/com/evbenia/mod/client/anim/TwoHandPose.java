package com.evbenia.mod.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.item.WeaponKind;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client-side handling of class weapons that occupy both hands:
 *  - dual-wielders get their main-hand blade mirrored into the offhand for
 *    the body render only; the real offhand item is put back afterwards;
 *  - dual-wield attacks alternate the swing between main hand and offhand;
 *  - the body model gets weapon-holding arm poses for every such player
 *    (self included), unless a skill animation is running;
 *  - first-person hands (right-handed players only) are drawn custom:
 *    dual-wielders show the mirrored blade in the left hand, other weapons
 *    show the left arm gripping the weapon.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class TwoHandPose {

    private TwoHandPose() {}

    /**
     * Offhand stacks taken out in onPlayerPre, keyed by entity id, until onPlayerPost puts them
     * back.
     */
    private static final Map<Integer, ItemStack> SWAPPED = new HashMap<>();

    /**
     * Returns the main-hand weapon only when it occupies both hands. Anything else gives null,
     * which every handler treats as "leave vanilla alone".
     */
    private static ClassWeaponItem held(Player p) {
        ItemStack main = p.getMainHandItem();
        if (main.getItem() instanceof ClassWeaponItem w && w.occupiesBothHands()) return w;
        return null;
    }

    /**
     * HIGH priority swaps before lower-priority Pre handlers see the player. The restore runs at
     * LOWEST in Post, so those handlers see the mirrored blade for the whole render.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerPre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        // dual-wielders: copy the main-hand blade into the offhand for this
        // render; the original offhand item is restored in onPlayerPost.
        ClassWeaponItem w = held(p);
        if (w != null && w.kind == WeaponKind.DUAL) {
            ItemStack off = p.getInventory().offhand.get(0);
            SWAPPED.put(p.getId(), off);
            // A copy, so the offhand slot does not hold the same stack instance as the main hand.
            p.getInventory().offhand.set(0, p.getMainHandItem().copy());
            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPost(RenderPlayerEvent.Post event) {
        Player p = event.getEntity();
        // remove() restores at most once per swap. Players that were not swapped have no entry and
        // are left alone.
        ItemStack orig = SWAPPED.remove(p.getId());
        if (orig != null) p.getInventory().offhand.set(0, orig);
    }

    @SubscribeEvent
    public static void onLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player p)) return;
        ClassWeaponItem w = held(p);
        if (w == null) return;
        // skill animations pose the arms themselves
        if (SkillAnims.isActive(p.getId())) return;
        // Only humanoid models have arm poses; any other model is left alone.
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> hm) {
            HumanoidModel.ArmPose mainPose = HumanoidModel.ArmPose.ITEM;
            HumanoidModel.ArmPose offPose  = HumanoidModel.ArmPose.ITEM;
            // Kinds not listed, DUAL included, keep ITEM on both arms.
            switch (w.kind) {
                case BOW -> { mainPose = HumanoidModel.ArmPose.BOW_AND_ARROW; offPose = HumanoidModel.ArmPose.BOW_AND_ARROW; }
                case SPEAR -> { mainPose = HumanoidModel.ArmPose.CROSSBOW_HOLD; offPose = HumanoidModel.ArmPose.CROSSBOW_HOLD; }
                case STAFF, GREATSWORD, HAMMER, AXE, WHIP -> { offPose = HumanoidModel.ArmPose.BLOCK; }
                default -> {}
            }
            // Poses are chosen per hand, so for left-handed players the sides are swapped.
            if (p.getMainArm() == HumanoidArm.RIGHT) {
                hm.rightArmPose = mainPose;
                hm.leftArmPose  = offPose;
            } else {
                hm.leftArmPose  = mainPose;
                hm.rightArmPose = offPose;
            }
        }
    }

    /**
     * Hand for the next dual-wield swing. It starts on the main hand and flips on every started
     * swing: main, off, main.
     */
    private static boolean nextLeft = false;

    @SubscribeEvent
    public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack() || event.isCanceled()) return;
        var mc = Minecraft.getInstance();
        var pl = mc.player;
        // only right-handed players are handled; everyone else keeps the
        // vanilla swing.
        if (pl == null || pl.getMainArm() != HumanoidArm.RIGHT) return;
        ClassWeaponItem w = held(pl);
        if (w == null) return;
        if (w.kind == WeaponKind.DUAL) {
            // dual blades alternate left/right cuts; a new swing starts only
            // when the previous one is idle or has run at least 3 ticks.
            boolean fresh = !pl.swinging || pl.swingTime >= 3;
            if (fresh) {
                InteractionHand hand = nextLeft ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                nextLeft = !nextLeft;
                pl.swing(hand);   // also updates swingTime
            }
            // Suppressed even when no new swing started, so presses within the first 3 ticks of a
            // swing show no swing at all.
            event.setSwingHand(false);   // the alternating swing replaces the vanilla main-hand swing
        }
        // other weapons keep the vanilla swing animation
    }

    /**
     * First-person rendering for right-handed players. Dual-wielders draw the
     * main-hand blade mirrored into the left hand; other weapons draw the left
     * arm posed as if gripping the weapon. Skipped during cinematics, skill
     * animations and for shuriken.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // no custom first-person hands during cinematics
        if (Cinematics.active()) return;
        var mc = Minecraft.getInstance();
        var pl = mc.player;
        if (pl == null || pl.getMainArm() != HumanoidArm.RIGHT) return;
        ClassWeaponItem w = held(pl);
        if (w == null || w.kind == WeaponKind.SHURIKEN) return;
        if (SkillAnims.isActive(pl.getId())) return;   // skill casts suppress hand render
        PoseStack ps = event.getPoseStack();
        MultiBufferSource buf = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float eq = event.getEquipProgress();
        if (w.kind == WeaponKind.DUAL) {
            // only the offhand pass draws, showing the main-hand blade on the left side
            if (event.getHand() != InteractionHand.OFF_HAND) return;
            // Uses the offhand swing progress, so the left blade moves only on the alternating
            // offhand swings.
            float sw = event.getSwingProgress();
            float sq = Mth.sqrt(sw);
            ps.pushPose();
            // swing offset: horizontal bob (X mirrored), slash arc, forward thrust
            ps.translate(
                    -(-0.4f * Mth.sin(sq * (float) Math.PI)),
                    0.2f * Mth.sin(sq * (float) Math.PI * 2f),
                    -0.2f * Mth.sin(sw * (float) Math.PI));
            // left-hand resting place; the swing rotations are mirrored
            // (Y/Z negated), then a 45deg Y turn orients the blade outwards.
            ps.translate(-0.56f, -0.52f - eq * 0.6f, -0.72f);
            ps.mulPose(Axis.YP.rotationDegrees(-(45.0f + Mth.sin(sw * sw * (float) Math.PI) * -20.0f)));
            ps.mulPose(Axis.ZP.rotationDegrees(-Mth.sin(sq * (float) Math.PI) * -20.0f));
            ps.mulPose(Axis.XP.rotationDegrees(Mth.sin(sq * (float) Math.PI) * -80.0f));
            ps.mulPose(Axis.YP.rotationDegrees(45.0f));
            // Drawn with the left-hand display context, so the item's left-hand transforms apply.
            mc.getItemRenderer().renderStatic(pl, pl.getMainHandItem(),
                    ItemDisplayContext.FIRST_PERSON_LEFT_HAND, true, ps, buf, pl.level(),
                    light, OverlayTexture.NO_OVERLAY, pl.getId() + 1);
            ps.popPose();
            // Cancelling the offhand pass hides the real offhand item, because the swap in
            // onPlayerPre covers only the body render. The main-hand pass is untouched, so vanilla
            // still draws the right blade.
            event.setCanceled(true);
            return;
        }
        // all other weapons: on the main-hand pass, additionally draw the
        // player's left arm positioned to grip the weapon.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The event is not cancelled here, so vanilla still draws the held weapon and this arm is
        // added on top.
        ps.pushPose();
        // Equip progress lowers the arm by 0.6 per unit; for example, eq 0.5 drops it by 0.3.
        ps.translate(-0.5f, -0.6f - eq * 0.6f, -0.72f);
        ps.mulPose(Axis.YP.rotationDegrees(-45.0f));
        ps.translate(1.0f, 3.6f, 3.5f);
        ps.mulPose(Axis.ZP.rotationDegrees(-120.0f));
        ps.mulPose(Axis.XP.rotationDegrees(200.0f));
        ps.mulPose(Axis.YP.rotationDegrees(135.0f));
        ps.translate(-5.6f, 0.0f, 0.0f);
        PlayerRenderer pr =
                (PlayerRenderer) (Object)
                mc.getEntityRenderDispatcher().getRenderer(pl);
        pr.renderLeftHand(ps, buf, light, pl);
        ps.popPose();
    }
}
