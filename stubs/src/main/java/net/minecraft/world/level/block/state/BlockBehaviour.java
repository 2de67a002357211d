// Stand-in for Minecraft's BlockBehaviour: block properties and the overridable shape and tick hooks.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float destroyTime() {
        return properties.destroyTime;
    }

    public boolean hasCollision() {
        return properties.hasCollision;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    /** The block's shape, as the level asks for it. */
    public VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getShape(state, level, pos, ctx);
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** Runs the block's entityInside hook, as the level does for an entity in the block's box. */
    public void onEntityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        entityInside(state, level, pos, entity);
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        boolean hasCollision = true;
        float destroyTime;

        public static Properties of() {
            return new Properties();
        }

        /**
         * This and every setter below except strength and noCollission ignore their argument and
         * return this unchanged, where the game's Properties records each value.
         */
        public Properties mapColor(MapColor c) {
            return this;
        }

        public Properties sound(SoundType s) {
            return this;
        }

        public Properties strength(float f) {
            return strength(f, f);
        }

        /**
         * Blast resistance is dropped here, and only the destroy time is kept.
         */
        public Properties strength(float destroy, float resistance) {
            destroyTime = destroy;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> f) {
            return this;
        }

        public Properties pushReaction(PushReaction r) {
            return this;
        }

        public Properties noLootTable() {
            return this;
        }

        public Properties isViewBlocking(StatePredicate p) {
            return this;
        }

        public Properties isSuffocating(StatePredicate p) {
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate p) {
            return this;
        }
    }
}
