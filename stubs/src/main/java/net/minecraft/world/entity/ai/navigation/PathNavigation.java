// Stand-in for Minecraft's PathNavigation: walks in a straight line toward a point or an entity, jumping when blocked.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always reports success; Minecraft returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity e, double speed) {
        targetEntity = e;
        target = e.position();
        this.speed = speed;
        return true;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) target = targetEntity.position();
        Vec3 d = target.subtract(mob.position()).multiply(1, 0, 1);
        if (d.lengthSqr() < 0.25) {
            stop();
            return;
        }
        // Sets the velocity itself, where Minecraft hands each path node to the mob's move
        // control.
        double v = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Vec3 step = d.normalize().scale(Math.min(v, d.length()));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        if (mob.horizontalCollision && mob.onGround()) mob.jumpFromGround(); // onto what is in the way
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
