package com.evbenia.mod.pet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** Safe dismount: no fall damage for a rider for a while after leaving the pet. */
@EventBusSubscriber(modid = "evbenia")
public final class PetFallGuard {

    /** Player -> server tick until which falls are harmless. */
    private static final Map<UUID, Long> UNTIL = new HashMap<>();

    private PetFallGuard() {}

    public static void protect(ServerPlayer p, int ticks) {
        // A later call replaces the window, counting from now, even if the old one would have
        // ended later.
        UNTIL.put(p.getUUID(), (long) p.server.getTickCount() + ticks);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Long until = UNTIL.get(sp.getUUID());
        if (until == null) return;
        // The last tick is still protected. An expired entry is only dropped on the player's next
        // fall, so it otherwise stays until the server stops.
        if (sp.server.getTickCount() <= until) event.setCanceled(true);
        else UNTIL.remove(sp.getUUID());
    }

    /** Server ticks restart with the next world. */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) { UNTIL.clear(); }
}
