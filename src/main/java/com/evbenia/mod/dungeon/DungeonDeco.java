/*
 * Decorative dungeon blocks whose getShape returns a shape fixed when the block is built. Deco can
 * also spawn a rising particle on client animation ticks. Facing keeps a horizontal FACING state
 * and precomputes one rotated box for each direction. Brazier keeps a LIT state and picks its
 * particles and occasional crackle sound from it. Each instance holds its own shape and particle
 * settings, and the classes share nothing.
 */
package com.evbenia.mod.dungeon;

import com.evbenia.mod.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Bloques decorativos de las mazmorras: {@link Deco} (solo forma y
 * partículas), {@link Facing} (orientado en horizontal) y {@link Brazier}
 * (brasero que puede estar encendido o apagado).
 */
public final class DungeonDeco {
    private DungeonDeco() {}

    /** Bloque decorativo sin orientar, con forma opcional y partícula ambiental. */
    public static class Deco extends Block {
        /**
         * Returned for every block state, since Deco defines no state properties.
         */
        private final VoxelShape shape;
        private final ParticleOptions particle;  // null: sin partículas
        private final int rate;                  // probabilidad 1/rate por animateTick
        private final double yOff;               // altura relativa de la partícula

        /**
         * Full cube with no particles; rate and yOff go unused here because particle is null.
         */
        public Deco(BlockBehaviour.Properties props) {
            this(props, Shapes.block(), null, 0, 0);
        }

        public Deco(BlockBehaviour.Properties props, VoxelShape shape) {
            this(props, shape, null, 0, 0);
        }

        public Deco(BlockBehaviour.Properties props, VoxelShape shape,
                    ParticleOptions particle, int rate, double yOff) {
            super(props);
            this.shape = shape;
            this.particle = particle;
            // Clamped to at least 1 because nextInt needs a positive bound: rate 0 or a negative
            // rate behaves like 1, a particle on every tick.
            this.rate = Math.max(1, rate);
            this.yOff = yOff;
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return shape;
        }

        @Override
        public void animateTick(BlockState s, Level level, BlockPos pos, RandomSource r) {
            // With rate 4, about one animateTick in four spawns a particle.
            if (particle == null || r.nextInt(rate) != 0) return;
            // x and z land anywhere across the block's top view, y sits yOff above its bottom, and
            // the particle drifts slowly upward.
            level.addParticle(particle, pos.getX() + r.nextDouble(), pos.getY() + yOff,
                    pos.getZ() + r.nextDouble(), 0, 0.02, 0);
        }
    }

    /**
     * Bloque orientado en horizontal; la forma dada mira al norte y se gira
     * para las demás direcciones. Con {@code wall}, al colocarlo sobre una
     * cara lateral mira hacia esa cara.
     */
    public static class Facing extends Block {
        public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
        /**
         * Indexed by get2DDataValue and filled once in the constructor, so getShape only does a
         * lookup.
         */
        private final VoxelShape[] shapes = new VoxelShape[4];
        private final boolean wall;

        public Facing(BlockBehaviour.Properties props, boolean wall,
                      double x1, double y1, double z1, double x2, double y2, double z2) {
            super(props);
            this.wall = wall;
            // The box is given facing north and turned around the block centre: a north box x
            // 2..14, z 0..4 becomes east 12..16 by z 2..14, south x 2..14 by z 12..16, and west x
            // 0..4 by z 2..14.
            shapes[Direction.NORTH.get2DDataValue()] = Block.box(x1, y1, z1, x2, y2, z2);
            shapes[Direction.EAST.get2DDataValue()] = Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            shapes[Direction.SOUTH.get2DDataValue()] = Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            shapes[Direction.WEST.get2DDataValue()] = Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            // Without a placement context, such as a setBlock with the default state, the block
            // faces north.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The opposite of the direction the player looks, so the front turns toward the
            // player.
            Direction dir = ctx.getHorizontalDirection().getOpposite();
            // Only for wall blocks and side faces: the clicked face points away from the block
            // clicked on, so the piece faces out from the wall; clicks on the top or bottom keep
            // the player-based direction.
            if (wall && ctx.getClickedFace().getAxis().isHorizontal()) dir = ctx.getClickedFace();
            return defaultBlockState().setValue(FACING, dir);
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return shapes[s.getValue(FACING).get2DDataValue()];
        }
    }

    /**
     * Brasero: encendido echa llamas, humo, alguna brasa y un chisporroteo;
     * apagado, solo un hilo de humo.
     */
    public static class Brazier extends Block {
        public static final BooleanProperty LIT = BlockStateProperties.LIT;
        /**
         * A 10 by 10 pixel footprint centred in the block and 10 pixels tall.
         */
        private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 10, 13);

        public Brazier(BlockBehaviour.Properties props) {
            super(props);
            // Placed braziers start lit unless something sets LIT to false.
            registerDefaultState(stateDefinition.any().setValue(LIT, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(LIT);
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return SHAPE;
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            double cx = pos.getX() + 0.5;
            // cy is the reference height, and the flames, smoke and embers start at fixed offsets
            // above it.
            double cy = pos.getY() + 0.95;  // borde del cuenco
            double cz = pos.getZ() + 0.5;
            // Unlit, about one tick in sixteen gives a single small puff, and the lit effects
            // below are skipped.
            if (!state.getValue(LIT)) {
                // Apagado: un hilo de humo.
                if (r.nextInt(16) == 0) {
                    level.addParticle(ParticleTypes.SMOKE, cx + (r.nextDouble() - 0.5) * 0.4, cy,
                            cz + (r.nextDouble() - 0.5) * 0.4, 0, 0.03, 0);
                }
                return;
            }
            // The four lit effects roll independently each tick (1/3, 1/6, 1/18 and 1/50), so
            // several can happen on the same tick.
            if (r.nextInt(3) == 0) {
                level.addParticle(ParticleTypes.SMALL_FLAME, cx + (r.nextDouble() - 0.5) * 0.5, cy + 0.1,
                        cz + (r.nextDouble() - 0.5) * 0.5, 0, 0.01, 0);
            }
            if (r.nextInt(6) == 0) {  // humo
                level.addParticle(ParticleTypes.LARGE_SMOKE, cx + (r.nextDouble() - 0.5) * 0.3, cy + 0.5,
                        cz + (r.nextDouble() - 0.5) * 0.3, 0, 0.05, 0);
            }
            if (r.nextInt(18) == 0)  // alguna brasa
                level.addParticle(ParticleTypes.LAVA, cx, cy + 0.3, cz, 0, 0, 0);
            if (r.nextInt(50) == 0) {  // chisporroteo suave
                // The sound is looked up by name; when the lookup gives null the crackle is
                // skipped, while the particles still play.
                DeferredHolder<SoundEvent, SoundEvent> holder = ModSounds.get("brazier_crackle");
                if (holder != null)
                    level.playLocalSound(cx, cy, cz, holder.get(), SoundSource.BLOCKS,
                            0.35F + r.nextFloat() * 0.2F, 0.85F + r.nextFloat() * 0.3F, false);
            }
        }
    }
}
