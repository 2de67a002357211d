// Stand-in for Minecraft's SpawnGroupData: data shared by a spawned group (unused here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
