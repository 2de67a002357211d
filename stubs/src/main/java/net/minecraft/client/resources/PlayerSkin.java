// Stand-in for Minecraft's PlayerSkin: the skin texture a player is drawn with.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
