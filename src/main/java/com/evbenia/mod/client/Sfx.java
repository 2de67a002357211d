package com.evbenia.mod.client;

import com.evbenia.mod.network.VfxPayload;
import com.evbenia.mod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The whole mod shares ONE set of sound events and varies the vanilla
 * mechanism: <b>pitch</b> (slow &lt;-&gt; fast) and <b>volume</b> (small
 * &lt;-&gt; big), plus a little per-play pitch jitter so repeats never sound
 * machine-stamped.
 */
public final class Sfx {
    private Sfx() {}

    /**
     * Play a shared SFX locally at a world position.
     * {@code vol} sets volume, {@code pitch} sets pitch (1.0 = normal).
     */
    public static void at(String name, double x, double y, double z, float vol, float pitch) {
        // No level (title screen or between worlds) or a name ModSounds does not know means
        // nothing plays, with no error.
        ClientLevel level = Minecraft.getInstance().level;
        DeferredHolder<SoundEvent, SoundEvent> holder = ModSounds.get(name);
        if (level == null || holder == null) return;
        SoundEvent ev = holder.get();
        level.playLocalSound(x, y, z, ev, SoundSource.PLAYERS, vol, pitch, false);
    }

    /** Play a shared SFX as a global UI sound. */
    public static void ui(String name, float vol, float pitch) {
        DeferredHolder<SoundEvent, SoundEvent> holder = ModSounds.get(name);
        if (holder == null) return;
        SoundEvent ev = holder.get();
        // forUI takes pitch before volume, the reverse of the at(...) argument order, so the two
        // are swapped here on purpose.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(ev, pitch, vol));
    }

    /** {@code base} plus up to +/- half of {@code spread} random pitch so
     *  back-to-back hits never sound identical. */
    private static float randomPitch(float base, float spread) {
        // Math.random() is in [0,1), so base 1.0 with spread 0.20 gives a pitch in [0.90, 1.10).
        return base + (float) (Math.random() - 0.5) * spread;
    }

    /** Map a server-streamed VFX cue to the matching shared SFX, scaled by its
     *  own scalar(s). Unknown kinds intentionally play nothing. */
    public static void forVfx(VfxPayload payload) {
        double x = payload.x(), y = payload.y(), z = payload.z();
        float a = payload.a(), b = payload.b(), c = payload.c();
        switch (payload.kind()) {
            case 0 -> {
                // c below 3 plays only the light cut. From 3 up to 4.2 it adds the shimmer to the
                // light cut, and at 4.2 or more it adds the shimmer to the heavy cut.
                if (c >= 4.2f) at("slash_heavy", x, y, z, 1.0f, randomPitch(1.0f, 0.20f));
                else           at("slash_light", x, y, z, 0.8f, randomPitch(1.05f, 0.30f));
                // From c >= 3 a faint magic shimmer is layered over the steel cut.
                if (c >= 3.0f) at("slash_magic", x, y, z, 0.35f, randomPitch(1.0f, 0.2f));
            }
            // For example a = 9 gives volume 1.5 and pitch 0.99. Volume caps at 2.0 from a = 13.5,
            // pitch bottoms at 0.6 from a = 18.75, and pitch is held at 1.3 below a = 1.25.
            case 1 -> at("shockwave", x, y, z,
                    Mth.clamp(0.5f + a / 9.0f, 0.5f, 2.0f),
                    Mth.clamp(1.35f - a / 25.0f, 0.6f, 1.3f)); // bigger ring = lower pitch
            // For example c = 20 gives volume 0.9. The 1.4 cap is reached at c = 40.
            case 2 -> at("pillar_rise", x, y, z,
                    Mth.clamp(0.4f + c / 40.0f, 0.4f, 1.4f), randomPitch(1.0f, 0.10f));
            case 3 -> {
                // For example a = 8 gives volume 1.6, capped at 1.8 from a = 9.6. The extra
                // explosion needs a strictly above 6.
                at("rock_burst", x, y, z, Mth.clamp(0.6f + a / 8.0f, 0.6f, 1.8f), randomPitch(1.0f, 0.20f));
                if (a > 6f) at("explosion", x, y, z, 0.6f, 1.1f);
            }
            case 4 -> at("crack_rumble", x, y, z, 0.9f, randomPitch(1.0f, 0.20f));
            case 5 -> {
                // The cast truncates toward zero, so c = 2.9 counts as flavor 2. Flavor 1 or any
                // other value plays no base sound, only the explosion when a >= 8.
                int flavor = (int) c; // 0 spark, 2 ice, 3 bolt
                // For example a = 5 gives volume 0.75. The 1.2 cap is reached at a = 9.5.
                float v = Mth.clamp(0.25f + a / 10.0f, 0.25f, 1.2f);
                if (flavor == 2)
                    at("ice_shatter", x, y, z, v, randomPitch(1.0f, 0.30f));
                else if (flavor == 3)
                    at("bolt_zap", x, y, z, v, randomPitch(1.1f, 0.30f));
                else if (flavor == 0)
                    at("spark_burst", x, y, z, v, randomPitch(1.0f, 0.3f));
                // A large radius also gets an explosion thump.
                if (a >= 8f) at("explosion", x, y, z, 1.0f, randomPitch(0.85f, 0.10f));
            }
            case 6 -> at("aura_pulse", x, y, z,
                    Mth.clamp(0.5f + a / 8.0f, 0.5f, 1.4f), randomPitch(1.0f, 0.10f));
            case 7 -> at("dash_whoosh", x, y, z, 0.9f, randomPitch(1.0f, 0.20f));
            case 8, 9 -> {
                at("bolt_zap", x, y, z, 0.8f, randomPitch(1.0f, 0.30f));
                // a/b/c carry the strike endpoint; a bolt longer than 20 blocks
                // also gets a thunder crack at that endpoint.
                double dx = a - x, dy = b - y, dz = c - z;
                // Squared distances are compared to skip a sqrt, so the threshold is 400 (20
                // blocks).
                if (dx * dx + dy * dy + dz * dz > 20.0 * 20.0)
                    at("thunder_crack", a, b, c, 1.4f, randomPitch(1.0f, 0.20f));
            }
            case 10 ->
                    // A connecting hit — a short impact sound.
                    at("impact_hit", x, y, z, 0.6f, randomPitch(1.0f, 0.20f));
            case 11 -> at("dragon_roar", x, y, z, 2.0f, 1.0f);
            case 12 ->
                    at("spike_rise", x, y, z, 0.9f, randomPitch(1.0f, 0.20f));
            case 13 ->
                    at("holy_swell", x, y, z, 1.3f, 1.0f);
            case 14 ->
                    at("thunder_rumble", x, y, z, 1.8f, randomPitch(1.0f, 0.10f));
            case 15 -> {
                at("dark_drone", x, y, z, 1.4f, 1.0f);
                at("teleport", x, y, z, 1.0f, 0.8f);
            }
            case 16 -> {
                at("levelup", x, y, z, 1.1f, 1.0f);
                at("holy_chime", x, y, z, 0.6f, 1.0f);
            }
            case 17 -> {
                at("slash_cross", x, y, z, 1.0f, randomPitch(1.0f, 0.15f));
                at("impact_hit", x, y, z, 0.7f, randomPitch(1.1f, 0.2f));
            }
            case 18 -> {
                at("vine_lash", x, y, z, 1.0f, randomPitch(1.0f, 0.2f));
                at("leaf_rustle", x, y, z, 0.8f, randomPitch(1.0f, 0.2f));
            }
            case 19 -> at("blade_rain", x, y, z, 1.6f, randomPitch(1.0f, 0.10f));
            case 20 -> at("meteor_whistle", x, y, z, 1.8f, randomPitch(1.0f, 0.1f));
            case 21 -> at("blade_ring", x, y, z, 1.2f, randomPitch(1.0f, 0.1f));
            case 22 -> at("gravity_pull", x, y, z, 1.5f, 1.0f);
            case 23 -> {
                at("bloom_heal", x, y, z, 1.6f, 0.9f);
                at("leaf_rustle", x, y, z, 1.2f, 0.8f);
            }
            case 24 -> at("blood_slash", x, y, z, 1.2f, randomPitch(0.9f, 0.15f));
            // Pitch has no clamp. For example c = 4 gives pitch 1.0, and c = 8 gives 1.2.
            case 25 -> at("sigil_hum", x, y, z, 0.9f, 0.8f + 0.05f * c);
            case 26 -> at("lance_rain", x, y, z, 1.6f, randomPitch(1.0f, 0.08f));
            case 27 -> at("wing_flap", x, y, z, 1.3f, randomPitch(1.0f, 0.08f));
            case 28 -> {
                at("fireball_cast", x, y, z, 1.1f, randomPitch(1.0f, 0.15f));
                // The blast plays at the a/b/c point, not at the cast origin.
                at("fireball_blast", a, b, c, 1.3f, randomPitch(1.0f, 0.15f));
            }
            case 29 -> at("tornado_wind", x, y, z, 1.5f, randomPitch(1.0f, 0.08f));
            case 30 -> at("rift_tear", x, y, z, 1.4f, randomPitch(1.0f, 0.12f));
            case 31 -> at("arc_crackle", x, y, z, 1.0f, randomPitch(1.0f, 0.15f));
            case 32 -> at("frost_chime", x, y, z, 1.2f, randomPitch(1.0f, 0.1f));
            // For example a = 2 gives volume 1.05. The 1.3 cap is reached from about a = 2.83.
            case 33 -> at("hit_crunch", x, y, z,
                    Mth.clamp(0.45f + a * 0.3f, 0.45f, 1.3f), randomPitch(1.0f, 0.25f));
            // For example a = 6 gives volume 1.3. The 2.0 cap is reached at a = 14.4.
            case 37 -> at("sub_boom", x, y, z,
                    Mth.clamp(0.8f + a / 12.0f, 0.8f, 2.0f), randomPitch(1.0f, 0.06f));
            // For example b = 40 gives pitch 1.4. b up to about 23.3 caps at 2.4 and b of 70 or
            // more floors at 0.8. Math.max keeps b of 0 or less from dividing by zero or going
            // negative.
            case 38 ->
                    // Rising swell pitched by the cast time (b): longer
                    // channel -> lower pitch -> heavier build-up.
                    at("ult_charge", x, y, z, 1.4f,
                            Mth.clamp(56.0f / Math.max(1.0f, b), 0.8f, 2.4f));
            case 39 -> {
                // The unsigned shift reads bits 29–30 of color, so bf is 0..3, and both 2 and 3
                // mean quake.
                int bf = (payload.color() >>> 29) & 0x3; // 0 throw, 1 grab, otherwise quake
                if (bf == 1) at("boss_block_grab", x, y, z, 0.8f, randomPitch(1.0f, 0.20f));
                else if (bf == 0) at("boss_block_throw", x, y, z, 1.1f, randomPitch(1.0f, 0.15f));
                else at("crack_rumble", x, y, z, 0.8f, randomPitch(1.1f, 0.10f)); // quake rumble
            }
            case 40 -> {
                // Bit 23 of color adds the chain sound. The whoosh below plays either way.
                if (((payload.color() >> 23) & 1) != 0) at("boss_chain", x, y, z, 1.2f, randomPitch(1.0f, 0.10f));
                at("whoosh_big", x, y, z, 1.0f, randomPitch(0.9f, 0.10f));
            }
            // Kinds 34–36 and every value not listed here are silent.
            default -> {}
        }
    }
}
