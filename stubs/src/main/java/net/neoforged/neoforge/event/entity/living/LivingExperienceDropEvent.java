// Stand-in for NeoForge's LivingExperienceDropEvent: a dead entity's experience drops; cancelling drops none.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private final Entity attacker;
    private int experience;

    public LivingExperienceDropEvent(LivingEntity entity, Entity attacker, int experience) {
        super(entity);
        this.attacker = attacker;
        this.experience = experience;
    }

    public Entity getAttacker() {
        return attacker;
    }

    public int getDroppedExperience() {
        return experience;
    }

    public void setDroppedExperience(int xp) {
        experience = xp;
    }
}
