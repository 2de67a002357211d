// Stand-in for NeoForge's EntityAttributeCreationEvent: mod entity types get their default attributes.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    /** The attributes each type was given, read when one of its entities is made. */
    public static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new HashMap<>();

    /**
     * A repeated type silently overwrites here, while NeoForge throws on duplicates.
     */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier map) {
        DEFAULTS.put(type, map);
    }
}
