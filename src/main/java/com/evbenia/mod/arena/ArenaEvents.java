/*
 * Forge-bus handlers that make the arena level a sealed space and feed server events into
 * ArenaManager. Each server tick drives ArenaManager.tick, logins are forwarded to it, and on
 * shutdown its sessions are cleared before Terrain restores changed ground. Inside the arena,
 * block breaking, block placing, explosion block damage, bucket use and outside mobs are refused.
 * A blow that would kill a player in a session ends that session instead. Entities tagged
 * evbenia_arena drop neither items nor experience, wherever they die.
 */
package com.evbenia.mod.arena;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.util.Terrain;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = EvbeniaMod.MODID)
public final class ArenaEvents {
    private ArenaEvents() {}

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        ArenaManager.tick(event.getServer());
    }

    /**
     * HIGHEST priority sets the cancellation before normal-priority listeners run; the same holds
     * for the other HIGHEST handlers here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaks with no player attached are not blocked by this check.
        if (event.getPlayer() != null && ArenaManager.isArena(event.getPlayer().level())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // The event level is a LevelAccessor, so accessors that are not a full Level are let
        // through.
        if (event.getLevel() instanceof Level level && ArenaManager.isArena(level)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Only the block list is emptied; the explosion's effect on entities is left as it is.
        if (ArenaManager.isArena(event.getLevel())) event.getAffectedBlocks().clear();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBucket(PlayerInteractEvent.RightClickItem event) {
        if (!ArenaManager.isArena(event.getLevel())) return;
        // The check is on the item class, so any BucketItem subclass is blocked, empty or full.
        if (event.getItemStack().getItem() instanceof BucketItem) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        ArenaManager.clearAll();
        Terrain.restoreAll(event.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) ArenaManager.onLogin(sp);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // If the player is in-session and this blow would be lethal, end the
        // session instead of dying.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!ArenaManager.inSession(sp)) return;
        // Absorption hearts count towards survival, so the blow must exceed both pools together.
        float total = sp.getHealth() + sp.getAbsorptionAmount();
        // Uses the incoming amount before armour, e.g. health 6 plus absorption 2 gives 8, so a
        // blow of 8 is cancelled and 7.9 lands.
        if (event.getAmount() >= total) {
            event.setCanceled(true);
            ArenaManager.end(sp, true, true);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Inside the arena: only allow vexes and our own spawned combatants (tagged).
        if (ArenaManager.isArena(event.getLevel())) {
            if (event.getEntity() instanceof Mob mob) {
                // Vexes are admitted without the tag; mobs spawned by the arena code carry
                // "evbenia_arena".
                boolean ours = mob instanceof Vex
                        || mob.getTags().contains("evbenia_arena");
                // Entities that are not Mobs, such as players, items and projectiles, always join.
                if (!ours) event.setCanceled(true);
            }
            return;
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only the tag is checked, not the level, so tagged entities drop nothing anywhere.
        if (event.getEntity().getTags().contains("evbenia_arena")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        // Arena combatants drop no experience orbs.
        if (event.getEntity().getTags().contains("evbenia_arena")) event.setCanceled(true);
    }
}
