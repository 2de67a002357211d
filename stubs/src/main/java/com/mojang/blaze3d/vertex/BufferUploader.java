// Stand-in for Mojang's BufferUploader: "draws" an immediate mesh by counting its vertices per format.
package com.mojang.blaze3d.vertex;

import java.util.Map;
import java.util.TreeMap;

public final class BufferUploader {
    /** Vertices drawn in immediate mode, by vertex format name. */
    public static final Map<String, Integer> DRAWN = new TreeMap<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        DRAWN.merge(mesh.format().toString(), mesh.vertexCount(), Integer::sum);
    }
}
