/*
 * Schedules the screen effects, particles and sounds that go with a class skill cast, all chosen
 * by the caster's class and skill slot. play sends slot 3 to the ultimate path and every other
 * slot to the normal path. The normal path plays a swing sound at once and delays one strike burst
 * by the skill's windup. The ultimate path queues pulses, pillars and a screen cue for nearby
 * players, then fires climax at the class's climax tick. climax layers an instant shock frame, a
 * timed after-shock cascade, the class finale, aftermath and target marks, and a post-blast pose,
 * all delayed in ticks through Scheduler.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Гамма эффектов для скиллов и ульт, по классам: экранные эффекты, VFX, звук.
 */
public final class SkillFlourish {
    private SkillFlourish() {}

    /** Тик выброса ульты, по классам. */
    private static final int[] ULT_CLIMAX = {62, 22, 72, 64, 64, 70, 68, 72, 66, 70};
    /** Тик финальной анимации ульты, по классам. */
    private static final int[] ULT_FINAL_ANIM = {55, 22, 58, 56, 57, 63, 56, 50, 59, 57};

    /**
     * Only slot 3 counts as the ultimate; any other value takes the normal path, where slot scales
     * intensities linearly.
     */
    public static void play(ServerPlayer p, ClassType t, int slot) {
        if (slot == 3) ultimate(p, t);
        else normal(p, t, slot);
    }

    // ------------------------------------------------------------------ обычные скиллы

    private static void normal(ServerPlayer p, ClassType t, int slot) {
        ServerLevel level = p.serverLevel();
        int c = t.color, c2 = t.color2;
        // Only indices 0 to 2 are read: index 0 picks sound variants by threshold, index 1 scales
        // the punch, and index 2 scales the shakes.
        float[] feel = Impact.feel(t);
        int w = SkillAnim.windup(t, slot);
        int first = SkillAnim.firstAnim(t, slot);
        // First animations 2, 17 and 11 are treated as dashes, which get a speed trail and a
        // widened FOV instead of the FOV squeeze.
        boolean dash = first == 2 || first == 17 || first == 11; // рывок и удар
        // look is taken at cast time and pos at strike time, so ground and class bursts use the
        // cast-time facing but the post-windup position.
        Vec3 look = SkillUtil.flatLook(p);

        // Звук замаха, громче с тиром.
        Fx.modSound(level, p.position(), feel[0] >= 1.0F ? "whoosh_big" : "whoosh_swing",
                0.65F + 0.12F * slot, 0.92F + 0.16F * p.getRandom().nextFloat());

        Runnable strike = () -> {
            if (!p.isAlive()) return;
            Vec3 pos = p.position();
            // k is 1.0, 1.85 and 2.7 for slots 0, 1 and 2, so the slot-2 punch strength is 2.97 ×
            // feel[1].
            float k = 1.0F + slot * 0.85F;
            Fx.screen(p, 11, 1.1F * k * feel[1], 8 + slot * 2, 0);                // punch
            Fx.screen(p, 0, (0.26F + 0.13F * slot) * feel[2], 4, 0);             // shake на ударе
            // A weaker, longer second shake follows two ticks later; for slot 1 it is 0.21 ×
            // feel[2] over 12 ticks.
            Scheduler.later(2, () -> {                                              // повторная встряска
                if (!p.isAlive()) return;
                Fx.screen(p, 0, (0.14F + 0.07F * slot) * feel[2], 10 + slot * 2, 0);
            });
            if (dash) {
                Fx.screen(p, 7, 0.85F, 10 + slot * 2, c2);   // рывок — speed trail
                Fx.screen(p, 4, 7.0F, 10, 0);                // FOV за рывком
            } else {
                Fx.screen(p, 4, -3.5F - slot * 1.5F, 8 + slot * 2, 0);   // сжатие FOV на удар
            }
            // Slot 0 gets no flash; slot 1 gets 0.43 and slot 2 gets 0.61.
            if (slot >= 1) Fx.screen(p, 6, 0.25F + 0.18F * slot, 7, 0);    // вспышка, растёт с тиром
            if (slot == 2) {
                // The roll direction is picked at random on each cast.
                Fx.screen(p, 12, p.getRandom().nextBoolean() ? 1.6F : -1.6F, 12, 0); // roll
                if (feel[0] >= 0.9F) Fx.modSound(level, pos, "sub_boom", 0.5F, 1.5F);   // sub на тяжёлых
            }
            // Uses the same feel[0] ≥ 1.0 threshold as the big whoosh, but only from slot 1 up.
            if (slot >= 1 && feel[0] >= 1.0F) Fx.modSound(level, pos, "impact_heavy", 0.55F + 0.1F * slot, 1.2F);
            if (groundStrike(t, slot)) {
                // Placed 3 blocks ahead of the strike-time position, along the cast-time facing.
                Vec3 at = pos.add(look.scale(3.0));
                Fx.vfx(level, at, 35, 2.4F + slot * 0.6F, 70.0F, 0.0F, slot == 2 ? c2 : c);
            }
            switch (t) {
                case FLAME -> Fx.vfx(level, pos.add(look.scale(1.5)), 5, 1.6F, 24.0F, 0.0F, c);
                case FROST -> Fx.vfx(level, pos.add(0, 1, 0), 5, 1.4F, 20.0F, 2.0F, c2);
                case VERDANT -> Fx.vfx(level, pos, 18, 2.0F + slot * 0.5F, 16.0F, 2.0F, c);
                case SHADOW -> { if (slot != 0) Fx.vfx(level, pos.add(0, 1, 0), 15, 2.0F + slot * 0.5F, 12.0F, 0.0F, c); }
                case EARTH -> Fx.vfx(level, pos.add(look.scale(1.5)), 3, 2.4F, 14.0F, 0.35F, c);
                case PALADIN -> Fx.vfx(level, pos, 2, 0.5F, 14.0F, 4.0F + slot * 2, c2);
                // For STORM the effect is placed 12 blocks above the player, and its three float
                // arguments carry the player's own coordinates narrowed to float. classFinale uses
                // the same pattern.
                case STORM -> Fx.vfx(level, pos.add(0, 12, 0), 8, (float) pos.x, (float) pos.y, (float) pos.z, c2);
                case ASTRAL -> Fx.vfx(level, pos.add(0, 1, 0), 5, 2.0F, 36.0F, 0.0F, c2);
                case BLOOD -> Fx.vfx(level, pos.add(look.scale(1.5)).add(0, 1, 0), 5, 1.6F, 26.0F, 0.0F, c);
                case STEEL -> Fx.vfx(level, pos, 21, 2.2F, 12.0F, 6.0F, c);
            }
        };
        if (w <= 0) strike.run(); else Scheduler.later(w, strike);
    }

    /** Скиллы с ударом о землю. */
    private static boolean groundStrike(ClassType t, int slot) {
        // Only FLAME slots 1–2 and FROST or VERDANT slot 2 return true.
        return switch (t) {
            case FLAME -> slot == 1 || slot == 2;
            case FROST -> slot == 2;
            case VERDANT -> slot == 2;
            default -> false;
        };
    }

    // ------------------------------------------------------------------ ультимейты

    private static void ultimate(ServerPlayer p, ClassType t) {
        ServerLevel level = p.serverLevel();
        int c = t.color, c2 = t.color2;
        // pos is fixed at cast time, so every ultimate effect, including the climax centre, is
        // placed around where the player stood then.
        Vec3 pos = p.position();
        // Both tick tables are indexed by ordinal, so their ten entries must follow the
        // declaration order of ClassType.
        int climax = ULT_CLIMAX[t.ordinal()];
        boolean shadow = t == ClassType.SHADOW;
        Impact.feel(t);

        // До выброса — вихрь вокруг игрока и пульсации.
        Fx.vfx(level, pos, 38, 9.0F, Math.max(14, climax - 4), 3.2F, c);
        // Camera and vignette last exactly climax ticks, ending as the blast fires.
        Fx.screen(p, 13, -13.0F, climax, 0);                   // камера к выбросу
        Fx.screen(p, 5, 0.85F, climax, c);                     // vignette до удара
        Fx.screen(p, 3, 0.5F, 70, c);
        // There are climax/11 pulses, at least 2: FLAME's 62 gives 5 pulses at ticks 5, 15, 25, 35
        // and 45, and the 22-tick entry gives 2.
        int pulses = Math.max(2, climax / 11);
        for (int i = 0; i < pulses; i++) {
            // Copied because the lambda needs an effectively final loop index.
            int k = i;
            Scheduler.later(5 + i * 10, () -> {
                if (!p.isAlive()) return;
                Fx.vfx(level, pos, 6, 3.0F + k * 0.9F, 20.0F, 3.0F, k % 2 == 0 ? c : c2);
                Fx.screen(p, 0, 0.1F + 0.06F * k, 7, 0);
            });
        }

        // Стихийные столбы под ногами.
        for (int i = 0; i < 5; i++) {
            int k = i;
            // Five pillars at ticks 3, 8, 13, 18 and 23 alternate colours, with the shake rising
            // from 0.2 to 0.6.
            Scheduler.later(3 + i * 5, () -> {
                if (!p.isAlive()) return;
                Fx.vfx(level, pos.add(0, 1, 0), 5, 3.0F, 36.0F,
                        t == ClassType.STORM ? 3.0F : t == ClassType.FROST ? 2.0F : 0.0F, k % 2 == 0 ? c : c2);
                Fx.screen(p, 0, 0.2F + 0.1F * k, 6, 0);
            });
        }

        // За 16 тиков до финальной анимации — эффект всем в радиусе 50.
        if (!shadow) {
            // Starts 16 ticks before the final animation but no earlier than tick 2: FLAME's 55
            // gives 39, and the 22 entry gives 6.
            int from = Math.max(2, ULT_FINAL_ANIM[t.ordinal()] - 16);
            Scheduler.later(from, () -> {
                if (p.isAlive()) Fx.screenNearFlat(level, pos, 50.0, 9, 0.55F, 14, 0);
            });
        }

        // Выброс: FLAME — далеко впереди, STORM — на ближайшей цели в конусе.
        if (shadow) return;
        // SHADOW has already returned, so only the other classes get this delayed climax.
        Scheduler.later(climax, () -> {
            if (!p.isAlive()) return;
            Vec3 center = pos;
            // FLAME's centre is 25.5 blocks ahead of the cast position, along the facing at climax
            // time.
            if (t == ClassType.FLAME) center = pos.add(SkillUtil.flatLook(p).scale(25.5));
            else if (t == ClassType.STORM) {
                // STORM centres on a target within 20 blocks and 70° of facing, or falls back to 9
                // blocks ahead.
                LivingEntity near = SkillUtil.nearestInFront(p, 20.0, 70.0);
                center = near != null ? near.position() : pos.add(SkillUtil.flatLook(p).scale(9.0));
            }
            climax(p, t, center);
        });
    }

    // ------------------------------------------------------------------ выброс (один кадр)

    static void climax(ServerPlayer p, ClassType t, Vec3 c) {
        ServerLevel level = p.serverLevel();
        int col = t.color, col2 = t.color2;
        float[] feel = Impact.feel(t);
        // The same class-to-value pattern as the pillar parameter: 3 for STORM, 2 for FROST, 0
        // otherwise.
        int mode = t == ClassType.STORM ? 3 : t == ClassType.FROST ? 2 : 0;
        // Yaw is read now; the SHADOW and EARTH finales aim by it.
        float yaw = p.getYRot();

        // Общий для всех классов шоковый кадр.
        Fx.screenNearFlat(level, c, 70.0, 8, 0.0F, feel[0] >= 1.2F ? 6 : 5, 0);

        // Экранные эффекты для всех рядом, сила по feel.
        Fx.screenNear(level, c, 70.0, 10, 1.0F, 24, col2);    // impact flash
        Fx.screenNear(level, c, 70.0, 6, 1.0F, 18, 0);       // white hot
        // Punch strength follows feel[1] and shakes follow feel[2], as in the normal path.
        Fx.screenNear(level, c, 70.0, 11, 6.5F * feel[1], 20, 0);     // punch
        Fx.screenNear(level, c, 70.0, 12, p.getRandom().nextBoolean() ? 3.5F : -3.5F, 24, 0); // impact roll
        Fx.screenNear(level, c, 70.0, 4, 16.0F, 18, 0);      // FOV-сжатие на удар
        Fx.screenNear(level, c, 70.0, 5, 1.0F, 44, col);     // vignette
        Fx.screenNear(level, c, 70.0, 0, 1.3F * feel[2], 26, 0);      // затухающий shake

        // VFX и звук удара.
        Fx.vfx(level, c, 37, 15.0F, 14.0F, 0.0F, col);
        Fx.vfx(level, c, 35, 12.0F, 170.0F, 0.0F, col);
        Fx.vfx(level, c, 5, 12.0F, 200.0F, mode, col2);                      // стихия
        Fx.modSound(level, c, "ult_hit", 1.5F, 1.0F);
        Fx.modSound(level, c, "impact_heavy", 1.2F, 0.7F);

        // ПОСЛЕ УДАРА — разлёт от точки удара.
        Scheduler.later(3, () -> {
            // These after-shock callbacks do not check the caster, so they play out even after
            // death. Across ticks 0, 3, 7, 12 and 18 the shake decays through 1.3, 1.0, 0.8, 0.55
            // and 0.35 × feel[2].
            Fx.vfx(level, c, 1, 22.0F, 26.0F, 2.2F, col2);                   // шок
            Fx.screenNear(level, c, 70.0, 0, 1.0F * feel[2], 20, 0);
        });
        Scheduler.later(7, () -> {
            Fx.vfx(level, c, 1, 30.0F, 30.0F, 1.4F, col);                   // ядро
            Fx.vfx(level, c, 3, 14.0F, 70.0F, 0.8F, col);                   // glow
            Fx.screenNear(level, c, 70.0, 11, 2.5F * feel[1], 14, 0);
            Fx.screenNear(level, c, 70.0, 0, 0.8F * feel[2], 22, 0);
        });
        Scheduler.later(12, () -> {
            Fx.vfx(level, c, 1, 38.0F, 34.0F, 0.8F, col2);                   // дальний шок (наружу)
            Fx.vfx(level, c, 6, 12.0F, 24.0F, 4.0F, col);                    // искры
            Fx.screenNear(level, c, 70.0, 0, 0.55F * feel[2], 26, 0);
        });
        Scheduler.later(18, () -> {
            Fx.modSound(level, c, "sub_boom", 0.9F, 0.8F);
            Fx.screenNear(level, c, 70.0, 0, 0.35F * feel[2], 30, 0);
        });

        // фирменные эффекты класса.
        classFinale(p, t, c, yaw);

        // AFTERMATH и эффект на целях в радиусе 18.
        Scheduler.later(8, () -> Fx.vfx(level, c, 36, 11.0F, 90.0F, aftermathMode(t), col));
        // Targets within 18 blocks of the centre are gathered one tick after the blast, and each
        // one's entity id is passed as the first float parameter of effect 34.
        Scheduler.later(1, () -> {
            for (var e : Combat.around(p, c, 18.0)) {
                Fx.vfx(level, c, 34, e.getId(), 34.0F, 1.8F, 0);
            }
        });

        // Поза после взрыва: анимация 23 → 22.
        Scheduler.later(10, () -> {
            if (!p.isAlive()) return;
            // Sends the pose animations 23 and 22 ten ticks after the blast, only if the caster is
            // alive.
            SkillAnim.send(p, t, 23, 22);
            Fx.screen(p, 0, 0.22F, 40, 0);
        });
    }

    /**
     * Maps each class to the aftermath effect mode; FLAME, BLOOD and STEEL fall to 0.
     */
    private static int aftermathMode(ClassType t) {
        return switch (t) {
            case SHADOW, EARTH -> 1;
            case FROST -> 2;
            case VERDANT -> 3;
            case PALADIN, STORM, ASTRAL -> 4;
            default -> 0;
        };
    }

    /**
     * Class-specific finale around the blast centre; most branches delay their effects by 2–8
     * ticks, while SHADOW and EARTH also fire one part immediately.
     */
    private static void classFinale(ServerPlayer p, ClassType t, Vec3 c, float yaw) {
        ServerLevel level = p.serverLevel();
        int col = t.color, col2 = t.color2;
        switch (t) {
            case FLAME -> {
                Scheduler.later(2, () -> Fx.vfx(level, c, 5, 7.0F, 160.0F, 0, col2));   // вихрь пепла
                Scheduler.later(6, () -> Fx.vfx(level, c, 2, 3.0F, 30.0F, 40, col));     // факелы по кольцу
            }
            case FROST -> {
                Scheduler.later(3, () -> Fx.vfx(level, c, 12, 9.0F, 18.0F, 0, col2));
                Scheduler.later(6, () -> Fx.vfx(level, c.add(0, 1, 0), 32, 11.0F, 24.0F, 12.0F, col));
            }
            case VERDANT -> {
                Scheduler.later(3, () -> Fx.vfx(level, c, 18, 10.0F, 30.0F, 5.0F, col));
                Scheduler.later(8, () -> Fx.vfx(level, c.add(0, 1, 0), 5, 8.0F, 140.0F, 0, col2));
            }
            case SHADOW -> {
                Fx.vfx(level, c.add(0, 1.2, 0), 17, 14.0F, yaw, 0, col2);     // fan fx вперёд
                Scheduler.later(4, () -> Fx.vfx(level, c, 15, 10.0F, 16.0F, 0, col));
            }
            case EARTH -> {
                Scheduler.later(2, () -> Fx.vfx(level, c, 3, 13.0F, 90.0F, 0.8F, col));
                // Six effects 60° apart, starting at the caster's yaw.
                for (int i = 0; i < 6; i++) Fx.vfx(level, c, 4, yaw + i * 60.0F, 14.0F, 50.0F, col); // трещины по кругу
            }
            case PALADIN -> Scheduler.later(5, () -> Fx.vfx(level, c, 2, 3.2F, 30.0F, 80.0F, col2));
            case STORM -> {
                for (int i = 0; i < 3; i++) {
                    int k = i;
                    Scheduler.later(2 + i * 3, () -> {
                        // The angles 0.4, 2.5 and 4.6 rad are about 120° apart, on a 7-block ring,
                        // fired at ticks 2, 5 and 8.
                        double ang = k * 2.1 + 0.4;
                        var at = c.add(Math.cos(ang) * 7.0, 0, Math.sin(ang) * 7.0);
                        Fx.vfx(level, at.add(0, 40, 0), 8, (float) at.x, (float) at.y, (float) at.z, col2); // молнии
                        Fx.vfx(level, at.add(0, 1, 0), 31, 4.0F, 14.0F, 0, col);
                    });
                }
            }
            case ASTRAL -> {
                Scheduler.later(3, () -> Fx.vfx(level, c.add(0, 1.5, 0), 30, 8.0F, 24.0F, 0, col2));
                Scheduler.later(6, () -> Fx.vfx(level, c, 13, 16.0F, 40.0F, 0, col));
            }
            case BLOOD -> {
                Scheduler.later(3, () -> Fx.vfx(level, c, 24, 10.0F, 24.0F, 6.0F, col));
                Scheduler.later(5, () -> Fx.vfx(level, c.add(0, 1, 0), 5, 8.0F, 160.0F, 0, col2));
            }
            case STEEL -> {
                Scheduler.later(3, () -> Fx.vfx(level, c, 21, 12.0F, 26.0F, 36.0F, col2));
                Scheduler.later(7, () -> Fx.vfx(level, c, 21, 6.0F, 22.0F, 18.0F, col));
            }
        }
    }
}
