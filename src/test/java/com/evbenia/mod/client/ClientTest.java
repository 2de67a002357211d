package com.evbenia.mod.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evbenia.mod.HostTest;

/** Base of the client job tests: reads what the dev host's `frame` and `hud` print. */
abstract class ClientTest extends HostTest {
    /**
     * The four camera values are read as floats in the order yaw, pitch, roll, fov.
     */
    private static final Pattern CAMERA = Pattern.compile("camera yaw (\\S+) pitch (\\S+) roll (\\S+) fov (\\S+)");

    /** What one `frame` drew: vertices per render type, the particles by type, and the camera. */
    record Frame(Map<String, Integer> vertices, Map<String, Integer> particles, float yaw, float pitch, float roll,
            float fov) {
        /** Vertices under the render types whose name starts with the prefix. */
        int of(String prefix) {
            return vertices.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
                    .mapToInt(Map.Entry::getValue).sum();
        }
    }

    static Frame frame() {
        Map<String, Integer> v = new LinkedHashMap<>(), p = new LinkedHashMap<>();
        String out = run("frame");
        for (String l : out.split("\n")) {
            // lastIndexOf keeps a render type whose name holds ": " in one piece; i > 0 skips
            // lines without a separator.
            int i = l.lastIndexOf(": ");
            // Only lines indented by two spaces are vertex counts; a repeated render type keeps
            // its last count.
            if (l.startsWith("  ") && i > 0) v.put(l.substring(2, i), Integer.parseInt(l.substring(i + 2)));
            String[] w = l.split(" ");
            // A third word loses its first character and the rest is the particle count; with no
            // third word the count is 1.
            if (w[0].equals("particle")) p.put(w[1], w.length > 2 ? Integer.parseInt(w[2].substring(1)) : 1);
        }
        Matcher m = CAMERA.matcher(out);
        // A frame without a camera line fails the test and shows the whole output.
        if (!m.find()) throw new AssertionError(out);
        return new Frame(v, p, Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
                Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4)));
    }
}
