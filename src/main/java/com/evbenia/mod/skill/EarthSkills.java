/*
 * Runs the four Earth-class abilities on the server, picked by slot, with damage and absorption
 * scaled by the power multiplier pw. Delayed phases are queued with Scheduler.later at tick
 * offsets. Most of those phases first check that the caster is alive, so a caster who dies
 * mid-cast cancels the remaining steps. Targets are gathered with Combat, damaged through
 * SkillUtil.hitAll, and ground breaking goes through Terrain.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;
import com.evbenia.mod.util.Terrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Camada de habilidades: Terra. */
final class EarthSkills {
    /**
     * Primary and secondary class colours, handed to the effect and hit helpers and alternated
     * between layered effects.
     */
    private static final int C  = ClassType.EARTH.color;
    private static final int C2 = ClassType.EARTH.color2;

    private EarthSkills() {}

    /**
     * Slots 0 to 2 pick fixed abilities and any other value, negatives included, runs the
     * ultimate, which is the only branch that needs the player data d.
     */
    static void cast(ServerPlayer p, PlayerRpgData d, int slot, double pw) {
        switch (slot) {
            case 0 -> rockFist(p, pw);
            case 1 -> stoneSkin(p, pw);
            case 2 -> quake(p, pw);
            default -> ultimate(p, d, pw);
        }
    }

    /** Punho de rocha: investida curta e golpe em cone que quebra o terreno à frente. */
    private static void rockFist(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        // The flat direction is captured once, so the delayed strike follows the facing at cast
        // time even if the player turns during the 4-tick wait.
        Vec3 dir = SkillUtil.flatLook(p);
        Combat.dash(p, dir, 0.55, 0.05);
        Snd.sk(level, p.position(), "earth", 1, 1.3f);
        Scheduler.later(4, () -> {
            if (!p.isAlive()) return;
            // The impact point is 2.8 blocks along the stored direction from where the dash has
            // carried the player; with pw 1.5 the cone hit deals 14 × 1.5 = 21.
            Vec3 at = p.position().add(dir.scale(2.8));
            SkillUtil.slash(p, 0f, 80f, 4.6f, C);
            Fx.vfx(level, at, 3, 3.4f, 36f, 0.55f, C);
            Fx.vfx(level, at, 12, 4f, 8f, 1.0f, C2);
            Fx.vfx(level, p.position(), 4, p.getYRot(), 9f, 30f, C);
            Fx.vfx(level, at, 1, 5f, 12f, 0.8f, C2);
            Fx.screen(p, 0, 0.7f, 8, 0);
            Snd.skHit(level, at, "earth", 1, 1.2f);
            SkillUtil.hitAll(p, Combat.cone(p, 5.4, 70), (float) (14 * pw), 0.9, 0.9, C);
            Terrain.crater(level, at, 2.2, 1, 0, 0); // terreno quebra na batida
        });
    }

    /** Couraça de pedra: absorção + resistência + força, mais um pulso de empurrão. */
    private static void stoneSkin(ServerPlayer p, double pw) {
        ServerLevel level = p.serverLevel();
        Vec3 pos = p.position();
        // Takes the larger of the current absorption and 8 + 4·pw, so a recast never lowers a
        // bigger shield and never stacks; pw 1 gives 12.
        p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), (float) (8 + 4 * pw)));
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 200, 1);
        SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 200, 0);
        // The pulse is centred on the position captured at cast, with radius 4.5.
        SkillUtil.hitAll(p, Combat.around(p, pos, 4.5), (float) (5 * pw), 1.4, 0.5, C);
        Snd.sk(level, pos, "earth", 2, 1.2f, 3);
        Fx.vfx(level, pos, 3, 3.8f, 30f, 0.5f, C);
        Fx.vfx(level, pos, 6, 3.5f, 22f, 3.0f, C2);
        Fx.vfx(level, pos, 12, 3f, 10f, 0f, C);
        Fx.vfx(level, pos, 1, 5.5f, 14f, 1.4f, C2);
    }

    /** Terremoto: salta e racha o chão em volta — quebra terreno + slow em área. */
    private static void quake(ServerPlayer p, double pw) {
        Vec3 dir = SkillUtil.flatLook(p);
        // Launches upward with a small forward drift; hurtMarked is set so the server pushes the
        // new velocity to the client, which otherwise keeps its own motion for a player.
        p.setDeltaMovement(dir.x * 0.3, 0.95, dir.z * 0.3);
        p.hurtMarked = true;
        Snd.sk(p.level(), p.position(), "earth", 3, 1.3f);
        // At tick 8 the rise is cut and the player is driven down hard, and landing detection is
        // only queued at tick 9, after that push.
        Scheduler.later(8, () -> {
            if (!p.isAlive()) return;
            p.setDeltaMovement(0, -2.2, 0);
            p.hurtMarked = true;
        });
        Scheduler.later(9, () -> SkillUtil.whenLanded(p, 40, () -> {
            ServerLevel level = p.serverLevel();
            // Position is read inside the landing callback, so crater, slow and damage use the
            // touchdown point, not the launch point.
            Vec3 pos = p.position();
            // Eight effects 45 degrees apart cover a full ring starting from the caster's current
            // yaw.
            for (int i = 0; i < 8; i++) {
                Fx.vfx(level, pos, 4, p.getYRot() + i * 45, 10f, 40f, C);
            }
            Fx.vfx(level, pos, 3, 7f, 50f, 0.6f, C);
            Fx.vfx(level, pos, 1, 10f, 18f, 1.6f, C2);
            Fx.vfx(level, pos, 1, 6f, 12f, 0.8f, C);
            Fx.screenNear(level, pos, 30, 0, 1.1f, 16, 0);
            Fx.screen(p, 1, 0.6f, 6, C);
            Snd.skHit(level, pos, "earth", 3, 1.3f);
            Terrain.crater(level, pos, 4.0, 2, 1.3, 0);
            // Slowdown goes on before the damage pass; the area is queried again for hitAll rather
            // than reusing this list.
            for (LivingEntity t : Combat.around(p, pos, 8.0)) {
                SkillUtil.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 80, 2);
            }
            SkillUtil.hitAll(p, Combat.around(p, pos, 8.0), (float) (16 * pw), 0.8, 1.0, C);
        }));
    }

    /** Fúria Telúrica: o chão ruge — fissuras em volta, crateras em cascata e o impacto final. */
    private static void ultimate(ServerPlayer p, PlayerRpgData d, double pw) {
        // Length of the ultimate in ticks, shared by the lock and the cinematic; the last
        // scheduled step at tick 104 matches it.
        int total = 104;
        SkillUtil.lock(p, d, total);
        Fx.cinematic(p, ClassType.EARTH, total);
        Fx.vfx(p.serverLevel(), p.position(), 25, 16f, 90f,
                ClassType.EARTH.ordinal(), ClassType.EARTH.color2);

        ServerLevel level = p.serverLevel();
        // The centre is fixed at cast time and every later phase uses c, so the whole ultimate
        // stays anchored there.
        Vec3 c = p.position();

        Snd.ult(level, c, "earth", 1, 1.6f);
        Scheduler.later(14, () -> Snd.ult(level, c, "earth", 2, 1.8f));
        Scheduler.later(34, () -> Snd.ult(level, c, "earth", 3, 1.6f));
        Fx.vfx(level, c, 6, 5f, 60f, 4.0f, C);

        Scheduler.later(14, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 3, 8f, 60f, 0.6f, C);
            // Six fissures 60 degrees apart, using the caster's yaw at tick 14 rather than at
            // cast.
            for (int i = 0; i < 6; i++) {
                Fx.vfx(level, c, 4, p.getYRot() + i * 60, 12f, 44f, C);
            }
            Fx.vfx(level, c, 12, 8f, 20f, 0f, C2);
            Fx.screenNear(level, c, 40, 0, 0.8f, 30, 0);
        });

        Scheduler.later(34, () -> {
            if (!p.isAlive()) return;
            Fx.vfx(level, c, 20, 15f, 64f, 16f, 16751164);
            Fx.vfx(level, c, 20, 10f, 60f, 8.0f, C);
        });

        // Cascata: crateras em espiral ao redor do centro.
        for (int i = 0; i < 12; i++) {
            // Copy of i for the lambda, since the loop variable is not effectively final.
            int k = i;
            Scheduler.later(48 + i * 3, () -> {
                if (!p.isAlive()) return;
                // Steps of 137.5 degrees keep successive craters from lining up, while the radius
                // cycles through five rings: k=0 gives 3.0, k=4 gives 13.4, k=5 returns to 3.0.
                // The twelve craters fire every 3 ticks from tick 48 to tick 81.
                double ang = k * 137.5 * Math.PI / 180;
                double rad = 3.0 + (k % 5) * 2.6;
                Vec3 at = c.add(Math.cos(ang) * rad, 0, Math.sin(ang) * rad);
                SkillUtil.hitAll(p, Combat.around(p, at, 4.2), (float) (6 * pw), 1.0, 0.8, C);
                Terrain.crater(level, at, 2.4, 2, 0, 0);
                Fx.screenNear(level, c, 40, 0, 0.4f, 6, 0);
            });
        }

        // K.O. Telúrico: impacto central com quebra de terreno, dano em área e absorção extra.
        Scheduler.later(72, () -> {
            if (!p.isAlive()) return;
            Fx.screenNear(level, c, 40, 1, 1.0f, 8, C);
            Fx.screenNear(level, c, 40, 2, 1.0f, 28, 16769184);
            Fx.screenNear(level, c, 40, 0, 1.7f, 32, 0);
            Fx.vfx(level, c, 2, 5f, 24f, 55f, C2);
            Fx.vfx(level, c, 1, 17f, 28f, 3.5f, C);
            Fx.vfx(level, c, 3, 12f, 90f, 0.7f, C);
            Fx.vfx(level, c, 5, 10f, 200f, 1.0f, C2);
            Terrain.impact(level, c, 10.0, 4, 1.8, 8, 17.0, C);
            Snd.ult(level, c, "earth", 4, 2.2f);
            SkillUtil.hitAll(p, Combat.around(p, c, 14), (float) (30 * pw), 1.5, 1.2, C);
            // Adds 14 on top of the existing absorption, unlike stoneSkin, which only raises it to
            // a floor.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + 14f);
        });

        // Consolidação: resistência e força ao fim da ultimate.
        Scheduler.later(104, () -> {
            if (!p.isAlive()) return;
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_RESISTANCE, 300, 1);
            SkillUtil.selfEffect(p, MobEffects.DAMAGE_BOOST, 300, 1);
        });
    }
}
