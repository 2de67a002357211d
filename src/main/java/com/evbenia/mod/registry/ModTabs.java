/*
 * Registers three creative tabs and fills each one from the other registries. The main tab holds
 * the emblem, hearts, weapons, portal, compass, relics and seal; the dungeon tab is driven
 * entirely by ModBlocks.DECO; and the armor tab is laid out set by set from ModArmor's arrays. The
 * displayItems lambdas run when a tab's contents are built, so the holders they read are resolved
 * then and not during registration.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.rpg.ClassType;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "evbenia");

    public static final Supplier<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.evbenia.main"))
                    .icon(() -> new ItemStack(ModItems.EMBLEM.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.EMBLEM.get());
                        // Hearts and then weapons are listed in ClassType order. weaponOf needs a
                        // registered weapon for every ClassType value, or building this tab fails.
                        for (ClassType t : ClassType.values()) {
                            output.accept(ModItems.heartOf(t));
                        }
                        for (ClassType t : ClassType.values()) {
                            output.accept(ModItems.weaponOf(t));
                        }
                        for (ModWeapons.Def def : ModWeapons.DEFS) {
                            output.accept(ModWeapons.item(def));
                        }
                        output.accept(ModItems.PORTAL_ITEM.get());
                        output.accept(ModItems.DUNGEON_COMPASS.get());
                        for (DeferredItem<Item> r : ModItems.RELICS) {
                            output.accept(r.get());
                        }
                        output.accept(ModItems.FINAL_SEAL.get());
                    })
                    .build());

    /** Pestaña dedicada al set de texturas de las mazmorras. */
    public static final Supplier<CreativeModeTab> DUNGEON = TABS.register("dungeon", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.evbenia.dungeon"))
                    .icon(() -> new ItemStack(ModBlocks.RUNE_TILE.get()))
                    .displayItems((params, output) -> {
                        // Lists DECO in insertion order, which is declaration order in ModBlocks;
                        // the portal is absent because it bypasses deco().
                        for (DeferredBlock<? extends Block> b : ModBlocks.DECO.values()) {
                            output.accept(b.get());
                        }
                    })
                    .build());

    /** Pestaña de la armadura: esencia, núcleo y las cuatro piezas de cada set. */
    public static final Supplier<CreativeModeTab> ARMOR = TABS.register("armor", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.evbenia.armor"))
                    .icon(() -> new ItemStack(ModArmor.ARMOR[7][1].get()))
                    .displayItems((params, output) -> {
                        // Each set index i contributes its essence, its core and four armor
                        // pieces. So ESSENCE, CORE and ARMOR need at least KEYS.length entries,
                        // and every ARMOR row at least four. The icon reads ARMOR[7][1], which
                        // needs at least eight sets.
                        for (int i = 0; i < ModArmor.KEYS.length; i++) {
                            output.accept(ModArmor.ESSENCE[i].get());
                            output.accept(ModArmor.CORE[i].get());
                            for (int t = 0; t < 4; t++) {
                                output.accept(ModArmor.ARMOR[i][t].get());
                            }
                        }
                    })
                    .build());
}
