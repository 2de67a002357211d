// Stand-in for Minecraft's Unbreakable: the item takes no durability damage.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
