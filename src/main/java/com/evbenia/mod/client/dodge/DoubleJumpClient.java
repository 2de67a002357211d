package com.evbenia.mod.client.dodge;

import com.evbenia.mod.dodge.JumpBoost;
import com.evbenia.mod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Mid-air jump: a fresh press of jump while airborne sets the vertical
 * velocity from the player's jump-boost tier, resets fall distance, spawns a
 * ring of cloud particles at the feet and plays a wing-flap sound. Detected
 * client-side as a rising edge of Input.jumping in MovementInputUpdateEvent.
 *
 * One air jump per airtime, and only after at least 4 ticks in the air, so
 * walking off a ledge does not count as the first jump. */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class DoubleJumpClient {

    private DoubleJumpClient() {}

    private static boolean wasJumping;
    private static boolean used;
    private static int airTicks;

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer pl)) return;
        boolean jump = event.getInput().jumping;
        boolean rising = jump && !wasJumping;
        // Updated before the ground check, so a jump held since leaving the ground is not a rising
        // edge in the air.
        wasJumping = jump;
        if (pl.onGround() || pl.isInWater() || pl.isInLava() || pl.onClimbable()
                || pl.isPassenger()) {
            // Touching ground, fluid or a climbable block, or riding, restores the air jump.
            used = false;
            airTicks = 0;
            return;
        }
        // Counts input updates while airborne; the jump needs at least 4.
        airTicks++;
        if (!rising || used || airTicks < 4) return;
        var mc = Minecraft.getInstance();
        if (mc.screen != null || pl.isCreative() || pl.isSpectator() || pl.getAbilities().flying
                || pl.isFallFlying()) return;
        if (DodgeClient.rolling() || !pl.isAlive()) return;
        int tier = JumpBoost.tier(
                JumpBoost.levelOf(pl));
        // Set only after every check passes, so a refused press leaves the air jump available.
        used = true;
        Vec3 v = pl.getDeltaMovement();
        pl.setDeltaMovement(v.x, JumpBoost.airJumpVy(tier), v.z);
        // Fall distance restarts from the air-jump height.
        pl.fallDistance = 0f;
        // the wing burst: a puff ring at the feet, wings-flap SFX
        RandomSource rnd = mc.level.random;
        // 10 + 4·tier puffs spaced evenly round a 0.3 radius; for example, tier 2 gives 18 puffs
        // 20° apart.
        for (int i = 0; i < 10 + tier * 4; i++) {
            double a = (double) i / (10 + tier * 4) * Math.PI * 2;
            mc.level.addParticle(ParticleTypes.CLOUD,
                    pl.getX() + Math.cos(a) * 0.3, pl.getY() + 0.05, pl.getZ() + Math.sin(a) * 0.3,
                    Math.cos(a) * 0.12, 0.02 + rnd.nextDouble() * 0.03, Math.sin(a) * 0.12);
        }
        DeferredHolder<SoundEvent, SoundEvent> snd = ModSounds.get("wing_flap");
        // Pitch rises 0.1 per tier, so tier 2 plays at 1.4. No sound plays when the lookup returns
        // null.
        if (snd != null) mc.level.playLocalSound(pl.getX(), pl.getY(), pl.getZ(), snd.get(),
                SoundSource.PLAYERS, 0.5f, 1.2f + tier * 0.1f, false);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        wasJumping = false;
        used = false;
        airTicks = 0;
    }
}
