// Stand-in for Minecraft's LevelRenderer: the light a position gets (no block light here, sky from the level).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) {
        // Block light is always 0 here; the game reads it from the level.
        return LightTexture.pack(0, level.getMaxLocalRawBrightness(pos));
    }
}
