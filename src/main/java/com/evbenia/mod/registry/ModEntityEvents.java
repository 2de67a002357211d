/*
 * Supplies the dungeon boss's attribute set on the mod event bus; a living entity type with no
 * registered attributes cannot be created, so spawning the boss depends on this listener.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.boss.DungeonBoss;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@EventBusSubscriber(modid = "evbenia", bus = EventBusSubscriber.Bus.MOD)
public final class ModEntityEvents {
    private ModEntityEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.BOSS.get(), DungeonBoss.attributes().build());
    }
}
