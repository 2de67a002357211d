/*
 * Registers the mod's two entity types, a pet and a dungeon boss, in one entity-type register.
 * Each type is built lazily inside its supplier when registration runs.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.boss.DungeonBoss;
import com.evbenia.mod.pet.PetEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entidades: pet + jefe de mazmorra. */
public final class ModEntities {
    private ModEntities() {}

    /**
     * Both types use this register. The boss is 1 block wide and 4 tall, tracked within 16 chunks
     * and updated every 2 ticks, and like the pet it cannot be created with /summon.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "evbenia");

    /**
     * The pet is 0.6 by 0.9 blocks and is never written to disk with its chunk (noSave). It is
     * sent to clients every tick within a tracking range of 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PetEntity>> PET = ENTITIES.register(
            "pet",
            () -> EntityType.Builder.of(PetEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.9F)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("pet"));

    /** Jefe de las ruinas. */
    public static final DeferredHolder<EntityType<?>, EntityType<DungeonBoss>> BOSS = ENTITIES.register(
            "dungeon_boss",
            () -> EntityType.Builder.of(DungeonBoss::new, MobCategory.MONSTER)
                    .sized(1.0F, 4.0F)
                    .fireImmune()
                    .noSummon()
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .build("dungeon_boss"));
}
