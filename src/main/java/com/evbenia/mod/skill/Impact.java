package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.util.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Impact feedback — turns how hard a blow landed into a graded combat feel.
 *
 *  - weight       from damage + knockback, scales everything below
 *  - target fx    deduped per-target burst + directional gash so rapid filler
 *                 doesn't machine-gun the particle path
 *  - self fx      per-player hitch + screen shake, throttled, per-class feel
 *                 (only fires on strong hits)
 */
final class Impact {

    /**
     * Game time of each target's last burst, keyed by runtime entity id.
     */
    private static final Map<Integer, Long> TARGET_FX = new HashMap<>();
    private static final Map<UUID, Long> CASTER_FX = new HashMap<>();

    /** Per-class feel multipliers; index by ClassType.ordinal(). */
    private static final float[][] FEEL = {
            {1.2f, 1.2f, 1.1f},
            {0.6f, 0.8f, 0.8f},
            {1.0f, 1.2f, 1.2f},
            {0.6f, 1.0f, 0.9f},
            {0.9f, 0.8f, 0.8f},
            {0.8f, 0.8f, 0.8f},
            {1.3f, 1.3f, 1.2f},
            {1.5f, 1.5f, 1.4f},
            {0.7f, 0.7f, 0.7f},
            {0.8f, 0.9f, 0.8f},
    };

    private Impact() {
    }

    static float[] feel(ClassType t) {
        // A missing class falls back to the first row.
        return t == null ? FEEL[0] : FEEL[t.ordinal()];
    }

    static float[] feel(ServerPlayer p) {
        return feel(RpgManager.data(p).classType());
    }

    /** Weight from damage + knockback, clamped to [0.2, 1.6]. */
    static float weight(float dmg, double knock) {
        // Negative knockback counts as zero. Example: dmg 10, knock 0.3 gives 0.25 + 0.15 + 0.25 =
        // 0.65.
        return Mth.clamp(0.25f + (float) Math.max(0, knock) * 0.5f + dmg / 40f, 0.2f, 1.6f);
    }

    /**
     * Per-target gash + burst, and (if the landing hit was heavy) throttled self hitch/shake.
     */
    static void onHit(ServerPlayer p, LivingEntity t, float dmg, double knock, int color) {
        ServerLevel level = p.serverLevel();
        long now = level.getGameTime();
        float w = weight(dmg, knock);

        Long last = TARGET_FX.get(t.getId());
        // At most one burst per target every 4 ticks.
        if (last == null || now - last >= 4) {
            // Crude size cap: clearing everything lets some targets fire again early.
            if (TARGET_FX.size() > 512) TARGET_FX.clear();
            TARGET_FX.put(t.getId(), now);
            Vec3 chest = SkillUtil.chest(t);
            // Minecraft yaw from attacker to target; a target due +X gives -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-(t.getX() - p.getX()), t.getZ() - p.getZ()));
            if (w >= 0.45f) Fx.vfx(level, chest, 33, 0.7f + w * 0.9f, yaw, 0, color);
            // direction cue: trail from attacker to target (target id passed along)
            Fx.vfx(level, p.position(), 34, t.getId(), 5f + w * 7f, 0.4f + w * 0.8f, 0);
        }

        // Only heavy hits shake the caster, and at most once per 8 ticks.
        if (w < 0.7f) return;
        Long lc = CASTER_FX.get(p.getUUID());
        if (lc == null || now - lc >= 8) {
            if (CASTER_FX.size() > 64) CASTER_FX.clear();
            CASTER_FX.put(p.getUUID(), now);
            float[] f = feel(p);
            // micro-hitch: 1-4 frames on a heavy blow
            int stop = Mth.clamp(Math.round(1f + (w - 0.7f) * 3f * f[0]), 1, 4);
            Fx.screen(p, 8, 0, stop, 0);
            Fx.screen(p, 11, 1.2f * w * f[1], 9, 0);   // world shake
            if (w >= 1.1f) Fx.screen(p, 6, 0.45f * w, 8, 0);
        }
    }
}
