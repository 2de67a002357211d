/*
 * Runs every boss fight and the final-boss path through the dev host. It checks the intro freeze,
 * the wind-up before the first blow, phase changes at forced health levels, rage, the 110-tick
 * death and the boss bar. The tests push health with setHealth and step time with ticks instead of
 * fighting for real, so each assertion depends on the tick counts given here.
 */
package com.evbenia.mod.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.screen.CreditsScreen;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Jobs 18 and 19: the nine boss fights through /evbenia intro, and the final boss through the final seal. */
class BossJobsTest extends HostTest {
    /**
     * Returns the first boss in Dev's level that has not been removed, or null when there is none.
     */
    static DungeonBoss boss() {
        for (var e : dev().serverLevel().getAllEntities()) if (e instanceof DungeonBoss b && !b.isRemoved()) return b;
        return null;
    }

    /** The boss bars the HUD shows: "| name | 100%" each. */
    static String bars() {
        return hud().get("minecraft:boss_overlay");
    }

    @Test
    void everyBossPlaysItsIntroFightsThroughThreePhasesAndDies() {
        // HostTest only resets between tests, so from the second boss onward the loop quits and
        // rejoins to get a fresh world for each id.
        for (int id = 0; id < DungeonBoss.KEYS.length; id++) {
            if (id > 0) {
                HOST.quit();
                run("join");
            }
            run("/evbenia setclass Dev paladin");
            String out = run("/evbenia intro " + id + " fight", "tick 1");
            assertTrue(out.contains("S->C evbenia:boss_intro"), out);
            DungeonBoss b = boss();
            assertEquals(id, b.bossId());
            assertTrue(b.introActive() && BossIntro.isFrozen(dev()));
            // Waiting exactly DUR[id] ticks ends that boss's intro.
            run("tick " + BossIntro.DUR[id]);
            assertFalse(b.introActive());
            // Exactly one bar must show: a name followed by 100%.
            assertTrue(bars().matches("\\| [^|]+ \\| 100%"), "boss " + id + ": " + bars());

            // the player walks up; the boss winds up (attack state, VFX) before its blow lands
            run(String.format(Locale.ROOT, "goto %.2f 64 %.2f", b.getX(), b.getZ() - 3));
            // The loop runs for at most 400 ticks and stops once Dev has been hurt and the boss
            // has used both a melee and a special attack. windUp is the first tick on which the
            // boss state lies between ATTACK and CAST. A vfx payload seen after the wind-up but
            // before the hurt counts as the telegraph.
            int windUp = -1, hurt = -1;
            boolean telegraphed = false;
            for (int t = 0; t < 400 && (hurt < 0 || b.lastMelee < 0 || b.lastSpecial < 0); t++) {
                String tick = run("tick 1");
                if (windUp < 0 && b.state() >= DungeonBoss.ATTACK && b.state() <= DungeonBoss.CAST) windUp = t;
                if (windUp >= 0 && hurt < 0 && tick.contains("S->C evbenia:vfx")) telegraphed = true;
                // health() renders a frame, so it is only read until the first hurt is found.
                float[] hp = hurt < 0 ? health() : null;
                if (hp != null && hp[0] < hp[1]) hurt = t;
            }
            assertTrue(b.lastMelee >= 0 && b.lastSpecial >= 0, "boss " + id + " used melee and special");
            assertTrue(windUp >= 0 && hurt > windUp && telegraphed, "boss " + id + ": " + windUp + " -> " + hurt);

            // 60% is below two thirds, so one tick triggers phase 2 and its ROAR.
            b.setHealth(b.getMaxHealth() * 0.6F);
            run("tick 1");
            assertEquals(2, b.phase());
            assertEquals(DungeonBoss.ROAR, b.state());
            assertFalse(bars().contains("100%"), bars());
            // 70 ticks let the phase-2 transition finish before health drops to 30% and 72 more
            // ticks bring phase 3.
            run("tick 70");
            b.setHealth(b.getMaxHealth() * 0.3F);
            run("tick 72");
            assertEquals(3, b.phase());
            if (b.isFinal()) assertTrue(b.form() == 2 && bars().contains("| The Final Hunter: True Form |"), bars());
            b.setHealth(b.getMaxHealth() * 0.1F);
            run("tick 1");
            assertTrue((b.flags() & DungeonBoss.FL_RAGE) != 0, "rage below 15%");

            // With 1 health left, a 5-damage player hit kills the boss and enters DEATH.
            b.setHealth(1F);
            b.hurt(dev().damageSources().playerAttack(dev()), 5F);
            assertEquals(DungeonBoss.DEATH, b.state());
            // After 109 ticks the boss is still there and it goes on the 110th, with the bar gone
            // too.
            run("tick 109");
            assertFalse(b.isRemoved(), "the death sequence lasts 110 ticks");
            run("tick 1");
            assertTrue(b.isRemoved() && bars().isEmpty());
        }
    }

    @Test
    void introWithoutFightFreezesThePlayerAndRemovesTheBoss() {
        // Intro 4 without "fight" makes a preview boss and freezes Dev.
        run("/evbenia setclass Dev paladin", "/evbenia intro 4", "tick 1");
        DungeonBoss b = boss();
        float hp = dev().getHealth();
        // A 10-block drop while frozen does no damage.
        run("goto 0.5 74 0.5", "tick 30");
        assertEquals(hp, dev().getHealth(), "no damage while frozen by the intro");
        // Dev moves far away and waits 100 ticks past the intro so that the preview boss can
        // leave.
        run("goto 0.5 64 -120", "tick " + (BossIntro.DUR[4] + 100));
        assertTrue(b.isRemoved(), "a preview boss leaves after its intro");
        // Health is refilled so the repeated fall can be read as harm on the HUD.
        dev().setHealth(dev().getMaxHealth());
        run("goto 0.5 74 0.5", "tick 30");
        float[] shown = health();
        assertTrue(shown[0] < shown[1], "the same fall hurts once released");
    }

    @Test
    void finalSealLeadsToTheHunterVictoryAndCredits() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "give evbenia:final_seal", "slot 2");
        String out = run("use");
        assertTrue(out.contains("inventory -1 evbenia:final_seal") && out.contains("Dev is now in evbenia:dungeon"), out);
        DungeonBoss b = null;
        // Polls for up to 400 ticks until a boss exists and its intro is over.
        for (int t = 0; t < 400 && (b == null || b.introActive()); t++) {
            run("tick 1");
            b = boss();
        }
        assertNotNull(b);
        assertTrue(b.isFinal() && !b.introActive());
        assertEquals(0, b.form());
        // The skip ends the fight; the 130 ticks cover the victory titles and rewards.
        out = run("/evbenia dungeon skip", "tick 130");
        assertTrue(out.contains("[title] The Hunt Is Over") && out.contains("[subtitle] +25000 XP"), out);
        assertTrue(out.contains("Infinite floors unlocked in every dungeon!"), out);
        assertTrue(out.contains("inventory +4 minecraft:netherite_ingot") && out.contains("inventory +1 minecraft:totem_of_undying"), out);
        assertTrue(data().gameCompleted, "infinite floors unlocked");
        out = run("tick 100");
        assertTrue(out.contains("S->C evbenia:open_screen") && HOST.mc.screen instanceof CreditsScreen, out);
    }

    @Test
    void finalEntryIsRefusedWithoutProgressionAndInsideADungeon() {
        // Without the forged weapon, using the seal is refused and the seal is not consumed, since
        // no inventory line names it.
        run("/evbenia setclass Dev paladin", "give evbenia:final_seal", "slot 2");
        String out = run("use");
        assertTrue(out.contains("Forge your class weapon first") && !out.contains("final_seal"), out);
        run("craft evbenia:forge_start_paladin", "/evbenia finalboss");
        assertTrue(run("/evbenia finalboss").contains("You are already in a dungeon."));
        out = run("use");
        assertTrue(out.contains("The seal cannot be used inside a dungeon.") && !out.contains("final_seal"), out);
    }
}
