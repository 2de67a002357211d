/*
 * Consumable boss drop that, on the server, feeds weapon experience through WeaponProgress.absorb
 * and is consumed only when that call returns true. The core flag picks both the amount, 1500
 * versus 300, and the core_/essence_ lang keys. key ties the item to a boss name, and color tints
 * one tooltip line.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.rpg.WeaponProgress;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Drop de jefe: consumible. Absorberlo da xp de arma. */
public class BossMaterialItem extends Item {

    private final String key;
    /**
     * True for cores, false for essences; switches the xp amount and every core/essence tooltip
     * key.
     */
    private final boolean core;
    private final int color;
    /**
     * Fixed glint flag returned by isFoil for every stack of this item.
     */
    private final boolean foil;

    public BossMaterialItem(Item.Properties p, String key, boolean core, int color, boolean foil) {
        super(p);
        this.key = key;
        this.core = core;
        this.color = color;
        this.foil = foil;
    }

    @Override public boolean isFoil(ItemStack st) { return foil; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack st = player.getItemInHand(hand);
        // Nothing is consumed on the client; on the server the stack only shrinks when absorb
        // returns true, so a refused absorb leaves the item in hand.
        if (player instanceof ServerPlayer sp) {
            // Cores give 1500 xp and essences 300, five times less.
            if (WeaponProgress.absorb(sp, core ? 1500 : 300)) st.shrink(1);
        }
        // sidedSuccess is returned on both sides even when absorb refused, so the click still
        // counts as handled.
        return InteractionResultHolder.sidedSuccess(st, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack st, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // With key "x", a core builds id core_x and reads the tooltip key item.evbenia.core_x.tip.
        String id = (core ? "core_" : "essence_") + key;
        tip.add(Component.translatable("item.evbenia." + id + ".tip").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        tip.add(Component.translatable(core ? "item.evbenia.boss_drop.core" : "item.evbenia.boss_drop.essence")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color))));
        // The boss name is a nested translatable passed as the argument of the boss_drop line.
        tip.add(Component.translatable("item.evbenia.boss_drop", Component.translatable("boss.evbenia." + key))
                .withStyle(ChatFormatting.DARK_GRAY));
        tip.add(Component.translatable(core ? "item.evbenia.boss_drop.wxp_core" : "item.evbenia.boss_drop.wxp_essence")
                .withStyle(ChatFormatting.GREEN));
    }
}
