// Stand-in for Minecraft's MultiBufferSource: one buffer per render type; ending a batch counts its vertices.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        /** Vertices drawn per render type, counted as each batch ends. */
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = building.remove(type);
            // Counts vertices instead of uploading and drawing them, as the game does.
            if (b != null && b.vertices() > 0) drawn.merge(type, b.vertices(), Integer::sum);
        }

        public void endBatch() {
            for (RenderType t : new ArrayList<>(building.keySet())) endBatch(t);
        }
    }
}
