package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.evbenia.mod.client.vfx.VfxManager;
import com.evbenia.mod.network.VfxKind;
import com.evbenia.mod.network.VfxPayload;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 27: VFX payloads become effects that `frame` draws, with their sounds; the class aura and weapon trail. */
class VfxJobsTest extends ClientTest {
    @Test
    void skillVfxIsDrawnAndHeard() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "tick 100");
        int before = frame().of("evbenia_glow");
        List<String> heard = sounds(run("key key.evbenia.skill1", "tick 13"));
        assertTrue(frame().of("evbenia_glow") > before);
        assertTrue(heard.containsAll(List.of("evbenia:sigil_hum", "evbenia:lance_rain")), heard.toString());
        assertEquals(List.of("evbenia:wk_sword_swing"), sounds(run("key key.attack")));
    }

    @Test
    void everyVfxKindMakesItsEffect() {
        Set<Integer> particlesOnly = Set.of(VfxKind.BURST, VfxKind.AFTERMATH);
        Set<Integer> silent = Set.of(VfxKind.GROUND_SCAR, VfxKind.AFTERMATH, VfxKind.BOSS_GHOST);
        run("tick 100");
        for (int kind = 0; kind <= VfxKind.BOSS_GHOST; kind++) {
            if (kind == VfxKind.SHUDDER) continue; // a hit recoil, not an effect: see EntityRenderJobsTest
            VfxManager.clear(); // the spawn gate's beacon pillars come and go on their own
            Frame before = frame();
            PacketDistributor.sendToPlayer(dev(), new VfxPayload(kind, dev().getX(), dev().getY(), dev().getZ() + 4,
                    3F, 20F, 2F, 0xFF8040));
            List<String> heard = sounds(run("tick 2"));
            Frame after = frame();
            if (particlesOnly.contains(kind)) assertTrue(particles(after) > particles(before), "kind " + kind);
            else assertTrue(total(after) > total(before), "kind " + kind);
            assertEquals(silent.contains(kind), heard.isEmpty(), "kind " + kind + " " + heard);
        }
    }

    @Test
    void auraAndTrailFollowAnotherPlayersClassWeapon() {
        run("login Bob", "goto 0 64 4", "as Dev", "/evbenia setclass Bob paladin", "/evbenia weapon Bob", "as Bob",
                "tick 100");
        int bare = frame().of("evbenia_glow");
        run("slot 2", "tick");
        int aura = frame().of("evbenia_glow");
        assertTrue(aura > bare);
        run("attack", "tick"); // a hit on Dev: cancelled (friendly fire off), but Bob swings
        assertEquals(aura, frame().of("evbenia_glow"), "one blade sample, no segment yet");
        run("tick");
        assertEquals(aura + 8, frame().of("evbenia_glow"), "a trail segment (two quads)");
        run("tick 10");
        assertEquals(aura, frame().of("evbenia_glow"), "the trail has faded");
    }

    @Test
    void ownAuraAndTrailsAreDrawnOnlyOutsideFirstPerson() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "tick 100");
        int first = frame().of("evbenia_glow");
        run("key key.attack", "frame", "tick");
        assertEquals(first, frame().of("evbenia_glow"), "no own trail in first person");
        run("tick 10", "key key.togglePerspective");
        int third = frame().of("evbenia_glow");
        run("key key.attack", "frame", "tick");
        int trail = frame().of("evbenia_glow");
        run("tick 10", "key key.evbenia.skill1");
        int cast = frame().of("evbenia_glow");
        run("tick");
        int skillTrail = frame().of("evbenia_glow");
        run("key key.togglePerspective");
        assertTrue(third > first, "the own aura");
        assertEquals(third + 8, trail, "the own trail");
        assertEquals(cast + 8, skillTrail, "a skill's trail follows the blade of its pose");
    }

    private static int total(Frame f) {
        return f.vertices().values().stream().mapToInt(Integer::intValue).sum();
    }

    private static int particles(Frame f) {
        return f.particles().values().stream().mapToInt(Integer::intValue).sum();
    }
}
