/*
 * Builds, for each dungeon theme, a fixed set of construction blocks and hands it out through a
 * lazily filled per-theme cache. The first call to of for a theme runs make, which resolves the
 * mod's registered blocks and picks that theme's combination in a switch; later calls return the
 * same instance. Every palette gets the same rune tile pair for ring and ringCracked, while the
 * other eight blocks come from make. crackedOf maps a placed block to its damaged form by
 * comparing it with the palette's fields.
 */
package com.evbenia.mod.dungeon;

import com.evbenia.mod.registry.ModBlocks;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Bloques de construcción de la mazmorra según su tema (suelos, muros, pilar, acento y grietas). */
public final class DungeonPalette {

    /** Suelo base y su variante. */
    public final Block floorA, floorB;
    /** Muro principal y secundario. */
    public final Block wall, wall2;
    /** Pilares. */
    public final Block pillar;
    /** Bloque de acento. */
    public final Block accent;
    /** Baldosa rúnica del anillo y su versión agrietada. */
    public final Block ring, ringCracked;
    /** Versiones agrietadas de floorA y floorB. */
    public final Block crackA, crackB;

    private DungeonPalette(Block floorA, Block floorB, Block wall, Block wall2, Block pillar, Block accent,
                           Block crackA, Block crackB) {
        this.floorA = floorA;
        this.floorB = floorB;
        this.wall = wall;
        this.wall2 = wall2;
        this.pillar = pillar;
        this.accent = accent;
        // The rune tile pair is resolved from the mod registry here instead of being passed in, so
        // no theme can give ring or ringCracked different blocks.
        this.ring = ModBlocks.RUNE_TILE.get();
        this.ringCracked = ModBlocks.RUNE_TILE_CRACKED.get();
        this.crackA = crackA;
        this.crackB = crackB;
    }

    /**
     * The cache is only touched inside the synchronized of, so concurrent first requests still
     * build at most one palette per theme.
     */
    private static final Map<DungeonTheme, DungeonPalette> CACHE = new EnumMap<>(DungeonTheme.class);

    public static synchronized DungeonPalette of(DungeonTheme theme) {
        return CACHE.computeIfAbsent(theme, DungeonPalette::make);
    }

    /**
     * The switch expression has no default, so adding a theme constant requires a matching case
     * here or compilation fails.
     */
    private static DungeonPalette make(DungeonTheme t) {
        // Bloques del mod compartidos por varios temas.
        Block brick = ModBlocks.ANCIENT_BRICK.get();
        Block crack  = ModBlocks.CRACKED_ANCIENT_BRICK.get();
        Block mold   = ModBlocks.MOSSY_ANCIENT_BRICK.get();
        Block pillarCarved = ModBlocks.CARVED_PILLAR.get();
        Block runes  = ModBlocks.RUNE_TILE.get();
        Block ember  = ModBlocks.EMBER_ROCK.get();
        return switch (t) {
            // The argument order is floorA, floorB, wall, wall2, pillar, accent, crackA, crackB;
            // here floorB and crackB are the same cracked brick, so crackedOf returns floorB
            // unchanged.
            case CATACOMBS -> new DungeonPalette(brick, crack, brick, crack, pillarCarved, runes, crack, crack);
            case FORGE     -> new DungeonPalette(ModBlocks.SCORCHED_SLAB.get(), Blocks.BLACKSTONE,
                    Blocks.POLISHED_BLACKSTONE_BRICKS, ModBlocks.RUSTED_IRON.get(), pillarCarved, ember, ember, ember);
            case FROST     -> new DungeonPalette(ModBlocks.BLACK_FROST.get(), Blocks.DEEPSLATE_TILES, brick,
                    ModBlocks.BLACK_FROST.get(), pillarCarved, Blocks.BLUE_ICE, crack, crack);
            case VOID      -> new DungeonPalette(Blocks.OBSIDIAN, ModBlocks.SCORCHED_SLAB.get(),
                    Blocks.POLISHED_BLACKSTONE_BRICKS, brick, pillarCarved, Blocks.CRYING_OBSIDIAN, Blocks.CRYING_OBSIDIAN,
                    Blocks.CRYING_OBSIDIAN);
            case FOREST    -> new DungeonPalette(mold, Blocks.PODZOL, mold, brick, ModBlocks.GNARLED_ROOT.get(), runes,
                    crack, crack);
            case STORM     -> new DungeonPalette(ModBlocks.COPPER_SLATE.get(), Blocks.DEEPSLATE_TILES,
                    ModBlocks.COPPER_SLATE.get(), Blocks.DEEPSLATE_BRICKS, pillarCarved, Blocks.OXIDIZED_CUT_COPPER,
                    ModBlocks.RUSTED_IRON.get(), crack);
            case BLOOD     -> new DungeonPalette(ModBlocks.BLOOD_SLAB.get(), ModBlocks.SCORCHED_SLAB.get(),
                    brick, ModBlocks.BLOOD_SLAB.get(), pillarCarved, runes, ember, ember);
            case HUNTER    -> new DungeonPalette(Blocks.POLISHED_BLACKSTONE, ModBlocks.BLOOD_SLAB.get(),
                    Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.RED_NETHER_BRICKS, pillarCarved, runes,
                    Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS, ember);
            case ECLIPSE   -> new DungeonPalette(Blocks.POLISHED_BLACKSTONE, ModBlocks.GILDED_OBSIDIAN.get(),
                    Blocks.POLISHED_BLACKSTONE_BRICKS, ModBlocks.GILDED_OBSIDIAN.get(), pillarCarved,
                    Blocks.GOLD_BLOCK, Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS, Blocks.GILDED_BLACKSTONE);
        };
    }

    /** Versión agrietada de un bloque de la paleta; cualquier otro bloque se devuelve igual. */
    public Block crackedOf(Block b) {
        // Matching is by block identity, not by role, and ring is checked first. In CATACOMBS the
        // accent is the rune tile itself, so crackedOf(accent) returns the cracked rune tile. In
        // FROST wall2 is the same block as floorA, so it comes back as crackA.
        if (b == ring)  return ringCracked;
        if (b == floorA) return crackA;
        if (b == floorB) return crackB;
        return b;
    }
}
