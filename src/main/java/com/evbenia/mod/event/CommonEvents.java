/*
 * Connects the mod's RPG layer to game events. Login, respawn, logout and dimension changes keep
 * player data, attributes and the pet in step and resync the client. Crafting the class's base
 * weapon marks the starter as forged, incoming damage applies class resistances and melee bonuses,
 * and kills grant class XP and pet growth. A Scheduler advanced once per server tick runs the
 * delayed login prompts. Server shutdown clears it along with test mode, heart waits and pet
 * state.
 */
package com.evbenia.mod.event;

import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.network.OpenScreenPayload;
import com.evbenia.mod.pet.PetManager;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.RpgTicker;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "evbenia")
public final class CommonEvents {
    private CommonEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerRpgData d = RpgManager.data(sp);
        // guida: ogni utente riceve l'emblema al primo ingresso su quel mondo
        if (!d.receivedEmblem) {
            // The flag makes the emblem a one-time gift; with a full inventory it is dropped at
            // the player's position instead of being lost.
            d.receivedEmblem = true;
            ItemStack emblem = new ItemStack(ModItems.EMBLEM.get());
            if (!sp.getInventory().add(emblem)) sp.drop(emblem, false);
        }
        // chi ha già progressione non deve riforgiare la propria classe
        if (d.hasClass() && !d.starterForged) {
            // Any sign of earlier progress, whether levels, XP, weapon records or holding the
            // class weapon, counts as already forged, so the forge step is only demanded of fresh
            // class choices.
            ClassType ct = d.classType();
            if (d.level > 1 || d.xp > 0 || !d.weapons.isEmpty() || RpgManager.hasWeapon(sp, ct))
                d.starterForged = true;
        }
        // Attributes and pet unlock are settled before sync, so the client gets this login's final
        // state.
        RpgManager.applyAttributes(sp);
        PetManager.checkUnlock(sp);
        RpgManager.sync(sp);
        // promemoria: classe scelta ma arma non ancora riforgiata
        if (d.hasClass() && !d.starterForged) {
            // Re-checked when it runs after 60 ticks, since the player may have died, left or
            // forged meanwhile. The welcome prompt below needs the opposite hasClass condition, so
            // a login schedules at most one of the two.
            Scheduler.later(60, () -> {
                if (sp.isAlive() && !RpgManager.data(sp).starterForged)
                    sp.sendSystemMessage(Component.translatable("msg.evbenia.forge_reminder"));
            });
        }
        // primo avvio: apri la scelta della classe qualche tick dopo l'ingresso
        if (!d.hasClass()) {
            // Sends screen id 0 only if the player still has no class 50 ticks later.
            Scheduler.later(50, () -> {
                if (sp.isAlive() && !RpgManager.data(sp).hasClass()) {
                    PacketDistributor.sendToPlayer(sp, new OpenScreenPayload(0));
                    sp.sendSystemMessage(Component.translatable("msg.evbenia.welcome"));
                }
            });
        }
    }

    /** Riforgiatura: conta solo l'arma base della propria classe. */
    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Ignores any ClassWeaponItem other than the one ModItems.weaponOf returns for its class.
        if (!(event.getCrafting().getItem() instanceof ClassWeaponItem w) || ModItems.WEAPONS.get(w.classType) == null
                || ModItems.weaponOf(w.classType) != w) return;
        PlayerRpgData d = RpgManager.data(sp);
        ClassType mine = d.classType();
        // Without a class, or once forged, crafts do nothing, so they neither re-forge nor show
        // the wrong-class message.
        if (mine == null || d.starterForged) return;
        // Crafting another class's base weapon leaves the flag unset and shows an action-bar
        // message instead.
        if (w.classType == mine && event.getCrafting().getItem() == ModItems.weaponOf(mine))
            RpgManager.forgeStarter(sp);   // riforgiatura riuscita: gate della Forgia aperto
        else
            sp.displayClientMessage(Component.translatable("msg.evbenia.wrong_heart"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Despawns the player's pet so it does not stay behind after the owner leaves.
            PetManager.despawn(sp);
            RpgManager.clearTestMode(sp);   // il test non si trascina tra sessioni
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Reapplies class attributes and refills energy to its maximum before syncing the new
            // values.
            RpgManager.applyAttributes(sp);
            RpgManager.data(sp).energy = RpgManager.data(sp).maxEnergy();
            RpgManager.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resyncs so the client holds the RPG state again after a dimension change.
        if (event.getEntity() instanceof ServerPlayer sp) RpgManager.sync(sp);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) RpgTicker.tick(sp);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Advances every delayed task queued with Scheduler.later; their delays are counted in
        // these server ticks.
        Scheduler.tick();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Dropping pending tasks keeps login prompts from running after the server stops.
        Scheduler.clear();
        RpgManager.clearTestMode();   // niente test che sopravvive al restart
        RpgManager.clearHeartWaits();
        PetManager.clear();
    }

    // ===== combat: difesa (resistenze elementali) + colpi in mischia =====

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // classi avanzate con resistenza elementale / passiva difensiva
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer vp) {
            // Class defenses need progression enabled: Flame cancels fire damage and returns
            // before the attacker part, Earth takes 15% less, e.g. 10 becomes 8.5.
            ClassType vt = RpgManager.progressionEnabled(vp) ? RpgManager.data(vp).classType() : null;
            if (vt == ClassType.FLAME && event.getSource().is(DamageTypeTags.IS_FIRE)) { event.setCanceled(true); return; }
            if (vt == ClassType.EARTH) event.setAmount(event.getAmount() * 0.85f);
        }

        // Crits, energy gain, effects and on-hit passives below are all skipped while this flag is
        // set.
        if (Combat.inSkill) return; // i danni delle skill non rientrano nella pipeline
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        // A projectile hit has the projectile as its direct entity, so it fails this check.
        if (event.getSource().getDirectEntity() != attacker) return; // solo colpi di mischia
        PlayerRpgData d = RpgManager.data(attacker);
        ClassType type = d.progressionOn() ? d.classType() : null;
        // Bonuses need progression on and the player's own class weapon in hand.
        if (type == null || !RpgManager.holdsClassWeapon(attacker, type)) return;

        float amount = event.getAmount();

        // passiva di classe
        float critChance = RpgManager.critChance(d);
        // Crit chance starts from RpgManager.critChance; Steel adds 0.10 and a Shadow backstab
        // 0.15, and the multipliers stack on mult.
        float mult = 1f;
        if (type == ClassType.STEEL) critChance += 0.10f;
        if (type == ClassType.SHADOW) {
            // colpo alle spalle: attaccante dietro al bersaglio rispetto al suo sguardo
            Vec3 victimLook = Vec3.directionFromRotation(0, victim.getYRot());
            Vec3 toAttacker = attacker.position().subtract(victim.position())
                    .multiply(1, 0, 1);
            if (toAttacker.lengthSqr() > 1e-4
                    && victimLook.dot(toAttacker.normalize()) < -0.2) {
                mult *= 1.4f;
                critChance += 0.15f; // sulle spalle si colpisce con precisione
            }
        }
        boolean crit = attacker.getRandom().nextFloat() < critChance;
        if (crit) mult *= RpgManager.critMultiplier(d);
        // Example: 10 damage from behind with a crit multiplier of 1.5 becomes 10 × 1.4 × 1.5 =
        // 21.
        event.setAmount(amount * mult);

        // Concentrazione: ogni fendente ti carica l'Energia (l'equivalente del mana)
        d.energy = Math.min(d.maxEnergy(), d.energy + 4f);

        // ===== impatto potenziato =====
        Vec3 chest = victim.position().add(0, victim.getBbHeight() * 0.55, 0);
        Fx.vfx(attacker.level(), attacker.getX(), attacker.getY() + 1.0, attacker.getZ(),
                0, attacker.getYRot(), attacker.getRandom().nextInt(70) - 35, 3f, type.color);
        Fx.vfx(attacker.level(), chest, 10, crit ? 1.6f : 1f, 0, 0, type.color);
        String kindKey = (attacker.getMainHandItem().getItem() instanceof ClassWeaponItem cw) ? cw.kind.key : "sword";
        String hitSnd = "wk_" + kindKey + "_hit";
        // Falls back to the sword hit sound when no sound is registered for this weapon kind.
        if (!ModSounds.has(hitSnd)) hitSnd = "wk_sword_hit";
        Snd.play(attacker.level(), chest, hitSnd, 0.9f, 0.95f + attacker.getRandom().nextFloat() * 0.1f);
        Snd.play(attacker.level(), chest, "wc_" + type.key + "_hit", 0.7f, 1f);
        if (crit) {
            Fx.screen(attacker, 0, 0.35f, 5, 0);
            Snd.play(attacker.level(), chest, "crit_hit", 1f, 1f);
            Snd.play(attacker.level(), chest, "wc_" + type.key + "_crit", 0.9f, 1f);
        }

        // passiva/on-hit unica per classe — ogni cuore agisce sul combat a modo suo.
        switch (type) {
            case PALADIN -> attacker.heal(0.5f);                       // cura fede: ripresa lenta
            case FLAME -> victim.igniteForSeconds(3);                  // brucia il bersaglio
            case VERDANT -> {                                           // rigenera e intralcia con spine
                attacker.heal(0.4f);
                if (attacker.getRandom().nextFloat() < 0.25f) {
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
                    Fx.vfx(attacker.level(), victim.position(), 18, 1.2f, 22f, 2.2f, type.color);
                }
            }
            // event.getAmount() already includes the multiplier, so Blood heals 12% of the boosted
            // hit, at least 0.5: a 21 damage hit heals 2.52.
            case BLOOD -> attacker.heal(Math.max(0.5f, event.getAmount() * 0.12f)); // fame di sangue
            case EARTH -> {                                             // colpo pesante
                // 15% chance of Slowness V for 24 ticks plus a knockback away from the attacker.
                if (attacker.getRandom().nextFloat() < 0.15f) {
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 24, 4));
                    Combat.knock(victim, attacker.position(), 0.9, 0.35);
                }
            }
            // On top of the 4 energy every qualifying hit already gives, so Astral gains 7 per hit
            // up to maxEnergy.
            case ASTRAL -> d.energy = Math.min(d.maxEnergy(), d.energy + 3f);  // catalizza la fede
            case STEEL -> {                                             // contrattacco veloce
                if (attacker.getRandom().nextFloat() < 0.20f) {
                    // 20% chance of an extra hit worth 30% of the boosted amount, at least 1: 21
                    // damage adds 6.3.
                    Combat.hit(attacker, victim, Math.max(1f, event.getAmount() * 0.3f));
                    Fx.vfx(attacker.level(), chest, 17, 1.6f, attacker.getYRot(), 0, type.color2);
                }
            }
            case FROST -> {                                             // colpo congelante
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                victim.setTicksFrozen(victim.getTicksRequiredToFreeze() + 30);
            }
            case STORM -> {                                             // richiamo fulmine
                // 18% chance of a flat 4 damage extra hit.
                if (attacker.getRandom().nextFloat() < 0.18f) {
                    Fx.vfx(attacker.level(), chest.add(0, 14, 0), 8,
                            (float) chest.x, (float) chest.y, (float) chest.z, 0xF0FCFF);
                    Combat.hit(attacker, victim, 4f);
                }
            }
            default -> {}
        }
    }

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity e = event.getEntity();
        // Played only on the server side.
        if (e.level().isClientSide) return;
        Snd.play(e.level(), e.position().add(0, 1.0, 0), "block_clang", 0.9f, 0.95f + e.getRandom().nextFloat() * 0.1f);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (event.getEntity() == killer) return;
        PlayerRpgData d = RpgManager.data(killer);
        // No XP and no pet growth while progression is off.
        if (!d.progressionOn()) return;   // livello/XP congelati → niente guadagno
        // XP is max health × 1.5 for Enemy mobs, × 0.4 otherwise, clamped to 3 through 3000: a
        // 20-health zombie gives 30, a 10-health cow 4, a 4-health chicken 3 instead of 1.6.
        float factor = (event.getEntity() instanceof Enemy) ? 1.5f : 0.4f;
        int xp = (int) Math.min(3000f, Math.max(3f, event.getEntity().getMaxHealth() * factor));
        RpgManager.addXp(killer, xp);
        // The pet grows by the same clamped amount.
        PetManager.onKill(killer, xp);   // il pet cresce con le uccisioni
    }
}
