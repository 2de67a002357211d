// Stand-in for Mojang's MeshData: a finished mesh, here its vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount) {
}
