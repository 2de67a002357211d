/*
 * Drives a forged paladin through its skill keys and checks each cast in three places. The first
 * is the packets in the host's output. The second is the server data together with the client copy
 * in ClientRpgState. The third is the zombie's health after some ticks. Every test starts from
 * forgePaladin, so the class weapon is already held in slot 1 before any key is pressed.
 */
package com.evbenia.mod.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.client.Cinematics;
import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.rpg.ClassType;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 8: skill keys cast with the class weapon held; the level-12 ultimate plays the class cinematic. */
class SkillJobsTest extends HostTest {
    @BeforeEach
    void forgePaladin() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1");
    }

    private static Monster zombie() {
        // The zombie is found by searching monsters within 6 blocks of the player after one tick,
        // and get(0) takes the first match, so another monster nearby could be picked instead.
        run("spawn minecraft:zombie", "tick 1");
        return dev().level().getEntitiesOfClass(Monster.class, dev().getBoundingBox().inflate(6)).get(0);
    }

    @Test
    void skillKeySpendsEnergySetsCooldownAndHits() {
        Monster zombie = zombie();
        String out = run("key key.evbenia.skill1");
        assertTrue(out.contains("C->S evbenia:cast_skill") && out.contains("S->C evbenia:anim"), out);
        // The assertion expects full energy of 100 minus a cost of 15 for the first skill.
        assertEquals(100 - 15, data().energy, 0.01);
        assertEquals(90, data().cooldowns[0]);
        assertEquals(90, ClientRpgState.DATA.cooldowns[0]);
        assertEquals(90, ClientRpgState.DATA.cooldownMax[0]);
        out = run("tick 20");
        assertTrue(out.contains("S->C evbenia:vfx") && out.contains("S->C evbenia:damage_number"), out);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the lance hits the zombie ahead");
    }

    @Test
    void ultimateAtLevel12PlaysTheClassCinematic() {
        run("/evbenia addxp Dev 5764", "key key.evbenia.menu", "click + 9", "click Close");
        assertEquals(12, data().level);
        assertEquals(1, data().skillLevels[3]);
        Monster zombie = zombie();
        String out = run("key key.evbenia.skill4");
        assertTrue(out.contains("S->C evbenia:cinematic"), out);
        assertTrue(Cinematics.active());
        assertEquals(ClassType.PALADIN, Cinematics.type());
        // At level 12, full energy is maxEnergy() rather than 100, so the ultimate's cost of 85 is
        // taken from that.
        assertEquals(data().maxEnergy() - 85, data().energy, 0.01);
        assertEquals(1500, data().cooldowns[3]);
        run("tick 50");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the sun strike hits around the caster");
    }
}
