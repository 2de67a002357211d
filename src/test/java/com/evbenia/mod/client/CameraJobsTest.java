/*
 * Drives client rendering through ClientTest and reads the resulting camera frame and HUD layers.
 * Each test takes the camera with a cinematic, intro or skill effect. It then waits until every
 * angle and the FOV are back within 0.05 of the resting player view and the effect layer draws
 * nothing.
 */
package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 29: the class cinematic and the boss intro take the camera; screen effects shake and zoom it (and the HUD
 *  draws the cinematic's overlay and the effects' quads). */
class CameraJobsTest extends ClientTest {
    /**
     * The resting view: zero yaw, pitch and roll with a FOV of 70.
     */
    private static final Frame PLAYER_VIEW = new Frame(null, null, 0F, 0F, 0F, 70F);

    @Test
    void ultimateCinematicTakesTheCameraAndGivesItBack() {
        // The XP, menu clicks and final 100 ticks set up a player ready to cast skill4, starting
        // from the resting view.
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia addxp Dev 6000",
                "key key.evbenia.menu", "click + 9", "click Close", "slot 1", "tick 100");
        assertView(PLAYER_VIEW, frame());
        run("key key.evbenia.skill4", "tick 10");
        Frame f = frame();
        assertTrue(f.yaw() < -60F && f.fov() < 60F, f.toString());
        // A draw with the player texture in this render type shows that the player model is in the
        // shot.
        assertTrue(f.of("entity_cutout_no_cull(minecraft:textures/entity/player") > 0, "the caster is in the shot");
        Map<String, String> hud = hud();
        assertEquals("| Radiant Dawn | Paladin", hud.get("evbenia:cinematic"));
        // The normal RPG HUD draws nothing while the cinematic overlay is up.
        assertEquals("", hud.get("evbenia:rpg_hud"));
        run("tick 56");
        assertTrue(hud().get("evbenia:screen_fx").matches("\\[\\d+ vertices]"), "the climax's impact frame and ring");
        // For 64 further ticks the effect layer is still listed each tick.
        for (int i = 0; i < 64; i++) assertTrue(run("tick", "hud").contains("evbenia:screen_fx:"), "the ring draws to its end");
        assertView(PLAYER_VIEW, frame());
        assertEquals("", hud().get("evbenia:screen_fx"));
    }

    @Test
    void bossIntroCameraShowsTheBossThenReturns() {
        run("/evbenia intro 0", "tick 30");
        Frame f = frame();
        // Either direction of yaw is accepted, together with a narrowed FOV.
        assertTrue(Math.abs(f.yaw()) > 10F && f.fov() < 65F, f.toString());
        assertTrue(f.of("block") > 100, "the boss is in the shot: " + f);
        run("tick 125");
        assertView(PLAYER_VIEW, frame());
    }

    @Test
    void skillStrikeShakesAndPunchesTheCameraAndDrawsSpeedLines() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "slot 1", "tick 30",
                "key key.evbenia.skill1", "tick 5");
        Frame f = frame();
        // The punch raises the FOV above 72 and the shake moves at least one angle.
        assertTrue(f.fov() > 72F && (f.yaw() != 0F || f.pitch() != 0F || f.roll() != 0F), f.toString());
        assertTrue(hud().get("evbenia:screen_fx").matches("\\[\\d+ vertices]"), "speed lines");
        run("tick 3");
        assertTrue(frame().fov() < f.fov(), "the punch eases");
        run("tick 30");
        assertView(PLAYER_VIEW, frame());
        assertEquals("", hud().get("evbenia:screen_fx"));
    }

    /**
     * Only the four view values are compared, each within 0.05.
     */
    private static void assertView(Frame want, Frame got) {
        assertEquals(want.yaw(), got.yaw(), 0.05F, got.toString());
        assertEquals(want.pitch(), got.pitch(), 0.05F, got.toString());
        assertEquals(want.roll(), got.roll(), 0.05F, got.toString());
        assertEquals(want.fov(), got.fov(), 0.05F, got.toString());
    }
}
