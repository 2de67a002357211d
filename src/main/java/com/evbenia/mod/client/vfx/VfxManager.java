/*
 * Keeps the client's list of live visual effects. spawn turns each network payload into effect
 * objects chosen by its kind number, tick advances every effect and drops the finished ones, and
 * render draws them each frame in a dark pass, a glow pass and a block pass. All three share the
 * static ACTIVE list, which is not synchronized and holds at most MAX entries. A few kinds spawn
 * particles or a hit reaction instead of, or as well as, list entries.
 */
package com.evbenia.mod.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evbenia.mod.client.Sfx;
import com.evbenia.mod.client.anim.HitReact;
import com.evbenia.mod.client.anim.WeaponTrail;
import com.evbenia.mod.client.render.Draw;
import com.evbenia.mod.client.render.ModRenderTypes;
import com.evbenia.mod.network.VfxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class VfxManager {

    private VfxManager() {}

    /**
     * Shared by spawn, tick, render and clear; entries stay until their done() returns true or
     * clear() empties the list.
     */
    private static final List<Vfx> ACTIVE = new ArrayList<>();
    /** Cap on concurrent effects. */
    private static final int MAX = 500;

    public static void clear() {
        ACTIVE.clear();
    }

    /** Whether any effect is currently active. */
    public static boolean hasActive() {
        return !ACTIVE.isEmpty();
    }

    public static void add(Vfx v) {
        // At the cap, new effects are ignored rather than replacing old ones; kind 16 adds four at
        // once, so near the cap only some of its layers may appear.
        if (ACTIVE.size() < MAX) {
            ACTIVE.add(v);
        }
    }

    public static void spawn(VfxPayload p) {
        // The effect's sound plays first, then the visual is picked by kind below.
        Sfx.forVfx(p);

        // pos is always the payload's x, y, z origin.
        Vec3 pos = new Vec3(p.x(), p.y(), p.z());
        // end reads a, b, c as a second point, which only the two-point kinds use (7, 8, 9, 28,
        // 39, 40); other kinds read a, b, c as separate arguments, cast to int where the
        // constructor takes an int.
        Vec3 end = new Vec3(p.a(), p.b(), p.c());
        int col = p.color();

        // Case labels are matched by value, so their order has no effect. An unknown kind reaches
        // default and adds nothing, though its sound has already played.
        switch (p.kind()) {
            // Glow effects
            case 0 ->
                add(new GlowVfx.Slash(pos, p.a(), p.b(), p.c(), col));
            case 1 ->
                add(new GlowVfx.Shockwave(pos, p.a(), (int) p.b(), p.c(), col));
            case 2 ->
                add(new GlowVfx.Pillar(pos, p.a(), (int) p.b(), p.c(), col));
            case 5 ->
                add(new GlowVfx.Burst(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 6 ->
                add(new GlowVfx.AuraPulse(pos, p.a(), (int) p.b(), p.c(), col));
            case 7 ->
                add(new GlowVfx.Trail(pos, end, col));
            case 8 -> {
                // Distance from pos to end drives the fourth Bolt argument below.
                double boltLen = end.subtract(pos).length();
                // The value is 0.4 + length * 0.05, capped at 1.7: a 10-block bolt gives 0.9, and
                // any bolt of 26 blocks or more hits the cap.
                add(new GlowVfx.Bolt(pos, end, col, Math.min(1.7, 0.4 + boltLen * 0.05), 0.35f, 7));
            }
            // Same Bolt type, but the fourth argument is fixed at 0.0 whatever the distance, and
            // the last two values differ.
            case 9 ->
                add(new GlowVfx.Bolt(pos, end, col, 0.0, 0.9f, 10));
            case 10 ->
                add(new GlowVfx.Impact(pos, p.a(), col));

            // Terrain
            case 3 ->
                add(new TerrainVfx.GroundBurst(pos, p.a(), (int) p.b(), p.c(), col));
            case 4 ->
                add(new TerrainVfx.CrackLine(pos, p.a(), p.b(), (int) p.c(), col));
            case 12 ->
                add(new TerrainVfx.Spikes(pos, p.a(), (int) p.b(), (int) p.c(), col));

            // More glow effects
            case 17 ->
                add(new GlowVfx.CrossSlash(pos, p.a(), p.b(), col));
            case 13 ->
                add(new GlowVfx.SunRays(pos, p.a(), (int) p.b(), col));
            case 15 ->
                add(new GlowVfx.DarkSphere(pos, p.a(), (int) p.b(), col));
            case 16 -> {
                // Fixed-size layered burst plus totem particles.
                add(new GlowVfx.Pillar(pos, 0.9f, 28, 12f, col));
                add(new GlowVfx.AuraPulse(pos, 2.2f, 36, 3f, col));
                add(new GlowVfx.Shockwave(pos, 5f, 18, 0.8f, col));
                // The burst is centred one block above the origin, level with the particles below.
                add(new GlowVfx.Burst(pos.add(0, 1, 0), 3f, 60, 0, col));
                // With no level loaded, only the four glow layers are added and no particles
                // spawn.
                ClientLevel rl = Minecraft.getInstance().level;
                if (rl != null) {
                    for (int i = 0; i < 24; i++) {
                        // 24 particles start one block above pos; each horizontal velocity lies in
                        // [-0.4, 0.4) and each vertical one in [0, 0.8), so all of them move
                        // upward or level.
                        rl.addParticle(ParticleTypes.TOTEM_OF_UNDYING,
                                pos.x, pos.y + 1, pos.z,
                                (rl.random.nextDouble() - 0.5) * 0.8, rl.random.nextDouble() * 0.8,
                                (rl.random.nextDouble() - 0.5) * 0.8);
                    }
                }
            }

            // Creatures
            case 11 ->
                add(new CreatureVfx.Dragon(pos, p.a(), p.b(), (int) p.c(), col));
            case 14 ->
                add(new CreatureVfx.StormCloud(pos, p.a(), (int) p.b(), p.c(), col));

            // ExtraVfx
            case 18 ->
                add(new ExtraVfx.Vines(pos, p.a(), (int) p.b(), p.c(), col));
            case 19 ->
                add(new ExtraVfx.BladeRain(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 20 ->
                add(new ExtraVfx.Meteors(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 21 ->
                add(new ExtraVfx.BladeRing(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 22 ->
                add(new ExtraVfx.Gravity(pos, p.a(), (int) p.b(), col));
            case 23 ->
                add(new ExtraVfx.WorldTree(pos, p.a(), (int) p.b(), col));
            case 24 ->
                add(new ExtraVfx.ReaperRing(pos, p.a(), (int) p.b(), (int) p.c(), col));

            // ClassVfx
            case 25 ->
                add(new ClassVfx.Sigil(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 26 ->
                add(new ClassVfx.Lances(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 27 ->
                add(new ClassVfx.Wings(pos, p.a(), (int) p.b(), p.c(), col));
            case 28 ->
                add(new ClassVfx.Fireball(pos, end, col));
            case 29 ->
                add(new ClassVfx.Tornado(pos, p.a(), (int) p.b(), p.c(), col));
            case 30 ->
                add(new ClassVfx.Rift(pos, p.a(), (int) p.b(), col));
            case 31 ->
                add(new ClassVfx.Arcs(pos, p.a(), (int) p.b(), col));
            case 32 ->
                add(new ClassVfx.Frostflake(pos, p.a(), (int) p.b(), p.c(), col));

            // ImpactVfx — hit feedback and aftermath
            case 33 ->
                add(new ImpactVfx.HitSparks(pos, p.a(), p.b(), col));
            // No effect object is made here: a and b are cast to int and passed, with pos's x and
            // z and c, to HitReact.
            case 34 ->
                HitReact.add((int) p.a(), pos.x, pos.z, (int) p.b(), p.c());
            case 35 ->
                add(new ImpactVfx.GroundScar(pos, p.a(), (int) p.b(), col));
            case 36 ->
                add(new ImpactVfx.Aftermath(pos, p.a(), (int) p.b(), (int) p.c(), col));
            case 38 ->
                add(new ImpactVfx.ChargeIn(pos, p.a(), (int) p.b(), p.c(), col));
            case 37 ->
                add(new ImpactVfx.ShockDome(pos, p.a(), (int) p.b(), col));

            // BossVfx
            case 39 ->
                add(new BossVfx.Debris(pos, end, col));
            case 40 ->
                add(new BossVfx.Proj(pos, end, col));
            case 41 ->
                add(new BossVfx.Ghost(pos, p.a(), (int) p.b(), (int) p.c(), col));

            default -> { }
        }
    }

    /**
     * Runs once per call with the client level; effects without a tick do not animate or expire.
     */
    public static void tick(ClientLevel level) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // A copy is iterated so the list can change while effects tick without breaking the loop.
        List<Vfx> snapshot = new ArrayList<>(ACTIVE);
        for (Vfx v : snapshot) {
            v.tick(level);
        }
        // Finished effects are removed only after every effect has ticked, so an effect that ends
        // still gets its final tick.
        ACTIVE.removeIf(Vfx::done);
    }

    public static void render(PoseStack ps, Camera camera, float partial, MultiBufferSource.BufferSource buffers) {
        Vec3 cam = camera.getPosition();
        Matrix4f m = ps.last().pose();
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        // Checked once so the dark and block passes are skipped when nothing is active.
        boolean any = !ACTIVE.isEmpty();
        // One snapshot shared by every pass, so all passes draw the effects in the same order.
        List<Vfx> list = new ArrayList<>(ACTIVE);

        // 1) Dark pass, drawn before any glow.
        if (any) {
            // The dark batch is ended before the glow buffer is opened, so glow draws over the
            // darkened areas.
            VertexConsumer dark = buffers.getBuffer(ModRenderTypes.DARK);
            Draw dd = new Draw(dark, m, cam, left, up, partial);
            for (Vfx v : list) {
                v.renderDark(dd);
            }
            buffers.endBatch(ModRenderTypes.DARK);
        }

        // 2) Glow pass: effects, auras and weapon trails.
        VertexConsumer glow = buffers.getBuffer(ModRenderTypes.GLOW);
        Draw dg = new Draw(glow, m, cam, left, up, partial);
        for (Vfx v : list) {
            v.render(dg);
        }
        // Auras and trails share the glow Draw, so they end in the same batch as the effects.
        AuraRenderer.render(dg);
        WeaponTrail.render(dg);
        buffers.endBatch(ModRenderTypes.GLOW);

        // 3) Block-based parts of the effects.
        if (any) {
            for (Vfx v : list) {
                v.renderBlocks(ps, buffers, cam, partial);
            }
            // The untyped endBatch flushes whatever render types renderBlocks opened in the buffer
            // source.
            buffers.endBatch(); // flush the remaining buffers
        }
    }
}
