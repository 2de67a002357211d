// Stand-in for Minecraft's TamableAnimal: a mob that can be owned by a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() {
        return owner;
    }

    public boolean isOwnedBy(LivingEntity e) {
        // No setter exists, so owner stays null and this is always false.
        return e.getUUID().equals(owner);
    }
}
