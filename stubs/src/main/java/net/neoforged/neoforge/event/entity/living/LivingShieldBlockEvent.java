// Stand-in for NeoForge's LivingShieldBlockEvent: a shield blocks a hit (nothing blocks with a shield here).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingShieldBlockEvent extends LivingEvent {
    public LivingShieldBlockEvent(LivingEntity entity) {
        super(entity);
    }
}
