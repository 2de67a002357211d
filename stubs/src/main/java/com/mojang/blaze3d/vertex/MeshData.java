// Stand-in for Mojang's MeshData: a finished mesh, here its mode, format and vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
}
