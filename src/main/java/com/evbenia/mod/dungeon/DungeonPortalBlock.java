/*
 * Acts only on the server copy of the level: when a non-spectator player overlaps the block, it
 * hands the player, level and block position to the dungeon gate logic.
 */
package com.evbenia.mod.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Portal block of a dungeon gate: a player walking into it reaches {@link DungeonManager#touchGate}. */
public class DungeonPortalBlock extends Block {

    public DungeonPortalBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The game can call entityInside on every tick an entity overlaps the block, so touchGate
        // may receive the same player on consecutive ticks.
        if (level instanceof ServerLevel sl && entity instanceof ServerPlayer p && !p.isSpectator()) {
            DungeonManager.touchGate(p, sl, pos);
        }
    }
}
