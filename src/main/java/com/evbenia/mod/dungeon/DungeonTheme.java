/*
 * Enumerates the dungeon themes, each carrying a lookup key, a boss id, a color value, an ambient
 * sound key, seven blocks, five mob types and a flag marking it as advanced. Themes are found by
 * key through byKey or by numeric id through byIndex. The static arrays split them into the basic
 * set and the advanced set, plus the full list indexed by boss id. Both byIndex and BY_BOSS index
 * values(), so they return the right theme only while each constant's bossId equals its
 * declaration position.
 */
package com.evbenia.mod.dungeon;

import java.util.Arrays;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Temas de mazmorra: clave, id de jefe, color, sonido ambiental, bloques y criaturas de cada uno.
 */
public enum DungeonTheme {
    /**
     * The bossId values run from 0 to 8 in declaration order, matching each constant's ordinal;
     * inserting or reordering constants would shift BY_BOSS and byIndex away from these ids.
     */
    CATACOMBS("catacumbas", 0, 0x5CFF9A, "amb_catacumbas",
            Blocks.DEEPSLATE_TILES, Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS,
            Blocks.BONE_BLOCK, Blocks.SOUL_LANTERN, Blocks.SOUL_SAND,
            new EntityType<?>[]{ EntityType.ZOMBIE, EntityType.SKELETON, EntityType.HUSK, EntityType.STRAY, EntityType.WITHER_SKELETON }),
    FORGE("forja", 1, 0xFF7A1A, "amb_forja",
            Blocks.BLACKSTONE, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.NETHER_BRICKS, Blocks.RED_NETHER_BRICKS,
            Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.SHROOMLIGHT, Blocks.MAGMA_BLOCK,
            new EntityType<?>[]{ EntityType.ZOMBIFIED_PIGLIN, EntityType.MAGMA_CUBE, EntityType.BLAZE, EntityType.WITHER_SKELETON, EntityType.PIGLIN_BRUTE }),
    /**
     * Duplicates are kept as given: STRAY appears twice among this theme's five mobs.
     */
    FROST("helado", 2, 0x7AF0FF, "amb_helado",
            Blocks.PACKED_ICE, Blocks.SNOW_BLOCK, Blocks.BLUE_ICE, Blocks.QUARTZ_BRICKS,
            Blocks.QUARTZ_PILLAR, Blocks.SEA_LANTERN, Blocks.BLUE_ICE,
            new EntityType<?>[]{ EntityType.STRAY, EntityType.STRAY, EntityType.VEX, EntityType.VINDICATOR, EntityType.EVOKER }),
    VOID("vacio", 3, 0xB04CFF, "amb_vacio",
            Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.PURPUR_BLOCK,
            Blocks.PURPUR_PILLAR, Blocks.END_ROD, Blocks.CRYING_OBSIDIAN,
            new EntityType<?>[]{ EntityType.ENDERMITE, EntityType.SILVERFISH, EntityType.VEX, EntityType.PHANTOM, EntityType.EVOKER }),
    FOREST("bosque", 4, 0xFFC24A, "amb_bosque",
            Blocks.MOSS_BLOCK, Blocks.PODZOL, Blocks.DARK_OAK_PLANKS, Blocks.MUD_BRICKS,
            Blocks.STRIPPED_DARK_OAK_LOG, Blocks.SHROOMLIGHT, Blocks.MOSS_BLOCK,
            new EntityType<?>[]{ EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.ZOMBIE, EntityType.VINDICATOR, EntityType.WITCH }),
    /**
     * The trailing true selects the thirteen-argument constructor. STORM, BLOOD and ECLIPSE are
     * the only constants that pass it, so they make up ADVANCED.
     */
    STORM("tormenta", 5, 0x4FA8FF, "amb_tormenta",
            Blocks.POLISHED_DEEPSLATE, Blocks.OXIDIZED_CUT_COPPER, Blocks.DEEPSLATE_BRICKS, Blocks.WEATHERED_CUT_COPPER,
            Blocks.OXIDIZED_COPPER, Blocks.SEA_LANTERN, Blocks.LAPIS_BLOCK,
            new EntityType<?>[]{ EntityType.PILLAGER, EntityType.VEX, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.RAVAGER }, true),
    BLOOD("sangre", 6, 0xD0203A, "amb_sangre",
            Blocks.RED_NETHER_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.RED_NETHER_BRICKS, Blocks.CRACKED_NETHER_BRICKS,
            Blocks.BONE_BLOCK, Blocks.SHROOMLIGHT, Blocks.NETHER_WART_BLOCK,
            new EntityType<?>[]{ EntityType.VINDICATOR, EntityType.WITCH, EntityType.PHANTOM, EntityType.WITHER_SKELETON, EntityType.PIGLIN_BRUTE }, true),
    ECLIPSE("eclipse", 7, 0xF2E6B8, "amb_eclipse",
            Blocks.POLISHED_BLACKSTONE, Blocks.CRYING_OBSIDIAN, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.GILDED_BLACKSTONE,
            Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.OCHRE_FROGLIGHT, Blocks.GOLD_BLOCK,
            new EntityType<?>[]{ EntityType.PIGLIN_BRUTE, EntityType.VEX, EntityType.WITHER_SKELETON, EntityType.BLAZE, EntityType.RAVAGER }, true),
    /** Tema aparte: no entra ni en BASIC ni en ADVANCED y comparte el ambiente de BLOOD. */
    HUNTER("cazador", 8, 0xC8142E, "amb_sangre",
            Blocks.POLISHED_BLACKSTONE, Blocks.RED_NETHER_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS,
            Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS, Blocks.BONE_BLOCK, Blocks.SHROOMLIGHT, Blocks.NETHER_WART_BLOCK,
            new EntityType<?>[]{ EntityType.VINDICATOR, EntityType.WITHER_SKELETON, EntityType.PIGLIN_BRUTE, EntityType.WITCH, EntityType.PHANTOM });

    /** Nivel mínimo para los temas avanzados. */
    public static final int ADVANCED_MIN_LEVEL = 30;

    /**
     * The key is matched case-insensitively by byKey; the nine keys are distinct, so the first
     * match is the only one.
     */
    public final String key;
    /** Id del jefe de este tema. */
    public final int bossId;
    public final int color;
    /** Clave del sonido ambiental. */
    public final String ambient;
    /**
     * This is the theme's own block set, kept apart from the blocks that DungeonPalette.make
     * chooses for the same theme.
     */
    public final Block floorA, floorB, wall, wall2, pillar, light, accent;
    /**
     * Every constant supplies exactly five entries.
     */
    public final EntityType<?>[] mobs;
    /** Tema avanzado (va en ADVANCED en vez de BASIC). */
    public final boolean advanced;

    DungeonTheme(String key, int bossId, int color, String ambient, Block floorA, Block floorB, Block wall,
                 Block wall2, Block pillar, Block light, Block accent, EntityType<?>[] mobs) {
        // Delegates with advanced set to false, so every constant built with twelve arguments,
        // HUNTER included, is non-advanced.
        this(key, bossId, color, ambient, floorA, floorB, wall, wall2, pillar, light, accent, mobs, false);
    }

    DungeonTheme(String key, int bossId, int color, String ambient, Block floorA, Block floorB, Block wall,
                 Block wall2, Block pillar, Block light, Block accent, EntityType<?>[] mobs, boolean advanced) {
        this.key = key;
        this.bossId = bossId;
        this.color = color;
        this.ambient = ambient;
        this.floorA = floorA;
        this.floorB = floorB;
        this.wall = wall;
        this.wall2 = wall2;
        this.pillar = pillar;
        this.light = light;
        this.accent = accent;
        this.mobs = mobs;
        this.advanced = advanced;
    }

    /**
     * A linear scan over all constants that returns null when nothing matches; a null key also
     * gives null, since equalsIgnoreCase(null) is false.
     */
    public static DungeonTheme byKey(String key) {
        for (DungeonTheme t : values()) if (t.key.equalsIgnoreCase(key)) return t;
        return null;
    }

    /** Tema por id; los ids fuera de rango dan la vuelta en vez de fallar. */
    public static DungeonTheme byIndex(int id) {
        DungeonTheme[] all = values();
        // floorMod keeps the index in 0..8 even for negative ids: with nine themes, byIndex(9)
        // gives CATACOMBS and byIndex(-1) gives HUNTER.
        return all[Math.floorMod(id, all.length)];
    }

    /** Todos los temas, indexados por id de jefe. */
    public static final DungeonTheme[] BY_BOSS = values();

    /** Temas no avanzados, sin HUNTER. */
    public static final DungeonTheme[] BASIC = Arrays.stream(values())
            .filter(t -> !t.advanced && t != HUNTER).toArray(DungeonTheme[]::new);

    /** Temas avanzados, sin HUNTER. */
    public static final DungeonTheme[] ADVANCED = Arrays.stream(values())
            .filter(t -> t.advanced && t != HUNTER).toArray(DungeonTheme[]::new);
}
