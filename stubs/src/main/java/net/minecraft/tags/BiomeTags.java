// Stand-in for Minecraft's BiomeTags: the biome groups the mod asks about.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class BiomeTags {
    /**
     * Badlands and jungle match no biome here, unlike Minecraft's data-filled tags.
     */
    public static final TagKey<Biome> IS_BADLANDS = TagKey.of("is_badlands", Set.of());
    public static final TagKey<Biome> IS_DEEP_OCEAN = TagKey.of("is_deep_ocean", Set.of(Biomes.DEEP_FROZEN_OCEAN));
    public static final TagKey<Biome> IS_JUNGLE = TagKey.of("is_jungle", Set.of());
    public static final TagKey<Biome> IS_MOUNTAIN = TagKey.of("is_mountain",
            Set.of(Biomes.MEADOW, Biomes.GROVE, Biomes.SNOWY_SLOPES, Biomes.JAGGED_PEAKS, Biomes.FROZEN_PEAKS,
                    Biomes.STONY_PEAKS, Biomes.CHERRY_GROVE));

    private BiomeTags() {
    }
}
