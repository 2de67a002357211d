package com.evbenia.mod.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.client.HitStop;
import com.evbenia.mod.network.AnimKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Runs the cinematic body-pose animation for casting players. Each active
 * animation evaluates a {@link SkillPose} per frame and applies it via a
 * translate/rotate/scale on the {@link RenderPlayerEvent} pose stack, scoped
 * Pre/Post. An arm is only overridden (to a vanilla humanoid pose) while the
 * skill holds it. {@link #applyFirstPerson} mirrors the motion on the local
 * player's main hand.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class SkillAnims {
    private SkillAnims() {}

    /** Ticks over which a new cast eases in from an interrupted one. */
    private static final float BLEND_TICKS = 3.0f;

    /** One in-flight cast: what's playing and how far. Package-visible so other
     *  classes in this package can read/evaluate it. */
    static final class Active {
        final int kind, style, total;
        int age;
        /** Pose last shown at the moment a fresh cast interrupted this one — the
         *  new animation eases out of it (latest-wins blend) instead of popping. */
        SkillPose.Pose from;
        /**
         * total is at least 1, so the age/total division in pose never divides by zero.
         */
        Active(int kind, int style, int total) {
            this.kind = kind; this.style = style; this.total = Math.max(1, total);
        }
    }

    private static final Map<Integer, Active> ACTIVE = new HashMap<>();
    /**
     * Shared scratch poses reused every frame to avoid allocation. TMP2 lets the first-person hand
     * pass evaluate without overwriting the body pose in TMP.
     */
    private static final SkillPose.Pose TMP = new SkillPose.Pose();
    private static final SkillPose.Pose TMP2 = new SkillPose.Pose();

    public static void start(int entityId, int packed, int ticks) {
        int kind = AnimKind.kindOf(packed);
        if (kind == AnimKind.NONE) return; // "no body anim" (VFX-only cue)
        Active n = new Active(kind, AnimKind.styleOf(packed), ticks);
        Active prev = ACTIVE.get(entityId);
        if (prev != null) {
            // Only a cast with a body animation revokes the previous one; a
            // VFX-only cue never reaches here, so a live animation is untouched.
            // Snapshot the outgoing pose so the new one blends in from it.
            SkillPose.Pose from = new SkillPose.Pose();
            // The outgoing pose is sampled at the whole-tick age, with no partial tick.
            pose(prev, prev.age, from);
            n.from = from;
        }
        // The replaced cast's own from pose is dropped, so only the latest interruption is
        // blended.
        ACTIVE.put(entityId, n);
    }

    public static void clear() { ACTIVE.clear(); }

    public static void tick() {
        Iterator<Active> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Active a = it.next();
            a.age++;
            // Uses > rather than >=, so the entry survives the tick where age equals total and t
            // reaches 1.0. With total 10, ages 0..10 render.
            if (a.age > a.total) it.remove();
        }
    }

    public static boolean isActive(int entityId) { return ACTIVE.containsKey(entityId); }

    /** Live in-flight casts, keyed by entity id. */
    static Map<Integer, Active> active() { return ACTIVE; }

    /** Evaluate {@code a}'s pose at age {@code agePlusPartial} into {@code out}. */
    static void evalAt(Active a, float agePlusPartial, SkillPose.Pose out) {
        pose(a, agePlusPartial, out);
    }

    /** Evaluate {@code a}'s pose at a fractional age, easing in from the
     *  captured {@code from} pose over the first {@link #BLEND_TICKS}
     *  ticks of a cast over an older one. The arm ids are NOT blended — they
     *  switch on the first frame. */
    private static void pose(Active a, float agePt, SkillPose.Pose out) {
        float t = Mth.clamp(agePt / a.total, 0f, 1f);
        SkillPose.eval(a.kind, a.style, t, agePt, out);
        // The blend weight is smooth(agePt / 3). For example agePt 1.5 blends at smooth(0.5).
        if (a.from != null && agePt < BLEND_TICKS) {
            // The arm ids are saved around the blend so blendFrom cannot mix them.
            int armR = out.armR, armL = out.armL;
            out.blendFrom(a.from, SkillPose.smooth(agePt / BLEND_TICKS));
            out.armR = armR; out.armL = armL;
        }
    }

    /** Per-frame arm-pose codes for the entity currently being rendered. */
    private static int armId = -1;
    /**
     * Single slot: this holds because Pre, the model's living Pre and Post for one player finish
     * before the next player renders.
     */
    private static int armR, armL;

    /** Player ids whose pose transform was pushed this frame — a Post must only
     *  pop the stacks a Pre actually pushed. */
    private static final Set<Integer> PUSHED = new HashSet<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPre(RenderPlayerEvent.Pre e) {
        Player pl = e.getEntity();
        Active a = ACTIVE.get(pl.getId());
        if (a == null) return;
        float pt = HitStop.partial(e.getPartialTick());
        pose(a, a.age + pt, TMP);

        // Arm-pose override, applied just before the model renders this player
        // and reset after in onPlayerPost.
        armId = pl.getId();
        // armId is set here and cleared only in onPlayerPost, after the pop.
        armR = TMP.armR; armL = TMP.armL;

        float yaw = Mth.rotLerp(pt, pl.yBodyRotO, pl.yBodyRot);
        double rad = Math.toRadians(yaw);
        // Yaw 0 faces +Z, giving fXr = 0 and fZr = 1.
        float fXr = (float) -Math.sin(rad), fZr = (float) Math.cos(rad); // body facing direction
        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        // Whole-avatar slide: fwd along the facing plus the jx/y/jz offsets.
        ps.translate(fXr * TMP.fwd + TMP.jx, TMP.y, fZr * TMP.fwd + TMP.jz);
        // Rotations pivot 0.9 blocks above the feet.
        ps.translate(0.0, 0.9, 0.0);
        // Twist spins about the vertical axis at the 0.9-block pivot.
        if (TMP.twist != 0f) ps.mulPose(Axis.YP.rotationDegrees(TMP.twist));
        // lean tips about the body's side axis, roll about the facing axis.
        if (TMP.lean != 0f) ps.mulPose(new Quaternionf().fromAxisAngleRad(
                (float) Math.cos(rad), 0f, (float) Math.sin(rad), (float) Math.toRadians(TMP.lean)));
        // Roll turns about the horizontal facing vector (fXr, 0, fZr).
        if (TMP.roll != 0f) ps.mulPose(new Quaternionf().fromAxisAngleRad(fXr, 0f, fZr, (float) Math.toRadians(TMP.roll)));
        // Undoes the pivot lift so the rotations do not also raise the model.
        ps.translate(0.0, -0.9, 0.0);

        // Squash & stretch: sy>1 stretches up while thinning sx/sz so the
        // volume stays about the same.
        if (TMP.sy != 1.0f) {
            // sy is held to 0.8..1.2. For example sy 1.2 gives sxz ≈ 0.913, and 1.2 × 0.913² ≈
            // 1.0, so volume is kept.
            float sy = Mth.clamp(TMP.sy, 0.8f, 1.2f);
            float sxz = (float) (1.0 / Math.sqrt(sy));
            ps.scale(sxz, sy, sxz);
        }
        PUSHED.add(pl.getId());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPost(RenderPlayerEvent.Post e) {
        // Pop only if our transform was pushed for THIS player.
        if (PUSHED.remove(e.getEntity().getId())) {
            e.getPoseStack().popPose();
            // armId is cleared only when this player was pushed, so a Post for another player does
            // not drop the override.
            armId = -1;
        }
    }

    /** Just before the cast entity's model renders, override its arm poses. Scoped
     *  to our cast entity (armId) so other players' models never inherit the pose. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingPre(RenderLivingEvent.Pre<?, ?> e) {
        // armId below 0 means no cast player is being rendered now.
        if (armId < 0 || e.getEntity().getId() != armId) return;
        Object model = e.getRenderer().getModel();
        if (model instanceof HumanoidModel<?> hm) {
            // ARM_NONE leaves the vanilla arm pose untouched.
            if (armR != SkillPose.ARM_NONE) hm.rightArmPose = armPose(armR);
            if (armL != SkillPose.ARM_NONE) hm.leftArmPose = armPose(armL);
        }
    }

    private static HumanoidModel.ArmPose armPose(int code) {
        return switch (code) {
            case SkillPose.ARM_UP -> HumanoidModel.ArmPose.THROW_SPEAR;    // arm thrust forward
            case SkillPose.ARM_FWD -> HumanoidModel.ArmPose.CROSSBOW_HOLD;  // weapon aimed in front
            case SkillPose.ARM_BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
            // Any unlisted code, including new ones, falls back to BLOCK.
            default -> HumanoidModel.ArmPose.BLOCK;
        };
    }

    /**
     * Local first-person: move the main-hand item along with the local player's
     * own cast by mirroring the body pose on the hand.
     */
    public static void applyFirstPerson(RenderHandEvent e) {
        // Only the main hand follows the cast. The off-hand is left as vanilla renders it.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Active a = ACTIVE.get(mc.player.getId());
        if (a == null) return;
        float pt = HitStop.partial(e.getPartialTick());
        pose(a, a.age + pt, TMP2);
        // Body offsets scaled to an item-sized range.
        PoseStack ps = e.getPoseStack();
        ps.translate(TMP2.jx * 2f, TMP2.y * 0.8f, -TMP2.fwd * 1.2f + TMP2.jz * 2f);
        // Twist rolls about the view axis, lean pitches, roll yaws; each is
        // clamped and scaled down so the hand stays on screen.
        if (TMP2.twist != 0f) ps.mulPose(Axis.ZP.rotationDegrees(-Mth.clamp(TMP2.twist, -400f, 400f) * 0.5f));
        if (TMP2.lean != 0f)  ps.mulPose(Axis.XP.rotationDegrees(-Mth.clamp(TMP2.lean, -120f, 120f) * 0.6f));
        if (TMP2.roll != 0f)  ps.mulPose(Axis.YP.rotationDegrees( Mth.clamp(TMP2.roll, -60f, 60f) * 0.4f));
    }
}
