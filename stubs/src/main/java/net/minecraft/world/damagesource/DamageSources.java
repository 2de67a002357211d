// Stand-in for Minecraft's DamageSources: builds the damage sources the game hands out.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource of(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        // Message id is the key path here; Minecraft's ids differ, such as "player" for
        // player_attack.
        return new DamageSource(Holder.reference(key, new DamageType(key.location().getPath())), direct, causing);
    }

    public DamageSource genericKill() {
        return of(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource fall() {
        return of(DamageTypes.FALL, null, null);
    }

    public DamageSource lightningBolt() {
        return of(DamageTypes.LIGHTNING_BOLT, null, null);
    }

    public DamageSource playerAttack(Player p) {
        return of(DamageTypes.PLAYER_ATTACK, p, p);
    }

    public DamageSource mobAttack(LivingEntity e) {
        return of(DamageTypes.MOB_ATTACK, e, e);
    }

    public DamageSource thorns(Entity e) {
        return of(DamageTypes.THORNS, e, e);
    }
}
