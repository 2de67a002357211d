// Stand-in for Minecraft's VoxelShape: one box in block units (0..1).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /**
     * Null for an empty shape here; Minecraft throws UnsupportedOperationException.
     */
    public AABB bounds() {
        return box;
    }

    /** The shape placed at a block position, in world units. */
    public AABB at(BlockPos p) {
        return box == null ? null : box.move(p.getX(), p.getY(), p.getZ());
    }
}
