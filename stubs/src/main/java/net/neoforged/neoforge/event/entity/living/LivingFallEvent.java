// Stand-in for NeoForge's LivingFallEvent: a living entity lands; the distance and multiplier may change.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    private float distance, damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float d) {
        distance = d;
    }

    /**
     * Unlike NeoForge, this stub has no setDamageMultiplier, so only the distance can change.
     */
    public float getDamageMultiplier() {
        return damageMultiplier;
    }
}
