/*
 * Glinting item tied to one ClassType, with no use behaviour of its own here. The class key and
 * colour drive the first tooltip line, followed by three fixed lines.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.rpg.ClassType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Heart de una clase. */
public class PowerHeartItem extends Item {

    /**
     * Class whose key and colour the tooltip shows; final and set once in the constructor.
     */
    public final ClassType classType;

    public PowerHeartItem(Item.Properties properties, ClassType classType) {
        super(properties);
        this.classType = classType;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The colour is wrapped with TextColor.fromRgb, so classType.color is read as a packed RGB
        // int.
        tooltip.add(Component.translatable("class.evbenia." + classType.key)
                .withStyle(s -> s.withColor(TextColor.fromRgb(classType.color))));
        tooltip.add(Component.translatable("tooltip.evbenia.heart.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.evbenia.heart.2").withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable("tooltip.evbenia.heart.3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
