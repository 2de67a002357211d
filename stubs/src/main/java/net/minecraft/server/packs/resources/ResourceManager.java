// Stand-in for Minecraft's ResourceManager: the JSON files of assets/ or data/ on the classpath.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    private ResourceManager() {
    }

    /** Every {@code <root>/<namespace>/<dir>/<name>.json}, by {@code namespace:name}. */
    public static Map<ResourceLocation, JsonObject> listJson(String root, String dir) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only directory roots are read; resources inside jars are skipped, unlike the
                // game's packs.
                if (!"file".equals(url.getProtocol())) continue;
                File[] namespaces = new File(url.toURI()).listFiles();
                if (namespaces == null) continue;
                for (File ns : namespaces) {
                    // Subfolders are not searched here; the game lists nested paths too.
                    File[] files = new File(ns, dir).listFiles((d, n) -> n.endsWith(".json"));
                    if (files == null) continue;
                    for (File f : files) {
                        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                            out.put(ResourceLocation.fromNamespaceAndPath(ns.getName(),
                                    f.getName().substring(0, f.getName().length() - 5)),
                                    JsonParser.parseReader(r).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + root + "/*/" + dir, e);
        }
        return out;
    }
}
