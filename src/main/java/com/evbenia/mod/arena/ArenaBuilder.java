package com.evbenia.mod.arena;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds the arena structure if it is not already present.  The arena is a
 * circular floor of radius RADIUS at y=63, enclosed by a wall at radius WALL_R
 * (deepslate bricks near the ground, barrier above) up to y=84, with a
 * barrier roof at y=84.
 */
public final class ArenaBuilder {

    public static final int FLOOR_Y = 63;
    /** Floor radius. */
    public static final int RADIUS = 26;
    /**
     * The wall is a one-block ring just outside the floor: the floor covers d <= 26.5, the wall
     * 26.5 < d <= 27.5.
     */
    private static final int WALL_R = RADIUS + 1;
    /**
     * TOP_Y is 84. The wall runs from y=64 up to the roof at this height.
     */
    private static final int TOP_Y = FLOOR_Y + 21;

    private ArenaBuilder() {}

    private static void put(ServerLevel level, int x, int y, int z, BlockState state) {
        // flags=18: send to clients (2), skip neighbour shape updates (16).
        level.setBlock(new BlockPos(x, y, z), state, 18);
    }

    /** True if the arena core marker block is present. */
    public static boolean isBuilt(ServerLevel level) {
        // Only the centre block is checked. ensureBuilt writes it last, so its presence means a
        // full build ran. If it is removed, the whole arena is rebuilt in place.
        return level.getBlockState(new BlockPos(0, FLOOR_Y, 0)).is(Blocks.GILDED_BLACKSTONE);
    }

    public static void ensureBuilt(ServerLevel level) {
        if (isBuilt(level)) return;
        int r = RADIUS;
        BlockState barrier = Blocks.BARRIER.defaultBlockState();

        // The square spans ±28 so that the wall ring, out to d=27.5, is covered.
        for (int x = -r - 2; x <= r + 2; x++) {
            for (int z = -r - 2; z <= r + 2; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= r + 0.5) {
                    // floor
                    put(level, x, FLOOR_Y, z, floor(d, x, z));
                    // solid foundation under the floor so nothing can fall through
                    put(level, x, FLOOR_Y - 1, z, Blocks.DEEPSLATE.defaultBlockState());
                    // ceiling barrier roof
                    put(level, x, TOP_Y, z, barrier);
                }
                // solid outer wall: decorative band up to y=66, barrier above
                if (d > r + 0.5 && d <= WALL_R + 0.5) {
                    for (int y = FLOOR_Y + 1; y <= TOP_Y; y++) {
                        // Bricks fill y=64..66 and barriers fill y=67..84.
                        BlockState s = (y <= FLOOR_Y + 3)
                                ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                                : barrier;
                        put(level, x, y, z, s);
                    }
                    // base stripe at floor level so the gap meets the ground
                    put(level, x, FLOOR_Y, z, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
            }
        }

        // perimeter pillars with sea lanterns
        for (int i = 0; i < 12; i++) {
            // There are 12 pillars at 30° steps on radius 22, which is inside the plain border.
            // For example, i=1 gives (19, 11).
            double ang = Math.PI * 2 * i / 12;
            int px = (int) Math.round(Math.cos(ang) * 22);
            int pz = (int) Math.round(Math.sin(ang) * 22);
            // Each pillar shaft spans y=64..70, with a chiseled block at y=67 and a lantern at
            // y=71, well below the roof.
            for (int y = 1; y <= 7; y++) {
                BlockState s = (y == 4) ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                put(level, px, FLOOR_Y + y, pz, s);
            }
            put(level, px, FLOOR_Y + 8, pz, Blocks.SEA_LANTERN.defaultBlockState());
            // small steps around the pillar base
            for (int[] off : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // The stairs use the default state, so every step faces the same way whatever side
                // of the pillar it is on.
                put(level, px + off[0], FLOOR_Y + 1, pz + off[1],
                        Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState());
            }
        }

        // central dais: sea lantern ring with gold blocks along the axes
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                double d = Math.sqrt(x * x + z * z);
                // A lantern ring covers 2.6 < d <= 3.6. Inside it, a gold cross lies on the axes.
                // Its centre is overwritten by the marker below.
                if (d <= 3.6 && d > 2.6) put(level, x, FLOOR_Y, z, Blocks.SEA_LANTERN.defaultBlockState());
                if ((x == 0 || z == 0) && d <= 2.6) {
                    put(level, x, FLOOR_Y, z, Blocks.GOLD_BLOCK.defaultBlockState());
                }
            }
        }
        // The marker must be written last. isBuilt treats it as proof that the build finished, and
        // it replaces the gold block at the origin.
        put(level, 0, FLOOR_Y, 0, Blocks.GILDED_BLACKSTONE.defaultBlockState());
    }

    /**
     * The floor is made of 4-block-wide rings cycling through three palettes, each checkered in
     * 2x2 cells. For example, d=9 gives ring 2, the default palette. The outer 1.5 blocks (d >
     * 24.5) form a plain brick border.
     */
    private static BlockState floor(double d, int x, int z) {
        // Concentric color rings so a large floor stays visually distinguishable.
        int ring = (int) (d / 4.0);
        // The shift rounds negatives down, so cells stay 2x2 across the axes: x=-1 and x=-2 both
        // give -1. A negative odd sum gives -1 under %, but the == 0 test still holds.
        boolean checker = (((x >> 1) + (z >> 1)) % 2) == 0;
        if (d > RADIUS - 1.5) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return switch (ring % 3) {
            case 0 -> checker ? Blocks.DEEPSLATE_TILES.defaultBlockState()
                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            case 1 -> checker ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
                    : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            default -> checker ? Blocks.BLACKSTONE.defaultBlockState()
                    : Blocks.DEEPSLATE_TILES.defaultBlockState();
        };
    }
}
