/*
 * Holds the final boss's per-form behaviour as static helpers that a DungeonBoss calls: attack
 * range and cooldown tables, the boss-bar and player-scaling ticks, melee and special attacks, the
 * form transition and the death effects. The melee and special entry points dispatch on form. Each
 * form's handler rolls an id through BossAbilities.Pick, stores it in lastMelee or lastSpecial,
 * locks the boss with busy and an animation, and then schedules warnings and hits through later,
 * at and strike so that damage lands after a visible telegraph. All shared state lives on the
 * boss: form, phase, barPhase, scaledPlayers, the dual flag and the last attack ids. Within this
 * class the form changes only at the midpoint of transitionTick, after transitionStart has raised
 * health for the new phase.
 */
package com.evbenia.mod.boss;

import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Snd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Jefe Final. Tres formas (fases) que cambian de aspecto, ritmo y moveset.
 *
 *   Forma 0 · Cazador
 *   Forma 1 · Lobo Umbral
 *   Forma 2 · Forma DEF
 */
final class FinalBoss {

    /** Duración de la transición entre formas, en ticks. */
    static final int TRANSITION = 64;

    /**
     * Colour argument passed to several Fx screen calls during the transition and death sequences,
     * so those calls all use the same value.
     */
    private static final int RED = 0xC8142E;

    /**
     * Private constructor; every member is static and takes the boss as its first argument.
     */
    private FinalBoss() {}

    // ===================================================================
    //  Tablas de la forma
    // ===================================================================

    /** Alcance CAC. */
    static double reach(DungeonBoss b) {
        // Any form other than 0 or 1 falls to the default, so form 2 and anything above it reach
        // 9.5 blocks.
        return switch (b.form()) { case 0 -> 6.0; case 1 -> 7.5; default -> 9.5; };
    }

    /** Pausa entre ataques — más agresivo en formas avanzadas y con Furia. */
    static int cooldown(DungeonBoss b) {
        int base = switch (b.form()) { case 0 -> 76; case 1 -> 66; default -> 58; };
        // nextInt(24) adds 0 to 23 ticks, so form 0 waits 76 to 99 ticks, form 1 waits 66 to 89
        // and form 2 waits 58 to 81 before rage applies.
        int cd = base + b.rnd().nextInt(24);
        // Rage scales the pause by 0.65 and the cast truncates the result, so a form 0 roll of 99
        // becomes 64.
        return BossAbilities.rage(b) ? (int) (cd * 0.65) : cd;
    }

    /** Pausa entre golpes cuerpo a cuerpo. */
    static int meleeCooldown(DungeonBoss b) {
        int base = switch (b.form()) { case 0 -> 16; case 1 -> 22; default -> 26; };
        // Rage removes 6 ticks and the dagger removes 3, with a floor of 10. Form 0 with both
        // drops from 16 to 7 and is clamped to 10, while form 2 gives 26, or 20 in rage. scaleTick
        // keeps the dagger flag on only in form 0, so the dual term matters mainly there.
        return Math.max(10, base - (BossAbilities.rage(b) ? 6 : 0)
                - (b.dual() ? 3 : 0));
    }

    // ===================================================================
    //  Barra: 3 fases (color y nombre fijos) con vida continua
    // ===================================================================

    static void barTick(DungeonBoss b, ServerBossEvent bar) {
        // Phase is clamped to 1..3 so it can index FINAL_BAR and build a translation key even if
        // the boss reports a value outside that range.
        int ph = Mth.clamp(b.phase(), 1, 3);
        float f = b.getHealth() / b.getMaxHealth();
        // Each phase owns one third of total health. low is the health fraction where the current
        // phase ends: 2/3 for phase 1, 1/3 for phase 2 and 0 for phase 3.
        float low = (3 - ph) / 3F;
        // Multiplying the remainder by 3 lets each third fill the whole bar. In phase 2 at 50%
        // health, (0.5 - 0.333) * 3 ≈ 0.5. Health above the phase's third is clamped to a full
        // bar, and health below it to an empty one.
        bar.setProgress(Mth.clamp((f - low) * 3F, 0F, 1F));
        // Colour and name are pushed only when the phase differs from barPhase, so the bar isn't
        // rewritten every tick. barPhase is the only record of what was last sent.
        if (b.barPhase != ph) {
            b.barPhase = ph;
            bar.setColor(DungeonBoss.FINAL_BAR[ph - 1]);
            bar.setName(Component.translatable("boss.evbenia.cazador_final.phase" + ph));
        }
    }

    // ===================================================================
    //  Escalado + daga + banderas de forma
    // ===================================================================

    static void scaleTick(DungeonBoss b) {
        // Runs once every 20 ticks; both the player count and the dagger check happen at that
        // rate.
        if (b.tickCount % 20 != 0) return;
        // The count is at least 1, so an empty room never scales the boss below its single-player
        // health.
        int n = Math.max(1, b.foes(b.roomRadius + 4).size());
        if (n != b.scaledPlayers) {
            // Each extra player adds 60% of the single-player base, and the ratio converts from
            // the count last scaled for to the new count. Going from 1 to 3 players gives 2.2 / 1
            // = 2.2; going back from 3 to 2 gives 1.6 / 2.2. This depends on scaledPlayers holding
            // the count the base value was last scaled for.
            double ratio = (1 + 0.60 * (n - 1)) / (1 + 0.60 * (b.scaledPlayers - 1));
            AttributeInstance mh = b.getAttribute(Attributes.MAX_HEALTH);
            if (mh != null) {
                // The health fraction is read before the base changes and reapplied after, so
                // rescaling never changes relative health. A boss at 40% stays at 40% of the new
                // maximum.
                float frac = b.getHealth() / b.getMaxHealth();
                mh.setBaseValue(mh.getBaseValue() * ratio);
                b.setHealth(b.getMaxHealth() * frac);
            }
            // scaledPlayers is updated even when the attribute is missing, so the same count isn't
            // recomputed every second.
            b.scaledPlayers = n;
        }

        // Daga Oscura en forma humana bajo el 88%
        boolean wantDual = b.form() == 0 && b.getHealth() < b.getMaxHealth() * 0.88F;
        // The flag is touched only when the state changes. The break effects play only when the
        // dagger appears, not when it is dropped, for example on leaving form 0, where wantDual is
        // always false.
        if (wantDual != b.dual()) {
            b.setFlag(DungeonBoss.FL_DUAL, wantDual);
            if (wantDual) {
                b.sndGlobal("boss_weapon_break", 2F, 0.8F);
                b.vfx(5, b.handPos(true), 3f, 60f, 0f);
                b.vfx(17, b.position().add(0, 2.2, 0), 4f, b.getYRot(), 0f);
                b.shake(0.5f, 8);
            }
        }

        // Forms 1 and 2 emit a trail every 40 ticks. Its height and first size argument grow with
        // the form: 2.5 and 4.5 in form 1, 3.5 and 5.5 in form 2.
        if (b.form() >= 1 && b.tickCount % 40 == 0) { // rastro de sangre
            b.vfx(5, b.position().add(0, 1.5 + b.form(), 0), 3.5f + b.form(), 24f, 1f);
        }
    }

    // ===================================================================
    //  Comunes
    // ===================================================================

    /** Punto de un ojo en coordenadas del modelo; lx es el desplazamiento lateral. */
    private static Vec3 eye(DungeonBoss b, double lx) {
        // Eyes sit 5.6 up and 0.45 forward in model space; lx spreads them sideways, as eyeLasers
        // does in half-block steps.
        return b.modelToWorld(lx, 5.6, 0.45);
    }

    /**
     * Disparo de sangre hacia un punto: marca el suelo, impacta tras
     * {@code flight} ticks y provoca sangrado.
     */
    private static void bloodShot(DungeonBoss b, Vec3 from, Vec3 to, int flight, double mult) {
        // The floor warning lasts 4 ticks longer than the flight, so it is still shown when the
        // hit lands.
        BossAbilities.telegraph(b, BossAbilities.floorOf(b, to), 2.2f, flight + 4);
        b.vfx(28, from, (float) to.x, (float) BossAbilities.floorOf(b, to).y + 0.4f, (float) to.z);
        // floorOf is called again at impact rather than reusing the cast-time point, so the hit
        // uses the floor as it is when the shot lands.
        b.later(flight, () -> {
            Vec3 m = BossAbilities.floorOf(b, to);
            b.vfx(2, m, 1.2f, 14f, 8f);
            b.vfx(5, m.add(0, 0.8, 0), 2.6f, 36f, 1f);
            // Players inside the 2.3 radius also receive 50 ticks of bleed through the callback.
            BossAbilities.aoe(b, m, 2.3, mult, 0.5, 0.4, p -> BossAbilities.bleed(p, 50));
            b.shake(0.25f, 4);
        });
    }

    /** Abanico de daño lineal hacia el jugador. */
    private static void bloodFan(DungeonBoss b, int lanes, double spread, int warn, double mult) {
        // track is called before the target is read and before dir serves as the fallback
        // direction.
        BossAbilities.track(b);
        LivingEntity tg = b.getTarget();
        Vec3 src = b.position().add(0, 1.8, 0);
        // Without a target the fan aims 10 blocks along the boss's facing. In either case the aim
        // is raised 1 block.
        Vec3 aim = (tg != null ? tg.position() : b.position().add(b.dir().scale(10)))
                .add(0, 1.0, 0);
        Vec3 base = aim.subtract(src).normalize();
        List<Vec3> ends = new ArrayList<>();
        for (int i = 0; i < lanes; i++) {
            // Lanes are centred on the aim. With 5 lanes at 14 degrees the offsets are -28, -14,
            // 0, 14, 28; with 4 lanes at 18 they are -27, -9, 9, 27. Each lane is 26 blocks long.
            Vec3 e = src.add(BossAbilities.rot(base, (i - (lanes - 1) / 2.0) * spread).scale(26));
            ends.add(e);
            BossAbilities.lineWarn(b, src, e, warn);
        }
        BossAbilities.at(b, warn, () -> {
            // One set is passed to every lane's lineHit, and bleed is applied afterwards once per
            // player in it. A player standing in two lanes therefore still gets a single 60-tick
            // bleed.
            Set<ServerPlayer> once = new HashSet<>();
            for (Vec3 e : ends) {
                b.vfx(7, src, (float) e.x, (float) e.y, (float) e.z);
                b.vfx(5, src.add(e.subtract(src).scale(0.5)), 5f, 30f, 1f);
                BossAbilities.lineHit(b, src, e, 1.3, mult, 0.4, 0.2, once);
            }
            for (ServerPlayer q : once) BossAbilities.bleed(q, 60);
            b.shake(0.4f, 6);
        });
    }

    /** Golpe de zarpas: N líneas en abanico (forma bestia). */
    private static void clawLines(DungeonBoss b, int n, double spread, double mult) {
        BossAbilities.track(b);
        LivingEntity tg = b.getTarget();
        // Lines start half a block up, but both ends are raised another block for the hit test.
        Vec3 o = b.position().add(0, 0.5, 0);
        Vec3 base = tg != null ? BossAbilities.dirTo(o, tg.position()) : b.dir();
        List<Vec3> ends = new ArrayList<>();
        List<Vec3> dirs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Same centring as bloodFan: 5 lines at 17 degrees span -34 to 34 in steps of 17, and
            // 3 lines at 28 give -28, 0, 28.
            Vec3 d = BossAbilities.rot(base, (i - (n - 1) / 2.0) * spread);
            dirs.add(d);
            ends.add(o.add(d.scale(17)));
            // The 20-tick warning matches the delay passed to at below, so the strikes land as the
            // warnings end.
            BossAbilities.lineWarn(b, o, ends.get(i), 20);
        }
        BossAbilities.at(b, 20, () -> {
            // The set is shared by all lines, so bleed is applied once per player, as in bloodFan.
            Set<ServerPlayer> once = new HashSet<>();
            for (int i = 0; i < n; i++) {
                b.vfx(4, o, BossAbilities.yawOf(dirs.get(i)), 17f, 30f);
                b.vfx(0, o.add(dirs.get(i).scale(3)).add(0, 1.4, 0),
                        BossAbilities.yawOf(dirs.get(i)), 70f, 4.5f);
                BossAbilities.lineHit(b, o.add(0, 1.0, 0), ends.get(i).add(0, 1.0, 0),
                        1.9, mult, 0.9, 0.4, once);
            }
            for (ServerPlayer q : once) BossAbilities.bleed(q, 60);
            b.shake(0.6f, 8);
        });
    }

    // ===================================================================
    //  Melee
    // ===================================================================

    static void melee(DungeonBoss b, LivingEntity t) {
        switch (b.form()) {
            case 0 -> hunterMelee(b, t);
            case 1 -> beastMelee(b, t);
            default -> godMelee(b, t);
        }
        // moveSound receives false here and true from special, so it can tell melee moves from
        // specials.
        b.moveSound(false);
    }

    // --- Forma 0 · Cazador Supremo ---------------------------------------
    private static void hunterMelee(DungeonBoss b, LivingEntity t) {
        // lastMelee is handed to Pick before being overwritten with the new id, so the roll sees
        // the previous choice. Entry 4 gets a second argument of 9 only while the dagger is out,
        // and 0 otherwise.
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99)                             // tajo
                .add(1, 9, 1, 0, 99)                              // combo
                .add(2, 7, 1, 2.5, 99)                            // carga
                .add(3, 6, 1, 0, 5.5)                             // cleave
                .add(4, b.dual() ? 9 : 0, 1, 2.0, 99)              // aplastamiento
                .roll(0);
        b.lastMelee = id;
        b.snd("attack", 1.5f, 1.25f);
        Vec3 pos = b.position();
        switch (id) {
            // Combo timeline within its 46 busy ticks: swings at 8 and 17 with arguments of 30 and
            // 150, a re-tracked short dash at 24, and a cone at 34 cast from wherever the dash
            // left the boss.
            case 1 -> { // combo: tajo → revés
                b.busy(2, 46);
                b.playAnim(6, 8, 9, 9, false, 46);
                BossAbilities.strike(b, 8, () ->
                        BossAbilities.swing(b, 30, 5.0f, 1.8, 6.5, 0.2, 0.7, 0.5, 0.2,
                                p -> BossAbilities.bleed(p, 30)));
                BossAbilities.strike(b, 17, () ->
                        BossAbilities.swing(b, 150, 5.0f, 1.8, 6.5, 0.2, 0.7, 0.5, 0.2,
                                p -> BossAbilities.bleed(p, 30)));
                // avance corto y revés en cono
                BossAbilities.at(b, 24, () -> {
                    BossAbilities.track(b);
                    BossAbilities.dash(b, b.dir(), 0.9, 5, null);
                });
                BossAbilities.at(b, 34, () -> {
                    b.vfx(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.4)),
                            4.4f, b.getYRot(), 0f);
                    BossAbilities.cone(b, b.position(), b.dir(), 7.5, 0.1, 1.2, 1.0, 0.4,
                            p -> BossAbilities.bleed(p, 60));
                    b.shake(0.5f, 8);
                });
            }
            case 2 -> { // carga cegadora
                b.busy(2, 34);
                b.playAnim(4, 14, 34);
                BossAbilities.charge(b, 10, 5, 1.6, 1.0, null);
            }
            case 3 -> { // giro
                b.busy(3, 38);
                b.playAnim(3, 14, 38);
                // c and pos are captured when the move starts, so the spin hits where the warning
                // was drawn even if the boss moves during the 14-tick wind-up.
                Vec3 c = BossAbilities.floorOf(b, pos);
                BossAbilities.telegraph(b, c, 6.4f, 14);
                BossAbilities.wind(b, 14);
                b.later(14, () -> {
                    b.vfx(24, pos.add(0, 1.2, 0), 5f, 18f, 5f);
                    b.vfx(1, c, 8f, 14f, 0.8f);
                    BossAbilities.aoe(b, c, 6.4, 1.1, 1.3, 0.4,
                            p -> BossAbilities.bleed(p, 60));
                    b.shake(0.5f, 8);
                });
            }
            case 4 -> { // Aplastamiento de Cazador (con daga)
                b.busy(2, 40);
                b.playAnim(11, 10, 40);
                // The hand position is read when the strike fires, so the effect starts from the
                // pose at that moment. The line effect runs 9 blocks along the horizontal facing
                // at hand height.
                BossAbilities.strike(b, 10, () -> {
                    Vec3 from = b.handPos(false);
                    b.vfx(5, from, 1.6f, 24f, 0f);
                    BossAbilities.cone(b, b.position(), b.dir(), 9, 0.5, 1.3, 1.4, 0.4,
                            p -> BossAbilities.bleed(p, 50));
                    b.vfx(9, from, (float) (from.x + b.dir().x * 9), (float) from.y,
                            (float) (from.z + b.dir().z * 9));
                });
                BossAbilities.strike(b, 24, () ->
                        BossAbilities.swing(b, 20, 5.5f, 1.8, 7.0, 0.1, 1.0, 0.8, 0.3,
                                p -> BossAbilities.bleed(p, 40)));
            }
            // Id 0, and any id without its own case, runs the plain two-swing combo, which hits at
            // 9 and 19 ticks.
            default -> { // 0: combo simple
                b.busy(2, 30);
                b.playAnim(5, 9, 10, 10, false, 30);
                BossAbilities.strike(b, 9, () ->
                        BossAbilities.swing(b, 30, 5.0f, 1.8, 6.5, 0.2, 0.9, 0.7, 0.3,
                                p -> BossAbilities.bleed(p, 30)));
                BossAbilities.strike(b, 19, () -> {
                    b.vfx(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.4)),
                            3.6f, b.getYRot(), 0f);
                    BossAbilities.swing(b, 150, 5.0f, 1.8, 6.5, 0.2, 0.9, 0.9, 0.3,
                            p -> BossAbilities.bleed(p, 30));
                });
            }
        }
    }

    // --- Forma 1 · Lobo Umbral -------------------------------------------
    private static void beastMelee(DungeonBoss b, LivingEntity t) {
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99)                             // desgarro
                .add(1, 9, 1, 0, 99)                              // doble garra
                .add(2, 7, 1, 0, 5.5)                             // embestida vampírica
                .add(3, 7, 1, 0, 7)                               // salto aplastante
                .add(4, 6, 1, 0, 5)                               // giro salvaje
                .roll(0);
        b.lastMelee = id;
        b.snd("attack", 1.7f, 0.8f);
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // doble garra
                b.busy(2, 40);
                b.playAnim(5, 11, 12, 12, false, 40);
                BossAbilities.strike(b, 11, () ->
                        BossAbilities.swing(b, 35, 6.5f, 2.0, 8.0, 0.1, 1.0, 1.0, 0.3,
                                p -> BossAbilities.bleed(p, 50)));
                BossAbilities.strike(b, 23, () -> {
                    b.vfx(17, b.position().add(0, 2.2, 0).add(b.dir().scale(2.8)),
                            5f, b.getYRot(), 0f);
                    BossAbilities.swing(b, 145, 6.5f, 2.0, 8.0, 0.1, 1.1, 1.2, 0.4,
                            p -> BossAbilities.bleed(p, 50));
                    b.shake(0.5f, 7);
                });
            }
            case 2 -> { // embestida lanzadora
                b.busy(2, 36);
                b.playAnim(11, 14, 36);
                BossAbilities.telegraph(b, BossAbilities.floorOf(b,
                        pos.add(b.dir().scale(2.6))), 4f, 14);
                BossAbilities.strike(b, 14, () ->
                        BossAbilities.cone(b, b.position(), b.dir(), 6.5, 0.2, 1.3, 0.5, 0.3,
                                p -> {
                                    BossAbilities.bleed(p, 80);
                                    // The heal sits inside the per-player callback, so it repeats
                                    // for each player the cone reports. With a maximum of 1000,
                                    // each victim restores 4 health.
                                    b.heal(b.getMaxHealth() * 0.004f); // vampírico parcial
                                    // líneas de vida robada
                                    b.vfx(7, p.position().add(0, 1.2, 0),
                                            (float) b.getX(), (float) (b.getY() + 3.5), (float) b.getZ());
                                }));
            }
            case 3 -> { // salto aplastante
                b.busy(3, 44);
                b.playAnim(7, 16, 44);
                // The landing circle is fixed 4 blocks ahead of the cast-time position, not of
                // wherever the boss is at tick 16.
                Vec3 c = BossAbilities.floorOf(b, pos.add(b.dir().scale(4.0)));
                BossAbilities.telegraph(b, c, 5.4f, 16);
                BossAbilities.strike(b, 16, () -> {
                    b.vfx(3, c, 5.4f, 26f, 0.5f);
                    b.vfx(1, c, 8f, 14f, 0.8f);
                    BossAbilities.aoe(b, c, 5.4, 1.4, 1.2, 0.8,
                            p -> BossAbilities.bleed(p, 40));
                    b.shake(0.8f, 10);
                });
            }
            case 4 -> { // giro salvaje
                b.busy(3, 40);
                b.playAnim(18, 14, 40);
                Vec3 c = BossAbilities.floorOf(b, pos);
                BossAbilities.telegraph(b, c, 7f, 14);
                BossAbilities.wind(b, 14);
                b.later(14, () -> {
                    b.vfx(0, pos.add(0, 1.8, 0), b.getYRot(), 0f, 8f);
                    b.vfx(1, c, 9f, 14f, 0.8f);
                    BossAbilities.aoe(b, c, 7, 1.2, 1.6, 0.5,
                            p -> BossAbilities.bleed(p, 50));
                    b.shake(0.6f, 8);
                });
            }
            default -> { // 0: desgarro
                b.busy(2, 26);
                b.playAnim(1, 9, 26);
                BossAbilities.strike(b, 9, () -> {
                    b.vfx(17, b.position().add(0, 2.2, 0).add(b.dir().scale(2.8)),
                            4.4f, b.getYRot(), 0f);
                    BossAbilities.swing(b, 40, 6.5f, 2.0, 8.0, 0.1, 1.2, 1.1, 0.4,
                            p -> BossAbilities.bleed(p, 40));
                    b.shake(0.4f, 6);
                });
            }
        }
    }

    // --- Forma 2 · Forma DEF ---------------------------------------------
    private static void godMelee(DungeonBoss b, LivingEntity t) {
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastMelee)
                .add(0, 10, 1, 0, 99)                             // embestida divina
                .add(1, 8, 1, 0, 8)                               // onda de eclipse
                .add(2, 7, 1, 0, 9)                               // agarre + aplastamiento
                .roll(0);
        b.lastMelee = id;
        b.snd("attack", 1.8f, 0.6f);
        Vec3 pos = b.position();
        // Only ids 0, 1 and 2 are rolled here. The switch lists default first, which Java allows,
        // so id 0 runs the charge.
        switch (id) {
            case 2 -> grabSlam(b);
            default -> { // 0: embestida
                b.busy(2, 34);
                b.playAnim(29, 12, 34);
                // The target circle is 5.5 blocks ahead at cast. The cone that follows reaches 12
                // blocks and pulls each victim toward the boss while bleeding them.
                Vec3 c = BossAbilities.floorOf(b, pos.add(b.dir().scale(5.5)));
                BossAbilities.telegraph(b, c, 6f, 12);
                BossAbilities.strike(b, 12, () -> {
                    b.vfx(18, c, 5f, 18f, 4f);
                    b.vfx(0, b.position().add(0, 3, 0).add(b.dir().scale(2.5)),
                            b.getYRot(), 15f, 7f);
                    BossAbilities.cone(b, b.position(), b.dir(), 12, 0.15, 1.2, 0.2, 0.2, p -> {
                        BossAbilities.pull(p, b.position(), 0.7);
                        BossAbilities.bleed(p, 60);
                    });
                    b.shake(0.5f, 8);
                });
            }
            case 1 -> { // onda de eclipse (dos pulsos)
                b.busy(3, 50);
                b.playAnim(8, 16, 14, 14, false, 50);
                // Two pulses: the first lands 4.5 blocks ahead at 16 ticks and the second 6.0
                // ahead at 30, each with its own telegraph lasting until its strike.
                for (int k = 0; k < 2; k++) {
                    final int kk = k;
                    Vec3 c = BossAbilities.floorOf(b, pos.add(b.dir().scale(4.5 + kk * 1.5)));
                    BossAbilities.telegraph(b, c, 5f, 16 + kk * 14);
                    BossAbilities.strike(b, 16 + kk * 14, () -> {
                        b.vfx(3, c, 5f, 26f, 0.5f);
                        b.vfx(1, c, 8f, 14f, 0.8f);
                        BossAbilities.aoe(b, c, 5, 1.3, 1.2, 0.8,
                                p -> BossAbilities.bleed(p, 40));
                        b.shake(0.8f, 10);
                    });
                }
            }
        }
    }

    /** Agarre + aplastamiento. */
    private static void grabSlam(DungeonBoss b) {
        // busy 72 covers the whole sequence: 16 ticks of warning, then the grab, with the lift and
        // slam scheduled from inside the grab callback.
        b.busy(2, 72);
        b.playAnim(16, 54, 72);
        BossAbilities.telegraph(b, BossAbilities.floorOf(b, b.position()), 10f, 16);
        BossAbilities.at(b, 16, () -> {
            // grab receives 11 and 46; only the players it returns are lifted and slammed.
            List<ServerPlayer> got = BossAbilities.grab(b, 11, 46);
            // If nobody is caught, the lift and slam are never scheduled, so a missed grab deals
            // no damage.
            if (got.isEmpty()) return;
            b.vfx(18, BossAbilities.floorOf(b, b.position()), 6f, 40f, 5f);
            BossAbilities.at(b, 14, () -> {
                // Players can die between scheduling and firing, so dead ones are skipped in both
                // later steps.
                for (ServerPlayer p : got) if (p.isAlive()) BossAbilities.lift(p, 0.9);
            });
            BossAbilities.at(b, 38, () -> {
                for (ServerPlayer p : got) {
                    if (!p.isAlive()) continue;
                    // Each caught player is hurt and bled separately. The floor effect and the
                    // shake play once, after the loop.
                    b.hurtPlayer(p, 2.0, 0.4, -0.6);
                    b.vfx(3, BossAbilities.floorOf(b, p.position()), 3f, 18f, 0.5f);
                    BossAbilities.bleed(p, 80);
                }
                b.vfx(1, BossAbilities.floorOf(b, b.position()), 9f, 14f, 0.8f);
                b.shake(1.0f, 12);
            });
        });
    }

    // ===================================================================
    //  Especiales
    // ===================================================================

    static void special(DungeonBoss b, LivingEntity t) {
        // track runs once before dispatch, so every form's special starts from a fresh target
        // check.
        BossAbilities.track(b);
        switch (b.form()) {
            case 0 -> hunterSpecial(b, t);
            case 1 -> beastSpecial(b, t);
            default -> godSpecial(b, t);
        }
        b.moveSound(true);
    }

    // --- Forma 0 · Cazador Supremo ---------------------------------------
    private static void hunterSpecial(DungeonBoss b, LivingEntity t) {
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 10, 1, 0, 99)                             // disparos de sangre
                .add(1, 8, 1, 0, 99)                              // abanico de sangre
                .add(2, 8, 1, 4, 99)                              // mega carga
                .add(3, 8, 1, 0, 99)                              // corte de desesperación
                .add(4, 8, 1, 0, 99)                              // golpes de zona
                .add(5, 6, 1, 0, 8)                               // enjambre
                .roll(0);
        b.lastSpecial = id;
        Vec3 pos = b.position();
        switch (id) {
            case 1 -> { // abanico de sangre
                b.busy(4, 48);
                b.playAnim(22, 22, 48);
                BossAbilities.wind(b, 22);
                // Two fans: five lanes 14 degrees apart warned for 22 ticks, then from tick 28 a
                // re-aimed fan of four lanes 18 degrees apart with a 16-tick warning. Its offsets
                // (-27, -9, 9, 27) differ from the first fan's.
                bloodFan(b, 5, 14, 22, 0.9);
                BossAbilities.at(b, 28, () -> bloodFan(b, 4, 18, 16, 0.9));
            }
            case 2 -> { // mega carga
                b.busy(2, 48);
                b.playAnim(25, 18, 48);
                BossAbilities.charge(b, 16, 12, 1.5, 1.2, () -> {
                    b.vfx(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.4)),
                            5f, b.getYRot(), 0f);
                    BossAbilities.cone(b, b.position(), b.dir(), 7.5, 0, 1.0, 1.0, 0.4,
                            p -> BossAbilities.bleed(p, 60));
                });
            }
            case 4 -> { // golpes de zona en varias marcas
                b.busy(4, 50);
                b.playAnim(20, 20, 50);
                for (Vec3 m : BossAbilities.marks(b, 5, 3, 4)) {
                    BossAbilities.zoneStrike(b, m, 2.8, 26, 1.1, 0.5, 0.6,
                            p -> BossAbilities.bleed(p, 60));
                }
                b.shake(0.3f, 4);
            }
            case 3 -> { // corte de desesperación: aparece a la espalda del objetivo
                b.busy(2, 44);
                b.playAnim(26, 20, 44);
                // behind is 3.2 blocks opposite the target's horizontal look direction, computed
                // at cast. The vertical part is dropped before normalising, so looking up or down
                // doesn't shorten the offset.
                Vec3 behind = t.position()
                        .subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(3.2));
                BossAbilities.telegraph(b, BossAbilities.floorOf(b, behind), 4.4f, 16);
                // The blink fires at 16 ticks and the swing at 26, leaving 10 ticks between
                // reappearing and hitting.
                b.later(16, () -> BossAbilities.blink(b, behind));
                BossAbilities.strike(b, 26, () -> {
                    b.vfx(17, b.position().add(0, 1.8, 0).add(b.dir().scale(2.4)),
                            4.6f, b.getYRot(), 0f);
                    BossAbilities.swing(b, 30, 5.5f, 1.8, 7.0, 0.0, 1.3, 1.0, 0.4,
                            p -> BossAbilities.bleed(p, 60));
                    b.shake(0.5f, 7);
                });
            }
            case 5 -> { // enjambre
                b.busy(3, 50);
                b.playAnim(19, 18, 50);
                Vec3 c = BossAbilities.floorOf(b, pos);
                BossAbilities.telegraph(b, c, 8f, 18);
                BossAbilities.wind(b, 18);
                b.later(18, () -> {
                    b.vfx(24, pos.add(0, 1.2, 0), 7f, 24f, 6f);
                    b.vfx(1, c, 10f, 16f, 1f);
                    BossAbilities.aoe(b, c, 8, 1.2, 1.5, 0.5,
                            p -> BossAbilities.bleed(p, 70));
                    b.shake(0.7f, 9);
                });
            }
            default -> { // 0: disparos de sangre hacia donde se mueve el objetivo
                // Shot count is 3, plus 2 in rage, plus 1 with the dagger, so 3 to 6 shots. Busy
                // time grows by 6 per shot: 58 ticks for 3 shots, 76 for 6.
                int n = 3 + (BossAbilities.rage(b) ? 2 : 0) + (b.dual() ? 1 : 0);
                b.busy(4, 40 + n * 6);
                b.playAnim(30, 12, 6, 6, false, 40 + n * 6);
                for (int i = 0; i < n; i++) {
                    // Shots fire every 8 ticks from tick 10. Each one re-tracks and re-reads the
                    // target, so the aim follows it; a missing target skips only that shot.
                    BossAbilities.at(b, 10 + i * 8, () -> {
                        BossAbilities.track(b);
                        LivingEntity tg = b.getTarget();
                        if (tg == null) return;
                        // The shot leads the target by six ticks of its current motion: a player
                        // moving 0.2 blocks per tick along x is aimed 1.2 blocks ahead.
                        Vec3 to = tg.position().add(tg.getDeltaMovement().scale(6));
                        bloodShot(b, b.handPos(false), to, 14, 1.0);
                    });
                }
            }
        }
    }

    // --- Forma 1 · Lobo Umbral -------------------------------------------
    private static void beastSpecial(DungeonBoss b, LivingEntity t) {
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 10, 1, 5, 99)                             // salto de caza
                .add(1, 9, 1, 5, 99)                              // carga de aullido
                .add(2, 9, 1, 0, 99)                              // garras en abanico
                .add(3, 7, 1, 0, 99)                              // aullido + anillos
                .add(4, 8, 1, 3, 99)                              // cacería: tres saltos
                .add(5, 6, 1, 0, 99)                              // lluvia de sangre
                .roll(0);
        b.lastSpecial = id;
        switch (id) {
            case 1 -> { // carga de aullido
                b.busy(2, 56);
                b.playAnim(25, 20, 56);
                BossAbilities.charge(b, 20, 14, 1.6, 1.3, () -> {
                    b.vfx(1, BossAbilities.floorOf(b, b.position()), 7f, 12f, 0.6f);
                    BossAbilities.aoe(b, b.position(), 4.5, 0.9, 0.9, 0.4,
                            p -> BossAbilities.bleed(p, 50));
                });
            }
            case 2 -> { // garras en abanico × 2
                b.busy(2, 56);
                b.playAnim(30, 22, 8, 8, false, 56);
                clawLines(b, 5, 17, 1.3);
                BossAbilities.at(b, 26, () -> clawLines(b, 3, 28, 1.3));
            }
            case 3 -> { // aullido + llamada de la manada
                b.busy(5, 60);
                b.playAnim(23, 22, 60);
                b.snd("roar", 3f, 0.8f);
                Vec3 c = BossAbilities.floorOf(b, b.position());
                b.vfx(25, c, 12f, 36f, DungeonBoss.MOTIF[8]);
                BossAbilities.expandingRing(b, c, 16, 9, 26, 3, 1.0, 1.0, 0.6);
                b.later(24, () -> {
                    b.vfx(1, c, 18f, 26f, 1.4f);
                    b.shake(1.0f, 14);
                    // The minion cap is checked when the roar lands at tick 24, not at cast.
                    if (BossAbilities.minions(b) < 6) BossAbilities.spawnAdds(b, 2);
                });
            }
            case 4 -> { // cacería: salto a tres destinos
                b.busy(2, 84);
                b.playAnim(17, 14, 84);
                // Three hunts start at 0, 26 and 52 within the 84 busy ticks. Each re-tracks and
                // aims at the target's floor position at that moment, passed through inRoom.
                for (int i = 0; i < 3; i++) {
                    BossAbilities.at(b, i * 26, () -> {
                        BossAbilities.track(b);
                        LivingEntity tg = b.getTarget();
                        // A missing target skips only that hunt's leap; the others still run.
                        if (tg == null) return;
                        Vec3 dest = BossAbilities.inRoom(b, BossAbilities.floorOf(b, tg.position()));
                        BossAbilities.telegraph(b, dest, 4.6f, 16);
                        BossAbilities.leap(b, dest, 16, () -> {
                            b.vfx(3, dest, 4.6f, 24f, 0.5f);
                            b.vfx(1, dest, 8f, 12f, 0.8f);
                            BossAbilities.aoe(b, dest, 4.6, 1.2, 1.0, 0.7,
                                    p -> BossAbilities.bleed(p, 40));
                        });
                    });
                }
            }
            // Eight drops, one every 6 ticks.
            case 5 -> bloodRain(b, 8, 6); // lluvia sostenida
            default -> { // 0: salto de caza
                b.busy(2, 44);
                b.playAnim(17, 14, 44);
                // The landing point is fixed at cast from the target's floor. The leap starts 6
                // ticks later and is given 20, the same number the telegraph was given.
                Vec3 dest = BossAbilities.inRoom(b, BossAbilities.floorOf(b, t.position()));
                BossAbilities.telegraph(b, dest, 6f, 20);
                b.later(6, () -> BossAbilities.leap(b, dest, 20, () -> {
                    b.vfx(3, dest, 6f, 30f, 0.5f);
                    b.vfx(1, dest, 11f, 16f, 1f);
                    BossAbilities.aoe(b, dest, 6, 1.5, 1.4, 0.9,
                            p -> BossAbilities.bleed(p, 60));
                    b.shake(0.9f, 10);
                }));
            }
        }
    }

    // --- Forma 2 · Forma DEF ---------------------------------------------
    private static void godSpecial(DungeonBoss b, LivingEntity t) {
        // rage is read once and reused for both the table and the summon count, so the two agree
        // even if rage changes during the 26-tick delay before spawning.
        boolean rage = BossAbilities.rage(b);
        int id = new BossAbilities.Pick(b, b.distanceTo(t), b.lastSpecial)
                .add(0, 10, 1, 0, 99)                             // ojos láser
                .add(1, 10, 1, 0, 99)                             // manto nocturno
                .add(2, 9, 1, 0, 99)                              // lluvia de sangre
                .add(3, BossAbilities.minions(b) < 6 ? 8 : 0, 1, 0, 99) // convocatoria
                .add(4, 8, 1, 0, 99)                              // agarre + aplastamiento
                .add(5, 7, 1, 0, 99)                              // manto eclipsado
                .add(6, rage ? 9 : 0, 4, 0, 99)                   // cántico vampírico
                .roll(0);
        b.lastSpecial = id;
        switch (id) {
            // default is listed first but still catches only ids without their own case, which
            // here is 0.
            default -> eyeLasers(b);
            case 2 -> bloodRain(b, 16, 5);
            case 1 -> { // manto nocturno: tres oleadas de golpes de zona
                b.busy(4, 90);
                b.playAnim(20, 26, 90);
                // Three waves at 0, 26 and 52 ticks. marks is called inside each wave, so each
                // wave's positions are chosen when that wave fires.
                for (int w = 0; w < 3; w++) BossAbilities.at(b, w * 26, () -> {
                    for (Vec3 m : BossAbilities.marks(b, 4, 4, 3)) {
                        BossAbilities.zoneStrike(b, m, 2.5, 28, 1.2, 0.8, 0.9,
                                p -> BossAbilities.bleed(p, 60));
                    }
                });
                // This shake fires at cast, not with the waves.
                b.shake(0.4f, 6);
            }
            case 3 -> { // convocatoria divina
                b.busy(4, 60);
                b.playAnim(27, 24, 60);
                b.snd("roar", 2.5f, 0.6f);
                b.vfx(25, BossAbilities.floorOf(b, b.position()), 12f, 40f, DungeonBoss.MOTIF[8]);
                b.later(26, () -> {
                    BossAbilities.spawnAdds(b, 3 + (rage ? 1 : 0));
                    b.vfx(1, BossAbilities.floorOf(b, b.position()), 14f, 20f, 1.2f);
                    b.shake(0.6f, 8);
                });
            }
            case 4 -> grabSlam(b);
            case 5 -> { // manto eclipsado: atrae a los jugadores y lanza una nova
                b.busy(4, 70);
                b.playAnim(32, 30, 70);
                BossAbilities.floorOf(b, b.position());
                b.vfx(15, b.position().add(0, 1.5, 0), 6f, 40f, 0f);
                // Six pulls, at 0, 5, 10, 15, 20 and 25 ticks. Each draws every player within
                // roomRadius toward the boss's position at that moment.
                for (int i = 0; i < 30; i += 5) {
                    BossAbilities.at(b, i, () -> {
                        for (ServerPlayer p : b.foes(b.roomRadius)) {
                            BossAbilities.pull(p, b.position(), 0.28);
                        }
                    });
                }
                BossAbilities.safeNova(b, 2, 3.4, 1.6, 44,
                        p -> BossAbilities.bleed(p, 80));
            }
            case 6 -> { // cántico vampírico: nova + lluvia
                b.busy(4, 90);
                b.playAnim(31, 40, 90);
                BossAbilities.safeNova(b, 3, 3.6, 2.2, 56,
                        p -> BossAbilities.bleed(p, 100));
                // At tick 60, bloodRain calls busy and playAnim again with its own length, 30 + 8
                // * 4 = 62.
                BossAbilities.at(b, 60, () -> bloodRain(b, 8, 4));
            }
        }
    }

    /** Lluvia de sangre sostenida: varios proyectiles, algunos sobre el jugador. */
    private static void bloodRain(DungeonBoss b, int count, int every) {
        // Busy time is the schedule of the drops plus the fall. 8 drops every 6 ticks give 78; 16
        // drops every 5 give 110.
        b.busy(4, 30 + count * every);
        b.playAnim(20, 20, 30 + count * every);
        for (int i = 0; i < count; i++) {
            final int k = i;
            // Drop k is marked at 10 + k * every and lands 24 ticks after it is marked.
            BossAbilities.at(b, 10 + i * every, () -> {
                List<ServerPlayer> f = b.foes(40);
                // Even drops target a random player within 40 blocks when one exists. Odd drops,
                // and all drops when nobody is near, land on a spot within roomRadius - 3.
                Vec3 m = k % 2 == 0 && !f.isEmpty()
                        ? BossAbilities.floorOf(b, f.get(b.rnd().nextInt(f.size())).position())
                        : BossAbilities.spot(b, b.roomRadius - 3);
                BossAbilities.telegraph(b, m, 3.4f, 24);
                // The falling effect starts 34 blocks above the mark with Gaussian sideways
                // jitter, so drops don't all fall straight down.
                b.vfx(28, m.add(b.rnd().nextGaussian() * 3, 34, b.rnd().nextGaussian() * 3),
                        (float) m.x, (float) m.y, (float) m.z);
                b.later(24, () -> {
                    b.vfx(2, m, 1.8f, 18f, 14f);
                    b.vfx(5, m.add(0, 1, 0), 4f, 60f, 1f);
                    BossAbilities.aoe(b, m, 3.4, 1.0, 0.6, 0.6,
                            p -> BossAbilities.bleed(p, 60));
                    b.shake(0.4f, 5);
                });
            });
        }
    }

    /**
     * Ojos láser: cada ojo apunta a un jugador y dispara tres rayos en
     * abanico, escalonados en el tiempo.
     */
    private static void eyeLasers(DungeonBoss b) {
        // Rage adds two eyes, giving 4 or 6.
        int eyes = 4 + (BossAbilities.rage(b) ? 2 : 0);
        b.busy(4, 74);
        b.playAnim(21, 30, 74);
        b.vfx(6, b.position().add(0, 5, 0), 4f, 30f, 5f);
        // The player list is taken once at cast, and eyes cycle through it with i % size. With 2
        // players the eyes alternate between them; with 6 eyes and 4 players, the first two
        // players each get a second eye.
        List<ServerPlayer> f = b.foes(50);
        for (int i = 0; i < eyes; i++) {
            // Lateral offsets step by 0.5 around the centre: 4 eyes give -0.75, -0.25, 0.25, 0.75.
            Vec3 src = eye(b, (i - (eyes - 1) / 2.0) * 0.5);
            Vec3 aim = f.isEmpty() ? b.position().add(b.dir().scale(12))
                    : f.get(i % f.size()).position().add(0, 1.0, 0);
            Vec3 base = aim.subtract(src).normalize();
            for (int v = 0; v < 3; v++) {
                final int vv = v;
                // Each eye fires three 40-block rays at -13, 0 and 13 degrees from its aim.
                Vec3 e = src.add(BossAbilities.rot(base, (v - 1) * 13.0).scale(40));
                // One warning per eye, drawn for 28 ticks along the unrotated aim line; the side
                // rays get no warning of their own.
                if (v == 0) BossAbilities.lineWarn(b, src, src.add(base.scale(40)), 28);
                // Rays fire at 28, 35 and 42 ticks, so the spread sweeps across after the warning
                // ends.
                BossAbilities.at(b, 28 + v * 7, () -> {
                    b.vfx(9, src, (float) e.x, (float) e.y, (float) e.z);
                    b.vfx(5, new Vec3(e.x, b.home.y + 0.5, e.z), 2.5f, 20f, 0f);
                    // null is passed instead of a shared set, so this method keeps no record of
                    // who was already hit across rays and eyes.
                    BossAbilities.lineHit(b, src, e, 1.1, 0.8, 0.3, 0.2, null);
                    // vv is the loop value copied for the lambda. The shake plays once per eye, on
                    // its first ray.
                    if (vv == 0) b.shake(0.3f, 4);
                });
            }
        }
    }

    // ===================================================================
    //  Transición entre formas
    // ===================================================================

    /** Inicio de la metamorfosis hacia la fase np. */
    static void transitionStart(DungeonBoss b, int np) {
        Vec3 pos = b.position();
        // The dagger flag and the held item are cleared before the new form, so neither carries
        // over from form 0.
        b.setFlag(DungeonBoss.FL_DUAL, false);
        b.clearHeld();
        // np - 1 clamped to 1..2 picks the sound: np 2 plays final_trans_1, and np 3 or higher
        // plays final_trans_2.
        Snd.boss(b.level(), b.getX(), b.getY(), b.getZ(),
                "final_trans_" + Math.max(1, Math.min(2, np - 1)), 1f, 1f);
        // The animation lasts TRANSITION ticks, the same constant transitionTick uses for its
        // midpoint.
        b.playAnim(31, 24, 14, 14, false, TRANSITION);
        b.vfx(25, BossAbilities.floorOf(b, pos), 18f, (float) TRANSITION, DungeonBoss.MOTIF[8]);
        b.vfx(1, BossAbilities.floorOf(b, pos), 22f, 30f, 2.5f);
        b.vfx(2, BossAbilities.floorOf(b, pos), 2.6f, 50f, 40f);
        b.vfx(5, pos.add(0, 2, 0), 10f, 240f, 1f);
        Fx.screenNear(b.sl(), pos, 64, 2, 0.6f, 20, RED);
        Fx.screenNear(b.sl(), pos, 64, 0, 1.4f, 64, 0);
        Fx.screenNear(b.sl(), pos, 64, 5, 0.8f, 94, RED);
        Fx.screenNear(b.sl(), pos, 64, 6, 0.8f, 64, 0);
        Fx.screenNearFlat(b.sl(), pos, 64, 9, 0.5f, 24, 0);

        // La onda proyecta a los jugadores cercanos hacia atrás.
        for (ServerPlayer p : b.foes(14)) {
            // Knockback is horizontal, away from the boss. A player within about 0.03 blocks of
            // its centre (squared length under 0.001) is pushed along the boss's facing instead,
            // which avoids normalising a zero vector.
            Vec3 d = p.position().subtract(pos).multiply(1, 0, 1);
            d = d.lengthSqr() < 1e-3 ? b.dir() : d.normalize();
            // The push is 1.8 outward and 0.7 up; hurtMarked makes the server send the new
            // velocity to that player's client.
            p.setDeltaMovement(d.x * 1.8, 0.7, d.z * 1.8);
            p.hurtMarked = true;
        }

        // Restaura la vida hasta el umbral de la nueva fase.
        float top = np == 2 ? 0.64f : 0.31f;
        // Health is only raised, never lowered: a boss entering phase 2 below 64% is set to 64%,
        // and any other phase uses 31%. With the bar's thirds, this reads about 92% full in phase
        // 2 ((0.64 - 0.333) * 3) and 93% in phase 3.
        if (b.getHealth() < b.getMaxHealth() * top) b.setHealth(b.getMaxHealth() * top);

        // 60 ticks later lastSpecial is reset to -1, so the next special roll no longer receives
        // the previous form's id.
        b.later(60, () -> b.lastSpecial = -1);
    }

    /** Efectos ambientales durante la metamorfosis. */
    static void transitionTick(DungeonBoss b, int remaining) {
        Vec3 pos = b.position();
        // Ambient bursts play every 6 ticks of the countdown.
        if (remaining % 6 == 0) {
            b.vfx(5, pos.add(b.rnd().nextGaussian() * 1.2, 1.5 + b.rnd().nextDouble() * 3,
                    b.rnd().nextGaussian() * 1.2), 3f, 50f, 1f);
            b.vfx(4, BossAbilities.floorOf(b, pos),
                    b.rnd().nextFloat() * 360f, 14f, 30f);
        }
        // At the midpoint, with 32 ticks left, the form switches to phase minus one: phase 2 shows
        // form 1 and phase 3 shows form 2. Until then the old form stays visible.
        if (remaining == TRANSITION / 2) { // metamorfosis: la luz se desata
            int nf = b.phase() - 1;
            b.setForm(nf);
            b.vfx(37, pos.add(0, 1.0, 0), 14f, 18f, 0f);
            b.vfx(5, pos.add(0, 3, 0), 12f, 300f, nf == 2 ? 0f : 1f);
            b.vfx(30, pos.add(0, 4, 0), 8f, 40f, 0f);
            // Form 2 gets a different flash colour from form 1.
            Fx.screenNear(b.sl(), pos, 64, 2, 0.9f, 14, nf == 2 ? 0xFFFFFF : RED);
            Fx.screenNear(b.sl(), pos, 64, 11, 14f, 16, 0);
            Fx.screenNear(b.sl(), pos, 64, 10, 1f, 24, RED);
            b.shake(1.8f, 20);
        }
        // Closing burst when the countdown reaches 0.
        if (remaining == 0) {
            b.vfx(1, BossAbilities.floorOf(b, pos), 24f, 24f, 2f);
            b.shake(1.2f, 16);
            Fx.screenNear(b.sl(), pos, 64, 4, 10f, 18, 0);
        }
    }

    // ===================================================================
    //  Muerte escalonada
    // ===================================================================

    static void onDeathStart(DungeonBoss b) {
        // Uses the same floor and screen calls as the transition, with a longer 30-tick shake.
        Vec3 pos = b.position();
        b.vfx(1, BossAbilities.floorOf(b, pos), 18f, 30f, 2f);
        b.vfx(5, pos.add(0, 2, 0), 10f, 260f, 1f);
        b.shake(1.2f, 30);
        Fx.screenNearFlat(b.sl(), pos, 64, 9, 0.4f, 40, 0);
        Fx.screenNear(b.sl(), pos, 64, 5, 0.9f, 100, RED);
    }

    /** Efectos de la secuencia de muerte según el tick. */
    static void deathTick(DungeonBoss b, int tick) {
        Vec3 pos = b.position();
        // Bursts every 5 ticks while tick is below 100: twenty of them, at 0 through 95.
        if (tick % 5 == 0 && tick < 100) {
            b.vfx(5, pos.add(b.rnd().nextGaussian() * 1.6, 1 + b.rnd().nextDouble() * 4,
                    b.rnd().nextGaussian() * 1.6), 3.5f, 50f, 1f);
        }
        // Fixed beats at 60, 90 and 100 fire only on the exact tick, so the caller must pass every
        // tick value for them to play.
        if (tick == 60) b.vfx(30, pos.add(0, 4, 0), 9f, 50f, 0f);
        if (tick == 90) {
            b.vfx(13, pos.add(0, 1, 0), 16f, 40f, 0f);
            b.shake(1.4f, 24);
            b.sndGlobal("boss_step", 2.4f, 0.4f);
        }
        if (tick == 100) { // destello final
            b.vfx(2, BossAbilities.floorOf(b, pos), 3.5f, 50f, 70f);
            b.vfx(1, BossAbilities.floorOf(b, pos), 28f, 36f, 3f);
            Fx.screenNear(b.sl(), pos, 70, 2, 1.0f, 40, 0xFFFFFF);
            b.shake(1.5f, 30);
        }
    }
}
