// Stand-in for Minecraft's RenderStateShard: a named piece of GL state (shader, blending, culling, write mask).
package net.minecraft.client.renderer;

/**
 * Only a name here; the game's shards also carry setup and clear actions that set GL state.
 */
public class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    protected static final RenderStateShard RENDERTYPE_LIGHTNING_SHADER = new RenderStateShard("rendertype_lightning_shader");
    protected static final RenderStateShard NO_TRANSPARENCY = new RenderStateShard("no_transparency");
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
