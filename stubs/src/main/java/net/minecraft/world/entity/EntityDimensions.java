// Stand-in for Minecraft's EntityDimensions: width and height of an entity's box.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {
    public static EntityDimensions fixed(float w, float h) {
        return new EntityDimensions(w, h);
    }

    /**
     * Scales fixed sizes too, unlike Minecraft, which returns those unchanged.
     */
    public EntityDimensions scale(float f) {
        return new EntityDimensions(width * f, height * f);
    }
}
