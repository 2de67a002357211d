/*
 * Picks a dungeon theme from the place where a gate appears. weights builds an array of N ints
 * from the dimension, the biome at the surface position and the blocks at and just below it. In
 * the overworld the checks add up independently, so a biome that fits several lists or tags gets
 * the sum. pick makes a cumulative weighted draw over the allowed entries. pickAdvanced zeroes the
 * other entries before delegating to pick. biomeId and biomeLangKey turn a biome into a string id
 * and a translation key.
 */
package com.evbenia.mod.dungeon;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Pesos por tema según el bioma (y el suelo) donde aparece la portada. En el
 * nether cuentan sus biomas, en el end hay un peso fijo y en otras dimensiones
 * no hay pesos. Los índices corresponden a {@link DungeonTheme#byIndex(int)}.
 */
public final class DungeonBiomes {
    /**
     * Length of every weights array and the number of indices pick walks, so DungeonTheme.byIndex
     * is called for each of 0..N-1.
     */
    public static final int N = 8;
    public static final int RANDOM_PERCENT = 25;

    private DungeonBiomes() {}

    /**
     * Returns true on the first key that matches; with no keys it returns false.
     */
    @SafeVarargs
    private static boolean is(Holder<Biome> biome, ResourceKey<Biome>... keys) {
        for (ResourceKey<Biome> k : keys) {
            if (biome.is(k)) return true;
        }
        return false;
    }

    public static int[] weights(ServerLevel level, BlockPos surface) {
        int[] w = new int[N];
        Holder<Biome> biome = level.getBiome(surface);
        ResourceKey<Level> dim = level.dimension();

        // The nether branches exclude one another and return at once, so the surface blocks are
        // never checked there; a crimson forest gives a total of 9, and index 6 wins 6 times in 9.
        if (dim == Level.NETHER) {
            if (biome.is(Biomes.CRIMSON_FOREST)) {
                w[6] = 6;
                w[1] = 3;
            } else if (biome.is(Biomes.WARPED_FOREST)) {
                w[4] = 4;
                w[3] = 2;
                w[1] = 1;
            } else if (biome.is(Biomes.SOUL_SAND_VALLEY)) {
                w[0] = 6;
                w[1] = 2;
            } else if (biome.is(Biomes.BASALT_DELTAS)) {
                w[1] = 8;
                w[0] = 1;
            } else {
                w[1] = 8;
            }
            return w;
        }
        if (dim == Level.END) {
            w[3] = 1;
            return w;
        }
        if (dim != Level.OVERWORLD) return w;  // otras dimensiones: sin pesos

        // These checks are not chained with else, so every one that matches adds to the same
        // array.
        if (is(biome, Biomes.ICE_SPIKES, Biomes.FROZEN_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.FROZEN_RIVER))
            w[2] += 9;
        if (is(biome, Biomes.SNOWY_PLAINS, Biomes.SNOWY_BEACH, Biomes.SNOWY_TAIGA,
                Biomes.SNOWY_SLOPES, Biomes.GROVE))
            w[2] += 8;
        if (is(biome, Biomes.FROZEN_PEAKS)) {
            w[2] += 6;
            w[5] += 2;
        }
        if (is(biome, Biomes.JAGGED_PEAKS)) {
            w[2] += 4;
            w[5] += 3;
            w[0] += 1;
        }

        if (biome.is(BiomeTags.IS_BADLANDS)) {
            w[1] += 5;
            w[7] += 2;
            w[0] += 1;
        }
        if (is(biome, Biomes.DESERT)) {
            w[1] += 3;
            w[7] += 2;
        }
        if (biome.is(BiomeTags.IS_JUNGLE)) {
            w[4] += 10;
        }
        if (is(biome, Biomes.DARK_FOREST, Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA))
            w[4] += 8;
        if (is(biome, Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST,
                Biomes.TAIGA, Biomes.FLOWER_FOREST))
            w[4] += 3;
        if (is(biome, Biomes.STONY_SHORE, Biomes.STONY_PEAKS)) {
            w[0] += 8;
            w[5] += 1;
        }
        if (is(biome, Biomes.WINDSWEPT_GRAVELLY_HILLS)) {
            w[0] += 9;
            w[5] += 2;
        }
        if (is(biome, Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_FOREST, Biomes.WINDSWEPT_SAVANNA)) {
            w[0] += 5;
            w[5] += 3;
        }
        if (is(biome, Biomes.SWAMP, Biomes.MANGROVE_SWAMP))
            w[6] += 9;
        if (is(biome, Biomes.CHERRY_GROVE))
            w[6] += 2;
        if (is(biome, Biomes.DEEP_DARK))
            w[3] += 8;
        if (biome.is(BiomeTags.IS_DEEP_OCEAN))
            w[3] += 1;
        if (is(biome, Biomes.MEADOW, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU)) {
            w[7] += 5;
        }
        // Depends on the checks above: any biome that already earned weight at index 2 or 0, such
        // as jagged peaks, gets no mountain bonus, so moving this block higher would change the
        // results.
        if (biome.is(BiomeTags.IS_MOUNTAIN) && w[2] == 0
                && w[0] == 0) {
            w[7] += 3;
            w[5] += 2;
        }

        // Lo que hay justo bajo la portada matiza el bioma.
        Block onGround = level.getBlockState(surface).getBlock();
        // The block at the surface and the one below count once together: ice under snow still
        // adds 10, not 20; gravel adds 6 the same way.
        if (isIce(onGround) || isIce(level.getBlockState(surface.below()).getBlock()))
            w[2] += 10;
        if (onGround == Blocks.GRAVEL || level.getBlockState(surface.below()).getBlock() == Blocks.GRAVEL)
            w[0] += 6;
        return w;
    }

    /**
     * Counts snow blocks and powder snow as well as the three ice blocks.
     */
    private static boolean isIce(Block b) {
        return b == Blocks.BLUE_ICE || b == Blocks.PACKED_ICE || b == Blocks.ICE
                || b == Blocks.SNOW_BLOCK || b == Blocks.POWDER_SNOW;
    }

    /** Sorteo ponderado; null si todos los pesos son 0. Los temas avanzados quedan fuera salvo que estén permitidos. */
    public static DungeonTheme pick(int[] weights, Random rnd, boolean allowAdvanced) {
        // Only allowed entries are summed, so excluded advanced weights cannot widen the roll
        // range.
        int total = 0;
        for (int i = 0; i < N; i++)
            if (allowAdvanced || !DungeonTheme.byIndex(i).advanced) total += weights[i];
        // All-zero weights, or all allowed weights zero, give null instead of calling nextInt with
        // a bound of 0.
        if (total <= 0) return null;
        // With w[1]=3 and w[7]=2, total is 5: a roll of 0 to 2 gives index 1, and 3 or 4 gives
        // index 7.
        int roll = rnd.nextInt(total);
        // Walks the same order and skips the same entries as the sum, so each index owns a range
        // as wide as its weight.
        for (int i = 0; i < N; i++) {
            if (!allowAdvanced && DungeonTheme.byIndex(i).advanced) continue;
            roll -= weights[i];
            if (roll < 0) return DungeonTheme.byIndex(i);
        }
        // With non-negative weights the loop always returns before this point.
        return null;
    }

    /**
     * Sorteo restringido a los temas avanzados: los pesos de los demás temas se
     * anulan, así que solo sale uno avanzado.
     */
    public static DungeonTheme pickAdvanced(int[] weights, Random rnd) {
        // A fresh array leaves the caller's weights untouched; if every advanced weight is zero,
        // pick returns null.
        int[] only = new int[N];
        for (int i = 0; i < N; i++)
            if (DungeonTheme.byIndex(i).advanced) only[i] = weights[i];
        return pick(only, rnd, true);
    }

    /** Id del bioma en esa posición ("minecraft:plains"); "" si no se pudo resolver. */
    public static String biomeId(ServerLevel level, BlockPos pos) {
        // unwrapKey is empty for a holder without a registry key, and that gives "".
        return level.getBiome(pos).unwrapKey()
                .map(k -> k.location().toString())
                .orElse("");
    }

    /**
     * Clave de idioma de un id de bioma; sin namespace se asume minecraft.
     */
    public static String biomeLangKey(String biomeId) {
        // "minecraft:plains" becomes "biome.minecraft.plains", and a bare "plains" gives the same
        // key.
        int i = biomeId.indexOf(':');
        return i < 0 ? "biome.minecraft." + biomeId
                : "biome." + biomeId.substring(0, i) + "." + biomeId.substring(i + 1);
    }
}
