// Stand-in for Minecraft's EntityType: a factory with size and category; vanilla types registered by id.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, 20, 1);
    public static final EntityType<ArmorStand> ARMOR_STAND =
            vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, 20, 0);
    public static final EntityType<Marker> MARKER = vanilla("marker", Marker::new, MobCategory.MISC, 0F, 0F, 0, 0);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0F, 0F, 0, 0);
    public static final EntityType<Vex> VEX = vanilla("vex", Vex::new, MobCategory.MONSTER, 0.4F, 0.8F, 14, 4);
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6F, 1.95F, 20, 3);
    public static final EntityType<Monster> HUSK = monster("husk", 0.6F, 1.95F, 20, 3);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = monster("zombified_piglin", 0.6F, 1.95F, 20, 5);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6F, 1.99F, 20, 2);
    public static final EntityType<Monster> STRAY = monster("stray", 0.6F, 1.99F, 20, 2);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 0.7F, 2.4F, 20, 4);
    public static final EntityType<Monster> SPIDER = monster("spider", 1.4F, 0.9F, 16, 2);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 0.7F, 0.5F, 12, 2);
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6F, 1.8F, 20, 6);
    public static final EntityType<Monster> MAGMA_CUBE = monster("magma_cube", 1.04F, 1.04F, 16, 4);
    public static final EntityType<Monster> SLIME = monster("slime", 1.04F, 1.04F, 16, 2);
    public static final EntityType<Monster> PHANTOM = monster("phantom", 0.9F, 0.5F, 20, 2);
    public static final EntityType<Monster> PIGLIN_BRUTE = monster("piglin_brute", 0.6F, 1.95F, 50, 7);
    public static final EntityType<Monster> PILLAGER = monster("pillager", 0.6F, 1.95F, 24, 5);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", 0.6F, 1.95F, 24, 5);
    public static final EntityType<Monster> EVOKER = monster("evoker", 0.6F, 1.95F, 24, 5);
    public static final EntityType<Monster> WITCH = monster("witch", 0.6F, 1.95F, 26, 2);
    public static final EntityType<Monster> RAVAGER = monster("ravager", 1.95F, 2.2F, 100, 12);
    public static final EntityType<Monster> SILVERFISH = monster("silverfish", 0.4F, 0.3F, 8, 1);
    public static final EntityType<Monster> ENDERMITE = monster("endermite", 0.4F, 0.3F, 8, 2);
    public static final EntityType<Monster> WARDEN = monster("warden", 0.9F, 2.9F, 500, 30);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean vanilla;
    private final AttributeSupplier attributes;
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            boolean vanilla, AttributeSupplier attributes, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.vanilla = vanilla;
        this.attributes = attributes;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, MobCategory c, float w,
            float h, double health, double damage) {
        AttributeSupplier.Builder a = (c == MobCategory.MONSTER ? Monster.createMonsterAttributes()
                : f == null ? Player.createAttributes() : Mob.createMobAttributes())
                .add(Attributes.MAX_HEALTH, Math.max(1, health));
        if (damage > 1) a.add(Attributes.ATTACK_DAMAGE, damage);
        // Every type made here is marked as not fire immune, unlike Minecraft, where the blaze,
        // magma cube, wither skeleton and zombified piglin, among others, are fire immune.
        EntityType<T> t = new EntityType<>(f, c, EntityDimensions.fixed(w, h), false, true, a.build(),
                "entity.minecraft." + name);
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), t);
    }

    private static EntityType<Monster> monster(String name, float w, float h, double health, double damage) {
        return vanilla(name, Monster::new, MobCategory.MONSTER, w, h, health, damage);
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public boolean isVanilla() {
        return vanilla;
    }

    /**
     * Minecraft's EntityType keeps no attributes; living entities get theirs from
     * DefaultAttributes, where NeoForge adds modded types through EntityAttributeCreationEvent.
     */
    public AttributeSupplier defaultAttributes() {
        return attributes;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            // An unregistered type gets entity.unregistered here, while Minecraft's
            // Util.makeDescriptionId gives entity.unregistered_sadface.
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.fixed(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float w, float h) {
            dimensions = EntityDimensions.fixed(w, h);
            return this;
        }

        /**
         * noSave, noSummon, clientTrackingRange and updateInterval record nothing here, unlike
         * Minecraft, where they set whether the type is saved and can be summoned, its tracking
         * range and its update interval.
         */
        public Builder<T> noSave() {
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int r) {
            return this;
        }

        public Builder<T> updateInterval(int i) {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, false,
                    LivingEntity.createLivingAttributes().build(), null);
        }
    }
}
