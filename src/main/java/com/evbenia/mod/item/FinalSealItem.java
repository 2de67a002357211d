/*
 * Single-use seal that works on the server only outside dungeon levels and dungeon sessions. It
 * plays a red burst and screen effect, then asks DungeonManager.enterFinal to move the player. The
 * stack shrinks and a 40-tick cooldown starts only when that call returns true.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.util.Fx;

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

/** Sello final: usarlo fuera de una dungeon teletransporta al jugador a la dimensión final. */
public class FinalSealItem extends Item {

    public FinalSealItem(Item.Properties props) { super(props); }

    @Override public boolean isFoil(ItemStack st) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack st = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            // Either a dungeon level or an active session blocks use, and the denial fails before
            // any effect plays.
            if (DungeonManager.isDungeon(level) || DungeonManager.inSession(sp)) {
                sp.displayClientMessage(Component.translatable("item.evbenia.final_seal.denied"), true);
                return InteractionResultHolder.fail(st);
            }
            // Effects play before enterFinal, so they still show when entry then fails and the
            // seal is kept.
            Fx.vfx(level, sp.position(), 25, 6f, 50f, 6f, 0xC8142E);
            Fx.screen(sp, 2, 0.5f, 20, 0xC8142E);
            // On failure the seal is neither consumed nor put on cooldown, so it can be tried
            // again at once.
            if (DungeonManager.enterFinal(sp)) {
                st.shrink(1);
                sp.getCooldowns().addCooldown(this, 40);
            }
        }
        // The client side returns success without any of the server checks.
        return InteractionResultHolder.sidedSuccess(st, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack st, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.evbenia.final_seal.tip1").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        tip.add(Component.translatable("item.evbenia.final_seal.tip2").withStyle(ChatFormatting.DARK_RED));
        tip.add(Component.translatable("item.evbenia.final_seal.tip3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
