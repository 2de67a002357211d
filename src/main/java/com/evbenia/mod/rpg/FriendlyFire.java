package com.evbenia.mod.rpg;

import com.evbenia.mod.arena.ArenaManager;
import com.evbenia.mod.registry.ModAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Friendly fire is OFF by default: a player can't hurt another unless the attacker's
 * friendly-fire toggle is on. Arena levels always allow damage.
 */
@EventBusSubscriber(modid = "evbenia")
public final class FriendlyFire {
    private FriendlyFire() {}

    /** Toggle the player's friendly-fire and tell him. */
    public static void toggle(ServerPlayer sp) {
        PlayerRpgData d = sp.getData(ModAttachments.RPG);
        // The toggle is synced at once so the client sees the new state.
        d.friendlyFire = !d.friendlyFire;
        RpgManager.sync(sp);
        sp.displayClientMessage(Component.translatable(
                d.friendlyFire ? "msg.evbenia.ff_on" : "msg.evbenia.ff_off"), true);
    }

    /**
     * Highest priority cancels the hit before later listeners would act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // Only hits whose source entity is a server player are filtered. Damage from mobs and from
        // the environment passes through untouched.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (attacker == victim) return;                         // self-damage always OK
        if (ArenaManager.isArena(victim.level())) return;       // arena always allows
        PlayerRpgData data = attacker.getData(ModAttachments.RPG);
        // Only the attacker's toggle decides; the victim's setting has no effect.
        if (!data.friendlyFire) event.setCanceled(true);        // player-vs-player needs the toggle
    }
}
