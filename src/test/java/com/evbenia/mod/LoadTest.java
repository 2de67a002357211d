/*
 * Checks that, after a single mod load, each registry and table holds exactly the expected number
 * of entries. Since HOST starts once per run, the counts cover the whole mod. Adding a block,
 * sound, entity type, weapon, armour item or payload therefore means updating the matching number
 * here.
 */
package com.evbenia.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.registry.ModEntities;
import com.evbenia.mod.registry.ModWeapons;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** Job 1: the mod is found, constructed and its registries, attributes, payloads and commands are set up. */
class LoadTest extends HostTest {
    @Test
    void loadFillsRegistriesPayloadsAndCommands() {
        assertEquals(28, HOST.count(BuiltInRegistries.BLOCK));
        assertEquals(3, HOST.count(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(2, HOST.count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(571, HOST.count(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, HOST.count(NeoForgeRegistries.ATTACHMENT_TYPES));
        assertEquals(20, ModWeapons.DEFS.size());
        ModWeapons.DEFS.forEach(d -> assertNotNull(ModWeapons.item(d)));
        // matches() must cover the whole path, so an item counts only if it starts with essence_
        // or core_ or ends in one of the four armour-slot suffixes.
        long armour = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("evbenia"))
                .filter(id -> id.getPath().matches("(essence|core)_.*|.*_(helmet|chestplate|leggings|boots)")).count();
        assertEquals(48, armour);
        // The boss entity type must have default attributes registered through the attribute
        // creation event, including max health.
        var boss = EntityAttributeCreationEvent.DEFAULTS.get(ModEntities.BOSS.get());
        assertNotNull(boss);
        assertTrue(boss.values().containsKey(Attributes.MAX_HEALTH));
        // Both directions are summed, so a new payload either way changes the 22.
        assertEquals(22, PayloadRegistrar.TO_SERVER.size() + PayloadRegistrar.TO_CLIENT.size());
        // The root node's children are the top-level literal command names.
        var commands = HOST.server.getCommands().getDispatcher().getRoot().getChildren().keySet();
        assertTrue(commands.contains("evbenia") && commands.contains("dungeonjoin"), commands.toString());
    }
}
