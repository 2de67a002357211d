package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.evbenia.mod.client.vfx.VfxManager;
import com.evbenia.mod.network.VfxKind;
import com.evbenia.mod.network.VfxPayload;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 27: VFX payloads become effects that `frame` draws, with their sounds; the class aura and weapon trail. */
class VfxJobsTest extends ClientTest {
    /** A short play: a hit, the lance, the ultimate and the storm titan's intro; each draws, and its VFX are heard. */
    @Test
    void castsHitsAndABossIntroAreDrawnAndHeard() {
        // Sounds heard during setup count toward the final check too.
        List<String> heard = new ArrayList<>(sounds(run("/evbenia setclass Dev paladin",
                "craft evbenia:forge_start_paladin", "/evbenia addxp Dev 5764", "key key.evbenia.menu", "click + 9",
                "click Close", "slot 1", "tick 100")));
        // A swing that hits nothing must play only the swing sound.
        assertEquals(List.of("evbenia:wk_sword_swing"), sounds(run("key key.attack")), "a swing at nothing");
        run("spawn minecraft:zombie");
        for (String step : List.of("attack", "key key.evbenia.skill1", "key key.evbenia.skill4", "/evbenia intro 5")) {
            // Each step must add glow vertices within 6 ticks of it.
            int before = frame().of("evbenia_glow");
            heard.addAll(sounds(run(step, "tick 6")));
            assertTrue(frame().of("evbenia_glow") > before, step);
            heard.addAll(sounds(run("tick 160"))); // the intro ends, and with it the freeze
        }
        // the sounds of VFX kinds 1-6, 8-10, 13, 14, 16, 25-27, 31, 33, 37 and 38
        assertTrue(heard.containsAll(List.of("evbenia:shockwave", "evbenia:pillar_rise", "evbenia:rock_burst",
                "evbenia:crack_rumble", "evbenia:spark_burst", "evbenia:aura_pulse", "evbenia:bolt_zap",
                "evbenia:impact_hit", "evbenia:holy_swell", "evbenia:thunder_rumble", "evbenia:levelup",
                "evbenia:sigil_hum", "evbenia:lance_rain", "evbenia:wing_flap", "evbenia:arc_crackle",
                "evbenia:hit_crunch", "evbenia:sub_boom", "evbenia:ult_charge")), heard.toString());
    }

    /** The kinds the short play above does not reach, replayed: each is drawn, and heard unless a boss's ghost. */
    @Test
    void vfxKindsNoShortPlayReachesAreDrawnAndHeard() {
        run("tick 100");
        for (int kind : new int[] {7, 11, 12, 15, 17, 18, 19, 20, 21, 22, 23, 24, 28, 29, 30, 32, 39, 40, 41}) {
            VfxManager.clear(); // the spawn gate's beacon pillars come and go on their own
            // All render types are summed, since kinds draw under different ones.
            int before = total(frame());
            // The effect is placed 4 blocks along +z from Dev, with the colour 0xFF8040.
            PacketDistributor.sendToPlayer(dev(), new VfxPayload(kind, dev().getX(), dev().getY(), dev().getZ() + 4,
                    3F, 20F, 2F, 0xFF8040));
            List<String> heard = sounds(run("tick 2"));
            assertTrue(total(frame()) > before, "kind " + kind);
            // Only BOSS_GHOST must be silent; every other kind must play at least one sound.
            assertEquals(kind == VfxKind.BOSS_GHOST, heard.isEmpty(), "kind " + kind + " " + heard);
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
        // The first swing tick gives one blade sample, and a segment needs two.
        assertEquals(aura, frame().of("evbenia_glow"), "one blade sample, no segment yet");
        run("tick");
        // One segment adds 8 glow vertices, two quads of four.
        assertEquals(aura + 8, frame().of("evbenia_glow"), "a trail segment (two quads)");
        // Within 10 ticks the trail fades and only the aura is left.
        run("tick 10");
        assertEquals(aura, frame().of("evbenia_glow"), "the trail has faded");
    }

    @Test
    void ownAuraAndTrailsAreDrawnOnlyOutsideFirstPerson() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "tick 100");
        int first = frame().of("evbenia_glow");
        run("key key.attack", "frame", "tick");
        // In first person the own swing must add no trail vertices.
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
        // The skill's trail adds the same 8 vertices one tick after the cast.
        assertEquals(cast + 8, skillTrail, "a skill's trail follows the blade of its pose");
    }

    private static int total(Frame f) {
        // Vertices summed over every render type in the frame.
        return f.vertices().values().stream().mapToInt(Integer::intValue).sum();
    }
}
