/*
 * Armor piece tagged with a set number, a lang-key suffix and an RGB tooltip colour. The static
 * fullSet check walks the four armor slots of a living entity. It returns the shared set number
 * only when all four slots hold pieces of this class with the same set. The tooltip builds four
 * translated lines from the key suffix.
 */
package com.evbenia.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Pieza de set con bonus. */
public class BossArmorItem extends ArmorItem {

    /**
     * Fixed slot order walked by fullSet; a set only counts when every one of these four slots
     * matches.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Set number compared across slots in fullSet; two pieces belong together only when this value
     * is equal.
     */
    public final int set;
    private final String key;
    private final int color;

    public BossArmorItem(Holder<ArmorMaterial> mat, ArmorItem.Type type, Item.Properties p,
                         int set, String key, int color) {
        super(mat, type, p);
        this.set = set;
        this.key = key;
        this.color = color;
    }

    /** El set que se lleva completo, o -1 si no hay set. */
    public static int fullSet(LivingEntity e) {
        // s holds the first piece's set; for example HEAD set 2, CHEST set 2 and LEGS set 3
        // returns -1 at LEGS without reading FEET.
        int s = -1;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack st = e.getItemBySlot(slot);
            // An empty slot or any item that is not a boss armor piece ends the check at once with
            // -1.
            if (!(st.getItem() instanceof BossArmorItem ba)) return -1;
            if (s == -1) s = ba.set;
            else if (s != ba.set) return -1;
        }
        return s;
    }

    @Override
    public void appendHoverText(ItemStack st, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // color is a packed RGB int; the set name and bonus lines use it, while the title and
        // description use fixed grey tones.
        Style c = Style.EMPTY.withColor(TextColor.fromRgb(color));
        tip.add(Component.translatable("armor.evbenia.set." + key).withStyle(c));
        tip.add(Component.translatable("armor.evbenia.bonus_title").withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable("armor.evbenia.bonus." + key).withStyle(c));
        tip.add(Component.translatable("armor.evbenia.bonus." + key + ".desc").withStyle(ChatFormatting.DARK_GRAY));
    }
}
