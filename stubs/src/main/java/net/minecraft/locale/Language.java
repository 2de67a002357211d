// Stand-in for Minecraft's Language: English strings from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                File[] namespaces = new File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (File ns : namespaces) {
                    File f = new File(ns, "lang/en_us.json");
                    if (!f.isFile()) continue;
                    try (Reader r = new InputStreamReader(f.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        o.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** The string for the key with %s / %1$s filled in; an unknown key shows the key. */
    public String format(String key, Object... args) {
        String s = strings.get(key);
        if (s == null) return key;
        try {
            return String.format(s, args);
        } catch (IllegalFormatException e) {
            return s;
        }
    }
}
