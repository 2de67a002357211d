/*
 * Runs the four Flame-class abilities on the server, picked by slot, with damage scaled by pw.
 * Shots and beams are traced with Combat.line, and areas are gathered with Combat.around.
 * Scheduler.later then spaces visuals, burning and SkillUtil.hitAll damage across ticks. The wall
 * and the tornado repeat a damage pulse at fixed intervals around a centre fixed at cast time. The
 * ultimate keeps a map of each entity's last hit tick to rate-limit its advancing beam.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Camada de habilidades: Chama. */
final class FlameSkills {
    private static final int C  = ClassType.FLAME.color;
    private static final int C2 = ClassType.FLAME.color2;

    private FlameSkills() {}

    /**
     * Same mapping as EarthSkills.cast: slots 0 to 2 pick fixed abilities, and any other value
     * runs the ultimate.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> fireball(p, pw);
            case 1 -> fireWall(p, pw);
            case 2 -> fireTornado(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    /** Orbe de fogo: projétil com explosão e queimadura. */
    private static void fireball(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 look = p.getLookAngle();
        // The start point sits 0.9 blocks ahead of the eyes and 0.4 below eye level.
        Vec3 from = p.getEyePosition().add(look.scale(0.9)).add(0, -0.4, 0);
        Vec3 end = SkillUtil.rayEnd(p, from, look, 24);
        // Atinge a primeira entidade no caminho.
        List<LivingEntity> line = Combat.line(p, from, look, from.distanceTo(end), 1.15);
        // The candidate nearest the start, by squared distance, becomes the target; with none, the
        // orb flies to the ray end.
        LivingEntity first = line.stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(from)))
                .orElse(null);
        if (first != null) end = SkillUtil.chest(first);

        final Vec3 impact = end;
        Snd.sk(level, p.position(), "flame", 1, 1.3f);
        Fx.vfx(level, from, 28, (float) impact.x, (float) impact.y, (float) impact.z, C);

        // Flight time is 0.8 ticks per block, clamped to 6..36: 5 blocks gives 6, 20 gives 16, and
        // 24 gives 19 after the cast truncates 19.2.
        int flight = (int) Math.max(6, Math.min(36, from.distanceTo(impact) * 0.8));
        Scheduler.later(flight + 1, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, impact, 5, 4f, 90f, 0f, C);
            Fx.screenNear(level, impact, 24, 0, 0.6f, 8, 0);
            Snd.skHit(level, impact, "flame", 1, 1.2f);
            List<LivingEntity> hit = Combat.around(p, impact, 4.4);
            // Everyone in the blast is ignited before damage, over the same list.
            for (LivingEntity e : hit) e.igniteForSeconds(5f);
            SkillUtil.hitAll(p, hit, (float) (14 * pw), 0.9, 0.6, C);
        });
    }

    /** Cortina de chama à frente: uma linha que persiste queimando. */
    private static void fireWall(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 dir = SkillUtil.flatLook(p);
        // The flat look rotated 90 degrees in the horizontal plane gives the wall's long axis.
        Vec3 right = new Vec3(-dir.z, 0, dir.x);
        Vec3 center = p.position().add(dir.scale(4.0));
        Snd.sk(level, center, "flame", 2, 1.2f);
        // Jatos ao longo da parede, alternando as cores.
        for (int k = -3; k <= 3; k++) {
            Vec3 pt = center.add(right.scale(k * 1.25));
            // k runs from -3 to 3, so seven jets 1.25 apart span 7.5 blocks; k % 2 is 0 for -2, 0
            // and 2, so those offsets take C and the rest C2.
            Fx.vfx(level, pt, 2, 0.8f, 100f, 3.8f, k % 2 == 0 ? C : C2);
        }
        Fx.vfx(level, center, 5, 4.5f, 90f, 0f, C);

        // Dura ~5s: revalida a área e queima quem estiver nela a cada 5 ticks.
        for (int t = 0; t < 20; t++) {
            int tick = t;
            Scheduler.later(3 + t * 5, () -> {
                if (!p.isAlive()) return;
                // Radius 5.6 is a coarse query, and the filter keeps a box reaching 1.5 either
                // side along dir and 4.6 along right from the fixed centre. Its corner at (1.5,
                // 4.6) lies about 4.84 from the centre, inside 5.6.
                List<LivingEntity> inside = Combat.around(p, center, 5.6).stream()
                        .filter(e -> {
                            Vec3 rel = e.position().subtract(center);
                            return Math.abs(rel.dot(dir)) <= 1.5
                                    && Math.abs(rel.dot(right)) <= 4.6;
                        })
                        .toList();
                for (LivingEntity e : inside) e.igniteForSeconds(3f);
                // Zero knockback arguments, so the wall only burns and damages, at 1.6·pw per
                // pulse, or 32·pw for a target that stays through all twenty pulses.
                SkillUtil.hitAll(p, inside, (float) (1.6 * pw), 0, 0, C);
                // Sound plays only on the pulses where tick is 3 or 13.
                if (tick % 10 == 3) {
                    Snd.skHit(level, center, "flame", 2, 0.8f);
                }
            });
        }
    }

    /** Tornado de fogo: surge no inimigo mais próximo à frente e arrasta para o centro. */
    private static void fireTornado(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        LivingEntity target = SkillUtil.nearestInFront(p, 12, 50);
        // Without a target in range, the tornado appears 7 blocks ahead along the flat look.
        Vec3 center = target != null ? target.position()
                : p.position().add(SkillUtil.flatLook(p).scale(7));
        Snd.sk(level, center, "flame", 3, 1.5f);
        Fx.vfx(level, center, 25, 6f, 44f, ClassType.FLAME.ordinal(), C);
        Fx.vfx(level, center, 29, 4.6f, 72f, 12f, C);

        // Twelve pull-and-burn pulses every 5 ticks, ticks 8 to 63, before the burst at 70.
        for (int i = 0; i < 12; i++) {
            Scheduler.later(8 + i * 5, () -> {
                if (!p.isAlive()) return;
                List<LivingEntity> in = Combat.around(p, center, 6.2);
                for (LivingEntity e : in) {
                    SkillUtil.pull(e, center, 0.5, 0.18);
                    e.igniteForSeconds(4f);
                }
                SkillUtil.hitAll(p, in, (float) (2.6 * pw), 0, 0, C);
            });
        }
        Scheduler.later(70, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, center, 5, 5f, 140f, 0f, C);
            Fx.screenNear(level, center, 30, 0, 0.9f, 12, 0);
            Snd.skHit(level, center, "flame", 3, 1.3f);
            // The burst radius of 6.0 is slightly smaller than the 6.2 pull radius.
            List<LivingEntity> targets = Combat.around(p, center, 6.0);
            for (LivingEntity e : targets) e.igniteForSeconds(5f);
            SkillUtil.hitAll(p, targets, (float) (12 * pw), 0.2, 1.4, C);
        });
    }

    /**
     * Alma do Dragão: trava o jogador, dispara um raio ígneo que avança 30 blocos
     * e fecha com o K.O. flamejante no ponto final do raio.
     */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        int total = 100;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.FLAME, total);

        ServerLevel level = p.serverLevel();
        // Centre, direction and yaw are all captured at cast, so the beam keeps its line for the
        // whole lock.
        Vec3 c = p.position();
        Vec3 dir = SkillUtil.flatLook(p);
        float yaw = p.getYRot();
        double length = 30.0;

        Snd.ult(level, c, "flame", 1, 1.6f);
        Scheduler.later(48, () -> Snd.ult(level, c, "flame", 3, 1.6f));
        Fx.vfx(level, c, 25, 11f, 100f, ClassType.FLAME.ordinal(), C);
        Fx.vfx(level, c, 29, 3f, 36f, 14f, C2);

        // Disparo do raio.
        Scheduler.later(30, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c.add(0, 1.3, 0), 11, yaw, 30f, 40f, C);
            Fx.vfx(level, c, 4, yaw, 30f, 70f, C);
            Snd.ult(level, c, "flame", 2, 1.8f);
            Fx.screen(p, 4, 12f, 20, 0);
        });

        // O raio ígneo avança 30 blocos em ~2s; cada alvo é atingido no máximo a cada 6 ticks.
        Map<LivingEntity, Integer> lastHit = new HashMap<>();
        // Steps every 2 ticks from tick 30 to tick 68, twenty in all.
        for (int t = 30; t <= 68; t += 2) {
            int tick = t;
            Scheduler.later(t, () -> {
                if (!p.isAlive()) return;
                // The beam front covers 30 blocks over 38 ticks: tick 30 gives 0, tick 49 gives
                // 15, and tick 68 gives 30. Each 9-block query starts 7 blocks behind the front,
                // clamped at the centre, so early steps start at c.
                double dist = (tick - 30) / 38.0 * length;
                Vec3 from = c.add(0, 1.0, 0).add(dir.scale(Math.max(0, dist - 7.0)));
                for (LivingEntity e : Combat.line(p, from, dir, 9.0, 3.3)) {
                    Integer prev = lastHit.get(e);
                    // Steps are 2 ticks apart, so a target caught on every step is hit on ticks t,
                    // t+6, t+12 and so on: every third step.
                    if (prev != null && tick - prev < 6) continue; // ainda no intervalo entre acertos
                    lastHit.put(e, tick);
                    e.igniteForSeconds(6f);
                    // A one-element list lets each entity's hit be gated on its own.
                    SkillUtil.hitAll(p, List.of(e), (float) (6 * pw), 0.6, 0.35, C);
                }
                Fx.screenNear(level, c, 30, 0, 0.45f, 4, 0);
            });
        }

        // Projéteis caindo do céu em volta do ponto final do raio.
        Vec3 endPoint = c.add(dir.scale(length * 0.85));
        for (int i = 0; i < 8; i++) {
            int k = i;
            Scheduler.later(40 + i * 3, () -> {
                if (!p.isAlive()) return;
                // 0.785 rad is about 45 degrees, so eight sources ring the end point 16 blocks out
                // and 30 up. Each lands 2.4 rad further round at radius 5, so the trails cross the
                // circle.
                double ang = k * 0.785 + 0.3;
                Vec3 src = endPoint.add(Math.cos(ang) * 16, 30, Math.sin(ang) * 16);
                Vec3 dst = endPoint.add(Math.cos(ang + 2.4) * 5, 0, Math.sin(ang + 2.4) * 5);
                Fx.vfx(level, src, 28, (float) dst.x, (float) dst.y, (float) dst.z,
                        k % 2 == 0 ? C : C2);
            });
        }

        // K.O. Flamejante: explosão no ponto final do raio.
        Scheduler.later(72, () -> {
            if (!p.isAlive()) return;
            Vec3 end = endPoint;
            Fx.vfx(level, end, 1, 13f, 26f, 4.0f, C);
            Fx.vfx(level, end, 3, 9f, 70f, 0.7f, C);
            Fx.vfx(level, end, 2, 5f, 22f, 55f, C2);
            Fx.vfx(level, end, 5, 9f, 240f, 0f, C);
            Terrain.impact(level, end, 10.0, 4, 0, 6, 14.0, C);
            Fx.screenNear(level, end, 60, 1, 1.0f, 8, C);
            Fx.screenNear(level, c, 60, 1, 1.0f, 8, C);
            Fx.screenNear(level, c, 60, 2, 1.0f, 30, C2);
            Fx.screenNear(level, end, 60, 0, 1.6f, 30, 0);
            Snd.ult(level, end, "flame", 4, 2.2f);
            // Radius 9.5 around the end point, with everyone inside burning for 10 seconds before
            // damage.
            List<LivingEntity> targets = Combat.around(p, end, 9.5);
            for (LivingEntity e : targets) e.igniteForSeconds(10f);
            SkillUtil.hitAll(p, targets, (float) (30 * pw), 1.4, 1.0, C);
        });

        // Força e resistência ao fogo após o K.O.
        Scheduler.later(100, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 300, 1);
            SkillUtil.selfEffect(p, MobEffects.FIRE_RESISTANCE, 300, 0);
        });
    }
}
