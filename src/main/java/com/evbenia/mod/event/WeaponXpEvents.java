/*
 * Feeds weapon XP into WeaponProgress from three sources: tripled vanilla experience gains, kills
 * made while holding the player's own class weapon, and one point per breakable block broken
 * outside creative. Kills credit the held stack; the other two use the overload that takes only
 * the player.
 */
package com.evbenia.mod.event;

import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.WeaponProgress;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Cammino progressivo: l'arma della classe cresce di livello col suo uso. */
@EventBusSubscriber(modid = "evbenia")
public final class WeaponXpEvents {
    private WeaponXpEvents() {}

    @SubscribeEvent
    public static void onVanillaXp(PlayerXpEvent.XpChange event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only gains count; an orb worth 5 gives 15.
        if (event.getAmount() > 0) WeaponProgress.addXp(sp, event.getAmount() * 3);
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // la spada della classe impara: ogni uccisione la accresce (i boss pesano)
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (event.getEntity() == killer) return;
        if (!(killer.getMainHandItem().getItem() instanceof ClassWeaponItem w)
                || w.classType != RpgManager.data(killer).classType()) return;
        // Enemy kills count at full max health, others at 30%, clamped to 2 through 400: a
        // 20-health zombie gives 20, a 10-health cow 3.
        double factor = event.getEntity() instanceof Enemy ? 1.0 : 0.3;
        int xp = (int) Math.min(400, Math.max(2, event.getEntity().getMaxHealth() * factor));
        WeaponProgress.addXp(killer, killer.getMainHandItem(), xp);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp) || sp.isCreative()) return;
        // A destroy speed of 0 or less excludes instantly broken and unbreakable blocks.
        if (event.getState().getDestroySpeed(event.getLevel(), event.getPos()) <= 0) return;
        WeaponProgress.addXp(sp, 1);
    }
}
