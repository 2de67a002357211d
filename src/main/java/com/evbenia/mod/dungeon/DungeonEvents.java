package com.evbenia.mod.dungeon;

import com.evbenia.mod.boss.BossIntro;
import com.evbenia.mod.boss.DungeonBoss;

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

/**
 * Reglas dentro de las mazmorras: nada se rompe ni se coloca, no entran mobs
 * ajenos y un golpe mortal cuenta como derrota en vez de muerte.
 */
@EventBusSubscriber(modid = "evbenia")
public final class DungeonEvents {
    private DungeonEvents() {}

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Runs once per server tick, after the tick has been processed.
        DungeonManager.tick(event.getServer());
    }

    /**
     * HIGHEST lets this cancel before listeners with lower priority run. A break with no player is
     * not blocked here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() != null && DungeonManager.isDungeon(event.getPlayer().level()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only a real Level is checked; any other LevelAccessor goes through.
        if (event.getLevel() instanceof Level lvl && DungeonManager.isDungeon(lvl))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Clearing the block list keeps the explosion's other effects but leaves every block
        // standing.
        if (DungeonManager.isDungeon(event.getLevel())) event.getAffectedBlocks().clear();
    }

    // Sin cubos dentro de la mazmorra.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBucket(PlayerInteractEvent.RightClickItem event) {
        // Covers every BucketItem, empty or filled.
        if (DungeonManager.isDungeon(event.getLevel())
                && event.getItemStack().getItem() instanceof BucketItem)
            event.setCanceled(true);
    }

    // Al apagar el servidor se limpia el estado de las mazmorras.
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        DungeonManager.clearAll();
    }

    // Al entrar, el gestor revisa la sesión del jugador.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) DungeonManager.onLogin(sp);
    }

    /**
     * Un golpe que dejaría a un jugador en sesión a 0 se cancela y cuenta como
     * derrota. A los jefes se les limita el daño por golpe.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && DungeonManager.inSession(sp)) {
            // Congelados en la intro de un jefe no reciben daño.
            if (BossIntro.isFrozen(sp)) {
                event.setCanceled(true);
                return;
            }
            // A hit that exactly uses up health plus absorption counts as lethal: 10 damage
            // against 6 health and 4 absorption.
            if (event.getAmount() >= sp.getHealth() + sp.getAbsorptionAmount()) {
                event.setCanceled(true);
                DungeonManager.defeat(sp);
            }
        } else if (event.getEntity() instanceof DungeonBoss boss) {
            // En transición el jefe no recibe daño.
            if (boss.transitioning()) {
                event.setCanceled(true);
                return;
            }
            // Golpes capados al 6% de la vida máxima (2% si es el final).
            event.setAmount(Math.min(event.getAmount(),
                    boss.getMaxHealth() * (boss.isFinal() ? 0.02f : 0.06f)));
        }
    }

    /**
     * Sin mobs ajenos: en una mazmorra solo entran los minions y los vex.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Entities joining on the client are never blocked.
        if (event.getLevel().isClientSide()) return;
        if (DungeonManager.isDungeon(event.getLevel())) {
            // Only Mob instances are filtered. Players, items and projectiles always get in.
            if (event.getEntity() instanceof Mob m
                    && !(m instanceof Vex)
                    && !DungeonManager.isMinion(m)) event.setCanceled(true);
        }
    }

    /** Los minions no sueltan loot ni XP. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Cancelling the drops event leaves the minion with no items on death.
        if (DungeonManager.isMinion(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (DungeonManager.isMinion(event.getEntity())) event.setCanceled(true);
    }
}
