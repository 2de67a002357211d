// Stand-in for Minecraft's PlayerModel: the humanoid model plus the outer skin layers (sleeves, pants, jacket).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Sleeves are always four wide in this stub, while Minecraft's PlayerModel can also build
     * three-wide slim arms.
     */
    public final ModelPart leftSleeve = ModelPart.box(5, 2, 0, -1, -2, -2, 4, 12, 4, 0.25F);
    public final ModelPart rightSleeve = ModelPart.box(-5, 2, 0, -3, -2, -2, 4, 12, 4, 0.25F);
    public final ModelPart leftPants = ModelPart.box(1.9F, 12, 0, -2, 0, -2, 4, 12, 4, 0.25F);
    public final ModelPart rightPants = ModelPart.box(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4, 0.25F);
    public final ModelPart jacket = ModelPart.box(0, 0, 0, -4, 0, -2, 8, 12, 4, 0.25F);

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(leftSleeve, rightSleeve, leftPants, rightPants, jacket));
        return all;
    }
}
