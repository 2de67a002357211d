/*
 * Level-up tests against a forged paladin, set up fresh before each test. They cover what an addxp
 * grant does (points, energy, full heal, health from levels), how STR, VIT and AGI feed
 * attributes, XP from a zombie kill and from a dungeon floor clear, the XP curve's sample values,
 * the cap, and the rule that progression waits for the forge.
 */
package com.evbenia.mod.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.ClientRpgState;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: XP from addxp, kills and floor clears levels the player up; the XP curve, points, cap and gate. */
class LevelJobsTest extends HostTest {
    @BeforeEach
    void forgePaladin() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
    }

    @Test
    void addxpLevelsUpWithPointsFullHealAndAttributes() {
        // The drop from y 70 leaves the player hurt, so the full heal on level-up can be seen.
        run("goto 0 70 0", "tick 30");
        float maxAt1 = health()[1];
        assertTrue(health()[0] < maxAt1, "the fall hurts");
        // 920 XP lands exactly on level 5 with 0 XP left.
        String out = run("/evbenia addxp Dev 920");
        assertTrue(out.contains("Level up! Level 5") && out.contains("You reached level 5!"), out);
        assertEquals(5, data().level);
        assertEquals(0, data().xp);
        assertEquals(5 + 4 * 3, data().attrPoints);
        assertEquals(1 + 4 + 1, data().skillPoints, "one per level, one more at level 5");
        assertEquals(112, data().energy, 1e-4);
        assertEquals(5, ClientRpgState.DATA.level);
        run("tick");
        float[] shown = health();
        // Four levels at +0.5 each raise the maximum by 2.
        assertEquals(maxAt1 + 2, shown[1], 1e-4, "+0.5 max health a level");
        assertEquals(shown[1], shown[0], 1e-4, "full heal");
        double dmg = dev().getAttributeValue(Attributes.ATTACK_DAMAGE);
        double hp = dev().getMaxHealth();
        double speed = dev().getAttributeValue(Attributes.MOVEMENT_SPEED);
        // One point each in STR, VIT and AGI gives +0.35 attack damage, +2 max health and a higher
        // speed.
        run("key key.evbenia.menu", "click + 1", "click + 2", "click + 3");
        assertEquals(dmg + 0.35, dev().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "STR");
        assertEquals(hp + 2, dev().getMaxHealth(), 1e-6, "VIT");
        assertTrue(dev().getAttributeValue(Attributes.MOVEMENT_SPEED) > speed, "AGI");
    }

    @Test
    void killsAndFloorClearsGiveXp() {
        run("slot 1", "spawn minecraft:zombie", "tick 1");
        Monster zombie = dev().level().getEntitiesOfClass(Monster.class, dev().getBoundingBox().inflate(6)).get(0);
        // Up to six hits, 12 ticks apart, stopping as soon as the zombie dies.
        for (int i = 0; i < 6 && zombie.isAlive(); i++) run("attack", "tick 12");
        assertTrue(!zombie.isAlive());
        assertEquals(30, data().xp, "1.5 x the zombie's 20 max health");
        // Two skips with ticks between them bring floor 1 to its clear, which grants 84 XP. That
        // makes 114 on both server and client.
        run("/evbenia dungeon enter catacumbas", "/evbenia dungeon skip", "tick 5", "/evbenia dungeon skip");
        String out = run("tick 5");
        assertTrue(out.contains("Floor 1 cleared!") && out.contains("+84 XP"), out);
        assertEquals(30 + 84, data().xp);
        assertEquals(114, ClientRpgState.DATA.xp);
    }

    @Test
    void curveCapAndForgeGate() {
        assertEquals(144, PlayerRpgData.xpForLevel(1));
        assertEquals(900, PlayerRpgData.xpForLevel(10));
        // 2000000 XP reaches MAX_LEVEL, and whatever is left over is dropped.
        run("/evbenia addxp Dev 2000000");
        assertEquals(PlayerRpgData.MAX_LEVEL, data().level);
        assertEquals(0, data().xp, "no XP is banked at the cap");
        run("/evbenia addxp Dev 500");
        assertEquals(0, data().xp);
        // After a reset, flame is chosen but never forged, so XP is ignored.
        run("/evbenia reset Dev", "/evbenia setclass Dev flame", "/evbenia addxp Dev 500");
        assertEquals(1, data().level, "no progression before the forge");
        assertEquals(0, data().xp);
    }
}
