// Stand-in for Minecraft's Language: English strings from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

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
        ResourceManager.listJson("assets", "lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
        });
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
