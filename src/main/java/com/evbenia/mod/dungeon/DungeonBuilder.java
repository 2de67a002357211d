package com.evbenia.mod.dungeon;

import com.evbenia.mod.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Builds enclosed, themed dungeon rooms: a cylinder with floor, walls and
 * ceiling, plus pillars, lighting, a center emblem and themed decoration.
 *
 * Room size grows with the floor's place in its five-floor cycle. Every 5th
 * floor is a boss floor with its own arena layout.
 */
public final class DungeonBuilder {

    private DungeonBuilder() {}

    /** Where a room was built and how big it is. */
    public record Room(BlockPos center, int radius, int height) {}

    /** Position of a floor within its five-floor cycle (1..5). */
    public static int cycle(int floor) {
        // Floors below 1 count as floor 1. Floor 7 gives 2 and floor 10 gives 5, so cycle 5
        // happens exactly on boss floors.
        return (Math.max(1, floor) - 1) % 5 + 1;
    }

    public static boolean isBossFloor(int floor) {
        // Floor 0 and negative multiples of 5 are not boss floors.
        return floor >= 5 && floor % 5 == 0;
    }

    /** Arena radius for a floor: grows within each cycle. */
    public static int radiusOf(int floor) {
        int c = cycle(floor);
        // Cycles 1 to 4 give radii 21, 23, 25 and 27. Boss floors jump to 30.
        return c >= 5 ? 30 : 19 + c * 2;
    }

    /** Hall height for a floor: grows within each cycle. */
    public static int heightOf(int floor) {
        int c = cycle(floor);
        // Cycles 1 to 4 give heights 14 to 17. Boss floors get 28, which leaves room for the nine
        // dome layers.
        return c >= 5 ? 28 : 13 + c;
    }

    /** Sends the change to clients without neighbour shape updates. */
    private static void put(ServerLevel l, int x, int y, int z, Block b) {
        l.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 18);
    }

    private static void put(ServerLevel l, int x, int y, int z, BlockState s) {
        l.setBlock(new BlockPos(x, y, z), s, 18);
    }

    /** Persistent leaves, so they never decay. */
    private static BlockState leaves(Block b) {
        BlockState s = b.defaultBlockState();
        // setValue throws for a property the state lacks, so blocks without PERSISTENT are
        // returned unchanged.
        if (s.hasProperty(LeavesBlock.PERSISTENT)) {
            s = s.setValue(BlockStateProperties.PERSISTENT, true);
        }
        return s;
    }

    /** Builds an enclosed dungeon level centered at {@code c}, themed to {@code th}. */
    public static Room build(ServerLevel l, DungeonTheme th, int floor, BlockPos c) {
        DungeonPalette pal = DungeonPalette.of(th);
        int R = radiusOf(floor);              // inner walkable radius
        int H = heightOf(floor);              // inner walkable height
        // Drop pending clears and edits near this spot so they cannot wipe the new room.
        cancelClear(l, c, R);
        int cx = c.getX(), cy = c.getY(), cz = c.getZ();
        // The seed comes only from center, floor and theme, so rebuilding with the same inputs
        // repeats the same scatter.
        Random rnd = new Random(c.asLong() * 31L + floor * 7919L + th.ordinal());
        boolean boss = isBossFloor(floor);
        int fl = cycle(floor);

        // ── 1. shell + floor + ceiling (cylinder bounding box) ──
        for (int x = -R - 3; x <= R + 3; x++) {
            // The box reaches R+3 so that it covers the whole shell, which is two blocks thick
            // (R+0.5 to R+2.5).
            for (int z = -R - 3; z <= R + 3; z++) {
                double d = Math.sqrt(x * x + z * z);
                int wx = cx + x, wz = cz + z;
                if (d <= R + 0.5) { // interior: floor + ceiling
                    put(l, wx, cy, wz, boss ? bossFloor(pal, x, z, d, R) : floorBlock(pal, fl, x, z, d, R));
                    put(l, wx, cy - 1, wz, Blocks.DEEPSLATE);
                    put(l, wx, cy + H, wz, ceilingBlock(pal, x, z, d));
                } else if (d <= R + 2.5) { // shell: walls
                    // Wall columns run from one below the floor to the ceiling layer, so the floor
                    // and ceiling edges stay sealed.
                    for (int y = -1; y <= H; y++) {
                        Block w = ((y + x + z) % 7 == 0) ? pal.wall2 : pal.wall;
                        if (y == H || y == 0) w = pal.wall;
                        put(l, wx, cy + y, wz, w);
                    }
                    // trim bands at the bottom and top of the inner wall
                    if (d <= R + 1.5) {
                        put(l, wx, cy + 1, wz, pal.wall2);
                        put(l, wx, cy + H - 1, wz, pal.pillar);
                    }
                }
            }
        }

        // Boss floors get a domed ceiling; hunter boss floors also get a
        // blood moon overhead.
        if (boss) bossDome(l, pal, cx, cy, cz, R, H);
        // This runs after the dome. The dome's top layer leaves an opening of radius about 9.9
        // when R is 30, so the 9.5-radius moon and its hyphae fit inside it.
        if (boss && th == DungeonTheme.HUNTER) bloodMoon(l, cx, cy, cz, H, rnd);

        // ── 2. ceiling lights on two rings (end rods become sea lanterns) ──
        if (!boss) {
            int lamps = 10;
            for (int i = 0; i < lamps; i++) {
                double a = Math.PI * 2 * i / lamps;
                // For R = 21 the lamps sit on rings of radius 18 and 9.
                for (int ring : new int[]{R - 3, R / 2 - 1}) {
                    int lx = cx + (int) Math.round(Math.cos(a) * ring);
                    int lz = cz + (int) Math.round(Math.sin(a) * ring);
                    put(l, lx, cy + H, lz, th.light == Blocks.END_ROD ? Blocks.SEA_LANTERN : th.light);
                }
            }
        }

        // ── 3. themed pillars + pillar capitals ──
        int n = boss ? BOSS_PILLARS : 8;
        for (int i = 0; i < n; i++) {
            if (boss) {
                BlockPos pp = pillarPos(new Room(c, R, H), i);
                pillar(l, th, pal, pp.getX(), cy, pp.getZ(), H - 1, true);
            } else {
                // Odd floors rotate the pillar ring by 0.2 radians.
                double a = Math.PI * 2 * i / n + (floor % 2) * 0.2;
                int px = cx + (int) Math.round(Math.cos(a) * (R - 5));
                int pz = cz + (int) Math.round(Math.sin(a) * (R - 5));
                pillar(l, th, pal, px, cy, pz, H - 1, false);
            }
        }

        // ── 4. center emblem ──
        emblem(l, th, pal, cx, cy, cz, fl);

        // ── 5. themed decoration scatter ──
        decorate(l, th, fl, cx, cy, cz, R, H, rnd);

        // ── 6. boss arena set pieces, or the ordinary floors' extras ──
        if (boss) bossRoom(l, th, pal, cx, cy, cz, R, H, rnd);
        else floorExtras(l, pal, cx, cy, cz, R, H, rnd);
        return new Room(c, R, H);
    }

    private static Block floorBlock(DungeonPalette pal, int floor, int x, int z, double d, int R) {
        // The arithmetic shift rounds down for negative coordinates, so the 2×2 checker cells stay
        // even across the center lines. A negative sum gives -1 for % 2, which still counts as the
        // other colour.
        boolean checker = ((x >> 1) + (z >> 1)) % 2 == 0;
        if (d > R - 1.5) return pal.wall2;
        // The floor is split into bands 4 blocks wide, and every third band swaps the two checker
        // colours.
        int ring = (int) (d / 4.0);
        Block b;
        if (ring % 3 == 1) b = checker ? pal.floorB : pal.floorA;
        else b = checker ? pal.floorA : pal.floorB;
        // scattered cracked blocks
        int h = (x * 73856093) ^ (z * 19349663);
        // 4 of 64 hash values, about 6% of tiles, become cracked.
        if (((h >> 4) & 63) < 4) b = pal.crackedOf(b);
        return b;
    }

    /** Boss arena floor: two inlaid rings and an eight-pointed star. */
    private static Block bossFloor(DungeonPalette pal, int x, int z, double d, int R) {
        if (d > R - 1.5) return pal.wall2;
        // For R = 30 the rings lie at radius 22 and 13.5.
        if (Math.abs(d - (R - 8)) < 1.0 || Math.abs(d - 13.5) < 0.9) {
            return pal.ring;
        }
        // inlaid star: thin dark bands along the four axes and four diagonals
        if (d > 9 && d < 13.5) {
            double q = Math.PI / 4.0;
            double a = Math.atan2(z, x);
            // perp is the distance from the nearest multiple of 45°, so the bands follow the four
            // axes and the four diagonals.
            double perp = d * Math.abs(Math.sin(a - Math.round(a / q) * q));
            if (perp < 0.55) return pal.ring;
        }
        boolean checker = ((x >> 1) + (z >> 1)) % 2 == 0;
        Block b = checker ? pal.floorA : pal.floorB;
        int h = (x * 73856093) ^ (z * 19349663);
        // 6 of 64 values, about 9% of tiles, become cracked. That is denser than on ordinary
        // floors.
        if (((h >> 3) & 63) < 6) b = pal.crackedOf(b);
        return b;
    }

    /** Ceiling: wall blocks with a diagonal pattern of the second wall block. */
    private static Block ceilingBlock(DungeonPalette pal, int x, int z, double d) {
        // The & 3 also works for negative sums, so every fourth diagonal gets wall2 on both sides
        // of the center.
        return ((x + z) & 3) == 0 ? pal.wall2 : pal.wall;
    }

    private static void pillar(ServerLevel l, DungeonTheme th, DungeonPalette pal, int x, int y, int z, int h, boolean boss) {
        for (int dy = 1; dy <= h; dy++) {
            // The bottom two blocks and the top two blocks use wall2. h is H-1 in build, so the
            // column ends just below the ceiling.
            Block b = (dy > 2 && dy < h - 1) ? pal.pillar : pal.wall2;
            put(l, x, y + dy, z, b);
        }
        // flared base, plus a capital on boss pillars
        for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            put(l, x + o[0], y + 1, z + o[1], pal.wall2);
            if (boss) put(l, x + o[0], y + h - 1, z + o[1], pal.wall2);
        }
        // This lamp replaces the pillar block two below the top.
        if (!boss) put(l, x, y + h - 2, z, th.light == Blocks.END_ROD ? Blocks.SEA_LANTERN : th.light);
    }

    private static void emblem(ServerLevel l, DungeonTheme th, DungeonPalette pal, int cx, int cy, int cz, int floor) {
        // floor is the cycle position here, so the larger emblem and the dais appear only on boss
        // floors.
        int r = floor >= 5 ? 9 : 6;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                boolean ring = d > r - 1.2 && d <= r;
                boolean spoke = (Math.abs(x) <= 0 || Math.abs(z) <= 0 || Math.abs(Math.abs(x) - Math.abs(z)) == 0) && d <= r;
                if (ring || (spoke && d > 2.5)) {
                    put(l, cx + x, cy, cz + z, floor >= 5 ? pal.ring : pal.accent);
                }
                // The center disc is written last, so it overrides the ring and the spokes.
                if (d <= 2.5) put(l, cx + x, cy, cz + z, pal.pillar);
            }
        }
        if (floor >= 5) {
            // raised dais at the center
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    // The radius is about 4.1. The boss altar placed at cy+2 stands on this dais.
                    if (x * x + z * z <= 17) put(l, cx + x, cy + 1, cz + z, pal.wall2);
                }
            }
        }
    }

    /** Themed scatter; the count grows with the floor's place in the cycle. */
    private static void decorate(ServerLevel l, DungeonTheme th, int floor, int cx, int cy, int cz, int R, int H, Random r) {
        // This gives 30 to 46 pieces per room. Each theme draws a different number of random
        // values, so changing any branch also shifts every later layout that uses the same Random.
        int n = 26 + floor * 4;
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Pieces land between 4 and R-4 from the center.
            double d = 4 + r.nextDouble() * (R - 8);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            switch (th) {
                case CATACOMBS -> { // bone piles, dense cobwebs, coffin slabs, braziers
                    int k = r.nextInt(4);
                    if (k == 0) {
                        put(l, x, cy + 1, z, ModBlocks.BONE_PILE.get());
                        if (r.nextBoolean()) put(l, x, cy + 2, z, Blocks.SKELETON_SKULL);
                    } else if (k == 1) {
                        put(l, x, cy + 1, z, ModBlocks.DENSE_COBWEB.get());
                    } else if (k == 2) {
                        put(l, x, cy + 1, z, Blocks.DEEPSLATE_BRICK_SLAB);
                        put(l, x + 1, cy + 1, z, Blocks.DEEPSLATE_BRICK_SLAB);
                    } else {
                        put(l, x, cy + H - 1, z, ModBlocks.DENSE_COBWEB.get());
                        put(l, x, cy + 1, z, ModBlocks.IRON_BRAZIER.get());
                    }
                }
                case FORGE -> { // ember rock, lit wall posts, anvils, braziers
                    int k = r.nextInt(4);
                    if (k == 0) {
                        put(l, x, cy, z, ModBlocks.EMBER_ROCK.get());
                        put(l, x + 1, cy, z, ModBlocks.EMBER_ROCK.get());
                        put(l, x, cy, z + 1, ModBlocks.EMBER_ROCK.get());
                    } else if (k == 1) {
                        put(l, x, cy + 1, z, Blocks.ANVIL);
                    } else if (k == 2) {
                        for (int y = 1; y <= 3; y++) put(l, x, cy + y, z, Blocks.POLISHED_BLACKSTONE_BRICK_WALL);
                        put(l, x, cy + 4, z, Blocks.SHROOMLIGHT);
                    } else {
                        put(l, x, cy + 1, z, ModBlocks.IRON_BRAZIER.get());
                    }
                }
                case FROST -> { // ice pillars and ceiling ice
                    int h = 2 + r.nextInt(5);
                    for (int y = 1; y <= h; y++) put(l, x, cy + y, z, y > h - 2 ? Blocks.PACKED_ICE : Blocks.BLUE_ICE);
                    if (r.nextInt(3) == 0) put(l, x, cy + H - 1, z, Blocks.ICE);
                }
                case VOID -> { // floating debris, crying obsidian in the floor
                    if (r.nextInt(3) == 0) {
                        // nextInt needs a positive bound, so this requires H > 9. The smallest
                        // height, 14, gives a bound of 5.
                        int y = cy + 5 + r.nextInt(H - 9);
                        put(l, x, y, z, Blocks.OBSIDIAN);
                        put(l, x, y + 1, z, Blocks.END_ROD);
                    } else {
                        put(l, x, cy, z, Blocks.CRYING_OBSIDIAN);
                    }
                }
                case FOREST -> { // moss, azaleas, small trees, ceiling lights
                    int k = r.nextInt(4);
                    if (k == 0) {
                        put(l, x, cy + 1, z, Blocks.MOSS_CARPET);
                    } else if (k == 1) {
                        put(l, x, cy + 1, z, r.nextBoolean() ? Blocks.AZALEA : Blocks.FLOWERING_AZALEA);
                    } else if (k == 2) {
                        for (int y = 1; y <= 5; y++) put(l, x, cy + y, z, Blocks.DARK_OAK_LOG);
                        // This builds a leaf diamond that shrinks with height. At dy 5 the center
                        // is skipped because the trunk's top log is there.
                        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = 5; dy <= 7; dy++)
                            if (Math.abs(dx) + Math.abs(dz) + (dy - 5) <= 3 && (dx != 0 || dz != 0 || dy >= 6))
                                put(l, x + dx, cy + dy, z + dz, leaves(r.nextInt(5) == 0 ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.AZALEA_LEAVES));
                    } else {
                        put(l, x, cy + H - 1, z, Blocks.SHROOMLIGHT);
                    }
                }
                case STORM -> { // copper masts with lightning rods, wool clouds, slabs
                    int k = r.nextInt(5);
                    if (k == 0) {
                        int h = 3 + r.nextInt(3);
                        for (int y = 1; y <= h; y++) put(l, x, cy + y, z, y % 3 == 0 ? Blocks.CHISELED_COPPER : Blocks.OXIDIZED_CUT_COPPER);
                        put(l, x, cy + h + 1, z, Blocks.LIGHTNING_ROD);
                    } else if (k == 1) {
                        put(l, x, cy + 1, z, Blocks.GRAY_WOOL);
                        put(l, x, cy + 2, z, Blocks.LIGHT_GRAY_WOOL);
                        put(l, x, cy + 3, z, Blocks.LIGHT_BLUE_STAINED_GLASS);
                    } else if (k == 2) {
                        put(l, x, cy + 1, z, Blocks.COPPER_BLOCK);
                        put(l, x, cy + 2, z, Blocks.COPPER_GRATE);
                        put(l, x, cy + 3, z, Blocks.LIGHTNING_ROD);
                    } else if (k == 3) {
                        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                            put(l, x + dx, cy + H - 1, z + dz, (dx + dz) % 2 == 0 ? Blocks.GRAY_WOOL : Blocks.LIGHT_GRAY_WOOL);
                    } else {
                        put(l, x, cy + 1, z, Blocks.DEEPSLATE_TILE_SLAB);
                        put(l, x + 1, cy + 1, z, Blocks.OXIDIZED_CUT_COPPER_SLAB);
                    }
                }
                case BLOOD -> { // bone stacks, blood pools, glass columns, wart blocks, candles
                    int k = r.nextInt(5);
                    if (k == 0) {
                        int h = 2 + r.nextInt(3);
                        for (int y = 1; y <= h; y++) put(l, x, cy + y, z, ModBlocks.BONE_PILE.get());
                        if (r.nextBoolean()) put(l, x, cy + h + 1, z, Blocks.SKELETON_SKULL);
                    } else if (k == 1) {
                        int rad = 1 + r.nextInt(2);
                        for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++)
                            if (dx * dx + dz * dz <= rad * rad + 1)
                                put(l, x + dx, cy, z + dz, (dx == 0 && dz == 0) ? Blocks.REDSTONE_BLOCK : ModBlocks.BLOOD_SLAB.get());
                    } else if (k == 2) {
                        put(l, x, cy + 1, z, Blocks.RED_NETHER_BRICKS);
                        Block glass = r.nextInt(3) == 0 ? Blocks.PURPLE_STAINED_GLASS : Blocks.RED_STAINED_GLASS;
                        for (int y = 2; y <= 4; y++) put(l, x, cy + y, z, glass);
                        put(l, x, cy + 5, z, Blocks.RED_NETHER_BRICKS);
                    } else if (k == 3) {
                        put(l, x, cy + 1, z, Blocks.NETHER_WART_BLOCK);
                        if (r.nextBoolean()) put(l, x, cy + 2, z, Blocks.NETHER_WART_BLOCK);
                    } else {
                        put(l, x, cy + 1, z, ModBlocks.BONE_PILE.get());
                        put(l, x, cy + 2, z, Blocks.RED_CANDLE);
                    }
                }
                case HUNTER -> { // skull stands, candles, blood pools, posts, red glass, remains
                    int k = r.nextInt(6);
                    if (k == 0) {
                        put(l, x, cy + 1, z, Blocks.POLISHED_BLACKSTONE_BRICKS);
                        put(l, x, cy + 2, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
                        put(l, x, cy + 3, z, Blocks.SKELETON_SKULL);
                    } else if (k == 1) {
                        put(l, x, cy + 1, z, ModBlocks.BONE_PILE.get());
                        put(l, x, cy + 2, z, Blocks.RED_CANDLE);
                    } else if (k == 2) {
                        int rad = 1 + r.nextInt(2);
                        for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++)
                            if (dx * dx + dz * dz <= rad * rad + 1) put(l, x + dx, cy, z + dz, ModBlocks.BLOOD_SLAB.get());
                    } else if (k == 3) {
                        for (int y = 1; y <= 4; y++) put(l, x, cy + y, z, y == 4 ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.POLISHED_BLACKSTONE_BRICK_WALL);
                    } else if (k == 4) {
                        put(l, x, cy + 1, z, Blocks.RED_NETHER_BRICKS);
                        for (int y = 2; y <= 4; y++) put(l, x, cy + y, z, Blocks.RED_STAINED_GLASS);
                        put(l, x, cy + 5, z, Blocks.RED_NETHER_BRICKS);
                    } else {
                        put(l, x, cy + 1, z, ModBlocks.FALLEN_REMAINS.get());
                        put(l, x, cy + H - 1, z, ModBlocks.DENSE_COBWEB.get());
                    }
                }
                case ECLIPSE -> { // gilded cairns, gold discs, floating gold crosses, crying obsidian
                    int k = r.nextInt(5);
                    if (k == 0) {
                        put(l, x, cy + 1, z, Blocks.GOLD_BLOCK);
                        put(l, x, cy + 2, z, Blocks.GILDED_BLACKSTONE);
                        put(l, x, cy + 3, z, Blocks.GILDED_BLACKSTONE);
                        put(l, x, cy + 4, z, Blocks.OCHRE_FROGLIGHT);
                    } else if (k == 1) {
                        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                            double dd = Math.sqrt(dx * dx + dz * dz);
                            if (dd <= 1.2) put(l, x + dx, cy, z + dz, Blocks.GOLD_BLOCK);
                            else if (dd <= 2.3) put(l, x + dx, cy, z + dz, Blocks.GILDED_BLACKSTONE);
                        }
                    } else if (k == 2) {
                        // Math.max keeps the bound positive even for a hall shorter than 12.
                        int y = cy + 6 + r.nextInt(Math.max(1, H - 11));
                        put(l, x, y, z, Blocks.OBSIDIAN);
                        put(l, x + 1, y, z, Blocks.GOLD_BLOCK);
                        put(l, x - 1, y, z, Blocks.GOLD_BLOCK);
                        put(l, x, y + 1, z, Blocks.GOLD_BLOCK);
                        put(l, x, y - 1, z, Blocks.GOLD_BLOCK);
                    } else if (k == 3) {
                        put(l, x, cy + H - 1, z, Blocks.CRYING_OBSIDIAN);
                        put(l, x, cy + H - 2, z, Blocks.CRYING_OBSIDIAN);
                    } else {
                        put(l, x, cy + 1, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
                        put(l, x + 1, cy + 1, z, Blocks.GILDED_BLACKSTONE);
                        put(l, x, cy + 1, z + 1, Blocks.GILDED_BLACKSTONE);
                    }
                }
            }
        }
    }

    // ── boss arena composition ─────────────────────────────────────
    // Many props check isAir() first so they never overwrite what is
    // already built.

    private static boolean isAir(ServerLevel l, int x, int y, int z) {
        return l.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    /** Horizontal direction pointing from (dx,dz) back at the center. */
    private static Direction facingToCenter(int dx, int dz) {
        // Ties and the center go to the north/south axis. For example, (0,0) gives SOUTH.
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.WEST : Direction.EAST;
        return dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** First non-air block along a ray near the wall, null if none. */
    private static BlockPos wallHit(ServerLevel l, int cx, int y, int cz, double ang, int R) {
        // The scan starts at R-4, so the first hit can be a prop standing in front of the wall. It
        // returns null only if the whole stretch is air.
        for (double r = R - 4; r <= R + 3; r += 0.5) {
            int x = cx + (int) Math.round(Math.cos(ang) * r);
            int z = cz + (int) Math.round(Math.sin(ang) * r);
            if (!isAir(l, x, y, z)) return new BlockPos(x, y, z);
        }
        return null;
    }

    /**
     * Boss floors get a domed ceiling: in the top nine layers, everything
     * outside a radius that shrinks with height becomes wall.
     */
    private static void bossDome(ServerLevel l, DungeonPalette pal, int cx, int cy, int cz, int R, int H) {
        int y0 = H - 9;
        for (int dy = y0; dy < H; dy++) {
            // With H = 28 the dome covers layers 19 to 27. The open radius shrinks from about R at
            // the bottom to about 0.33·R at the top, which is about 9.9 for R = 30.
            double t = (dy - y0 + 0.5) / 9.0;
            double dr = R * Math.sqrt(Math.max(0, 1 - t * t));
            for (int x = -R; x <= R; x++) for (int z = -R; z <= R; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= R + 0.5 && d >= dr)
                    put(l, cx + x, cy + dy, cz + z, ((x + dy + z) % 5 == 0) ? pal.wall2 : pal.wall);
            }
        }
    }

    /** A red disc in the ceiling speckled with shroomlights and redstone
     *  blocks, fringed with crimson hyphae below its rim. */
    private static void bloodMoon(ServerLevel l, int cx, int cy, int cz, int H, Random r) {
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (d > 9.5) continue;
            Block b = d > 8.2 ? Blocks.RED_NETHER_BRICKS : Blocks.NETHER_WART_BLOCK;
            int h = (x * 73856093) ^ (z * 19349663);
            // 3 of 32 hash values become shroomlight and the next 4 become redstone. Only the
            // inside of the disc is affected, so the rim stays brick.
            if (d < 8.2 && ((h >> 5) & 31) < 3) b = Blocks.SHROOMLIGHT;
            else if (d < 8.2 && ((h >> 5) & 31) < 7) b = Blocks.REDSTONE_BLOCK;
            put(l, cx + x, cy + H, cz + z, b);
            // crimson hyphae under the rim, air under the middle
            put(l, cx + x, cy + H - 1, cz + z, d > 7.0 ? Blocks.CRIMSON_HYPHAE : Blocks.AIR);
        }
    }

    private static BlockState beam(Direction.Axis axis) {
        return ModBlocks.BLACKWOOD_BEAM.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    private static void bossRoom(ServerLevel l, DungeonTheme th, DungeonPalette pal,
                                 int cx, int cy, int cz, int R, int H, Random r) {
        // ── blackwood rafters under the dome ──
        int by = cy + H - 6;
        // east-west beams every 6 blocks, with three north-south beams one block lower
        for (int bz = -18; bz <= 18; bz += 6)
            for (int x = -R; x <= R; x++)
                if (x * x + bz * bz <= (R + 1) * (R + 1)) put(l, cx + x, by, cz + bz, beam(Direction.Axis.X));
        // The north-south beams sit one block lower, at bx -12, 0 and 12, so they pass under the
        // east-west beams.
        for (int bx = -12; bx <= 12; bx += 12)
            for (int z = -R; z <= R; z++)
                if (bx * bx + z * z <= (R + 1) * (R + 1)) put(l, cx + bx, by - 1, cz + z, beam(Direction.Axis.Z));
        Block glass = ModBlocks.DARK_GLASS.get();

        // ── six pointed dark-glass windows in the wall ──
        for (int k = 0; k < 6; k++) {
            double wa = Math.toRadians(30 + k * 60);
            for (int x = -R - 3; x <= R + 3; x++) for (int z = -R - 3; z <= R + 3; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= R + 0.5 || d > R + 2.5) continue;
                // The atan2 of sin and cos wraps the angle difference into [-π, π], so windows
                // near ±180° are measured correctly.
                double diff = Math.atan2(Math.sin(Math.atan2(z, x) - wa), Math.cos(Math.atan2(z, x) - wa));
                double arc = Math.abs(diff) * R;                      // distance along the wall from the window's centre line
                if (arc > 2.6) continue;
                for (int y = 7; y <= 17; y++) {
                    // Above y 13 the half-width shrinks by 0.62 per level. At y 17 it is about
                    // 0.02, so only the centre column stays glass.
                    double half = y <= 13 ? 2.5 : 2.5 - (y - 13) * 0.62;   // pointed top
                    if (arc > half) continue;
                    boolean inner = d <= R + 1.5;
                    // the inner layer has some open panes; the outer layer is always glass
                    if (inner && r.nextInt(100) < 20)
                        put(l, cx + x, cy + y, cz + z, Blocks.AIR);
                    else
                        put(l, cx + x, cy + y, cz + z, glass);
                }
            }
        }

        // ── 12 unlit iron braziers inside the pillar ring ──
        BlockState unlit = ModBlocks.IRON_BRAZIER.get().defaultBlockState()
                .setValue(DungeonDeco.Brazier.LIT, false);
        Room room = new Room(new BlockPos(cx, cy, cz), R, H);
        for (int i = 0; i < BOSS_PILLARS; i++) {
            // Brazier i shares pillar i's angle, 3 blocks closer in at R-8. When R is 30 that puts
            // it on the inlaid ring at radius 22.
            BlockPos bp = brazierPos(room, i);
            put(l, bp.getX(), bp.getY(), bp.getZ(), unlit);
        }
        // ── the altar on the center dais ──
        put(l, cx, cy + 2, cz, ModBlocks.BOSS_ALTAR.get());

        // ── two broken thrones facing the center ──
        for (int s = -1; s <= 1; s += 2) {
            // The angles 52° and 128° point toward +z, the same side as the exit gate. With R = 30
            // they give positions (±13, 17) from the center.
            double a = Math.toRadians(90 + s * 38);
            int tx = cx + (int) Math.round(Math.cos(a) * (R - 9));
            int tz = cz + (int) Math.round(Math.sin(a) * (R - 9));
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                put(l, tx + dx, cy + 1, tz + dz, pal.wall2);
            Direction f = facingToCenter(tx - cx, tz - cz);
            put(l, tx, cy + 2, tz, ModBlocks.BROKEN_THRONE.get().defaultBlockState()
                    .setValue(DungeonDeco.Facing.FACING, f));
            // a column on each side of the throne
            Direction side = f.getClockWise();
            for (int q = -1; q <= 1; q += 2) {
                // The two columns stand 2 blocks to either side, across the throne's facing.
                int px = tx + side.getStepX() * 2 * q, pz = tz + side.getStepZ() * 2 * q;
                for (int y = 1; y <= 4; y++) put(l, px, cy + y, pz, y == 4 ? pal.wall2 : pal.pillar);
                put(l, px, cy + 5, pz, ModBlocks.CRACKED_ANCIENT_BRICK.get());
            }
        }

        // ── 4 steles on the diagonals ──
        for (int k = 0; k < 4; k++) {
            double a = Math.toRadians(45 + k * 90);
            // At R-12 = 18 on a diagonal, the offsets round to (±13, ±13). That is a tie, so
            // facingToCenter gives each stele a north or south face.
            int sx = cx + (int) Math.round(Math.cos(a) * (R - 12));
            int sz = cz + (int) Math.round(Math.sin(a) * (R - 12));
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                put(l, sx + dx, cy + 1, sz + dz, pal.wall2);
            int h = 4 + r.nextInt(3);
            for (int y = 2; y <= h + 1; y++)
                put(l, sx, cy + y, sz, y == 2 ? pal.wall : pal.pillar);
            put(l, sx, cy + h + 2, sz, ModBlocks.CRACKED_ANCIENT_BRICK.get());
            Direction f = facingToCenter(sx - cx, sz - cz);
            // This block juts out on the face toward the center, at the top of the shaft.
            put(l, sx + f.getStepX(), cy + h, sz + f.getStepZ(), ModBlocks.CRACKED_ANCIENT_BRICK.get());
            // at the foot: a bone pile behind, a sword in front
            put(l, sx - f.getStepX(), cy + 2, sz - f.getStepZ(), ModBlocks.BONE_PILE.get());
            // The foot props sit at cy+2, on top of the 3×3 base at cy+1.
            put(l, sx + f.getStepX() * 2, cy + 2, sz + f.getStepZ() * 2, ModBlocks.EMBEDDED_SWORD.get());
        }

        // ── remains, bone piles and ash across the floor ──
        for (int i = 0; i < 22; i++) {
            // Props land between 10 and R-8 from the center. Occupied spots are skipped, which
            // keeps altar, thrones and steles intact.
            double a = r.nextDouble() * Math.PI * 2, d = 10 + r.nextDouble() * (R - 18);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            if (!isAir(l, x, cy + 1, z)) continue;
            int k = r.nextInt(5);
            if (k <= 1) {
                put(l, x, cy + 1, z, ModBlocks.FALLEN_REMAINS.get());
                // often with a sword beside them
                if (isAir(l, x + 1, cy + 1, z) && r.nextInt(3) != 0)
                    put(l, x + 1, cy + 1, z, ModBlocks.EMBEDDED_SWORD.get());
            } else if (k == 2) {
                put(l, x, cy + 1, z, ModBlocks.BONE_PILE.get());
                if (r.nextBoolean()) put(l, x, cy + 2, z, Blocks.SKELETON_SKULL);
            } else {
                put(l, x, cy + 1, z, ModBlocks.ASH_PILE.get());
            }
        }

        // Blood pools on the floor, sparing the inlaid rings; the blood
        // theme already scatters its own.
        if (th != DungeonTheme.BLOOD) for (int i = 0; i < 9; i++) {
            // Because of the short-circuit, a random value is drawn only for cells inside the
            // disc. About a quarter of those are left as gaps, and ring blocks are never covered.
            double a = r.nextDouble() * Math.PI * 2, d = 6 + r.nextDouble() * (R - 14);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            int rad = 1 + r.nextInt(2);
            for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++)
                if (dx * dx + dz * dz <= rad * rad + 1 && r.nextInt(4) != 0
                        && !l.getBlockState(new BlockPos(x + dx, cy, z + dz)).is(pal.ring))
                    put(l, x + dx, cy, z + dz, ModBlocks.BLOOD_SLAB.get());
        }

        // ── chains hanging from the rafters at varying lengths ──
        for (int i = 0; i < 34; i++) {
            // bz is always one of the seven east-west beam rows. x lies in [-(R-4), R-5].
            int bz = -18 + 6 * r.nextInt(7), x = r.nextInt(2 * R - 8) - (R - 4);
            if (x * x + bz * bz > (R - 6) * (R - 6)) continue;
            int len = 4 + r.nextInt(7);
            for (int q = 0; q < len; q++) {
                // A chain stops at its first solid block, so one under a north-south beam at by-1
                // gets no links.
                if (!isAir(l, cx + x, by - 1 - q, cz + bz)) break;
                put(l, cx + x, by - 1 - q, cz + bz, ModBlocks.IRON_CHAIN.get());
            }
        }

        // ── dense cobwebs under solid blocks in the upper dome band ──
        for (int i = 0; i < 90; i++) {
            double a = r.nextDouble() * Math.PI * 2, d = 4 + r.nextDouble() * (R - 5);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            // This covers the 8 layers from H-9 to H-2. The solid-above test hangs webs only under
            // dome or rafter blocks.
            int y = cy + H - 9 + r.nextInt(8);
            if (isAir(l, x, y, z) && !isAir(l, x, y + 1, z))
                put(l, x, y, z, ModBlocks.DENSE_COBWEB.get());
        }

        // ── skull niches in the wall, facing the center ──
        for (int k = 0; k < 14; k++) {
            double a = Math.toRadians(k * 360.0 / 14 + 8);
            for (int y : new int[]{3, 4}) {
                BlockPos hit = wallHit(l, cx, cy + y, cz, a, R);
                if (hit == null) continue;
                Direction f = facingToCenter(hit.getX() - cx, hit.getZ() - cz);
                BlockPos in = hit.relative(f);
                // The niche replaces the wall block only when the block in front of it is open.
                // Height 3 always gets one; height 4 gets one for about a third of the angles, and
                // only there is a random value drawn.
                if (isAir(l, in.getX(), in.getY(), in.getZ()) && (y == 3 || r.nextInt(3) == 0))
                    put(l, hit.getX(), hit.getY(), hit.getZ(),
                            ModBlocks.SKULL_NICHE.get().defaultBlockState()
                                    .setValue(DungeonDeco.Facing.FACING, f));
            }
        }
        // ── torn banners high on the wall ──
        for (int k = 0; k < 6; k++) {
            double a = Math.toRadians(k * 60);
            BlockPos hit = wallHit(l, cx, cy + 14, cz, a, R);
            if (hit == null) continue;
            Direction f = facingToCenter(hit.getX() - cx, hit.getZ() - cz);
            BlockPos in = hit.relative(f);
            if (!isAir(l, in.getX(), in.getY(), in.getZ())) continue;
            // The banner goes into the air block in front of the wall, not into the wall itself.
            put(l, in.getX(), in.getY(), in.getZ(),
                    ModBlocks.TORN_BANNER.get().defaultBlockState()
                            .setValue(DungeonDeco.Facing.FACING, f));
        }
    }

    /** Scatter for the ordinary floors: chains from the ceiling and ash piles. */
    private static void floorExtras(ServerLevel l, DungeonPalette pal,
                                    int cx, int cy, int cz, int R, int H, Random r) {
        for (int i = 0; i < 8; i++) {   // chains hanging from the ceiling
            double a = r.nextDouble() * Math.PI * 2, d = 5 + r.nextDouble() * (R - 9);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            int len = 3 + r.nextInt(4);
            for (int q = 1; q <= len; q++) {
                if (!isAir(l, x, cy + H - q, z)) break;
                put(l, x, cy + H - q, z, ModBlocks.IRON_CHAIN.get());
            }
        }
        for (int i = 0; i < 10; i++) {  // ash piles on the floor
            double a = r.nextDouble() * Math.PI * 2, d = 4 + r.nextDouble() * (R - 7);
            int x = cx + (int) Math.round(Math.cos(a) * d), z = cz + (int) Math.round(Math.sin(a) * d);
            if (isAir(l, x, cy + 1, z))
                put(l, x, cy + 1, z, ModBlocks.ASH_PILE.get());
        }
    }

    // ── budgeted room clear ────────────────────────────────
    // A room is emptied a limited number of columns per tick instead of
    // all at once.

    private static final class Job {
        /**
         * r and h include margins beyond the shell. Columns within radius r+1 (R+5) are cleared
         * from cy-3 up to cy+H+3.
         */
        final ServerLevel level; final int cx, cy, cz, r, h; int x, z;
        Job(ServerLevel level, Room room) { this.level = level; this.cx = room.center().getX();
            this.cy = room.center().getY(); this.cz = room.center().getZ();
            this.r = room.radius() + 4; this.h = room.height() + 3; this.x = -r; this.z = -r; }
    }

    /**
     * This state is static and shared by all levels. Each job and edit carries its own level, and
     * the filters compare levels by reference.
     */
    private static final Deque<Job> JOBS = new ArrayDeque<>();
    /** A block change applied later, only if the block there is still the expected one. */
    private record Edit(ServerLevel level, BlockPos pos, Block expect, BlockState to) {}
    private static final Deque<Edit> EDITS = new ArrayDeque<>();

    /** Edits applied and columns cleared per tick. */
    private static final int EDIT_BUDGET = 48;
    /**
     * For R = 30 the job spans 69×69 = 4761 columns, which takes about 35 ticks at 140 per tick.
     */
    private static final int BUDGET = 140;

    public static void queueEdit(ServerLevel l, BlockPos pos, Block expect, BlockState to) {
        // immutable() keeps a mutable position reused by the caller from moving the edit.
        EDITS.add(new Edit(l, pos.immutable(), expect, to));
    }

    /**
     * Drops queued edits and clears near a room the caller is about to
     * build, so they cannot wipe it afterwards.
     */
    public static void cancelClear(ServerLevel l, BlockPos c, int R) {
        int span = R + 8;   // room radius plus a margin
        // A job is dropped when its square, padded by span, reaches this center. Edits are dropped
        // only within span of the center itself.
        JOBS.removeIf(j -> j.level == l
                && Math.abs(j.cx - c.getX()) <= j.r + span && Math.abs(j.cz - c.getZ()) <= j.r + span);
        EDITS.removeIf(e -> e.level() == l
                && Math.abs(e.pos().getX() - c.getX()) <= span && Math.abs(e.pos().getZ() - c.getZ()) <= span);
    }

    public static void scheduleClear(ServerLevel l, Room room) {
        if (room == null) return;
        // drop queued edits inside the area about to be cleared
        int rr = room.radius() + 4, rx = room.center().getX(), rz = room.center().getZ();
        // Only edits queued before this call are dropped. Edits queued later in the same area
        // still apply.
        EDITS.removeIf(e -> e.level() == l
                && Math.abs(e.pos().getX() - rx) <= rr && Math.abs(e.pos().getZ() - rz) <= rr);
        JOBS.add(new Job(l, room));
    }

    /**
     * Only pending clears count here. Queued edits do not.
     */
    public static boolean busy() { return !JOBS.isEmpty(); }

    /** Applies queued edits, then clears the next columns of the first queued room. */
    public static void tickClear() {
        int eb = EDIT_BUDGET;
        while (eb-- > 0) {
            Edit e = EDITS.poll();
            if (e == null) break;
            // An edit whose block has changed since it was queued is discarded, not retried.
            if (e.level().getBlockState(e.pos()).is(e.expect())) e.level().setBlock(e.pos(), e.to(), 18);
        }
        // Jobs run strictly in order. Only the head job advances, and the next one starts on the
        // tick after it finishes.
        Job j = JOBS.peek();
        if (j == null) return;
        int budget = BUDGET;
        BlockState air = Blocks.AIR.defaultBlockState();
        while (budget-- > 0) {
            if (j.x * j.x + j.z * j.z <= (j.r + 1) * (j.r + 1)) {
                for (int y = -3; y <= j.h; y++) {
                    BlockPos p = new BlockPos(j.cx + j.x, j.cy + y, j.cz + j.z);
                    if (!j.level.getBlockState(p).isAir()) j.level.setBlock(p, air, 18);
                }
            }
            // The scan runs z-major within each x, over the whole square. Budget is used up even
            // on corner columns outside the circle.
            if (++j.z > j.r) {
                j.z = -j.r;
                if (++j.x > j.r) { JOBS.poll(); return; }
            }
        }
    }

    /** Drops every queued clear and edit. */
    public static void clearNow() { JOBS.clear(); EDITS.clear(); }

    /** Number of pillars in a boss arena. */
    public static final int BOSS_PILLARS = 12;

    /**
     * The 0.2-radian offset applies to both pillars and braziers, so they stay radially aligned.
     */
    private static double bossAngle(int i) { return Math.PI * 2 * i / BOSS_PILLARS + 0.2; }

    /** Position just above the floor at the i-th boss pillar. */
    public static BlockPos pillarPos(Room room, int i) {
        BlockPos c = room.center();
        double a = bossAngle(i);
        int r = room.radius() - 5;
        // The y is one above the floor. build uses only the x and z.
        return new BlockPos(c.getX() + (int) Math.round(Math.cos(a) * r), c.getY() + 1,
                c.getZ() + (int) Math.round(Math.sin(a) * r));
    }

    /** Where the i-th brazier stands, inside the pillar ring. */
    public static BlockPos brazierPos(Room room, int i) {
        BlockPos c = room.center();
        double a = bossAngle(i);
        int r = room.radius() - 8;
        return new BlockPos(c.getX() + (int) Math.round(Math.cos(a) * r), c.getY() + 1,
                c.getZ() + (int) Math.round(Math.sin(a) * r));
    }

    /** Main floor block of a theme. */
    public static Block floorBlockOf(DungeonTheme th) {
        return DungeonPalette.of(th).floorA;
    }

    // ── exit gate ───────────────

    /** Bottom center of the exit gate, near the wall. */
    public static BlockPos gatePos(Room room) {
        // The gate sits 4 blocks inside the wall on the +z side. For R = 30 that is 26 blocks from
        // the center.
        return room.center().offset(0, 1, room.radius() - 4);
    }

    /** Builds the gate frame with a portal in it. */
    public static void openGate(ServerLevel l, DungeonTheme th, Room room) {
        BlockPos g = gatePos(room);
        buildGateFrame(l, th, g, true);
    }

    /** Builds the gate frame, optionally with a portal, and the lamps and crest above it. */
    public static void buildGateFrame(ServerLevel l, DungeonTheme th, BlockPos g, boolean portal) {
        int gx = g.getX(), gy = g.getY(), gz = g.getZ();
        Block lamp = th.light == Blocks.END_ROD ? Blocks.SEA_LANTERN : th.light;
        DungeonPalette pal = DungeonPalette.of(th);
        // two side pillars and a lintel, 5 wide, 5 tall and 3 deep
        for (int dy = 0; dy <= 4; dy++) for (int dx = -2; dx <= 2; dx++) for (int dz = -1; dz <= 1; dz++) {
            boolean pillarCol = Math.abs(dx) == 2, lintel = dy == 4;
            if (!(pillarCol || lintel)) continue;
            put(l, gx + dx, gy + dy, gz + dz, (dy == 0 || dy == 4) ? pal.wall2 : pal.pillar);
        }
        // The portal fills only the middle depth layer of the opening.
        if (portal) for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 3; dy++)
            l.setBlock(new BlockPos(gx + dx, gy + dy, gz),
                    ModBlocks.DUNGEON_PORTAL.get().defaultBlockState(), 18);
        // lamps and a crest over the lintel
        put(l, gx - 2, gy + 5, gz, lamp);
        put(l, gx + 2, gy + 5, gz, lamp);
        put(l, gx, gy + 5, gz, pal.accent);
    }
}
