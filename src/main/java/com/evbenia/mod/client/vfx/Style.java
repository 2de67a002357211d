package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.Cinematics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;

/**
 * Theme resolution and themed spark selection.
 *
 * <p>{@link #of(int)} maps a blade's primary colour to a visual theme, and sparks tint their
 * coloured dust with that same colour. Sparks thin out while a cinematic is active and, in
 * first person, when they are close to the camera.
 */
public enum Style {
    GENERIC, PALADIN, SHADOW, FLAME, STORM, FROST, VERDANT, BLOOD, EARTH, ASTRAL, STEEL;

    /** the matching {@link Style} for a blade's primary RGB colour (alpha ignored). Unknown
     * colours fall back to {@link #GENERIC}. */
    public static Style of(int rgb) {
        // Masking off the top byte makes ARGB and plain RGB of the same colour resolve alike, e.g.
        // 0xFF4DC8FF and 0x4DC8FF both give STORM. Each colour may appear in only one case, or the
        // switch will not compile.
        return switch (rgb & 0xFFFFFF) {
            case 0xFFD25A,
                 0xFFF6C8          -> PALADIN;
            case 0x3A0A66,
                 0xA040FF,
                 0xFF3050          -> SHADOW;
            case 0xFF5A1A,
                 0xFFC040          -> FLAME;
            case 0x4DC8FF,
                 0xF0FCFF          -> STORM;
            case 0x80E4FF          -> FROST;
            case 0x4FD96A,
                 0xC8FF9A          -> VERDANT;
            case 0xC4122C,
                 0xFF6A7C          -> BLOOD;
            case 0xC98B3C,
                 0xFFD27A          -> EARTH;
            case 0x8A6CFF,
                 0xFF4FD0          -> ASTRAL;
            case 0xC9D4E8,
                 0xFF9A3C          -> STEEL;
            default                -> GENERIC;
        };
    }

    /** coloured dust options for {@code rgb} at the given scale. */
    public static ParticleOptions dustOptions(int rgb, float scale) {
        // Each 8-bit channel is scaled to 0..1 and any alpha byte is ignored. For 0xFF5A1A that is
        // r = 1.0, g = 90/255 ≈ 0.353, b = 26/255 ≈ 0.102.
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), scale);
    }

    /** one themed ambient particle of {@code color} at {@code (x,y,z)} — the blade's own colour. */
    public void spark(ClientLevel level, int color, double x, double y, double z,
                      double vx, double vy, double vz) {
        RandomSource r = level.random;
        // sparks thin out while a cinematic is active
        if (Cinematics.active() && r.nextFloat() < 0.55F) return;
        // in first person, sparks close to the camera are dropped or thinned out
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The renderer and camera are checked before the camera position is read.
        if (mc.options.getCameraType().isFirstPerson() && !Cinematics.active() && mc.gameRenderer != null
                && mc.gameRenderer.getMainCamera().isInitialized()) {
            // Squared distance avoids a square root; the thresholds are 2.5² = 6.25 and 4.5² =
            // 20.25.
            double d2 = mc.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z);
            if (d2 < 6.25) return;                                      // < 2.5 blocks
            // Between 2.5 and 4.5 blocks, 60% are dropped and 40% kept.
            if (d2 < 20.25 && r.nextFloat() < 0.6F) return;             // < 4.5 blocks
        }
        // One roll feeds cumulative thresholds. For PALADIN that gives 45% end rods, 35% dust
        // (0.45 to 0.8) and 20% fireworks.
        float roll = r.nextFloat();
        // This switch expression has no default, so a new Style constant without its own case
        // fails to compile.
        ParticleOptions o = switch (this) {
            // holy motes — end rods, coloured dust, fireworks
            case PALADIN -> roll < 0.45F ? ParticleTypes.END_ROD
                          : roll < 0.8F  ? dustOptions(color, 1.2F)
                          : ParticleTypes.FIREWORK;
            // violet-black wisps
            case SHADOW  -> roll < 0.3F ? ParticleTypes.PORTAL
                          : roll < 0.5F ? ParticleTypes.REVERSE_PORTAL
                          : roll < 0.75F ? ParticleTypes.SMOKE
                          : dustOptions(color, 1.3F);
            // flame-heavy — looks like licking fire
            case FLAME   -> roll < 0.45F ? ParticleTypes.FLAME
                          : roll < 0.6F  ? ParticleTypes.SMALL_FLAME
                          : roll < 0.72F ? ParticleTypes.SMOKE
                          : roll < 0.8F  ? ParticleTypes.LAVA
                          : dustOptions(color, 1.3F);
            // electric sparks
            case STORM   -> roll < 0.5F ? ParticleTypes.ELECTRIC_SPARK
                          : roll < 0.75F ? ParticleTypes.END_ROD
                          : dustOptions(color, 1.1F);
            // ice & frost — flakes, glints
            case FROST   -> roll < 0.5F ? ParticleTypes.SNOWFLAKE
                          : roll < 0.7F ? ParticleTypes.END_ROD
                          : roll < 0.8F ? ParticleTypes.CLOUD
                          : dustOptions(color, 1.2F);
            // verdant nature — leaves, pollen, petals
            case VERDANT -> roll < 0.3F ? ParticleTypes.HAPPY_VILLAGER
                          : roll < 0.5F ? ParticleTypes.SPORE_BLOSSOM_AIR
                          : roll < 0.62F ? ParticleTypes.CHERRY_LEAVES
                          : dustOptions(color, 1.2F);
            // crimson — blood & sparks
            case BLOOD   -> roll < 0.3F ? ParticleTypes.CRIMSON_SPORE
                          : roll < 0.45F ? ParticleTypes.DAMAGE_INDICATOR
                          : roll < 0.6F ? ParticleTypes.DRIPPING_LAVA
                          : dustOptions(color, 1.4F);
            // stone & soil — ash, debris, grit
            case EARTH   -> roll < 0.3F ? ParticleTypes.ASH
                          : roll < 0.5F ? new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState())
                          : roll < 0.65F ? ParticleTypes.CAMPFIRE_COSY_SMOKE
                          : dustOptions(color, 1.5F);
            // cosmic — celestial sparkle
            case ASTRAL  -> roll < 0.35F ? ParticleTypes.END_ROD
                          : roll < 0.55F ? ParticleTypes.GLOW
                          : roll < 0.7F ? ParticleTypes.PORTAL
                          : dustOptions(color, 1.2F);
            // steel & fury — crit sparks, forge flecks
            case STEEL   -> roll < 0.35F ? ParticleTypes.CRIT
                          : roll < 0.5F ? ParticleTypes.ELECTRIC_SPARK
                          : roll < 0.62F ? ParticleTypes.FLAME
                          : dustOptions(color, 1.1F);
            case GENERIC -> roll < 0.5F ? ParticleTypes.END_ROD : dustOptions(color, 1.2F);
        };
        level.addParticle(o, x, y, z, vx, vy, vz);
    }

    /** one coloured-dust particle of {@code color} at {@code (x,y,z)}. */
    public static void dust(ClientLevel level, int color, float scale, double x, double y, double z,
                            double vx, double vy, double vz) {
        // Unlike spark, this is never thinned by cinematics or camera distance.
        level.addParticle(dustOptions(color, scale), x, y, z, vx, vy, vz);
    }
}
