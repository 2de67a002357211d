// Stand-in for Minecraft's Biome: a biome is only known by its key here.
package net.minecraft.world.level.biome;

public class Biome {
}
