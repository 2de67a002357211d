package com.evbenia.mod.client;

import com.evbenia.mod.item.ClassWeaponItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Sword swing whooshes. Follows the vanilla swing flag ({@code swinging} &&
 * {@code swingTime == 0}) on every player within 32 blocks — local + nearby —
 * and plays the weapon kind's swing sound for a melee class weapon.
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class SwingSfx {
    private SwingSfx() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // While paused the swing state stays frozen, so a swingTime of 0 would otherwise replay
        // the sound every tick.
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        LocalPlayer self = mc.player;
        for (Player pl : mc.level.players()) {
            // swingTime is 0 only on the first tick of a swing, so each swing sounds once.
            if (!pl.swinging || pl.swingTime != 0) continue; // no fresh swing this tick
            // 32 blocks, compared squared (1024).
            if (pl.distanceToSqr(self) > 32.0 * 32.0) continue;
            if (!(pl.getMainHandItem().getItem() instanceof ClassWeaponItem w)) continue;
            if (w.kind.ranged) continue; // ranged weapons are skipped
            // Pitch falls in [0.94, 1.06).
            float pitch = 0.94f + pl.getRandom().nextFloat() * 0.12f;
            // Each weapon kind has its own swing sound; the local player's is louder.
            Sfx.at("wk_" + w.kind.key + "_swing", pl.getX(), pl.getY() + 1.0, pl.getZ(),
                    pl == self ? 0.80f : 0.60f, pitch);
        }
    }
}
