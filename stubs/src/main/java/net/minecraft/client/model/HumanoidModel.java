// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs, with the arm poses held items ask for.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = ModelPart.box(0, 0, 0, -4, -8, -4, 8, 8, 8, 0);
    public final ModelPart hat = ModelPart.box(0, 0, 0, -4, -8, -4, 8, 8, 8, 0.5F);
    public final ModelPart body = ModelPart.box(0, 0, 0, -4, 0, -2, 8, 12, 4, 0);
    public final ModelPart rightArm = ModelPart.box(-5, 2, 0, -3, -2, -2, 4, 12, 4, 0);
    public final ModelPart leftArm = ModelPart.box(5, 2, 0, -1, -2, -2, 4, 12, 4, 0);
    public final ModelPart rightLeg = ModelPart.box(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4, 0);
    public final ModelPart leftLeg = ModelPart.box(1.9F, 12, 0, -2, 0, -2, 4, 12, 4, 0);
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay) {
        for (ModelPart p : parts()) p.render(ps, vc, light, overlay);
    }

    /**
     * Lists only some arm poses; Minecraft's own enum also has others, such as CROSSBOW_CHARGE and
     * SPYGLASS.
     */
    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_HOLD
    }
}
