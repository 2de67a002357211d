/*
 * Produces the dragon pet's breath particles and sounds, themed by a class index from 0 to 9. puff
 * picks a main and a secondary particle for the index and sprays jittered particles from the mouth
 * toward a target, widening as progress rises. The sound methods build a sound name from KEYS
 * after clamping the index.
 */
package com.evbenia.mod.pet;

import com.evbenia.mod.util.Fx;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Per-class breath chemistry: particle combos + per-class breath/roar sounds for the dragon pet. */
public final class DragonBreath {
    private DragonBreath() {}

    /**
     * The order matches the cases in main and second: index 0 is paladin and index 9 is steel.
     */
    private static final String[] KEYS = {
            "paladin", "shadow", "flame", "storm", "frost", "verdant", "blood", "earth", "astral", "steel"
    };

    /**
     * Any index other than 0 to 8 falls through to default, so 9 and out-of-range values both get
     * the steel particle.
     */
    private static ParticleOptions main(int classIdx) {
        return switch (classIdx) {
            case 0 -> ParticleTypes.END_ROD;          // paladin holy white
            case 1 -> ParticleTypes.LARGE_SMOKE;      // shadow
            case 2 -> ParticleTypes.FLAME;            // flame
            case 3 -> ParticleTypes.ELECTRIC_SPARK;   // storm
            case 4 -> ParticleTypes.SNOWFLAKE;        // frost
            case 5 -> ParticleTypes.HAPPY_VILLAGER;   // verdant green
            case 6 -> ParticleTypes.CRIMSON_SPORE;    // blood
            case 7 -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()); // earth
            case 8 -> ParticleTypes.PORTAL;           // astral
            default -> ParticleTypes.CRIT;            // steel
        };
    }

    private static ParticleOptions second(int classIdx) {
        return switch (classIdx) {
            case 0 -> ParticleTypes.GLOW;
            case 1 -> ParticleTypes.SQUID_INK;
            case 2 -> ParticleTypes.SMOKE;
            case 3 -> ParticleTypes.CLOUD;
            case 4 -> ParticleTypes.CLOUD;
            case 5 -> ParticleTypes.SPORE_BLOSSOM_AIR;
            case 6 -> ParticleTypes.DAMAGE_INDICATOR;
            case 7 -> ParticleTypes.LAVA;
            case 8 -> ParticleTypes.WITCH;
            default -> ParticleTypes.SMOKE;
        };
    }

    /** A spread puff of breath from the mouth toward a target. */
    public static void puff(ServerLevel level, int classIdx, Vec3 mouth, Vec3 toward, float progress) {
        // Points from the mouth toward the target. Only its direction is used, and the particle
        // speed is set separately.
        Vec3 dir = toward.subtract(mouth);
        // A target closer than 0.1 blocks (a squared length below 0.01) has no usable direction to
        // normalize, so nothing is emitted.
        if (dir.lengthSqr() < 0.01) return;
        dir = dir.normalize();
        ParticleOptions m = main(classIdx);
        ParticleOptions s = second(classIdx);
        // Progress 0 gives a spread of 0.10 and progress 1 gives 0.20. Each axis offset then falls
        // within plus or minus the spread.
        double spread = 0.10 + 0.10 * progress;
        for (int i = 0; i < 9; i++) {
            Vec3 v = dir.add((level.random.nextDouble() - 0.5) * spread * 2,
                    (level.random.nextDouble() - 0.5) * spread * 2,
                    (level.random.nextDouble() - 0.5) * spread * 2);
            // The speed falls between 0.55 and 1.10.
            double sp = 0.55 + level.random.nextDouble() * 0.55;
            // With a count of 0, sendParticles treats the offset as the velocity direction and the
            // last argument as speed, so each particle flies along v.
            level.sendParticles(m, mouth.x, mouth.y, mouth.z, 0, v.x, v.y, v.z, sp);
            // Only i = 0, 3 and 6 pass, so each puff adds three secondary particles at 80% speed.
            if (i % 3 == 0) {
                level.sendParticles(s, mouth.x, mouth.y, mouth.z, 0, v.x, v.y, v.z, sp * 0.8);
            }
        }
    }

    public static void breathSound(ServerLevel level, int classIdx, Vec3 pos) {
        // The index is clamped before the lookup, so -2 yields paladin and 12 yields steel. Pitch
        // varies from 0.95 to 1.05.
        Fx.modSound(level, pos, "pet_dragon_breath_" + KEYS[Math.max(0, Math.min(9, classIdx))],
                1.0f, 0.95f + level.random.nextFloat() * 0.1f);
    }

    public static void roar(ServerLevel level, int classIdx, Vec3 pos, float vol) {
        // Uses the same clamping and pitch range as the breath sound, with the caller choosing the
        // volume.
        Fx.modSound(level, pos, "pet_dragon_roar_" + KEYS[Math.max(0, Math.min(9, classIdx))],
                vol, 0.95f + level.random.nextFloat() * 0.1f);
    }

    public static void wing(ServerLevel level, Vec3 pos, float vol) {
        // The wing sound is not themed by class, and its pitch varies more widely, from 0.9 to
        // 1.1.
        Fx.modSound(level, pos, "pet_dragon_wing", vol, 0.9f + level.random.nextFloat() * 0.2f);
    }
}
