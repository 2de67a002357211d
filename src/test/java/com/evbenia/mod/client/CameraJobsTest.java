package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.network.ScreenFxKind;
import com.evbenia.mod.network.ScreenFxPayload;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 29: the class cinematic and the boss intro take the camera; screen effects shake, kick and zoom it. */
class CameraJobsTest extends ClientTest {
    private static final Frame PLAYER_VIEW = new Frame(null, null, 0F, 0F, 0F, 70F);

    @Test
    void ultimateCinematicTakesTheCameraAndGivesItBack() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia addxp Dev 6000",
                "key key.evbenia.menu", "click + 9", "click Close", "slot 1", "tick 100");
        assertView(PLAYER_VIEW, frame());
        run("key key.evbenia.skill4", "tick 10");
        Frame f = frame();
        assertTrue(f.yaw() < -60F && f.fov() < 60F, f.toString());
        assertTrue(f.of("entity_cutout_no_cull(minecraft:textures/entity/player") > 0, "the caster is in the shot");
        run("tick 120");
        assertView(PLAYER_VIEW, frame());
    }

    @Test
    void bossIntroCameraShowsTheBossThenReturns() {
        run("/evbenia intro 0", "tick 30");
        Frame f = frame();
        assertTrue(Math.abs(f.yaw()) > 10F && f.fov() < 65F, f.toString());
        assertTrue(f.of("block") > 100, "the boss is in the shot: " + f);
        run("tick 125");
        assertView(PLAYER_VIEW, frame());
    }

    @Test
    void screenEffectsShakeKickAndZoomTheCamera() {
        Frame f = afterFx(ScreenFxKind.SHAKE, 1F);
        assertTrue(f.yaw() != 0F && f.pitch() != 0F && f.roll() != 0F && f.fov() == 70F, f.toString());
        f = afterFx(ScreenFxKind.KICK, 1F);
        assertTrue(f.pitch() < 0F && f.yaw() == 0F && f.roll() == 0F, f.toString());
        f = afterFx(ScreenFxKind.ROLL_KICK, 1F);
        assertTrue(f.roll() > 0F && f.pitch() == 0F, f.toString());
        f = afterFx(ScreenFxKind.HITSTOP, 0F);
        assertTrue(f.yaw() != 0F && f.roll() != 0F, "frozen frames jitter: " + f);
        f = afterFx(ScreenFxKind.FOV_PUNCH, 7F);
        float punch = f.fov();
        run("tick 3");
        assertTrue(punch > 75F && frame().fov() < punch, f.toString());
        f = afterFx(ScreenFxKind.FOV_RAMP, -13F);
        run("tick 3");
        assertTrue(f.fov() < 70F && frame().fov() < f.fov(), f.toString());
        run("tick 30");
        assertView(PLAYER_VIEW, frame());
    }

    /** Delivers a screen effect (20 ticks) after the last one ran out; the frame drawn right after. */
    private static Frame afterFx(int kind, float intensity) {
        run("tick 30");
        assertView(PLAYER_VIEW, frame());
        PacketDistributor.sendToPlayer(dev(), new ScreenFxPayload(kind, intensity, 20, 0));
        return frame();
    }

    private static void assertView(Frame want, Frame got) {
        assertEquals(want.yaw(), got.yaw(), 0.05F, got.toString());
        assertEquals(want.pitch(), got.pitch(), 0.05F, got.toString());
        assertEquals(want.roll(), got.roll(), 0.05F, got.toString());
        assertEquals(want.fov(), got.fov(), 0.05F, got.toString());
    }
}
