// Stand-in for Minecraft's RenderType: a named way to draw; buffers are kept per type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    private final String label;

    /**
     * The format, mode, buffer size and both runnables are dropped; the game's type keeps them and
     * runs setup and clear around drawing.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, name);
    }

    private RenderType(String name, String label) {
        super(name);
        this.label = label;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, name);
    }

    /** One type per texture, as the game caches them. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new RenderType("entity_cutout_no_cull",
                "entity_cutout_no_cull(" + t + ")"));
    }

    @Override
    public String toString() {
        return label;
    }

    /** The state shards a type is made of. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Setters append to one list, so a repeated state is kept twice; the game's builder
             * keeps one slot per kind.
             */
            public Builder setShaderState(RenderStateShard s) {
                shards.add(s);
                return this;
            }

            public Builder setTransparencyState(RenderStateShard s) {
                shards.add(s);
                return this;
            }

            public Builder setCullState(RenderStateShard s) {
                shards.add(s);
                return this;
            }

            public Builder setWriteMaskState(RenderStateShard s) {
                shards.add(s);
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
