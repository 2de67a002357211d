/*
 * Mod entry point: the loader builds this class for the mod id below and hands it the mod event
 * bus, and the constructor attaches each registry to that bus so its entries are registered during
 * loading.
 */
package com.evbenia.mod;

import com.evbenia.mod.registry.ModArmor;
import com.evbenia.mod.registry.ModAttachments;
import com.evbenia.mod.registry.ModBlockItems;
import com.evbenia.mod.registry.ModBlocks;
import com.evbenia.mod.registry.ModEntities;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.registry.ModTabs;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(EvbeniaMod.MODID)
public class EvbeniaMod {

    public static final String MODID = "evbenia";

    /**
     * Prefixes a path with the mod namespace, e.g. id("arena") gives evbenia:arena.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Blocks go first, before the block items that wrap them.
     */
    public EvbeniaMod(IEventBus modEventBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockItems.ITEMS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModAttachments.ATTACHMENTS.register(modEventBus);
        ModTabs.TABS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModArmor.register(modEventBus);
    }
}
