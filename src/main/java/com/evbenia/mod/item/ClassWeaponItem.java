/*
 * Sword-based weapon bound to one ClassType and one WeaponKind, with an optional per-projectile
 * damage value. Ranged kinds fire through Shots.launch on a main-hand right click once the
 * player's class matches, then put the item on the cooldown that call returns. Other kinds fall
 * back to normal sword use. Every kind except SWORD also calls WeaponEffects.onMeleeHit after each
 * server-side melee hit and reports that it occupies both hands. The tooltip reads wlevel, wneed,
 * wxp and wcap from the stack's custom data to show weapon level, a progress bar and the damage
 * bonus.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.WeaponProgress;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Arma exclusiva de una clase y de un tipo concreto.
 * Las armas que no son espada ocupan las dos manos.
 */
public class ClassWeaponItem extends SwordItem {

    /**
     * Class that must equal the player's RpgManager class before a ranged shot fires; its key and
     * colour also head the tooltip.
     */
    public final ClassType classType;
    /** Tipo de arma: define si dispara. */
    public final WeaponKind kind;
    /** Daño de cada proyectil. */
    public final double shotDamage;

    /**
     * Delegates with kind SWORD and, through the next constructor, a shot damage of 0.
     */
    public ClassWeaponItem(ClassType classType, Tier tier, Item.Properties props) {
        this(classType, tier, props, WeaponKind.SWORD);
    }

    public ClassWeaponItem(ClassType classType, Tier tier, Item.Properties props, WeaponKind kind) {
        this(classType, tier, props, kind, 0);
    }

    /**
     * Only this constructor receives shotDamage; the two shorter ones pass 0.
     */
    public ClassWeaponItem(ClassType classType, Tier tier, Item.Properties props, WeaponKind kind, double shotDamage) {
        super(tier, props);
        this.classType = classType;
        this.kind = kind;
        this.shotDamage = shotDamage;
    }

    /** Toda arma que no sea espada ocupa las dos manos. */
    public boolean occupiesBothHands() {
        return kind != WeaponKind.SWORD;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Ignores changes to stack data such as the stored xp fields, so the equip animation only
        // replays when the slot changes or the item type differs.
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    @Override public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Las armas cuerpo a cuerpo usan el click derecho normal.
        if (!kind.ranged) return super.use(level, player, hand);

        // Las armas a distancia solo disparan desde la mano derecha.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);

        // Checked on both sides, so while the cooldown set below runs the click passes instead of
        // firing.
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.pass(stack);

        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The class check runs only on the server; a mismatch shows an action-bar message and
            // fails without starting a cooldown.
            if (RpgManager.data(sp).classType() != classType) {
                sp.displayClientMessage(Component.translatable("msg.evbenia.wrong_class"), true);
                return InteractionResultHolder.fail(stack);
            }
            // Shots.launch returns the cooldown length in ticks, applied to this item type through
            // the player's cooldown tracker.
            int cd = Shots.launch(sp, this);
            sp.getCooldowns().addCooldown(this, cd);
        }
        // The client reaches this after only the hand and cooldown checks and reports success.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Base sword hit handling runs first and its result is returned unchanged; the kind effect
        // is added on top.
        boolean result = super.hurtEnemy(stack, target, attacker);
        // Las armas que no son espada aplican su efecto al golpear cuerpo a cuerpo.
        if (kind != WeaponKind.SWORD && attacker instanceof ServerPlayer sp && !sp.level().isClientSide) {
            WeaponEffects.onMeleeHit(sp, target, this);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("class.evbenia." + classType.key)
                .withStyle(s -> s.withColor(classType.color)));
        tooltip.add(Component.translatable("weapon.evbenia.kind." + kind.key).withStyle(ChatFormatting.GRAY));
        if (occupiesBothHands()) {
            tooltip.add(Component.translatable("weapon.evbenia.both_hands").withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.translatable("tooltip.evbenia.weapon").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.evbenia.weapon.skills").withStyle(ChatFormatting.DARK_GRAY));

        // Progreso y nivel de arma que lleva grabados.
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null && custom.contains("wlevel")) {
            CompoundTag t = custom.copyTag();
            int level = t.getInt("wlevel");
            int need = t.getInt("wneed");
            int xp = t.getInt("wxp");
            // Uses long math before dividing and caps at 100; a need of 0 or less counts as full.
            // For example xp 450 and need 600 give 75.
            int pct = need <= 0 ? 100 : Math.min(100, (int) (100L * xp / need));
            tooltip.add(Component.translatable("tooltip.evbenia.wlevel", level, WeaponProgress.MAX)
                    .withStyle(s -> s.withColor(classType.color)));
            tooltip.add(Component.literal(WeaponProgress.bar(xp, need) + " " + pct + "%  (" + xp + "/" + need + ")")
                    .withStyle(ChatFormatting.GREEN));
            // Bonus is level times DAMAGE_PER_LEVEL shown as a percent with one decimal; with a
            // per-level value of 0.02, level 5 would show +10.0%.
            tooltip.add(Component.translatable("tooltip.evbenia.wbonus", String.format("+%.1f%%", level * WeaponProgress.DAMAGE_PER_LEVEL * 100))
                    .withStyle(ChatFormatting.GOLD));
            // The cap warning only appears below MAX once the stored level has reached wcap; a
            // missing wcap reads as 0, so any level below MAX then shows it.
            if (level < WeaponProgress.MAX && level >= t.getInt("wcap")) {
                tooltip.add(Component.translatable("msg.evbenia.wlevel_cap").withStyle(ChatFormatting.RED));
            }
        }
        // Parent tooltip lines are appended after the custom ones.
        super.appendHoverText(stack, ctx, tooltip, flag);
    }
}
