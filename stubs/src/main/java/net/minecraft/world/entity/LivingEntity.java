// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, motion with gravity and the damage and death events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> appliedEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration = 10;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean jumping;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    private int ticksFrozen;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    protected float lastHurt;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier sup = EntityAttributeCreationEvent.DEFAULTS.get(type);
        if (sup == null) sup = type.defaultAttributes();
        sup.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT).add(Attributes.JUMP_STRENGTH).add(Attributes.SAFE_FALL_DISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Nothing is read or written here, unlike Minecraft, which saves health, absorption, effects
     * and attributes in this tag.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    // ---- attributes ----

    public AttributeInstance getAttribute(Holder<Attribute> a) {
        return attributes.get(a);
    }

    public double getAttributeValue(Holder<Attribute> a) {
        AttributeInstance i = attributes.get(a);
        return i == null ? a.value().getDefaultValue() : i.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float h) {
        health = Mth.clamp(h, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    /**
     * Only the floor of zero is kept here; Minecraft also caps absorption at the MAX_ABSORPTION
     * attribute.
     */
    public void setAbsorptionAmount(float a) {
        absorption = Math.max(0, a);
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance e) {
        // The new instance replaces the old one unless the old amplifier is higher; Minecraft
        // instead merges the two through MobEffectInstance.update and posts effect events.
        MobEffectInstance old = effects.get(e.getEffect());
        if (old != null && old.getAmplifier() > e.getAmplifier()) return false;
        effects.put(e.getEffect(), e);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> e) {
        return effects.containsKey(e);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> e) {
        return effects.get(e);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public boolean removeEffect(Holder<MobEffect> e) {
        return effects.remove(e) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public void setTicksFrozen(int t) {
        ticksFrozen = t;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Applies the attribute modifiers of equipment that changed since the last tick, as the game does. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot), before = appliedEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            modifiers(before).modifiers().forEach(en -> {
                if (en.slot().test(slot) && attributes.containsKey(en.attribute()))
                    attributes.get(en.attribute()).removeModifier(en.modifier().id());
            });
            modifiers(now).modifiers().forEach(en -> {
                if (en.slot().test(slot) && attributes.containsKey(en.attribute()))
                    attributes.get(en.attribute()).addOrUpdateTransientModifier(en.modifier());
            });
            appliedEquipment.put(slot, now.copy());
        }
    }

    private static ItemAttributeModifiers modifiers(ItemStack s) {
        return s.isEmpty() ? ItemAttributeModifiers.EMPTY
                : s.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, s.getItem().getDefaultAttributeModifiers());
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swing(hand);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- combat ----

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity e) {
        lastHurtByMob = e;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity e) {
        if (e instanceof LivingEntity le) {
            lastHurtMob = le;
            lastHurtMobTimestamp = tickCount;
        }
    }

    public boolean hasLineOfSight(Entity e) {
        // Only the levels are compared here; Minecraft traces a ray between the eyes, so blocks
        // can hide the target.
        return e.level() == level();
    }

    /** Moves to a random free spot at the given column, as a chorus fruit or enderman does. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        BlockPos p = BlockPos.containing(x, y, z);
        // The search stops after eight blocks down here, whereas Minecraft keeps stepping down to
        // the bottom of the world.
        for (int i = 0; i < 8 && !level().getBlockState(p.below()).blocksMotion(); i++) p = p.below();
        if (!level().getBlockState(p.below()).blocksMotion() || !level().noCollision(this, getBoundingBox()
                .move(p.getX() + 0.5 - getX(), p.getY() - getY(), p.getZ() + 0.5 - getZ()))) return false;
        teleportTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        return true;
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    /**
     * Both sound getters give null here, where Minecraft gives the generic hurt and death sounds.
     */
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    /**
     * These three are fixed to false here; Minecraft reads the fall-flying flag, the climbable
     * block at the feet and the sleeping position.
     */
    public boolean isFallFlying() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // No LivingKnockBackEvent is posted here, unlike NeoForge, where handlers may change or
        // cancel the knockback.
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 d = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x / 2 - d.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - d.z);
    }

    /** The damage pipeline: incoming event, invulnerability, armour, Pre/Post events, health, death. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent in = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (in.isCanceled()) return false;
        amount = in.getAmount();
        if (invulnerableTime > 10 && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = hurtDuration;
        }
        if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR))
            amount = amount * (1.0F - Math.min(20.0F, getArmorValue()) / 25.0F);
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity le) {
            setLastHurtByMob(le);
            le.setLastHurtMob(this);
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float dmg = Math.max(0, pre.getNewDamage());
        float absorbed = Math.min(absorption, dmg);
        absorption -= absorbed;
        setHealth(health - (dmg - absorbed));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dmg));
        if (attacker != null && source.getDirectEntity() == attacker)
            knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (!level().isClientSide()) {
            NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source));
            LivingExperienceDropEvent xp = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this,
                    source.getEntity() instanceof Player p ? p : null, getBaseExperienceReward()));
            // the killer picks the orbs up at once
            if (!xp.isCanceled() && xp.getAttackingPlayer() != null && xp.getDroppedExperience() > 0)
                xp.getAttackingPlayer().giveExperiencePoints(xp.getDroppedExperience());
        }
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent ev = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (ev.isCanceled()) return false;
        int dmg = Mth.ceil((ev.getDistance() - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * ev.getDamageMultiplier());
        if (dmg <= 0) return false;
        hurt(source, dmg);
        return true;
    }

    // ---- ticking ----

    /** The physics step of a living entity: it moves by its delta movement, then gravity and friction. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (getVehicle() != null) return;
        move(MoverType.SELF, getDeltaMovement());
        if (!noGravity && !noPhysics) setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        // Ground drag here is 0.6, whereas Minecraft multiplies a normal block's friction of 0.6
        // by 0.91, giving 0.546.
        setDeltaMovement(getDeltaMovement().multiply(onGround() ? 0.6 : 0.91, 0.98, onGround() ? 0.6 : 0.91));
    }

    @Override
    public void tick() {
        super.tick();
        double walkX = getX() - xo, walkZ = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(walkX * walkX + walkZ * walkZ) * 4F, 1F), 0.4F);
        detectEquipmentUpdates();
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        effects.values().removeIf(e -> !e.tick());
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (isDeadOrDying()) tickDeath();
    }

    /** Movement from the entity's own inputs (xxa/zza at its movement speed), then AI. */
    public void aiStep() {
        if (jumping && onGround()) jumpFromGround();
        if (xxa != 0 || zza != 0) travel(new Vec3(xxa, yya, zza));
    }

    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        // The raw attribute is used, with none of Minecraft's block jump factor, Jump Boost or
        // sprint push.
        setDeltaMovement(m.x, getAttributeValue(Attributes.JUMP_STRENGTH), m.z);
        setOnGround(false);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void travel(Vec3 input) {
        double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.3;
        Vec3 dir = input.lengthSqr() > 1 ? input.normalize() : input;
        Vec3 world = dir.yRot(-getYRot() * Mth.DEG_TO_RAD).scale(speed);
        // Horizontal velocity is set outright here, so forward input 1 at MOVEMENT_SPEED 0.1 gives
        // 0.03 per tick; Minecraft instead adds an acceleration that depends on block friction.
        setDeltaMovement(world.x, getDeltaMovement().y, world.z);
    }

    @Override
    public void setYHeadRot(float r) {
        yHeadRot = r;
    }
}
