/*
 * Plays whole dungeon runs through the host: hero makes a player, GATE walks them onto the gate,
 * and dungeon skip plus ticks move each floor from its wave to cleared, up to the boss on floor 5
 * and the way back. Other tests cover the gate's refusals, the enter, leave and skip commands, a
 * lethal fall that restarts the floor instead of killing, knockback that stays inside the room,
 * and two runs at once. The static helpers hero, minions and lethalFall are shared with the co-op
 * and zone tests.
 */
package com.evbenia.mod.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.rpg.RpgManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/**
 * Job 16: a run through a gate (floors, waves, rewards, boss, victory, cooldown), the gate's refusals, the
 * dungeon commands and a defeat that restarts the floor.
 */
class DungeonRunJobsTest extends HostTest {
    /**
     * Stands the current player on (0, 64, 9), where /evbenia dungeon gate puts its portal in
     * these tests.
     */
    static final String GATE = "goto 0.5 64 9.5";

    /** Logs a player in, makes them op, gives the class and forges its weapon; the next verbs act as that player. */
    static ServerPlayer hero(String name, String cls) {
        // The login is done as the new player, /op is issued as Dev, then control returns to the
        // new player before the class is set and the weapon forged.
        run("login " + name, "as Dev", "/op " + name, "as " + name, "/evbenia setclass " + name + " " + cls,
                "craft evbenia:forge_start_" + cls);
        return HOST.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Gathers the live mobs in the dungeon level that DungeonManager marks as minions, from every
     * run in that level, not only the current player's.
     */
    static List<Mob> minions() {
        List<Mob> out = new ArrayList<>();
        for (Entity e : HOST.server.getLevel(DungeonManager.DUNGEON).getAllEntities())
            if (e instanceof Mob m && m.isAlive() && DungeonManager.isMinion(m)) out.add(m);
        return out;
    }

    /** The player falls from 60 blocks up, a lethal blow; ticks until the landing. */
    static String lethalFall(ServerPlayer p) {
        StringBuilder out = new StringBuilder(run("as " + p.getScoreboardName(),
                String.format(Locale.ROOT, "goto %.2f %.2f %.2f", p.getX(), p.getY() + 60, p.getZ())));
        // Runs up to 80 ticks; the first always runs, since onGround can still hold its value from
        // before the teleport, and the loop stops once the player has landed.
        for (int i = 0; i < 80 && (i == 0 || !p.onGround()); i++) out.append(run("tick"));
        return out.toString();
    }

    private static String clearFloor() {
        StringBuilder b = new StringBuilder();
        // Up to three rounds of two skips each, stopping once an output reports "cleared!"; the
        // output of every round is returned.
        for (int i = 0; i < 3 && !b.toString().contains("cleared!"); i++)
            b.append(run("/evbenia dungeon skip", "tick", "/evbenia dungeon skip", "tick 10"));
        return b.toString();
    }

    /**
     * Offsets along z, the direction in which these tests find each floor's exit.
     */
    private static BlockPos at(ServerPlayer p, int dz) {
        return p.blockPosition().offset(0, 0, dz);
    }

    @Test
    void gateRunClearsFloorsBeatsBossAndSetsCooldown() {
        ServerPlayer gus = hero("Gus", "storm");
        // 54520 XP brings the player to the level 30 that the Storm gate asks for, as the entry
        // message confirms.
        run("/evbenia addxp Gus 54520", "/evbenia dungeon gate tormenta");
        String out = run(GATE, "tick");
        assertTrue(out.contains("Gus is now in evbenia:dungeon"), out);
        assertTrue(out.contains("You entered the Storm dungeon (Elite, level 30).") && out.contains("[title] Floor 1/5"), out);
        // Taken right at floor start: the floor-1 exit lies radiusOf(1) - 4 blocks along z from
        // where the player arrives.
        BlockPos exit = at(gus, DungeonBuilder.radiusOf(1) - 4);
        // After 70 ticks the first wave is up, and every minion must be one of the Storm theme's
        // mob types.
        out = run("tick 70");
        assertTrue(out.contains("Gus: [title] Wave 1/1"), out);
        assertFalse(minions().isEmpty());
        minions().forEach(m -> assertTrue(List.of(DungeonTheme.STORM.mobs).contains(m.getType()), m.toString()));

        // Skipping the wave clears floor 1, which at this level pays 241 XP and 8 emeralds.
        out = run("/evbenia dungeon skip", "tick 10");
        assertTrue(out.contains("[title] Floor 1 cleared!") && out.contains("[subtitle] +241 XP"), out);
        assertTrue(out.contains("inventory +8 minecraft:emerald"), out);
        out = run("goto " + exit.getX() + ".5 " + exit.getY() + " " + exit.getZ() + ".5", "tick");
        assertTrue(out.contains("Gus: [title] Floor 2/5"), out);
        // Floors 2 to 4 are cleared with clearFloor and each is left by a skip, so the last skip's
        // output holds the boss floor title.
        for (int floor = 2; floor <= 4; floor++) {
            assertTrue(clearFloor().contains("Floor " + floor + " cleared!"));
            out = run("/evbenia dungeon skip");
        }
        assertTrue(out.contains("[title] Boss Floor 5/5"), out);
        BlockPos back = at(gus, DungeonBuilder.radiusOf(5) - 6 + DungeonBuilder.radiusOf(5) - 4);
        // After 61 ticks the boss_intro packet goes out; the skip then beats the boss and ticks
        // run in steps of 10, up to 300, until Victory! appears.
        assertTrue(run("tick 61").contains("S->C evbenia:boss_intro"));
        out = run("/evbenia dungeon skip");
        for (int i = 0; i < 30 && !out.contains("Victory!"); i++) out += run("tick 10");
        assertTrue(out.contains("Gus: [title] Victory!") && out.contains("inventory +1 evbenia:relic_storm"), out);
        assertTrue(out.contains("evbenia:essence_titan_tormenta") && out.contains("inventory +1 evbenia:core_titan_tormenta"), out);
        // Victory pays a relic, a titan essence and a core, starts the gate's cooldown and lifts
        // the player above level 30.
        assertTrue(out.contains("This gate is now recharging.") && RpgManager.data(gus).level > 30, out);

        out = run("goto " + back.getX() + ".5 " + back.getY() + " " + back.getZ() + ".5", "tick");
        assertTrue(out.contains("Gus is now in minecraft:overworld") && out.contains("You returned from the dungeon."), out);
        // The 200 ticks outlast the returned player's gate grace, so this touch is judged and
        // refused with under 20:00 left.
        out = run("tick 200", GATE, "tick");
        assertTrue(out.contains("Gus: [actionbar] This gate is recharging: 19:"), out);
        assertFalse(DungeonManager.inSession(gus));
    }

    /** A run that beats its boss and leaves takes only its own minions: the run in the next cell keeps its wave. */
    @Test
    void theNextRunKeepsItsWaveWhenARunEnds() {
        hero("Kai", "storm");
        // This run reaches its boss before the second player enters, so both runs are live
        // together.
        run("/evbenia addxp Kai 54520", "/evbenia dungeon enter catacumbas");
        for (int floor = 1; floor <= 4; floor++) {
            clearFloor();
            run("/evbenia dungeon skip");
        }
        run("tick 61", "/evbenia dungeon skip");
        ServerPlayer lev = hero("Lev", "paladin");
        run("/evbenia addxp Lev 54520", "/evbenia dungeon enter catacumbas");
        assertTrue(run("tick 75").contains("Lev: [title] Wave 1/1"));
        // Only minions within 60 blocks of the second player count as that run's wave, which
        // leaves out the minions of the first run.
        List<Mob> wave = minions().stream().filter(m -> m.distanceTo(lev) < 60).toList();
        String out = run("as Kai");
        // Control goes back to the first player, whose run ticks on to victory and then leaves;
        // the second run's floor must not be cleared and its wave must stay alive.
        for (int i = 0; i < 30 && !out.contains("Victory!"); i++) out += run("tick 10");
        out += run("/evbenia dungeon leave", "tick");
        assertTrue(out.contains("Kai: [title] Victory!") && !out.contains("Lev: [title] Floor 1 cleared!"), out);
        assertFalse(wave.isEmpty());
        wave.forEach(m -> assertTrue(m.isAlive(), m.toString()));
    }

    @Test
    void gateRefusalsAndDungeonCommands() {
        ServerPlayer ivo = hero("Ivo", "frost");
        run("/evbenia dungeon gate tormenta");
        String out = run(GATE, "tick");
        // With no XP yet the player is below level 30, so the gate refuses and opens no session.
        assertTrue(out.contains("Ivo: [actionbar] You need level 30 to enter this dungeon."), out);
        assertFalse(DungeonManager.inSession(ivo));

        run("/evbenia addxp Ivo 54520");
        GateData.Gate gate = DungeonGates.nearestGate(HOST.server, ivo.blockPosition());
        // A cooldown under the gate's position key is started by hand; after the 41 ticks of "tick
        // 40" and "tick", about 23959 remain, which rounds up to 1198 seconds, shown as 19:58.
        DungeonCooldowns.start(ivo, DungeonCooldowns.gateKey(gate.pos()));
        out = run("tick 40", GATE, "tick");
        assertTrue(out.contains("Ivo: [actionbar] This gate is recharging: 19:58 left."), out);
        // reset clears that one cooldown, so the next touch takes the player in.
        assertTrue(run("/evbenia dungeon cooldown reset").contains("Dungeon cooldowns of Ivo reset (1)."));
        out = run("tick 40", GATE, "tick");
        assertTrue(out.contains("Ivo is now in evbenia:dungeon"), out);

        assertTrue(run("/evbenia dungeon enter catacumbas").contains("You are already in a dungeon."));
        out = run("/evbenia dungeon leave");
        // Leave reports the floor reached and sends the player to the overworld; a second leave
        // and a skip outside a run are both refused.
        assertTrue(out.contains("You left the dungeon on floor 1.") && out.contains("Ivo is now in minecraft:overworld"), out);
        assertTrue(run("/evbenia dungeon leave").contains("You are not in a dungeon."));
        assertTrue(run("/evbenia dungeon skip").contains("You are not in a dungeon."));
        assertTrue(run("/evbenia dungeon enter nowhere").contains("Unknown dungeon theme."));
    }

    @Test
    void lethalFallRestartsTheFloor() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia dungeon enter catacumbas");
        assertTrue(run("tick 70").contains("[title] Wave 1/1"));
        assertFalse(minions().isEmpty());
        // The fall would kill, but the run catches it: the player lives at full health, stays on
        // floor 1 in the dungeon, and the wave is removed until it spawns again after 70 ticks.
        String out = lethalFall(dev());
        assertTrue(out.contains("Dev: [chat] You fell. Floor 1 restarts."), out);
        assertFalse(dev().isDeadOrDying());
        float[] hp = health();
        assertEquals(hp[1], hp[0]);
        assertEquals(1, DungeonManager.floorOf(dev()));
        assertTrue(DungeonManager.isDungeon(dev().level()) && minions().isEmpty());
        assertTrue(run("tick 70").contains("[title] Wave 1/1"));
    }

    @Test
    void knockbackKeepsTheFightInTheRoom() {
        // F3 turns on the debug overlay so the HUD shows the player's position; goto puts them at
        // x 17, near the room's edge, after the wave is up.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1",
                "/evbenia dungeon enter catacumbas", "tick 70", "key key.keyboard.f3", "goto 17 65 0.5");
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds runs 10 ticks and one attack, then reads X, Y and Z from the
            // overlay text.
            run("tick 10", "attack");
            String shown = hud().get("minecraft:debug_overlay");
            Matcher m = Pattern.compile("XYZ: (\\S+) / (\\S+) / (\\S+)").matcher(shown);
            assertTrue(m.find(), shown);
            double x = Math.floor(Double.parseDouble(m.group(1))), z = Math.floor(Double.parseDouble(m.group(3)));
            boolean floor = x * x + z * z <= 21.5 * 21.5; // the floor-1 room's floor blocks around the centre block
            // Y below 65 would mean the player dropped below the room's walking height, so it
            // fails together with any position outside the floor circle.
            assertTrue(floor && Double.parseDouble(m.group(2)) >= 65, "inside the walls: " + m.group());
            for (Mob mob : minions()) assertTrue(mob.getY() >= 65, "no mob falls out of the room");
        }
        // F3 is a toggle, so a second press hides the overlay again.
        run("key key.keyboard.f3");
    }

    /** Gate touches are timed in one world's clock: a newer world with an earlier clock still lets the player in. */
    @Test
    void gateTakesThePlayerInANewWorld() {
        hero("Hal", "earth");
        // 400 ticks put the first world's clock ahead of the new world's, so the gate touch there
        // happens at an earlier clock than the last one recorded.
        run("/evbenia dungeon gate catacumbas", "tick 400", GATE, "tick", "/evbenia dungeon leave");
        HOST.quit();
        run("join");
        hero("Hal", "earth");
        run("/evbenia dungeon gate catacumbas");
        String out = run(GATE, "tick");
        assertTrue(out.contains("Hal is now in evbenia:dungeon"), out);
    }
}
