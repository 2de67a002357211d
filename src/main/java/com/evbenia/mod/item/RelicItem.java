/*
 * Consumable that, on the server, grants 1500 character xp, 800 weapon xp and 400 pet xp in one
 * use. It then plays two bursts in its colour and shrinks by one. RpgManager.requireProgression
 * gates all of it; when that returns false the use fails and nothing is granted or consumed.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.pet.PetManager;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.WeaponProgress;
import com.evbenia.mod.util.Fx;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Reliquia de xp: da xp al personaje, al arma y a la mascota. */
public class RelicItem extends Item {

    private final int color;

    public RelicItem(Properties p, int color) { super(p); this.color = color; }

    @Override public boolean isFoil(ItemStack st) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack st = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            // Checked first, so a refusal leaves the relic in hand and gives no xp.
            if (!RpgManager.requireProgression(sp)) return InteractionResultHolder.fail(st);
            // The three grants are not checked for success; the stack shrinks right after them.
            RpgManager.addXp(sp, 1500);
            WeaponProgress.addXp(sp, 800);
            PetManager.addXp(sp, 400);
            // Both bursts use the constructor colour and differ only in their numeric arguments.
            Fx.vfx(level, sp.position(), 16, 0f, 0f, 0f, color);
            Fx.vfx(level, sp.position(), 2, 1.2f, 30f, 14f, color);
            st.shrink(1);
            sp.displayClientMessage(Component.translatable("msg.evbenia.relic_used"), true);
        }
        // The client side reports success without checks; only the server grants xp and consumes.
        return InteractionResultHolder.sidedSuccess(st, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.evbenia.relic.tooltip"));
    }
}
