package com.evbenia.mod;

import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;

import net.minecraft.client.main.DevHost;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Base of the job tests: one dev host per run (the mod loads once), a fresh world per test. */
public abstract class HostTest {
    protected static final DevHost HOST = DevHost.start();

    @BeforeEach
    void joinWorld() {
        HOST.run("");
        HOST.run("join");
    }

    @AfterEach
    void quitWorld() {
        HOST.quit();
    }

    /** Runs the lines as the dev host's input and returns all they printed. */
    protected static String run(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) b.append(HOST.run(l));
        return b.toString();
    }

    protected static ServerPlayer dev() {
        return HOST.server.getPlayerList().getPlayerByName("Dev");
    }

    protected static PlayerRpgData data() {
        return RpgManager.data(dev());
    }
}
