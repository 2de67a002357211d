/*
 * Right-click item whose server-side use picks one of three actions from the player's RPG
 * attachment and sneak state. A player who has a class but has not forged the starter weapon and
 * lacks their class Heart claims that Heart. A player with a class who sneaks claims the alternate
 * weapon. Every other case sends an OpenScreenPayload to the client, and the client side only
 * returns success.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.network.OpenScreenPayload;
import com.evbenia.mod.registry.ModAttachments;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Emblema: abre la pantalla de clase y permite reclamar Heart o arma alterna. Click derecho. */
public class EmblemItem extends Item {

    public EmblemItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All branching happens on the server, reading PlayerRpgData from the RPG attachment.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            PlayerRpgData d = sp.getData(ModAttachments.RPG);
            // Clase sin Heart: reclama el Heart de tu clase (solo antes de forjar el arma inicial).
            if (d.hasClass() && !d.starterForged && !sp.isShiftKeyDown() && !RpgManager.hasHeart(sp, d.classType())) {
                // The Heart claim needs the player not to sneak, so a player with a class who
                // sneaks always reaches the alternate-weapon branch; a player with no class skips
                // both branches.
                RpgManager.claimHeart(sp);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            // Shift + click: reclama el arma alterna.
            if (d.hasClass() && sp.isShiftKeyDown()) {
                // Reached whenever the player has a class and sneaks, whether or not the starter
                // weapon was forged.
                RpgManager.claimAltWeapon(sp);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            // Screen mode is 1 with a class and 0 without; a player with a class who is not
            // sneaking and already has the Heart or has forged lands here.
            PacketDistributor.sendToPlayer(sp, new OpenScreenPayload(d.hasClass() ? 1 : 0));
        }
        // No branch consumes the item.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.evbenia.emblem").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.evbenia.emblem.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.evbenia.emblem.3").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.evbenia.emblem.heart").withStyle(ChatFormatting.YELLOW));
    }
}
