package com.evbenia.mod.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client hit-stop: freeze-frames and time slows that hold or stretch the render partial tick; ticks itself down. */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class HitStop {
    private HitStop() {}

    private static int freezeTicks;
    private static int slowTicks;
    /** How much a slow takes off (0 = none, 0.9 = nearly stopped). */
    private static float slowAmount;
    /** The partial tick last shown outside a freeze; a freeze holds it. */
    private static float held;

    /** Freezes for {@code ticks}; a shorter freeze never cuts a longer running one. */
    public static void freeze(int ticks) {
        // For example, freeze(3) during a running 5-tick freeze leaves 5.
        freezeTicks = Math.max(freezeTicks, ticks);
    }

    /** Slows time by {@code intensity} (0..0.9) for {@code ticks}; the newest slow wins. */
    public static void slow(float intensity, int ticks) {
        // Intensity is clamped to 0..0.9, so time never stops fully. A negative tick count ends
        // the slow.
        slowAmount = Math.max(0f, Math.min(0.9f, intensity));
        slowTicks = Math.max(0, ticks);
    }

    public static boolean frozen() {
        return freezeTicks > 0;
    }

    /** The partial tick to animate with: held still while frozen, scaled down while slowed. */
    public static float partial(float pt) {
        if (frozen()) return held;
        // Only the within-tick fraction is scaled; whole ticks still advance. For example, pt 0.8
        // at slow 0.5 gives 0.4.
        float p = slowTicks > 0 ? pt * (1f - slowAmount) : pt;
        // Updated only outside a freeze, so a freeze holds the last frame shown.
        held = p;
        return p;
    }

    public static void reset() {
        freezeTicks = 0;
        slowTicks = 0;
        // held is left as it is; the next partial() call outside a freeze overwrites it.
        slowAmount = 0f;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        if (Minecraft.getInstance().isPaused()) return;
        // Both count down only while the game is unpaused.
        if (freezeTicks > 0) freezeTicks--;
        // The amount is cleared on the tick the slow runs out.
        if (slowTicks > 0 && --slowTicks == 0) slowAmount = 0f;
    }
}
