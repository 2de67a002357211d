// Stand-in for Minecraft's FluidState: no block here holds a fluid.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        // Always true here; Minecraft's is false for any real fluid.
        return true;
    }
}
