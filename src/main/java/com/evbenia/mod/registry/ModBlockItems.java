/*
 * Gives each decorative block an item under the same registry name, in the "evbenia" namespace.
 */
package com.evbenia.mod.registry;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * BlockItems for the decorative blocks registered in ModBlocks.DECO.
 */
public final class ModBlockItems {

    private ModBlockItems() {
    }

    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("evbenia");

    static {
        // Runs when the class loads, registering one item for each entry present in DECO at that
        // moment.
        for (Map.Entry<String, DeferredBlock<? extends Block>> e : ModBlocks.DECO.entrySet()) {
            ITEMS.registerSimpleBlockItem(e.getKey(), e.getValue());
        }
    }

}
