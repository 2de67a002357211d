// Stand-in for Minecraft's Attributes: the vanilla attributes, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attr("max_health", 20);
    public static final Holder<Attribute> ARMOR = attr("armor", 0);
    public static final Holder<Attribute> ATTACK_DAMAGE = attr("attack_damage", 2);
    public static final Holder<Attribute> ATTACK_SPEED = attr("attack_speed", 4);
    public static final Holder<Attribute> MOVEMENT_SPEED = attr("movement_speed", 0.7);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attr("knockback_resistance", 0);
    public static final Holder<Attribute> FOLLOW_RANGE = attr("follow_range", 32);
    public static final Holder<Attribute> SCALE = attr("scale", 1);
    public static final Holder<Attribute> STEP_HEIGHT = attr("step_height", 0.6);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = attr("entity_interaction_range", 3);
    public static final Holder<Attribute> JUMP_STRENGTH = attr("jump_strength", 0.42);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = attr("safe_fall_distance", 3);

    private Attributes() {
    }

    /**
     * Minecraft's attributes are registered and ranged with a minimum and maximum; these are
     * direct holders with only a default, so nothing bounds their values.
     */
    private static Holder<Attribute> attr(String name, double def) {
        return Holder.direct(new Attribute("attribute.name.generic." + name, def));
    }
}
