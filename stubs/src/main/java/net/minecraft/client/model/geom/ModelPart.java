// Stand-in for Minecraft's ModelPart: a posed part (pivot, rotation, scale, visibility) made of cubes in 1/16 units.
package net.minecraft.client.model.geom;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

/**
 * Unlike Minecraft's ModelPart, this part holds no child parts.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1F, yScale = 1F, zScale = 1F;
    public boolean visible = true;
    private final List<Cube> cubes;

    public ModelPart(float x, float y, float z, List<Cube> cubes) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.cubes = cubes;
    }

    public void copyFrom(ModelPart o) {
        x = o.x;
        y = o.y;
        z = o.z;
        xRot = o.xRot;
        yRot = o.yRot;
        zRot = o.zRot;
        xScale = o.xScale;
        yScale = o.yScale;
        zScale = o.zScale;
    }

    /** Draws the cubes at the part's pivot, rotation and scale when visible. */
    public void render(PoseStack ps, VertexConsumer vc, int light, int overlay) {
        if (!visible) return;
        ps.pushPose();
        ps.translate(x / 16F, y / 16F, z / 16F);
        if (xRot != 0 || yRot != 0 || zRot != 0) ps.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) ps.scale(xScale, yScale, zScale);
        for (Cube c : cubes) c.compile(ps.last(), vc, light, overlay);
        ps.popPose();
    }

    /** A box from min to max corner (1/16 units); six faces of four vertices. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        private static final int[][] FACES = {
                {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

        public void compile(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    float px = ((corner & 4) != 0 ? maxX : minX) / 16F;
                    float py = ((corner & 2) != 0 ? maxY : minY) / 16F;
                    float pz = ((corner & 1) != 0 ? maxZ : minZ) / 16F;
                    // Every vertex gets white colour, UV 0,0 and normal 0,1,0, unlike Minecraft,
                    // which uses texture UVs and a normal per face.
                    vc.addVertex(pose, px, py, pz).setColor(255, 255, 255, 255).setUv(0F, 0F)
                            .setOverlay(overlay).setLight(light).setNormal(pose, 0F, 1F, 0F);
                }
            }
        }

        /** The same box grown by d on every side. */
        public Cube inflate(float d) {
            return new Cube(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
        }
    }

    /** A part with one box given by its corner and size. */
    public static ModelPart box(float px, float py, float pz, float x, float y, float z, float w, float h, float d,
            float grow) {
        return new ModelPart(px, py, pz, List.of(new Cube(x, y, z, x + w, y + h, z + d).inflate(grow)));
    }
}
