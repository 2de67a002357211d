// Stand-in for Minecraft's EntityModel: a model that draws itself into a buffer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/**
 * Lacks Minecraft's abstract setupAnim.
 */
public abstract class EntityModel<T extends Entity> {
    public abstract void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay);
}
