package com.evbenia.mod.dodge;

import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.rpg.RpgManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Hoeherer Sprung und reduzierter Fallschaden, stufenweise ueber das
 * KLASSENLEVEL freigeschaltet (Stufe 1 ab Level 10, Stufe 2 ab Level 25).
 * Nur Ueberschreibungen NACH oben: ist die Sprunggeschwindigkeit schon hoeher,
 * bleibt sie. Kreativ/Zuschauen/Flug nutzt Vanilla.
 */
@EventBusSubscriber(modid = "evbenia")
public final class JumpBoost {

    /**
     * At tier 0 the air jump (0.36) is weaker than the vanilla ground jump (0.42).
     */
    public static final double VY_1 = 0.36;  // Luftsprung Stufe 0
    public static final double VY_2 = 0.56;  // Stufe 1
    public static final double VY_3 = 0.70;  // Stufe 2
    public static final double VY_VANILLA = 0.42;

    private JumpBoost() {}

    public static int tier(int classLevel) {
        // Level 9 gives tier 0, level 10 gives tier 1, and level 25 and above give tier 2.
        return classLevel >= 25 ? 2 : classLevel >= 10 ? 1 : 0;
    }

    /** Klassenlevel des Spielers seitenrichtig (Client: ClientRpgState, Server: RpgManager); mindestens 1. */
    public static int levelOf(Player p) {
        // The client reads its synced copy and the server reads RpgManager. Levels below 1 count
        // as 1.
        if (p.level().isClientSide) return Math.max(1, ClientRpgState.DATA.level);
        return p instanceof ServerPlayer sp ? Math.max(1, RpgManager.data(sp).level) : 1;
    }

    /** Absprunggeschwindigkeit des Basissprungs (Boden). */
    public static double firstJumpVy(int tier) {
        // Tier 0 returns the vanilla value, but onJump leaves tier 0 alone anyway.
        return tier == 0 ? VY_VANILLA : tier == 1 ? VY_2 : VY_3;
    }

    /** Absprunggeschwindigkeit eines Luftsprungs. */
    public static double airJumpVy(int tier) {
        return tier == 0 ? VY_1 : tier == 1 ? VY_2 : VY_3;
    }

    /** Fallhoehe in Bloecken, die keinen Schaden verursacht. */
    private static double bonusFall(int tier) {
        // This amount is subtracted from the fall distance. At tier 1, a 7-block fall counts as 3.
        return tier == 0 ? 1.0 : tier == 1 ? 4.0 : 6.0;
    }

    private static boolean applies(Player p) {
        return !p.isCreative() && !p.isSpectator() && !p.getAbilities().flying;
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player p) || !applies(p)) return;
        int tier = tier(levelOf(p));
        if (tier == 0) return; // Vanilla bleibt unveraendert
        Vec3 v = p.getDeltaMovement();
        // max keeps a higher upward speed that is already set, for example from a potion.
        p.setDeltaMovement(v.x, Math.max(v.y, firstJumpVy(tier)), v.z);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Only server players are handled here, because fall damage is applied on the server.
        if (!(event.getEntity() instanceof ServerPlayer sp) || !applies(sp)) return;
        // The distance is clamped at 0 so short falls never become negative.
        event.setDistance((float) Math.max(0, event.getDistance() - bonusFall(tier(levelOf(sp)))));
    }
}
