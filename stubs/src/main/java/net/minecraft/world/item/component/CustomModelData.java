// Stand-in for Minecraft's CustomModelData: picks an item model variant.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
