// Stand-in for Minecraft's LookAtPlayerGoal: faces the nearest entity of a class within range.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAt;
    private final float range;
    private LivingEntity target;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float range) {
        this.mob = mob;
        this.lookAt = lookAt;
        this.range = range;
    }

    @Override
    public boolean canUse() {
        // Starts whenever any match is in the box, without Minecraft's small random start chance
        // or its limit on how long to look.
        target = mob.level().getEntitiesOfClass(lookAt, mob.getBoundingBox().inflate(range), e -> e != mob).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(target, 10F, 10F);
    }
}
