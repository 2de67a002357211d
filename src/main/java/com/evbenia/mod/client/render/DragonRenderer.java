package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.pet.DragonDefs;
import com.evbenia.mod.registry.ModItems;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

/**
 * Client draw of a dragon rig: walks the part tree from its roots, and for each part
 *   translate(move) translate(pivot) rotate(Y, X, Z) scale translate(-pivot)
 *   then draws its model at translate(offset) scale(2), and recurses into the children.
 */
public final class DragonRenderer {

    /** Cached part stacks, one per custom model data value. */
    private static final Map<Integer, ItemStack> STACKS = new HashMap<>();
    /** Per-dragon child index lists and root indices. */
    private static final Map<DragonDefs.Dragon, int[][]> KIDS = new IdentityHashMap<>();
    private static final Map<DragonDefs.Dragon, int[]> ROOTS = new IdentityHashMap<>();

    private DragonRenderer() {}

    private static ItemStack stack(int model) {
        return STACKS.computeIfAbsent(model, m -> {
            ItemStack s = new ItemStack(ModItems.PET_DRAGON_PART.get());
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(m));
            return s;
        });
    }

    /** Compute the child lists and roots once per dragon. */
    private static void build(DragonDefs.Dragon d) {
        // Cached by object identity, so changes to parts() after the first draw are not picked up.
        if (KIDS.containsKey(d)) return;
        DragonDefs.Part[] ps = d.parts();
        int n = ps.length;
        int[] count = new int[n];
        int roots = 0;
        // A negative parent marks a root; any other parent must be a valid index into parts().
        for (DragonDefs.Part p : ps) if (p.parent() >= 0) count[p.parent()]++; else roots++;
        int[][] kids = new int[n][];
        // Counting first lets each child array be allocated at its exact size.
        for (int i = 0; i < n; i++) kids[i] = new int[count[i]];
        int[] fill = new int[n];
        int[] rootList = new int[roots];
        int r = 0;
        for (int i = 0; i < n; i++) {
            int par = ps[i].parent();
            // Children and roots keep ascending part order, which is the order they are drawn in.
            if (par >= 0) kids[par][fill[par]++] = i; else rootList[r++] = i;
        }
        KIDS.put(d, kids);
        ROOTS.put(d, rootList);
    }

    public static void draw(PoseStack ps, MultiBufferSource buf, int light,
                            DragonDefs.Dragon d, DragonAnim.State st, DragonAnim.In in) {
        build(d);
        DragonAnim.update(d, st, in);
        // The buffer only grows; a larger one is fine because pose writes just parts().length × 9
        // floats.
        if (st.pose == null || st.pose.length < d.parts().length * 9) {
            st.pose = new float[d.parts().length * 9];
        }
        DragonAnim.pose(d, st, in, st.pose);
        Level level = Minecraft.getInstance().level;
        int[][] kids = KIDS.get(d);
        for (int root : ROOTS.get(d)) drawBone(ps, buf, light, d, root, st.pose, kids, level);
    }

    /**
     * Draw one part with its animated transform, then its children inside the same pose.
     */
    private static void drawBone(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                 DragonDefs.Dragon d, int i, float[] pose, int[][] kids, Level level) {
        DragonDefs.Part p = d.parts()[i];
        int o = i * 9;
        poseStack.pushPose();
        // The animated offset comes before the pivot, so it moves the part in its parent's space.
        poseStack.translate(pose[o + 3], pose[o + 4], pose[o + 5]);

        // Rotate (degrees) and scale about the part's pivot.
        poseStack.translate(p.px(), p.py(), p.pz());
        float ry = p.ry() + pose[o + 1];
        float rx = p.rx() + pose[o];
        float rz = p.rz() + pose[o + 2];
        // Rotations apply in Y, X, Z order; zero angles are skipped.
        if (ry != 0) poseStack.mulPose(Axis.YP.rotationDegrees(ry));
        if (rx != 0) poseStack.mulPose(Axis.XP.rotationDegrees(rx));
        if (rz != 0) poseStack.mulPose(Axis.ZP.rotationDegrees(rz));
        if (pose[o + 6] != 1 || pose[o + 7] != 1 || pose[o + 8] != 1) {
            poseStack.scale(pose[o + 6], pose[o + 7], pose[o + 8]);
        }
        // Undoing the pivot makes the rotation and scale happen about it.
        poseStack.translate(-p.px(), -p.py(), -p.pz());
        // Model 0 draws no geometry, but the part still passes its transform on to its children.
        if (p.model() != 0) {
            poseStack.pushPose();
            poseStack.translate(p.ox(), p.oy(), p.oz());
            // Part models are drawn at double size.
            poseStack.scale(2.0f, 2.0f, 2.0f);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack(p.model()), ItemDisplayContext.NONE,
                    packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, level, 0);
            poseStack.popPose();
        }
        // Children are drawn before this part's pop, so they inherit its full transform.
        for (int k : kids[i]) {
            drawBone(poseStack, bufferSource, packedLight, d, k, pose, kids, level);
        }
        poseStack.popPose();
    }

}
