package com.evbenia.mod.combo;

import com.evbenia.mod.network.ComboPayload;
import com.evbenia.mod.network.DamageNumberPayload;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.util.Snd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tracks consecutive hits per player. The combo climbs whenever the player hits anything;
 * from a threshold on it becomes a "power combo" that grants XP per extra hit. The window,
 * gap and XP grant are server constants.
 */
@EventBusSubscriber(modid = "evbenia")
public final class ComboManager {

    private ComboManager() {}

    /** Ticks between hits before the combo breaks. */
    public static final int TIMEOUT = 80;

    /**
     * All times are game ticks. last is the latest damaging hit, lastInc the latest hit that
     * raised the count, and lastNum the latest hit sound.
     */
    private static final class State { int count; long last; long lastInc; long lastNum; }

    /** Ignore hits closer together than this — no spamming one hit for combo/XP. */
    private static final int MIN_GAP = 4;

    /** From this many hits, every extra hit is a "power combo" granting XP. */
    private static final int XP_FROM = 6;
    /** Base XP per power-combo hit; grows by one per further hit, capped. */
    private static final int XP_BASE = 2;
    private static final int XP_MAX = 25;

    /** Per-player combo state, keyed by UUID. */
    private static final Map<UUID, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // getEntity is the entity credited with the damage, so projectile hits count for their
        // shooter.
        if (!(event.getSource().getEntity() instanceof ServerPlayer sp)) return;
        LivingEntity target = event.getEntity();
        if (target == sp || target instanceof ArmorStand) return;
        float applied = event.getNewDamage();
        // Both early returns happen before any state entry is created, so classless players never
        // get one.
        if (applied <= 0) return; // skip hits that dealt no damage so they don't count for combo/XP

        // Only players with a class take part in combos.
        if (!RpgManager.data(sp).hasClass()) return;
        long now = sp.level().getGameTime();
        State s = STATES.computeIfAbsent(sp.getUUID(), k -> new State());
        // Heavy means at least the larger of 8 and 20% of max health. A 100-health target needs
        // 20, and a 20-health target needs 8.
        boolean heavy = applied >= Math.max(8f, target.getMaxHealth() * 0.2f);

        // A damage number on every hit; the hit sound is limited to one per 2 ticks, and its
        // pitch drops slightly as the hit lands harder.
        PacketDistributor.sendToPlayer(sp, new DamageNumberPayload(
                target.getX(), target.getY() + target.getBbHeight() * 0.6,
                target.getZ(), target.getBbWidth(), applied, heavy));
        if (now - s.lastNum >= 2) {
            s.lastNum = now;
            // Applied 0 gives pitch 1.25, and 40 or more gives 0.85, plus up to ±0.05 of random
            // jitter.
            float pitch = 1.25f - Math.min(applied, 40f) / 40f * 0.4f + (sp.getRandom().nextFloat() - 0.5f) * 0.10f;
            Snd.to(sp, heavy ? "dmg_heavy" : "dmg_pop",
                    heavy ? 0.6f : 0.45f, pitch);
        }

        // Break the combo if too much time has passed since the last hit.
        if (s.count > 0 && now - s.last > TIMEOUT) s.count = 0;
        s.last = now;

        int bonus = 0;
        if (s.count == 0) {
            s.count = 1; // first hit of a combo — nothing to count yet
            s.lastInc = now;
            // The first hit sends count 1 and plays no combo sound.
            PacketDistributor.sendToPlayer(sp, new ComboPayload(1, 0));
            return;
        } else if (now - s.lastInc < MIN_GAP) {
            // Too soon: doesn't count toward the combo or give XP.
            PacketDistributor.sendToPlayer(sp, new ComboPayload(s.count, 0));
            return;
        } else {
            s.count++;
            s.lastInc = now;
            if (s.count >= XP_FROM) {
                // Count 6 gives 2 XP and count 7 gives 3. The cap of 25 is reached at count 29.
                bonus = Math.min(XP_MAX, XP_BASE + (s.count - XP_FROM));
                RpgManager.addXp(sp, bonus); // combat XP — suppressed if progression is disabled
                // Only show the XP gain if it was actually granted.
                if (!RpgManager.progressionEnabled(sp)) bonus = 0;
            }
        }

        PacketDistributor.sendToPlayer(sp, new ComboPayload(s.count, bonus));
        sounds(sp, s.count);
    }

    private static void sounds(ServerPlayer sp, int count) {
        if (count < XP_FROM) {
            // Building up: a rising tick per hit.
            Snd.to(sp, "combo_up", 0.8f, 0.7f + Math.min(count - 2, 14) * 0.07f);
            return;
        }
        // Power combo: the pitch climbs with each hit up to a cap; reaching the threshold
        // and every tenth hit add a milestone sound on top.
        float up = Math.min(count - XP_FROM, 10) * 0.05f; // rises cumulatively with each hit
        Snd.to(sp, "combo_power", 0.95f, 0.9f + up);
        // The milestone plays at 6 and then at 10, 20, 30 and so on.
        if (count == XP_FROM || count % 10 == 0) {
            Snd.to(sp, "combo_milestone", 0.9f, 1.0f);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Death resets and notifies the client, while logout only drops the entry.
        reset(sp);
    }

    /** Drop the combo when the player disconnects so state doesn't leak across sessions. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    /** Clear combo state and tell the client. */
    private static void reset(ServerPlayer sp) {
        // Only notify the client if there was a live combo to reset.
        if (STATES.remove(sp.getUUID()) != null) {
            PacketDistributor.sendToPlayer(sp, new ComboPayload(0, 0));
        }
    }
}
