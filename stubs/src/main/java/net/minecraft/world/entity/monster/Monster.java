// Stand-in for Minecraft's Monster: a hostile pathfinding mob; the vanilla kinds chase and hit players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Concrete here, unlike Minecraft, where Monster is abstract.
 */
public class Monster extends PathfinderMob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return createMobAttributes().add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.MOVEMENT_SPEED, 0.23);
    }

    @Override
    protected void registerGoals() {
        // Minecraft's Monster adds no goals itself; here every vanilla type gets this melee chase
        // and player targeting.
        if (!getType().isVanilla()) return;
        goalSelector.addGoal(2, new MeleeGoal());
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** The vanilla monsters' plain attack: walk to the target, hit it once a second in reach. */
    private final class MeleeGoal extends Goal {
        private int cooldown;

        @Override
        public boolean canUse() {
            return getTarget() != null && getTarget().isAlive();
        }

        @Override
        public void tick() {
            getNavigation().moveTo(getTarget(), 1.0);
            getLookControl().setLookAt(getTarget(), 30F, 30F);
            if (--cooldown <= 0 && distanceTo(getTarget()) < 1.5 + getBbWidth()) {
                cooldown = 20;
                swing(net.minecraft.world.InteractionHand.MAIN_HAND);
                doHurtTarget(getTarget());
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }
}
