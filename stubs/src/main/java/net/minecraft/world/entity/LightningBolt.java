// Stand-in for Minecraft's LightningBolt: strikes once (hurting what it hits unless visual only), then goes.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setVisualOnly(boolean v) {
        visualOnly = v;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && !level().isClientSide()) {
            // Each entity is hit by calling hurt directly here, while Minecraft calls the entity's
            // thunderHit, which also sets it on fire.
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3, 6, 3), e -> e.isAlive()))
                e.hurt(damageSources().lightningBolt(), 5.0F);
        }
        if (tickCount >= 8) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
