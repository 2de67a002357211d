// Stand-in for Minecraft's BlockPlaceContext: the face clicked and the way the placer faces.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class BlockPlaceContext {
    private final Player player;
    private final Direction clickedFace;

    public BlockPlaceContext(Player player, Direction clickedFace) {
        this.player = player;
        this.clickedFace = clickedFace;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }

    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : Direction.fromYRot(player.getYRot());
    }
}
