package com.evbenia.mod.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evbenia.mod.HostTest;

/** Base of the client job tests: reads what the dev host's `frame` and `hud` print. */
abstract class ClientTest extends HostTest {
    private static final Pattern CAMERA = Pattern.compile("camera yaw (\\S+) pitch (\\S+) roll (\\S+) fov (\\S+)");

    /** What one `frame` drew: vertices per render type and the camera. */
    record Frame(Map<String, Integer> vertices, float yaw, float pitch, float roll, float fov) {
        /** Vertices under the render types whose name starts with the prefix. */
        int of(String prefix) {
            return vertices.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
                    .mapToInt(Map.Entry::getValue).sum();
        }
    }

    static Frame frame() {
        Map<String, Integer> v = new LinkedHashMap<>();
        String out = run("frame");
        for (String l : out.split("\n")) {
            int i = l.lastIndexOf(": ");
            if (l.startsWith("  ") && i > 0) v.put(l.substring(2, i), Integer.parseInt(l.substring(i + 2)));
        }
        Matcher m = CAMERA.matcher(out);
        if (!m.find()) throw new AssertionError(out);
        return new Frame(v, Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
                Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4)));
    }

    /** One game frame: the level (it places the camera), then the HUD; layer -> "| text | text" or "(hidden)". */
    static Map<String, String> hud() {
        frame();
        Map<String, String> layers = new LinkedHashMap<>();
        for (String l : run("hud").split("\n")) {
            int i = l.indexOf(':', l.indexOf(':') + 1);
            if (i > 0) layers.put(l.substring(0, i).replace(" (hidden)", ""),
                    l.contains(" (hidden):") ? "(hidden)" : l.substring(i + 1).strip());
        }
        return layers;
    }
}
