package com.evbenia.mod.boss;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Server-side damage gating for {@link BossIntro}. */
@EventBusSubscriber(modid = "evbenia")
public final class BossIntroEvents {
    private BossIntroEvents() {}

    /** Absolutely no damage during the freeze — boss dealt, environment, anything. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Runs at highest priority so the cancel is set before lower-priority handlers see the
        // event. Only players are gated, and mobs still take damage.
        if (event.getEntity() instanceof Player p && BossIntro.isFrozen(p)) {
            event.setCanceled(true);
        }
    }
}
