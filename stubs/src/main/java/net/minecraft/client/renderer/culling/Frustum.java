// Stand-in for Minecraft's Frustum: a box is visible unless it lies wholly behind the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Frustum {
    private final Vec3 camera;
    private final Vector3f look;

    public Frustum(Vec3 camera, Vector3f look) {
        this.camera = camera;
        this.look = new Vector3f(look);
    }

    public boolean isVisible(AABB box) {
        Vec3 c = box.getCenter().subtract(camera);
        double radius = Math.sqrt(box.getXsize() * box.getXsize() + box.getYsize() * box.getYsize()
                + box.getZsize() * box.getZsize()) / 2;
        return c.x * look.x + c.y * look.y + c.z * look.z >= -radius;
    }
}
