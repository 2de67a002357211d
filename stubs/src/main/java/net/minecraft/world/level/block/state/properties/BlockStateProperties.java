// Stand-in for Minecraft's BlockStateProperties: the shared properties the mod's blocks use.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    /**
     * Y comes first here; Minecraft keeps enum order, X, Y, Z.
     */
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", List.of(Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z));

    private BlockStateProperties() {
    }
}
