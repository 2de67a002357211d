package com.evbenia.mod.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.boss.BossDefs;
import com.evbenia.mod.boss.BossFx;
import com.evbenia.mod.client.render.BossRenderer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * VFX for the boss system: after-image ghosts, tumbling block debris and boss projectiles.
 * Projectile models render through the vanilla item path, debris and chains as blocks.
 */
public final class BossVfx {

    private BossVfx() {
    }

    /**
     * Samples the block half a block above the point, so a position sitting slightly below a
     * surface reads the air above it rather than the solid block.
     */
    private static int lightAt(ClientLevel level, Vec3 p) {
        return LevelRenderer.getLightColor(level,
                BlockPos.containing(p.x, p.y + 0.5, p.z));
    }

    // ── after-images ───────────────────────────────────────────────────────────

    /**
     * Boss after-image: the boss body drawn in place by {@link BossRenderer#drawGhost} with a fixed
     * yaw, animated from the packed animation state (boss index, anim, start time, hit length).
     */
    public static final class Ghost extends Vfx {
        private final int boss;
        private final int anim;
        private final int tt;
        private final int hit;
        private final float yaw;
        /**
         * Full-bright packed light until the first tick samples the world.
         */
        private int light = 0xF000F0;

        public Ghost(Vec3 pos, float yaw, int life, int packed, int color) {
            super(pos, color, life);
            this.yaw = yaw;
            // Packed layout: bits 0-2 boss (0-7), 3-8 anim (0-63), 9-16 start time (0-255), 17-22
            // hit length (0-63, raised to at least 1).
            this.boss = packed & 7;
            this.anim = packed >> 3 & 63;
            this.tt = packed >> 9 & 255;
            this.hit = Math.max(1, packed >> 17 & 63);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            light = lightAt(level, pos);
            // Puff at birth and death.
            if (age == 1 || age == life - 1) {
                for (int i = 0; i < 10; i++) {
                    level.addParticle(ParticleTypes.CLOUD,
                            pos.x + (level.random.nextDouble() - 0.5) * 1.5,
                            pos.y + level.random.nextDouble() * 3.0,
                            pos.z + (level.random.nextDouble() - 0.5) * 1.5,
                            0, 0.02, 0);
                }
            }
        }

        @Override
        public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
            ps.pushPose();
            ps.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            // animation time advances from the packed start time with the ghost's age
            BossRenderer.drawGhost(ps, buffers, boss, yaw, anim, tt + age + partial, hit, light,
                    age + partial);
            ps.popPose();
        }
    }

    // ── toss / hop debris ──────────────────────────────────────────────────────

    /**
     * One tiny tumbling block moving from {@code from} to {@code to}: a ballistic arc (mode 0), a
     * smoothed hop with a sideways wobble (mode 1) or a roll along the ground (mode 2). Modes 0 and 2
     * end in a puff of block particles at the settle point.
     */
    public static final class Debris extends Vfx {
        private final BlockState state;
        private final Vec3 from;
        private final Vec3 to;
        private final int dur;
        private final int mode;
        private final float scale;
        private final float arcH;
        // Spin rates (deg/tick) and start angles.
        private final float sx, sy, sz, rx0, ry0, rz0;
        private int light = 0xF000F0;
        private boolean burst = false;

        public Debris(Vec3 from, Vec3 to, int packed) {
            // Life uses the raw duration plus a tail, 6 ticks for arcs and 2 otherwise, so the
            // settle puff fires before the effect is removed.
            super(from, 0xFFFFFF, BossFx.debrisDur(packed) + (BossFx.debrisMode(packed) == BossFx.D_ARC ? 6 : 2));
            this.state = BossFx.debrisState(packed);
            this.from = from;
            this.to = to;
            // At least 1 so age / dur and the render fraction never divide by zero.
            this.dur = Math.max(1, BossFx.debrisDur(packed));
            this.mode = BossFx.debrisMode(packed);
            this.scale = BossFx.sizeScale(BossFx.debrisSize(packed));
            double dist = Math.hypot(to.x - from.x, to.z - from.z);
            // Arc height grows with horizontal distance: a 10-block throw peaks 0.8 + 1.6 = 2.4
            // blocks above the straight line.
            this.arcH = mode == BossFx.D_ARC ? (float) (0.8 + dist * 0.16) : 0;
            // per-piece deterministic tumble
            Random r = new Random((long) (from.x * 31 + from.z * 17 + packed));
            this.sx = (r.nextFloat() - 0.5f) * 30;
            this.sy = (r.nextFloat() - 0.5f) * 30;
            this.sz = (r.nextFloat() - 0.5f) * 30;
            this.rx0 = r.nextFloat() * 360;
            this.ry0 = r.nextFloat() * 360;
            this.rz0 = r.nextFloat() * 360;
        }

        private Vec3 at(float s) {
            // Clamped so a fraction past the end holds the piece at its settle point.
            s = Mth.clamp(s, 0, 1);
            if (mode == BossFx.D_PULL) {
                // toss: smoothstep glide with a small hop and a sideways wobble
                float e = s * s * (3 - 2 * s);
                double wob = Math.sin(s * Math.PI) * 0.35;
                return new Vec3(
                        Mth.lerp(e, from.x, to.x) + wob,
                        Mth.lerp(e, from.y, to.y) + Math.sin(s * Math.PI) * 0.6,
                        Mth.lerp(e, from.z, to.z) - wob);
            }
            if (mode == BossFx.D_ROLL) {
                // hazard slide: along the ground, no arc
                return new Vec3(Mth.lerp(s, from.x, to.x),
                        from.y + scale * 0.5,
                        Mth.lerp(s, from.z, to.z));
            }
            // thrown/hop: ballistic parabola from start to the settle point
            return new Vec3(Mth.lerp(s, from.x, to.x),
                    Mth.lerp(s, from.y, to.y) + 4 * arcH * s * (1 - s),
                    Mth.lerp(s, from.z, to.z));
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            Vec3 p = at((float) age / dur);
            light = lightAt(level, p);
            // Trail particles every second tick, only while still moving.
            if (age % 2 == 0 && age <= dur) {
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), p.x, p.y, p.z,
                        0, 0.02, 0);
            }
            // one settle puff at the rest point
            if (!burst && age >= dur) {
                burst = true;
                // Pull pieces end without a puff; rolling pieces puff lightly (4), arcs heavily
                // (14).
                if (mode != BossFx.D_PULL) {
                    int n = mode == BossFx.D_ROLL ? 4 : 14;
                    for (int i = 0; i < n; i++) {
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                to.x, to.y + 0.2, to.z,
                                (level.random.nextDouble() - 0.5) * 0.5, 0.12 + level.random.nextDouble() * 0.3,
                                (level.random.nextDouble() - 0.5) * 0.5);
                    }
                }
            }
        }

        @Override
        public boolean done() {
            // Arcs finish exactly at dur; the other modes linger one more tick.
            return age >= dur + (mode == BossFx.D_ARC ? 0 : 1);
        }

        @Override
        public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
            float s = (age + partial) / dur;
            if (s > 1) {
                return; // settled; the particle puff carries it
            }
            Vec3 p = at(s);
            ps.pushPose();
            ps.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
            float t = age + partial;
            if (mode == BossFx.D_ROLL) {
                // hazard slide: horizontal, rolling forward along the throw axis
                double dx = to.x - from.x, dz = to.z - from.z;
                float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
                float travelled = (float) (Math.hypot(dx, dz) * s);
                ps.mulPose(Axis.YP.rotationDegrees(yaw));
                // After the yaw, local +Z points along travel; turning 90° about Z lays the
                // block's Y axis sideways, so the next Y rotation acts as a wheel axle.
                ps.mulPose(Axis.ZP.rotationDegrees(90));
                // roll like a wheel: rotation = distance / radius
                ps.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(travelled / (scale * 0.5f))));
                // Stretches the block along the axle so it reads as a wide roller.
                ps.scale(scale, scale * 1.7f, scale);
            } else {
                ps.scale(scale, scale, scale);
                ps.mulPose(Axis.XP.rotationDegrees(rx0 + sx * t));
                ps.mulPose(Axis.YP.rotationDegrees(ry0 + sy * t));
                ps.mulPose(Axis.ZP.rotationDegrees(rz0 + sz * t));
            }
            // Centers the unit block model on the pivot so scaling and rotation happen about its
            // middle.
            ps.translate(-0.5, -0.5, -0.5);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, ps, buffers, light,
                    OverlayTexture.NO_OVERLAY);
            ps.popPose();
        }
    }

    // ── boss projectile ────────────────────────────────────────────────────────

    /**
     * Boss ranged projectile flying the fixed {@code from → to} line in phases
     * [outbound → dwell → return]. Chain projectiles also draw a line of chain blocks from the
     * origin to the head. Lands a single impact burst. {@code packed} holds the boss index, the
     * phase lengths in ticks and the chain flag.
     */
    public static final class Proj extends Vfx {
        private final Vec3 from;
        private final Vec3 to;
        private final int boss;
        private final int out;
        private final int stay;
        private final int back;
        private final boolean chain;
        private int light = 0xF000F0;

        public Proj(Vec3 from, Vec3 to, int packed) {
            // Life is the three raw phase lengths plus 2 spare ticks.
            super(from, 0xFFFFFF,
                    (packed >> 3 & 127) + (packed >> 10 & 63) + (packed >> 16 & 127) + 2);
            this.from = from;
            this.to = to;
            // Packed layout: bits 0-2 boss, 3-9 outbound (0-127, raised to at least 1), 10-15
            // dwell (0-63), 16-22 return (0-127), 23 chain flag.
            this.boss = packed & 7;
            this.out = Math.max(1, packed >> 3 & 127);
            this.stay = packed >> 10 & 63;
            this.back = packed >> 16 & 127;
            this.chain = (packed >> 23 & 1) != 0;
        }

        private Vec3 at(float t) {
            if (t <= out) {
                float s = t / out;
                // Ease-out on the way out: halfway in time (s = 0.5) covers 0.75 of the distance.
                // The 0.5-block sine hop peaks mid-flight.
                float e = 1 - (1 - s) * (1 - s);
                return from.add(to.subtract(from).scale(e)).add(0, Math.sin(s * Math.PI) * 0.5, 0);
            }
            // A zero return length keeps the head at the target and avoids dividing by back.
            if (t <= out + stay || back <= 0) {
                return to;
            }
            float s = Mth.clamp((t - out - stay) / back, 0, 1);
            // Ease-in on the return: slow to leave the target, fast into the origin.
            float e = s * s;
            return to.add(from.subtract(to).scale(e)).add(0, Math.sin(s * Math.PI) * 0.6, 0);
        }

        @Override
        public void tick(ClientLevel level) {
            super.tick(level);
            light = lightAt(level, at(age));
            // out is at least 1, so this strike fires exactly once.
            if (age == out) { // strike at the dwell start
                for (int i = 0; i < 12; i++) {
                    level.addParticle(ParticleTypes.CRIT, to.x, to.y + 0.3, to.z,
                            (level.random.nextDouble() - 0.5) * 0.7, 0.2 + level.random.nextDouble() * 0.3,
                            (level.random.nextDouble() - 0.5) * 0.7);
                }
            }
        }

        @Override
        public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
            float t = age + partial;
            // Hidden once all phases are over, even though life runs 2 ticks longer.
            if (t > out + stay + back) {
                return;
            }
            BossDefs.Boss def = BossDefs.BOSSES[boss];
            Vec3 p = at(t);
            // travel direction of the current leg: forward out, held while dwelling,
            // reversed on the way back
            Vec3 d = t <= out + stay ? to.subtract(from) : from.subtract(to);
            // from == to would give no direction to aim along, so it falls back to +Z.
            if (d.lengthSqr() < 1e-4) {
                d = new Vec3(0, 0, 1);
            }
            Vec3 dn = d.normalize();
            if (chain) {
                // chain of blocks from the origin to the current head position
                Vec3 span = p.subtract(from);
                double len = span.length();
                // About one link per 0.9 blocks, capped at 40: a 10-block span gives ceil(11.1) =
                // 12 links. n > 0 also keeps len from being zero below.
                int n = (int) Math.min(40, Math.ceil(len / 0.9));
                if (n > 0) {
                    Vec3 sd = span.scale(1.0 / len);
                    // The chain model runs along Y, so its +Y is turned onto the span direction.
                    Quaternionf q = new Quaternionf().rotationTo(0, 1, 0, (float) sd.x, (float) sd.y,
                            (float) sd.z);
                    BlockState chainState = Blocks.CHAIN.defaultBlockState();
                    for (int i = 0; i < n; i++) {
                        Vec3 c = from.add(sd.scale((i + 0.5) * len / n));
                        ps.pushPose();
                        ps.translate(c.x - cam.x, c.y - cam.y, c.z - cam.z);
                        ps.mulPose(q);
                        // Each link is stretched to len / n so the links exactly cover the span:
                        // 10 / 12 ≈ 0.83 blocks each.
                        ps.scale(0.8f, (float) (len / n), 0.8f);
                        ps.translate(-0.5, -0.5, -0.5);
                        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(chainState, ps,
                                buffers, light, OverlayTexture.NO_OVERLAY);
                        ps.popPose();
                    }
                }
            }
            // payload at the head, nose along travel
            ps.pushPose();
            ps.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
            if (chain) {
                // chain head: tumbles fast on the way out, slower afterwards
                ps.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) dn.x, (float) dn.y, (float) dn.z));
                ps.mulPose(Axis.YP.rotationDegrees(t * 40));
                ps.mulPose(Axis.XP.rotationDegrees(90));
                // The roll about the travel axis drops to 30% speed after the outbound leg.
                ps.mulPose(Axis.ZP.rotationDegrees(t * 55 * (t <= out ? 1f : 0.3f)));
            } else {
                ps.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) dn.x, (float) dn.y, (float) dn.z));
                // steady spin through the out/back legs; a small fading sway while dwelling
                if (t > out && t <= out + stay) {
                    ps.mulPose(Axis.YP.rotationDegrees(Mth.sin(t * 2.4f) * 6f
                            * Mth.clamp(1f - (t - out) / Math.max(1f, stay), 0f, 1f)));
                } else {
                    ps.mulPose(Axis.YP.rotationDegrees(t * 30));
                }
            }
            // The projectile model is drawn at twice the boss's own scale.
            float sc = def.scale() * 2.0f;
            ps.scale(sc, sc, sc);
            Minecraft.getInstance().getItemRenderer().renderStatic(BossRenderer.stackOf(def.projModel()),
                    ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, ps, buffers,
                    Minecraft.getInstance().level, 0);
            ps.popPose();
        }
    }
}
