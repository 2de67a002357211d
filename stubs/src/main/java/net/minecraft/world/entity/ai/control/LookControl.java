// Stand-in for Minecraft's LookControl: turns the head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Both limits are ignored and tick turns the head at once, where Minecraft turns it by a
     * bounded amount each tick.
     */
    public void setLookAt(Entity e, float yMax, float xMax) {
        wanted = e.getEyePosition();
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    public void tick() {
        if (wanted == null) return;
        Vec3 d = wanted.subtract(mob.getEyePosition());
        mob.yHeadRot = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90F;
        mob.setXRot((float) -(Mth.atan2(d.y, d.horizontalDistance()) * Mth.RAD_TO_DEG));
        wanted = null;
    }
}
