// Stand-in for Minecraft's Camera: eye position and rotation of the camera entity, with its look/up/left vectors.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final Vector3f FORWARDS = new Vector3f(0F, 0F, -1F);
    private static final Vector3f UP = new Vector3f(0F, 1F, 0F);
    private static final Vector3f LEFT = new Vector3f(-1F, 0F, 0F);

    private boolean initialized;
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS), up = new Vector3f(UP), left = new Vector3f(LEFT);

    /** Places the camera at the entity's interpolated eyes; a detached camera backs off 4 blocks. */
    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.initialized = true;
        this.entity = entity;
        this.detached = detached;
        setAnglesInternal(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()),
                Mth.lerp(partialTick, entity.xRotO, entity.getXRot()));
        // Uses the current eye height, while the game eases the camera's eye height between ticks,
        // for example when crouching.
        position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        // Always exactly 4 blocks back; the game shortens this distance when blocks stand in the
        // way.
        if (detached) position = position.subtract(forwards.x * 4.0, forwards.y * 4.0, forwards.z * 4.0);
    }

    public void setAnglesInternal(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }
}
