// Stand-in for Minecraft's Mob: goals by priority, a target, straight-line navigation and server AI steps.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Every mob starts at 5 here; Minecraft's Mob starts at 0, and subclasses such as Monster
        // set 5.
        xpReward = 5;
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16).add(Attributes.ATTACK_DAMAGE);
    }

    protected void registerGoals() {
    }

    @Override
    protected int getBaseExperienceReward() {
        return xpReward;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data) {
        // The data is returned untouched here, while Minecraft also adds a random follow-range
        // bonus and may make the mob left-handed.
        return data;
    }

    /** Hits the entity with this mob's attack damage. */
    public boolean doHurtTarget(Entity e) {
        boolean hit = e.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) setLastHurtMob(e);
        return hit;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide() && !isDeadOrDying()) {
            if (target != null && (!target.isAlive() || target.level() != level())) target = null;
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            customServerAiStep();
            lookControl.tick();
        }
        super.aiStep();
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean removeWhenFarAway(double distance) {
        return !persistenceRequired;
    }

    public boolean canBeLeashed() {
        return true;
    }

    protected void customServerAiStep() {
    }
}
