package com.evbenia.mod.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Las armas que ocupan las dos manos no conviven con nada en la mano izquierda.
 * <ul>
 *   <li>Llevar un arma así con algo en la izquierda: eso vuelve al inventario (o se suelta).</li>
 *   <li>Click derecho con la izquierda (objeto o bloque) con el arma en la derecha: cancelado.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "evbenia")
public final class HandLock {
    private HandLock() {}

    /**
     * Two-handed means any ClassWeaponItem whose kind isn't SWORD.
     */
    private static boolean occupies(ItemStack stack) {
        return stack.getItem() instanceof ClassWeaponItem w && w.occupiesBothHands();
    }

    /** Cada tick: un arma de dos manos nunca convive con la izquierda. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only on the server, after the player's tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;

        ItemStack left = player.getOffhandItem();
        if (left.isEmpty()) return;
        // el arma en CUALQUIER mano fuerza el vaciado de la izquierda
        if (!occupies(player.getMainHandItem()) && !occupies(left)) return;

        // Copied before the slot is cleared so the moved item stays independent of the emptied
        // slot.
        ItemStack moved = left.copy();
        player.getInventory().offhand.set(0, ItemStack.EMPTY);
        // If the inventory is full, the item is dropped at the player rather than lost.
        if (!player.getInventory().add(moved)) {
            player.drop(moved, false);
        }
        player.displayClientMessage(Component.translatable("msg.evbenia.hands_busy"), true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only off-hand use is blocked, and only while the main hand holds a two-handed weapon.
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        if (occupies(event.getEntity().getMainHandItem())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // también bloquea usar bloques con la izquierda
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        // Same rule as item use, so the off hand can't use blocks either.
        if (occupies(event.getEntity().getMainHandItem())) event.setCanceled(true);
    }
}
