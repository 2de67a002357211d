// Stand-in for Mojang's BufferUploader: "draws" an immediate mesh by counting its vertices.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    /** Vertices drawn in immediate mode so far (the HUD tells how many each layer drew). */
    public static int drawn;

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        drawn += mesh.vertexCount();
    }
}
