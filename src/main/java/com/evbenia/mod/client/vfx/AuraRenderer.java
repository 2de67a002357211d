/*
 * Gives every nearby player who holds a class weapon in the main hand a class-coloured aura,
 * skipping spectators and invisible players. tick spawns particles once per client tick, and
 * render draws geometry once per frame through Draw. Both use auraType to filter players, skip
 * anyone more than 48 blocks from the local player, and scale brightness with intensity. When the
 * local player looks through their own eyes outside a cinematic, both methods cut the effect down
 * so it does not cover the view. render ends with extras, which adds one shape set per class type.
 */
package com.evbenia.mod.client.vfx;

import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.render.Draw;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.RandomSource;

/**
 * Always-on identity aura for any nearby character wielding a class weapon,
 * drawn as immediate-mode volumes (see {@link com.evbenia.mod.client.render.Draw})
 * plus spawned particles. Strength scales with level for the local player.
 */
public final class AuraRenderer {

    private AuraRenderer() {}

    /**
     * A null result means no aura, and both tick and render skip that player. This happens for
     * spectators, invisible players and any main-hand item that is not a ClassWeaponItem.
     */
    private static ClassType auraType(AbstractClientPlayer p) {
        if (p.isSpectator() || p.isInvisible()) return null;
        return p.getMainHandItem().getItem() instanceof ClassWeaponItem w ? w.classType : null;
    }

    /** Scales with level and the active lock-on for the local player. */
    private static float intensity(AbstractClientPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (p == mc.player) {
            // Level is divided as a float so the fraction is not cut to zero. The base runs from
            // 0.7 at level 0 to 1.3 at MAX_LEVEL, and half of MAX_LEVEL gives 0.7 + 0.3 = 1.0.
            float base = 0.7f + 0.6f * (ClientRpgState.DATA.level / (float) PlayerRpgData.MAX_LEVEL);
            // An active lock-on adds 0.8, so the local player's intensity can reach 2.1, above the
            // 0.9 used for other players.
            if (ClientRpgState.DATA.lockTicks > 0) base += 0.8f;
            return base;
        }
        return 0.9f;                                                           // fixed intensity for other players
    }

    /** Spawns animated particles for every nearby character wielding a class weapon. */
    public static void tick(ClientLevel level) {
        Minecraft mc = Minecraft.getInstance();
        for (AbstractClientPlayer p : level.players()) {
            ClassType type = auraType(p);
            if (type == null) continue;
            // Squared distances are compared, so 48 * 48 = 2304 stands for 48 blocks without a
            // square root. With no local player, nothing is culled.
            if (mc.player != null && p.distanceToSqr(mc.player) > 48.0 * 48.0) continue;
            float inten = intensity(p);
            Style style = Style.of(type.color);
            RandomSource r = level.random;
            // In this view the player gets only the sparse dust below, and the continue skips the
            // orbit and blade sparks.
            boolean self = p == mc.player && mc.options.getCameraType().isFirstPerson()
                    && !com.evbenia.mod.client.Cinematics.active();
            // Phase of the orbiting sparks, advancing 0.30 radians per tick.
            double t = p.tickCount * 0.30;

            if (self) {
                if (p.tickCount % 3 == 0) {
                    double ang = r.nextDouble() * Math.PI * 2;
                    // Dust spawns on a ring of radius 0.9 to 1.4, up to 0.9 high, and drifts
                    // upward at 0.02 to 0.05 per tick.
                    double rad = 0.9 + r.nextDouble() * 0.5;
                    Style.dust(level, type.color, 0.55f,
                            p.getX() + Math.cos(ang) * rad, p.getY() + r.nextDouble() * 0.9,
                            p.getZ() + Math.sin(ang) * rad, 0, 0.02 + r.nextDouble() * 0.03, 0);
                }
                continue;
            }
            if (p.tickCount % 2 == 0) {
                // The truncation makes this 1 for most intensities. For example 2.1 * 0.6 = 1.26
                // gives 2, and it needs at least about 1.67, which only a lock-on reaches.
                int n = 1 + (int) (inten * 0.6f);
                for (int i = 0; i < n; i++) {
                    // An offset of 2.4 radians per index keeps a second spark well away from the
                    // first, and the random term adds up to 1 radian of jitter.
                    double ang = t + i * 2.4 + r.nextDouble();
                    double rad = 0.6 + r.nextDouble() * 0.3;
                    style.spark(level, type.color,
                            p.getX() + Math.cos(ang) * rad, p.getY() + r.nextDouble() * 1.8,
                            p.getZ() + Math.sin(ang) * rad, 0, 0.03 + r.nextDouble() * 0.05, 0);
                }
            }

            // Sparks along the wielded blade, starting from the hand.
            var right = com.evbenia.mod.client.vfx.GlowVfx.right(p.yBodyRot);
            var fwd = com.evbenia.mod.client.vfx.GlowVfx.fwd(p.yBodyRot);
            // The hand point is built from body yaw: 0.45 against the right vector, 0.5 forward
            // and 1.1 up from the feet.
            net.minecraft.world.phys.Vec3 hand = p.position()
                    .add(right.scale(-0.45)).add(fwd.scale(0.5)).add(0, 1.1, 0);
            // Normalised so that the scale factors below are distances along a blade tilted
            // forward and upward.
            net.minecraft.world.phys.Vec3 blade = fwd.scale(0.7).add(0, 0.7, 0).normalize();
            if (p.tickCount % 4 == 0) {
                for (int i = 0; i < 2; i++) {
                    // The two sparks fall at 0.35 to 0.65 and 0.95 to 1.25 along the blade.
                    net.minecraft.world.phys.Vec3 b = hand.add(blade.scale(0.35 + i * 0.6 + r.nextDouble() * 0.3));
                    style.spark(level, type.color, b.x, b.y, b.z,
                            (r.nextDouble() - 0.5) * 0.02, 0.02 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.02);
                }
            }
        }
    }

    /** Draws the aura geometry for every class character nearby. */
    public static void render(Draw d) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // Every aura runs on the local player's tick count plus the partial tick, so all of them
        // pulse in step and animate smoothly between ticks. Without a player the clock starts at
        // 0.
        float t = (mc.player != null ? mc.player.tickCount : 0) + d.partial;
        for (AbstractClientPlayer p : level.players()) {
            ClassType type = auraType(p);
            if (type == null) continue;
            if (mc.player != null && p.distanceToSqr(mc.player) > 48.0 * 48.0) continue;
            float inten = intensity(p);
            // The interpolated position keeps the geometry attached to the player between ticks.
            net.minecraft.world.phys.Vec3 pos = p.getPosition(d.partial);
            int col = type.color;
            // First-person self: only the ground rings and disc.
            boolean fpv = p == mc.player && mc.options.getCameraType().isFirstPerson()
                    && !com.evbenia.mod.client.Cinematics.active();

            // Pulsing ground halo: inner ring, soft outer ring and a faint disc.
            float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.2);
            // The pulse swings between 0.7 and 1.0, so r0 ranges from 0.665 to 0.95.
            double r0 = 0.95 * pulse;
            // The two rings take their alpha arguments in opposite order, so they fade across
            // their width in opposite directions. Both sit at 0.06, just above the disc at 0.05.
            d.ring(pos.x, pos.y + 0.06, pos.z, r0 - 0.18, r0, col, 0, Draw.a(0.55f * inten * 0.7f), 32);
            d.ring(pos.x, pos.y + 0.06, pos.z, r0 * 1.7 - 0.1, r0 * 1.7, col, Draw.a(0.18f * inten), 0, 32);
            d.disc(pos.x, pos.y + 0.05, pos.z, r0 * 1.3, col, Draw.a(0.16f * inten), 0, 24);

            if (fpv) continue;   // keep the column and helix out of the own first-person view

            // Translucent body column.
            d.tube(pos.x, pos.y, pos.z, 0.78, 0.60, 2.3, col, Draw.a(0.13f * inten), 0, 14, t * 0.05);

            // Helix ribbons weaving up the body.
            for (int k = 0; k < 3; k++)
                d.spiralRibbon(pos.x, pos.y, pos.z, 0.85, 2.3, t * 0.12 + k * Math.PI * 2 / 3, 1.0, 0.30,
                        k == 0 ? type.color2 : col, Draw.a(0.40f * inten), 0, 10);

            extras(d, type, pos, t, inten);
        }
    }

    /**
     * Adds the shapes for each class type around the already-drawn column. Angles use t in ticks,
     * so the speed of each motion comes from its multiplier.
     */
    private static void extras(Draw d, ClassType type, net.minecraft.world.phys.Vec3 pos, float t, float inten) {
        int col = type.color, col2 = type.color2;
        // Capped because intensity can exceed 1. For example 0.55 * 2.1 = 1.155 becomes 1.
        float a = Math.min(1f, 0.55f * inten);
        switch (type) {
            case VERDANT -> {                                                  // orbiting leaf crescents + petal swirl
                for (int i = 0; i < 7; i++) {
                    double ang = t * 0.06 + i * 0.9;
                    // Each petal climbs from 0 to 2.4 and wraps back, one cycle about every 83
                    // ticks. The 0.143 offsets spread the seven petals about evenly through the
                    // cycle.
                    double h = ((t * 0.012 + i * 0.143) % 1.0) * 2.4;
                    double r = 0.95 + 0.18 * Math.sin(t * 0.1 + i);
                    net.minecraft.world.phys.Vec3 c = new net.minecraft.world.phys.Vec3(
                            pos.x + Math.cos(ang) * r, pos.y + h, pos.z + Math.sin(ang) * r);
                    // The direction is tangent to the orbit, tilted up. Starting the spike 0.14
                    // back along it centres the crescent on c.
                    net.minecraft.world.phys.Vec3 tang = new net.minecraft.world.phys.Vec3(-Math.sin(ang), 0.35, Math.cos(ang));
                    d.spike(c.subtract(tang.scale(0.14)), tang, 0.34, 0.10, 4, ang, i % 2 == 0 ? col : col2, Draw.a(a), 0);
                    d.blob(c, 0.14f, col2, Draw.a(a * 0.5f), 6);
                }
            }
            case BLOOD -> {                                                    // circling blood ribbons + dripping tendrils
                for (int k = 0; k < 2; k++) {
                    // The k * PI offset puts the two ribbons on opposite sides of the player.
                    double base = t * 0.09 + k * Math.PI;
                    double lift = 0.95 + 0.10 * Math.sin(t * 0.12 + k);
                    for (int i = 0; i < 10; i++) {
                        // Ten segments trail behind the head, 0.07 radians apart. Width and alpha
                        // shrink linearly, so segment 9 keeps a tenth of each. Inner edges have
                        // zero alpha and outer edges sit at radius 1.05.
                        double t0 = base - i * 0.07, t1 = base - (i + 1) * 0.07;
                        double w = 0.22 * (1 - i / 10.0);
                        int al = Draw.a((float) (a * 0.8 * (1 - i / 10.0)));
                        d.quad(col, new net.minecraft.world.phys.Vec3(pos.x + Math.cos(t0) * (1 - w), pos.y + lift, pos.z + Math.sin(t0) * (1 - w)), 0,
                                new net.minecraft.world.phys.Vec3(pos.x + Math.cos(t0) * 1.05, pos.y + lift, pos.z + Math.sin(t0) * 1.05), al,
                                new net.minecraft.world.phys.Vec3(pos.x + Math.cos(t1) * 1.05, pos.y + lift, pos.z + Math.sin(t1) * 1.05), al,
                                new net.minecraft.world.phys.Vec3(pos.x + Math.cos(t1) * (1 - w), pos.y + lift, pos.z + Math.sin(t1) * (1 - w)), 0);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    double ang = i * 1.26 + t * 0.02;
                    // Each tendril falls from 2.0 to 0.1 and fades to nothing as fall approaches
                    // 1, then restarts at the top.
                    double fall = (t * 0.025 + i * 0.2) % 1.0;
                    d.spike(new net.minecraft.world.phys.Vec3(pos.x + Math.cos(ang) * 0.7, pos.y + 2.0 - fall * 1.9,
                            pos.z + Math.sin(ang) * 0.7), new net.minecraft.world.phys.Vec3(0, -1, 0), 0.22, 0.04, 4, 0, col2,
                            Draw.a((float) (a * (1 - fall))), 0);
                }
            }
            case EARTH -> {                                                    // orbiting stone shards + ground quills
                for (int i = 0; i < 5; i++) {
                    double ang = t * 0.035 + i * 1.2566;
                    double r = 1.15 + 0.10 * Math.sin(t * 0.07 + i);
                    // i * 0.37 % 1.0 gives each shard a fixed height slot. For example i = 3 gives
                    // 0.11, so y is about 0.6 before the bob.
                    double y = 0.5 + 0.9 * (i * 0.37 % 1.0) + 0.12 * Math.sin(t * 0.09 + i * 2);
                    net.minecraft.world.phys.Vec3 c = new net.minecraft.world.phys.Vec3(pos.x + Math.cos(ang) * r, pos.y + y, pos.z + Math.sin(ang) * r);
                    // A paired spike points down from just above the centre and another points up
                    // from just below it, so each shard has two points.
                    d.spike(c.add(0, 0.14, 0), new net.minecraft.world.phys.Vec3(0.2, -1, 0.1), 0.28, 0.17, 5, ang, col, Draw.a(a), Draw.a(a));
                    d.spike(c.add(0, -0.14, 0), new net.minecraft.world.phys.Vec3(0.1, 1, 0.2), 0.26, 0.17, 5, ang, col2, Draw.a(a * 0.8f), Draw.a(a * 0.8f));
                }
                for (int i = 0; i < 6; i++) {
                    // 1.047 is close to pi / 3, so six quills stand about 60 degrees apart. They
                    // lean outward, and their length alternates between 0.35 and 0.50.
                    double ang = i * 1.047 + 0.3;
                    d.spike(new net.minecraft.world.phys.Vec3(pos.x + Math.cos(ang) * 0.8, pos.y, pos.z + Math.sin(ang) * 0.8),
                            new net.minecraft.world.phys.Vec3(Math.cos(ang) * 0.3, 1, Math.sin(ang) * 0.3), 0.35 + 0.15 * (i % 2), 0.08, 4, ang,
                            col, Draw.a(a * 0.7f), Draw.a(a * 0.3f));
                }
            }
            case ASTRAL -> {                                                   // constellation: glowing orbiting stars + lines
                // The star positions are kept so that the second loop can link them. The index (i
                // + 1) % 5 closes the loop from star 4 back to star 0.
                net.minecraft.world.phys.Vec3[] st = new net.minecraft.world.phys.Vec3[5];
                for (int i = 0; i < 5; i++) {
                    double ang = t * 0.045 + i * 1.2566;
                    double r = 1.05 + 0.12 * Math.sin(t * 0.08 + i);
                    st[i] = new net.minecraft.world.phys.Vec3(pos.x + Math.cos(ang) * r,
                            pos.y + 0.7 + 0.55 * Math.sin(t * 0.05 + i * 1.7) + i * 0.18,
                            pos.z + Math.sin(ang) * r);
                    // A white core of radius 0.20 sits inside a coloured halo of radius 0.38.
                    d.blob(st[i], 0.20f, 0xFFFFFF, Draw.a(a), 8);
                    d.blob(st[i], 0.38f, i % 2 == 0 ? col : col2, Draw.a(a * 0.55f), 8);
                }
                for (int i = 0; i < 5; i++) d.beam(st[i], st[(i + 1) % 5], 0.03f, 0.03f, col2, Draw.a(a * 0.5f), Draw.a(a * 0.5f));
            }
            case STEEL -> {                                                    // orbiting blades + trailing beams
                for (int i = 0; i < 6; i++) {
                    double ang = t * 0.07 + i * Math.PI / 3;
                    double r = 1.10;
                    net.minecraft.world.phys.Vec3 c = new net.minecraft.world.phys.Vec3(pos.x + Math.cos(ang) * r, pos.y + 1.0 + 0.25 * Math.sin(t * 0.08 + i), pos.z + Math.sin(ang) * r);
                    net.minecraft.world.phys.Vec3 tang = new net.minecraft.world.phys.Vec3(-Math.sin(ang), 0, Math.cos(ang));
                    // Each blade starts 0.4 behind its centre along the orbit tangent and spans
                    // 0.85. A thin white spike on the same line forms the edge.
                    d.spike(c.subtract(tang.scale(0.4)), tang, 0.85, 0.06, 4, ang, col, Draw.a(a), Draw.a(a));
                    d.spike(c.subtract(tang.scale(0.4)), tang, 0.85, 0.025, 4, ang, 0xFFFFFF, Draw.a(a), Draw.a(a * 0.8f));
                    // The trail runs from 0.4 to 1.2 behind the blade, narrowing and fading to
                    // zero alpha.
                    d.beam(c.subtract(tang.scale(0.4)), c.subtract(tang.scale(1.2)), 0.10f, 0.01f, col2, Draw.a(a * 0.4f), 0);
                }
            }
            // Other class types draw only the shared halo, column and ribbons.
            default -> { }
        }
    }
}
