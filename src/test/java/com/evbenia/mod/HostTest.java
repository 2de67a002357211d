package com.evbenia.mod;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;

import net.minecraft.client.main.DevHost;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Base of the job tests: one dev host per run (the mod loads once), a fresh world per test. */
public abstract class HostTest {
    /**
     * Started once, when the class loads, and shared by every test in the run.
     */
    protected static final DevHost HOST = DevHost.start();

    @BeforeEach
    void joinWorld() {
        HOST.run("");
        HOST.run("join");
    }

    @AfterEach
    void quitWorld() {
        // Leaving the world after each test means the next join gets a fresh one.
        HOST.quit();
    }

    /** Runs the lines as the dev host's input and returns all they printed. */
    protected static String run(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) b.append(HOST.run(l));
        return b.toString();
    }

    /** One game frame: the level (it places the camera), then the HUD; layer -> "| text | text" or "(hidden)". */
    protected static Map<String, String> hud() {
        run("frame");
        Map<String, String> layers = new LinkedHashMap<>();
        for (String l : run("hud").split("\n")) {
            // Layer ids contain a namespace colon, so the split is at the second colon. For
            // example, "minecraft:player_health: health 20/20" gives the key
            // "minecraft:player_health". Lines with fewer than two colons are skipped.
            int i = l.indexOf(':', l.indexOf(':') + 1);
            if (i > 0) layers.put(l.substring(0, i).replace(" (hidden)", ""),
                    l.contains(" (hidden):") ? "(hidden)" : l.substring(i + 1).strip());
        }
        return layers;
    }

    /** The player's health and maximum as the HUD shows them. */
    protected static float[] health() {
        String shown = hud().get("minecraft:player_health");
        // Accepts fractional values such as "health 17.5/20".
        Matcher m = Pattern.compile("health ([\\d.]+)/([\\d.]+)").matcher(shown);
        if (!m.find()) throw new AssertionError(shown);
        return new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))};
    }

    /** The sounds the output says the player heard, in order, each once. */
    protected static List<String> sounds(String out) {
        return out.lines().filter(l -> l.startsWith("sound ")).map(l -> l.split(" ")[1]).toList();
    }

    protected static ServerPlayer dev() {
        // Null when no player named Dev is online.
        return HOST.server.getPlayerList().getPlayerByName("Dev");
    }

    protected static PlayerRpgData data() {
        return RpgManager.data(dev());
    }
}
