/*
 * A companion entity bound to one player. It reads the player's RPG data to follow them, pick and
 * strike hostile targets, cast a class-specific ability, heal them and make sounds. On the server,
 * tick validates the owner and that data each tick and discards the pet when it no longer applies.
 * It then runs exactly one branch: the transformation countdown, mounted flight, or follow and
 * combat. On the client it only smooths position toward server updates and runs PetClientFx.
 * Synced data carries owner, class, level, pose state, transform countdown and landing, and
 * dimensions are recomputed whenever class, level or transform change.
 */
package com.evbenia.mod.pet;

import com.evbenia.mod.arena.ArenaManager;
import com.evbenia.mod.client.PetClientFx;
import com.evbenia.mod.registry.ModEntities;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.skill.SkillUtil;
import com.evbenia.mod.util.Combat;
import com.evbenia.mod.util.Fx;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Extends plain Entity rather than LivingEntity, so it has no health or AI goals, and every
 * movement is written directly with setPos or move from the tick methods below.
 */
public class PetEntity extends Entity {

    /**
     * Empty until setOwner runs; ownerId then yields null, which makes the first serverTick
     * discard the entity.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Stored unclamped; readers go through classIndex, which clamps it into the PetDefs.PETS range
     * before any array lookup.
     */
    private static final EntityDataAccessor<Integer> CLASS_ID =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.INT);
    /**
     * Replicated so clients can size the seat and hitbox; a change fires onSyncedDataUpdated,
     * which calls refreshDimensions.
     */
    private static final EntityDataAccessor<Integer> LEVEL =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.INT);
    /**
     * Holds one of IDLE, MOVING, ATTACK or ABILITY; ATTACK and ABILITY are timed and drop back to
     * IDLE through stateTicks in serverTick.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.INT);
    /** Ticks left in the dragon transformation (0 = done). */
    private static final EntityDataAccessor<Integer> TRANSFORM =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.INT);
    /** Dragon is perched on the ground. */
    private static final EntityDataAccessor<Boolean> LANDED =
            SynchedEntityData.defineId(PetEntity.class, EntityDataSerializers.BOOLEAN);

    // Replicated pose state
    public static final int IDLE = 0, MOVING = 1, ATTACK = 2, ABILITY = 3;

    /**
     * Length of the transformation countdown in ticks, three seconds at 20 ticks per second; prog
     * and p in transformTick are derived from it.
     */
    public static final int TRANSFORM_TICKS = 60;

    /**
     * Fixed hitbox returned by getDimensions only once isDragonForm holds; the small form keeps
     * the entity type's own dimensions.
     */
    public static final float DRAGON_W = 2.4F, DRAGON_H = 2.4F;

    /**
     * Range multiplier applied through rm: the 4.2 block strike range becomes 5.25 and the 9 block
     * ability range becomes 11.25 in dragon form.
     */
    public static final double DRAGON_REACH = 1.25;

    /** Flight ride speed multiplier while in dragon form. */
    public static final double DRAGON_RIDE = 1.3;

    /** Damage multiplier while in dragon form. */
    public static final float DRAGON_DAMAGE = 1.35F;

    private static final String[] CLASS_KEYS = {
            "paladin", "shadow", "flame", "storm", "frost",
            "verdant", "blood", "earth", "astral", "steel"
    };

    /**
     * Tick counters used only on the server and not synced; cachedLevel starts at -1 so the first
     * serverTick always pushes LEVEL and builds the name tag.
     */
    private int attackCd = 20, abilityCd = 100, stateTicks = 0, voiceCd = 120, healCd = 40, cachedLevel = -1;
    /**
     * Flight velocity kept between ride ticks and eased toward the rider's wish each tick instead
     * of being set outright.
     */
    private Vec3 rideVel = Vec3.ZERO;
    /** Latest input flags received from the owner's client. */
    private boolean inUp, inSprint;
    /**
     * inputTick starts far in the past so input counts as stale until the first setRideInput;
     * ownerStill counts ticks the owner has stayed put, for dragon landing.
     */
    private int inputTick = -1000, mountGrace = 0, flapCd = 0, barCd = 0, ownerStill = 0;
    /**
     * Reference point for ownerStill, moved only when the owner leaves it by more than 0.1 blocks.
     */
    private Vec3 lastOwnerPos = Vec3.ZERO;
    /**
     * wingCd paces airborne wing sounds; breathTicks counts down the breath stream drawn by
     * dragonTick.
     */
    private int wingCd = 0, breathTicks = 0, breathSoundCd = 0;
    /**
     * End point of the current breath stream, set by startBreath.
     */
    private Vec3 breathTo = Vec3.ZERO;
    private boolean wasLanded = false;

    /** Client-side position/rotation smoothing toward the server-corrected target. */
    private int lerpSteps;
    /**
     * Target position that clientLerpStep walks toward; written by lerpTo.
     */
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot, lerpXRot;

    /* ---- Client lerp — rotation included, so the dragon's pitch animates smoothly too ---- */

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Only records the target; movement happens one step per client tick in clientLerpStep.
        lerpX = x; lerpY = y; lerpZ = z;
        lerpYRot = yRot; lerpXRot = xRot;
        // Clamped to at least one so a zero or negative step count still moves the entity on the
        // next tick instead of never arriving.
        lerpSteps = Math.max(1, steps);
    }

    private void clientLerpStep() {
        // No pending target: position stays as last set.
        if (lerpSteps <= 0) return;
        // Each step closes 1/remaining of the gap, so the entity lands exactly on target after the
        // given steps; with 3 steps it covers one third, then half of the rest, then all of it.
        double k = 1.0 / lerpSteps;
        setPos(getX() + (lerpX - getX()) * k,
                getY() + (lerpY - getY()) * k,
                getZ() + (lerpZ - getZ()) * k);
        // wrapDegrees takes the short way round, so turning from 350 to 10 degrees rotates +20
        // rather than -340; pitch stays within about ±90 and is not wrapped.
        setYRot(getYRot() + Mth.wrapDegrees(lerpYRot - getYRot()) * (float) k);
        setXRot(getXRot() + (lerpXRot - getXRot()) * (float) k);
        // Counting down to zero stops further lerping until the next lerpTo.
        lerpSteps--;
    }

    public PetEntity(EntityType<? extends PetEntity> type, Level level) {
        super(type, level);
        // Starts without block collision; tick recomputes this each tick so collision is on only
        // while carrying a rider.
        this.noPhysics = true;
        // Hovers: follow points supply the height, so gravity would fight every setPos.
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Defaults apply until setOwner fills them: class 0, level 1, idle, no transformation,
        // airborne.
        b.define(OWNER, Optional.empty());
        b.define(CLASS_ID, 0);
        b.define(LEVEL, 1);
        b.define(STATE, IDLE);
        b.define(TRANSFORM, 0);
        b.define(LANDED, false);
    }

    /**
     * Nothing is written or read, and shouldBeSaved returns false, so the pet is not kept in world
     * saves.
     */
    @Override protected void readAdditionalSaveData(CompoundTag t) { }
    @Override protected void addAdditionalSaveData(CompoundTag t) { }

    /**
     * Server-side initialiser: copies owner, class and level from the player's RPG data; a
     * negative classId is stored as 0.
     */
    public void setOwner(ServerPlayer p) {
        this.entityData.set(OWNER, Optional.of(p.getUUID()));
        PlayerRpgData d = RpgManager.data(p);
        this.entityData.set(CLASS_ID, Math.max(0, d.classId));
        this.entityData.set(LEVEL, d.petLevel);
        // First time the pet qualifies for dragon form: play the transformation once.
        if (dragonCapable(d.petLevel, Math.max(0, d.classId)) && !d.petDragonSeen) {
            // The seen flag lives on the player's data, so the cinematic plays once per player;
            // the countdown is then run by serverTick through transformTick.
            d.petDragonSeen = true;
            entityData.set(TRANSFORM, TRANSFORM_TICKS);
        }
        // Hitbox depends on level and transform state, both possibly just changed.
        refreshDimensions();
    }

    public int classIndex() {
        // Keeps class lookups inside PetDefs.PETS, so an out-of-range synced value cannot index
        // past the array.
        return Mth.clamp(entityData.get(CLASS_ID), 0, PetDefs.PETS.length - 1);
    }

    public int petLevel() {
        return entityData.get(LEVEL);
    }

    public int state() {
        return entityData.get(STATE);
    }

    public UUID ownerId() {
        // Null when no owner is set yet.
        return entityData.get(OWNER).orElse(null);
    }

    /* ---- Dragon form ---- */

    public static boolean dragonCapable(int petLevel, int classIdx) {
        // Requires pet level 25 or more and a dragon definition for the class.
        return petLevel >= 25 && DragonDefs.has(classIdx);
    }

    public boolean dragonCapable() {
        return dragonCapable(petLevel(), classIndex());
    }

    public int transformTicks() {
        return entityData.get(TRANSFORM);
    }

    /** Capable AND fully transformed (not mid-cinematic). */
    public boolean isDragonForm() {
        // While TRANSFORM is still counting down the pet keeps its small form, size and combat
        // numbers.
        return dragonCapable() && transformTicks() <= 0;
    }

    public boolean isLanded() {
        return entityData.get(LANDED);
    }

    public DragonDefs.Dragon dragonDef() {
        // Indexed by the clamped class index; mouthPos and the seat code check the result for
        // null.
        return DragonDefs.DRAGONS[classIndex()];
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The fixed 2.4 by 2.4 box applies only after the cinematic finishes.
        return isDragonForm() ? EntityDimensions.fixed(DRAGON_W, DRAGON_H) : super.getDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // When TRANSFORM reaches 0 on a client, this callback is what switches the client hitbox
        // to dragon size.
        super.onSyncedDataUpdated(key);
        // the dimensions depend on these values
        if (key == LEVEL || key == TRANSFORM || key == CLASS_ID) this.refreshDimensions();
    }

    /** Keep the full flight span rendered regardless of where the tiny hitbox sits. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // For dragon-capable pets, including mid-cinematic, the render box grows 7 blocks sideways
        // and 1.5 vertically, then 3 more upward, so wings are not culled when the small hitbox is
        // off screen.
        return dragonCapable()
                ? getBoundingBox().inflate(7.0, 1.5, 7.0).expandTowards(0, 3.0, 0)
                : super.getBoundingBoxForCulling();
    }

    /** World-space breath origin (mouth bone, in the entity's own yaw frame). */
    public Vec3 mouthPos() {
        // Without a dragon definition the mouth falls back to 0.7 above the entity origin.
        DragonDefs.Dragon d = dragonDef();
        if (d == null) return position().add(0, 0.7, 0);
        float[] m = d.mouth();
        // The local offset is rotated by the negated yaw in radians so it stays in front of the
        // head as the entity turns.
        return position().add(new Vec3(m[0], m[1], m[2]).yRot(-getYRot() * Mth.DEG_TO_RAD));
    }

    /* ---- Mounting ---- */

    /** Zones where the pet can't be ridden (arenas and dungeons). */
    public static boolean zoneBlocked(ServerPlayer p) {
        // Riding is refused in arena levels, dungeon levels, and whenever the player is in a
        // dungeon session.
        return ArenaManager.isArena(p.level())
                || com.evbenia.mod.dungeon.DungeonManager.isDungeon(p.level())
                || com.evbenia.mod.dungeon.DungeonManager.inSession(p);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Accepts a rider only when none is present and the passenger is a ServerPlayer whose UUID
        // matches the owner.
        return getPassengers().isEmpty() && passenger instanceof ServerPlayer p && p.getUUID().equals(ownerId());
    }

    /** Rider seat: the dragon's seat offset, or on top of the small pet. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float partial) {
        // Dragon form uses the seat offset from its definition, in entity-local coordinates.
        if (isDragonForm() && dragonDef() != null) {
            float[] st = dragonDef().seat();
            return new Vec3(st[0], st[1], st[2]);
        }
        // Seat height grows with level; for scale 1.0 at level 10 this gives 0.62 × 1.12 ≈ 0.694,
        // and the returned y is 0.694 × 0.8 + 0.05 ≈ 0.61.
        float sc = PetDefs.PETS[classIndex()].scale() * 0.62F * (1F + 0.012F * petLevel());
        return new Vec3(0, sc * 0.8F + 0.05F, 0);
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Removal goes through the superclass first, then server-side momentum is cleared so the
        // empty pet does not keep drifting.
        super.removePassenger(passenger);
        if (!level().isClientSide) {
            rideVel = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
            // soften the fall after dismounting
            if (passenger instanceof ServerPlayer rider) {
                // Hands the rider to PetFallGuard with 400, then adds 160 ticks of Slow Falling
                // with ambient, particles and icon all off.
                PetFallGuard.protect(rider, 400);
                rider.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SLOW_FALLING, 160, 0, false, false, false));
            }
        }
    }

    /**
     * Resets flight state for a fresh mount; mountGrace makes rideTick ignore sneaking for the
     * first 15 ticks.
     */
    public void onMounted() {
        rideVel = Vec3.ZERO;
        mountGrace = 15;
        barCd = 0;
        inUp = false;
        inSprint = false;
    }

    /** Movement input from the mounted owner's client (bit0 = up, bit1 = sprint). */
    public void setRideInput(int flags) {
        // Bit 0 is up and bit 1 is sprint; flags 3 sets both, flags 2 only sprint.
        inUp = (flags & 1) != 0;
        inSprint = (flags & 2) != 0;
        // Stamped with the pet's own tickCount so rideTick can detect when the client stops
        // sending.
        inputTick = tickCount;
    }

    /** Ride speed, scaled by the pet's speed stat and level. */
    public static double rideSpeed(PlayerRpgData d) {
        // With speed stat 10 at level 20 this is 0.35 + 0.12 + 0.08 = 0.55 blocks per tick, capped
        // at 0.85.
        return Math.min(0.85, 0.35 + 0.012 * d.petStats[PlayerRpgData.PET_SPEED] + 0.004 * d.petLevel);
    }

    private void rideTick(ServerPlayer owner, ServerLevel level, PlayerRpgData d) {
        // Runs each server tick while carrying a rider; the first passenger must be the owner.
        Entity first = getFirstPassenger();
        // Any failed condition ejects the rider; the zone message is shown only when the owner is
        // still the rider and the zone is what blocked it.
        if (first != owner || !owner.isAlive() || owner.isSpectator() || zoneBlocked(owner)) {
            if (first == owner && zoneBlocked(owner)) {
                owner.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_zone"), true);
            }
            // Ejecting routes through removePassenger, which applies the fall protection.
            ejectPassengers();   // fall-safety patch engages via removePassenger
            return;
        }
        // Sneaking dismounts only after the grace period has run out.
        if (mountGrace > 0) mountGrace--;
        else if (owner.isShiftKeyDown()) {
            ejectPassengers();
            return;
        }
        // No input packet for more than 40 ticks counts as keys released, so a lost client cannot
        // leave the pet climbing or sprinting.
        if (tickCount - inputTick > 40) {   // client stopped sending = no keys held
            inUp = false;
            inSprint = false;
        }

        // no fall damage while riding
        owner.resetFallDistance();

        // low-frequency control reminder in the action bar
        if (--barCd <= 0) {
            // Re-shows the control hint every 50 ticks; onMounted sets barCd to 0 so it appears on
            // the first ridden tick.
            barCd = 50;
            owner.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_bar"), true);
        }

        // velocity-tended flight
        Vec3 look = owner.getLookAngle();
        // Minecraft yaw 0 faces +Z, so left is (cos yaw, 0, sin yaw): +X at yaw 0.
        double yaw = Math.toRadians(owner.getYRot());
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        double f = Mth.clamp(owner.zza, -1f, 1f);   // forward/back
        double s = Mth.clamp(owner.xxa, -1f, 1f);   // strafe
        // Forward follows the full look vector, pitch included, so looking down while moving
        // forward descends; strafing is weighted at 0.8.
        Vec3 wish = look.scale(f).add(left.scale(s * 0.8));
        if (inUp) wish = wish.add(0, 0.9, 0);
        boolean sprint = inSprint || owner.isSprinting();
        boolean input = wish.lengthSqr() > 0.0001;
        // Target speed stacks multiplicatively: 0.55 base × 1.6 sprint × 1.3 dragon = 1.144 blocks
        // per tick along the normalised wish.
        Vec3 target = input ? wish.normalize().scale(rideSpeed(d) * (sprint ? 1.6 : 1.0) * (isDragonForm() ? DRAGON_RIDE : 1.0)) : Vec3.ZERO;
        // Eases toward the target: 16% of the gap per tick with input, so from rest the speed
        // toward 1.0 goes 0.16, 0.294, 0.407; without input only 6% bleeds off each tick, a glide
        // to a stop.
        rideVel = rideVel.add(target.subtract(rideVel).scale(input ? 0.16 : 0.06));
        // Snaps residual drift below 0.01 blocks per tick to zero.
        if (rideVel.lengthSqr() < 1.0E-4) rideVel = Vec3.ZERO;

        // Vertical velocity is clipped so the hitbox top stays 2 blocks under the build limit and
        // its base 2 blocks over the floor of the world.
        double ceiling = level.getMaxBuildHeight() - 2 - getBbHeight();
        if (getY() + rideVel.y > ceiling) rideVel = new Vec3(rideVel.x, Math.min(rideVel.y, Math.max(0, ceiling - getY())), rideVel.z);
        double floor = level.getMinBuildHeight() + 2;
        if (getY() + rideVel.y < floor) rideVel = new Vec3(rideVel.x, Math.max(rideVel.y, floor - getY()), rideVel.z);

        Vec3 before = position();
        move(MoverType.SELF, rideVel);
        // tick turns noPhysics off while ridden, so move collides; any axis that travelled less
        // than requested hit a block and its momentum is dropped.
        Vec3 moved = position().subtract(before);
        // drop momentum into blocks
        rideVel = new Vec3(
                Math.abs(moved.x - rideVel.x) > 1.0E-4 ? 0 : rideVel.x,
                Math.abs(moved.y - rideVel.y) > 1.0E-4 ? 0 : rideVel.y,
                Math.abs(moved.z - rideVel.z) > 1.0E-4 ? 0 : rideVel.z);
        // Mirrors the velocity into the entity's own motion vector.
        setDeltaMovement(rideVel);

        // face where the rider looks
        setYRot(getYRot() + Mth.wrapDegrees(owner.getYRot() - getYRot()) * 0.22F);
        // Yaw closes 22% of the gap to the rider each tick; pitch targets 60% of the rider's pitch
        // clamped to ±60, so looking straight down aims at 36 degrees.
        setXRot(getXRot() + (Mth.clamp(owner.getXRot(), -60f, 60f) * 0.6F - getXRot()) * 0.25F);

        // Moving means over 0.1 blocks per tick; the state is written only when it flips, to avoid
        // resyncing every tick.
        boolean moving = rideVel.lengthSqr() > 0.01;
        if (moving != (state() == MOVING)) entityData.set(STATE, moving ? MOVING : IDLE);
        // Cleared so an unfinished ATTACK or ABILITY timer cannot fire its IDLE reset after
        // dismounting.
        stateTicks = 0;

        // wing flap sound while moving
        if (moving && --flapCd <= 0) {
            // Flap interval in ticks: 6 sprinting or 9 cruising for the small pet, replaced by
            // slower 11 or 15 for the dragon's heavier wing sound.
            flapCd = sprint ? 6 : 9;
            if (isDragonForm()) {
                flapCd = sprint ? 11 : 15;
                DragonBreath.wing(level, position(), 0.8F);
            } else {
                Fx.modSound(level, position(), "wing_flap", 0.35F, (sprint ? 1.15F : 0.95F) + random.nextFloat() * 0.15F);
            }
        }
    }

    /* ---- Entity traits ---- */

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    /**
     * Immune to every damage source; together with the traits around it, the pet cannot be hit,
     * pushed, collided with or picked.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return true; }
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean displayFireAnimation() { return false; }

    @Override
    public void tick() {
        // Collision is enabled only while carrying a rider, so free follow moves pass through
        // blocks but ridden flight does not.
        this.noPhysics = !isVehicle();
        super.tick();
        // Clients only interpolate and draw effects; all logic below is server-only.
        if (level().isClientSide) {
            clientLerpStep();
            PetClientFx.tick(this);
            return;
        }
        serverTick();
    }

    private ClassType type() {
        // Maps the clamped class index onto ClassType declaration order; both lookups rely on the
        // two orders lining up.
        return ClassType.values()[classIndex()];
    }

    private void serverTick() {
        // Runs after super.tick each server tick; the checks at the top can discard the pet before
        // anything else happens.
        ServerLevel level = (ServerLevel) level();
        UUID oid = ownerId();
        var players = level.getServer().getPlayerList();
        ServerPlayer owner = oid == null ? null : players.getPlayer(oid);
        // Offline, removed, or in another level all discard the pet.
        if (owner == null || owner.level() != level || owner.isRemoved()) {
            discard(); // owner not in this world
            return;
        }
        PlayerRpgData d = RpgManager.data(owner);
        // Also discarded when the pet is locked or inactive, the player has no class, or the class
        // no longer matches this pet.
        if (!d.petUnlocked || !d.petActive || !d.hasClass() || d.classId != classIndex()) {
            discard();
            return;
        }
        // Reacts only when the level changes, not every tick.
        if (cachedLevel != d.petLevel) {
            cachedLevel = d.petLevel;
            entityData.set(LEVEL, d.petLevel);
            refreshName();
            // first time the pet reaches dragon level: play the transformation
            if (dragonCapable(d.petLevel, classIndex()) && !d.petDragonSeen && transformTicks() <= 0) {
                d.petDragonSeen = true;
                entityData.set(TRANSFORM, TRANSFORM_TICKS);
                // A rider is thrown off before the cinematic starts.
                ejectPassengers();   // never ride through the cinematic
                transformStart(level);
            }
        }
        // The countdown has priority over riding and combat until it reaches 0.
        if (transformTicks() > 0) {   // mid-transformation: cinematic, no combat/mounting
            transformTick(owner, level);
            return;
        }
        // While ridden, following and combat are skipped entirely.
        if (isVehicle()) {           // player has mounted: the pet is a vessel now
            rideTick(owner, level, d);
            return;
        }

        // Pet stats read from the player's data; power is passed on but the damage formulas read
        // the stats themselves.
        int power = d.petStats[PlayerRpgData.PET_POWER], speed = d.petStats[PlayerRpgData.PET_SPEED], support = d.petStats[PlayerRpgData.PET_SUPPORT];
        if (attackCd > 0) attackCd--;
        if (abilityCd > 0) abilityCd--;
        // Only a timer counting from positive to zero resets the state; 0 means no timed state is
        // pending.
        if (stateTicks > 0 && --stateTicks == 0) entityData.set(STATE, IDLE);

        // Follow / orbit
        LivingEntity target = findTarget(owner);
        boolean dragon = isDragonForm();
        // Targets get an orbit point near the foe; otherwise the pet takes its slot beside the
        // owner.
        Vec3 want = (target != null) ? attackPoint(owner, target) : followPoint(owner);
        // dragon landing: settles on the ground at the owner's side after a
        // short idle, only with no target and not while gliding.
        if (dragon) want = dragonLanding(owner, level, target, want);
        Vec3 pos = position();
        Vec3 delta = want.subtract(pos);
        double dist = delta.length();
        // More than 28 blocks away the pet jumps straight to the point instead of flying.
        if (dist > 28) {                       // teleport when too far behind
            setPos(want.x, want.y, want.z);
        } else if (dist > 0.02) {
            // Step cap grows with speed, combat and distance; speed 10 with a target 10 blocks off
            // gives 0.45 + 0.25 + 0.3 + 0.4 = 1.4 blocks per tick.
            double maxStep = 0.45 + speed * 0.025 + (target != null ? 0.3 : 0) + Math.max(0, dist - 5) * 0.08;
            // Moves 20% of the gap per tick, so it slows as it arrives; the 10 block example wants
            // 2.0 and is cut to 1.4.
            Vec3 step = delta.scale(0.20);
            if (step.length() > maxStep) step = step.normalize().scale(maxStep);
            setPos(pos.x + step.x, pos.y + step.y, pos.z + step.z);
            // Steps above 0.05 blocks per tick (squared length 0.0025) count as moving.
            if (state() == IDLE && step.lengthSqr() > 0.0025) entityData.set(STATE, MOVING);
            else if (state() == MOVING && step.lengthSqr() <= 0.0025) entityData.set(STATE, IDLE);
        }
        // Orient towards the work
        Vec3 look = (target != null) ? target.position().subtract(position()) : delta;
        // atan2(-x, z) converts a direction into Minecraft yaw; under about 0.22 blocks of
        // horizontal offset the pet copies the owner's yaw instead.
        float wantYaw = look.horizontalDistanceSqr() > 0.05
                ? (float) (Mth.atan2(-look.x, look.z) * (180F / Math.PI)) : owner.getYRot();
        setYRot(getYRot() + Mth.wrapDegrees(wantYaw - getYRot()) * 0.25F);
        // the dragon pitches to aim its mouth at the target
        if (dragon && target != null) {
            // Aims from the mouth to the target's mid-height; pitch is negated because up is
            // negative in Minecraft and clamped to ±45.
            Vec3 lk = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(mouthPos());
            double hd = Math.sqrt(lk.x * lk.x + lk.z * lk.z);
            float pitch = Mth.clamp((float) (-Math.atan2(lk.y, Math.max(0.01, hd)) * (180F / Math.PI)), -45, 45);
            setXRot(pitch);
        } else {
            setXRot(0);   // level pitch otherwise
        }
        if (dragon) dragonTick(level);

        // Attack
        if (target != null) {
            // Distance is measured from 0.5 above the pet to the target's mid-height.
            double td = position().add(0, 0.5, 0).distanceTo(target.position().add(0, target.getBbHeight() * 0.5, 0));
            // Strikes within 4.2 blocks and casts within 9, both scaled by 1.25 in dragon form;
            // each gate has its own cooldown.
            if (td < 4.2 * rm(dragon) && attackCd <= 0) attack(owner, target, d, power, speed);
            if (abilityCd <= 0 && td < 9.0 * rm(dragon)) ability(owner, target, d, power, speed, support);
        } else if (abilityCd <= 0 && supportNeeded(owner)) {
            ability(owner, null, d, power, speed, support);
        }

        // Pet-derived passive heal
        if (--healCd <= 0) {
            // Every 40 ticks heals 0.5 + 0.12 per support point; support 5 gives 1.1 health.
            healCd = 40;
            if (owner.isAlive() && owner.getHealth() < owner.getMaxHealth()) {
                owner.heal(0.5F + 0.12F * support);
                Fx.vfx(level, SkillUtil.chest(owner), 5, 0.8F, 6.0F, 0.0F, type().color2);
            }
        }

        if (--voiceCd <= 0) {
            // Next call after 160 to 419 ticks.
            voiceCd = 160 + random.nextInt(260);
            if (dragon) DragonBreath.roar(level, classIndex(), position().add(0, 3.0, 0), 0.7F);
            else PetManager.voice(level, position(), classIndex(), 0.5F);
        }
    }

    private double rm(boolean dragon) {
        return dragon ? DRAGON_REACH : 1.0;
    }

    private float dmgMul() {
        return isDragonForm() ? DRAGON_DAMAGE : 1.0F;
    }

    /**
     * The breath stream is drawn tick by tick in dragonTick; the sound plays once here.
     */
    private void startBreath(ServerLevel level, Vec3 to, int ticks) {
        breathTicks = ticks;
        breathTo = to;
        DragonBreath.breathSound(level, classIndex(), mouthPos());
    }

    /** Landing logic for the dragon: lands beside a still owner without a
     *  target; any combat/walking restores flight. Returns the new aim. */
    private Vec3 dragonLanding(ServerPlayer owner, ServerLevel level, LivingEntity target, Vec3 want) {
        // Moves under 0.1 blocks from the reference count as still; the reference only updates on
        // larger moves, so slow creeping still counts up.
        if (owner.position().distanceToSqr(lastOwnerPos) < 0.01) ownerStill++;
        else { ownerStill = 0; lastOwnerPos = owner.position(); }
        // Lands after more than 80 still ticks, with no target and the owner not gliding; any
        // other case lifts off at once.
        boolean wantLand = ownerStill > 80 && target == null && !owner.isFallFlying();
        if (!wantLand) {
            if (isLanded()) entityData.set(LANDED, false);
            return want;
        }
        // find the ground at the desired spot
        Vec3 from = new Vec3(want.x, owner.getY() + 1.5, want.z);
        // Ray from 1.5 above the owner's feet straight down 10 blocks at the wanted x and z,
        // against block colliders only.
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(0, -10, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Nothing solid within reach keeps the airborne aim.
        if (hit.getType() != HitResult.Type.BLOCK) return want;   // no ground: keep flying
        Vec3 ground = new Vec3(want.x, hit.getLocation().y, want.z);
        // Counts as landed within 0.5 blocks above the hit surface; the step sound plays only on
        // the touching-down edge.
        boolean down = position().y - ground.y < 0.5;             // landed when close to ground
        if (down != isLanded()) {
            entityData.set(LANDED, down);
            if (down) Fx.modSound(level, position(), "pet_dragon_step", 1.0F, 0.9F + random.nextFloat() * 0.2F);
        }
        // Returning the ground point lets the normal follow step bring the dragon down to it.
        return ground;
    }

    /** Wing cycle + breath stream (server side). */
    private void dragonTick(ServerLevel level) {
        // Wing sounds are paced only while airborne: every 16 ticks when moving, 26 when hovering.
        if (!isLanded() && --wingCd <= 0) {
            wingCd = state() == MOVING ? 16 : 26;
            DragonBreath.wing(level, position().add(0, 2.0, 0), state() == MOVING ? 0.7F : 0.45F);
        }
        if (breathTicks > 0) {
            breathTicks--;
            // Progress is 1 − remaining/18: an 18 tick ability breath runs from about 0.06 to 1,
            // an 8 tick strike breath from about 0.61 to 1.
            DragonBreath.puff(level, classIndex(), mouthPos(), breathTo, 1.0F - breathTicks / 18F);
        }
    }

    /* ---- Transformation cinematic ---- */

    private void transformStart(ServerLevel level) {
        // Plays the transform sound and the opening effect burst at the pet.
        ClassType t = type();
        Fx.modSound(level, position(), "pet_dragon_transform", 1.6F, 1.0F);
        // opening burst at the pet
        Fx.vfx(level, position(), 38, 3.5F, 50.0F, 0.0F, t.color);
    }

    private void transformTick(ServerPlayer owner, ServerLevel level) {
        // Each call advances the countdown by one; serverTick returns right after it, so nothing
        // else runs during the cinematic.
        int tt = transformTicks();
        ClassType t = type();
        int prog = TRANSFORM_TICKS - tt;                  // 0..TRANSFORM_TICKS
        float p = prog / (float) TRANSFORM_TICKS;         // 0..1

        // no riding during the cinematic; rise to a point above the owner
        if (isVehicle()) ejectPassengers();
        // prog is 0 on the first tick of the countdown, when the opening burst plays.
        if (prog == 0) transformStart(level);
        // Climbs from 0.8 to 3.0 above the dragon follow slot as p goes from 0 to 1.
        Vec3 want = dragonFollowPoint(owner).add(0, 0.8 + 2.2 * p, 0);
        Vec3 d = want.subtract(position());
        // Moves at most 0.6 blocks per tick when far, otherwise closes 25% of the gap.
        Vec3 step = d.length() > 0.6 ? d.normalize().scale(0.6) : d.scale(0.25);
        setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
        setYRot(getYRot() + Mth.wrapDegrees(owner.getYRot() - getYRot()) * 0.1F);
        setXRot(0);

        Vec3 c = position().add(0, 0.6 + 1.2 * p, 0);
        // Effects every 6 ticks and screen effects every 4 grow with p; prog 20 and 40 add fixed
        // bursts.
        if (prog % 6 == 0) Fx.vfx(level, c, 6, 1.6F + 3.4F * p, 14.0F, 1.2F + 2.0F * p, t.color);
        if (prog % 4 == 0) Fx.screenNear(level, position(), 48.0, 0, 0.25F + 1.1F * p, 6, t.color);
        if (prog == 20) Fx.vfx(level, c, 37, 4.0F, 24.0F, 0.0F, t.color2);
        if (prog == 40) {
            Fx.vfx(level, c, 1, 7.0F, 14.0F, 1.2F, t.color);
            Fx.vfx(level, c, 2, 1.4F, 30.0F, 16.0F, t.color2);
        }
        // tt 1 is the last tick with a positive countdown, so the finale plays just before the
        // form switch.
        if (tt == 1) {                                                                   // final tick
            Vec3 e = position().add(0, 2.4, 0);
            Fx.vfx(level, e, 5, 6.0F, 90.0F, 0.0F, t.color2);
            Fx.vfx(level, position(), 1, 12.0F, 18.0F, 2.0F, t.color);
            Fx.vfx(level, position(), 2, 2.2F, 36.0F, 30.0F, t.color);
            Fx.screenNear(level, position(), 48.0, 2, 0.9F, 16, t.color);
            Fx.screenNear(level, position(), 48.0, 0, 1.8F, 24, t.color);
            Fx.screenNear(level, position(), 48.0, 4, 10.0F, 18, t.color);
            DragonBreath.roar(level, classIndex(), e, 1.6F);
            // Title timing in ticks: 6 fade in, 70 hold, 20 fade out; the title text sent next
            // uses these timings.
            owner.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(6, 70, 20));
            owner.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    Component.translatable("msg.evbenia.pet_dragon_title",
                            Component.translatable("pet.evbenia." + PetDefs.PETS[classIndex()].key())).withColor(t.color2)));
        }
        // Reaching 0 makes isDragonForm true, and the synced change resizes the hitbox on clients.
        entityData.set(TRANSFORM, tt - 1);
    }

    /** Owner-relative point in dragon form: beside and high above. */
    private Vec3 dragonFollowPoint(ServerPlayer owner) {
        // Matches the dragon branch of followPoint without its bob: 3.9 blocks to the owner's
        // right, 3.6 behind and 2.6 up.
        double yaw = Math.toRadians(owner.getYRot());
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        return owner.position().add(right.scale(3.9)).add(fwd.scale(-3.6)).add(0, 2.6, 0);
    }

    /** Name tag with level + class colour; called whenever the pet level changes. */
    private void refreshName() {
        // Name shows the pet key plus a level tag in the class's second colour, always visible.
        ClassType t = type();
        setCustomName(Component.translatable("pet.evbenia." + PetDefs.PETS[classIndex()].key())
                .append(Component.translatable("pet.evbenia.level_tag", petLevel()))
                .withColor(t.color2));
        setCustomNameVisible(true);
    }

    private boolean supportNeeded(ServerPlayer owner) {
        return switch (type()) {
            // Only these four classes cast without a target, and only below 75% of the owner's max
            // health.
            case PALADIN, VERDANT, EARTH, STEEL -> owner.getHealth() < owner.getMaxHealth() * 0.75F;
            default -> false;
        };
    }

    /** Damage dealt by the pet's basic attacks (scales with level and power). */
    public static float attackDamage(PlayerRpgData d) {
        // Level 10 with power 4 gives 2 + 2 + 1.8 = 5.8, before the 1.35 dragon multiplier.
        return 2.0F + 0.2F * d.petLevel + 0.45F * d.petStats[PlayerRpgData.PET_POWER];
    }

    /** Ticks between basic attacks (faster with speed). */
    public static int attackInterval(PlayerRpgData d) {
        // Speed 10 gives 32 − 8 = 24 ticks; the floor of 10 is reached at speed 28.
        return Math.max(10, 32 - (int) (0.8F * d.petStats[PlayerRpgData.PET_SPEED]));
    }

    /** Ticks between abilities (shorter with speed). */
    public static int abilityCooldown(PlayerRpgData d) {
        // Speed 10 gives 160 ticks; the floor of 90 applies from speed 28.
        return Math.max(90, 200 - 4 * d.petStats[PlayerRpgData.PET_SPEED]);
    }

    /** Support-scaled benefit value (heal amount, shield size). */
    public static float supportPower(PlayerRpgData d) {
        // Support 4 at level 10 gives 2 + 2 + 0.8 = 4.8.
        return 2.0F + 0.5F * d.petStats[PlayerRpgData.PET_SUPPORT] + 0.08F * d.petLevel;
    }

    /* ---------------- Point generation ---------------- */

    private Vec3 followPoint(ServerPlayer owner) {
        // fwd and right are built from yaw the same way as in dragonFollowPoint; at yaw 0 forward
        // is +Z and right is −X.
        double yaw = Math.toRadians(owner.getYRot());
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        if (isDragonForm()) {
            // Dragon slot sways ±0.35 blocks vertically; the small pet bobs ±0.14 at its class
            // hover height.
            double bobD = Math.sin(tickCount * 0.07) * 0.35;
            return owner.position().add(right.scale(3.9)).add(fwd.scale(-3.6)).add(0, 2.6 + bobD, 0);
        }
        double bob = Math.sin(tickCount * 0.09) * 0.14;
        float hover = PetDefs.PETS[classIndex()].hover();
        // Small pet sits 1.25 to the right and 0.85 behind the owner.
        return owner.position().add(right.scale(1.25)).add(fwd.scale(-0.85)).add(0, hover + bob, 0);
    }

    private Vec3 attackPoint(ServerPlayer owner, LivingEntity target) {
        Vec3 t = target.position();
        // Horizontal direction from the target toward the owner, so the pet fights from the
        // owner's side; +Z is the fallback when they overlap.
        Vec3 toOwner = owner.position().subtract(t).multiply(1, 0, 1);
        Vec3 dir = toOwner.lengthSqr() > 0.01 ? toOwner.normalize() : new Vec3(0, 0, 1);
        // 0.12 radians per tick circles once in about 52 ticks.
        double orbit = tickCount * 0.12;
        if (isDragonForm()) {
            // soar above: between the player and the foe, circling wide
            return t.add(dir.scale(4.6)).add(Math.cos(orbit) * 0.8,
                    target.getBbHeight() * 0.5 + 2.3 + Math.sin(tickCount * 0.1) * 0.4,
                    Math.sin(orbit) * 0.8);
        }
        // The small form orbits 1.6 blocks out at 0.7 of the target's height plus 0.5, circling
        // 0.5 wide.
        return t.add(dir.scale(1.6)).add(Math.cos(orbit) * 0.5,
                target.getBbHeight() * 0.7 + 0.5 + Math.sin(tickCount * 0.2) * 0.2,
                Math.sin(orbit) * 0.5);
    }

    /* ---------------- Combat ---------------- */

    private LivingEntity findTarget(ServerPlayer owner) {
        // the player's current fight (recently hit, or recently hit by) wins
        // over the nearby scan.
        LivingEntity best = owner.getLastHurtMob();
        // The mob the owner last hit wins if alive, hit within 160 ticks, within 18 blocks (324 is
        // 18 squared) and accepted by Combat.valid.
        if (best != null && best.isAlive() && owner.tickCount - owner.getLastHurtMobTimestamp() < 160
                && best.distanceToSqr(owner) < 324.0 && Combat.valid(owner, best)) return best;
        LivingEntity attacker = owner.getLastHurtByMob();
        // Next, the owner's last attacker within 120 ticks and 16 blocks.
        if (attacker != null && attacker.isAlive() && owner.tickCount - owner.getLastHurtByMobTimestamp() < 120
                && attacker.distanceToSqr(owner) < 256.0 && Combat.valid(owner, attacker)) {
            return attacker;
        }
        // otherwise opportunistic: nearest hostile relevant to the owner nearby
        AABB box = owner.getBoundingBox().inflate(12, 5, 12);
        // Scans 12 blocks sideways and 5 vertically for Enemy entities; a mob counts only if it
        // already has a target or is within 6 blocks of the owner.
        List<LivingEntity> list = level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e instanceof Enemy && Combat.valid(owner, e)
                        && (!(e instanceof Mob m) || m.getTarget() != null || e.distanceToSqr(owner) < 36.0));
        LivingEntity near = null;
        double bd = Double.MAX_VALUE;
        // Keeps the candidate closest to the owner, not to the pet.
        for (LivingEntity e : list) {
            double dd = e.distanceToSqr(owner);
            if (dd < bd) {
                bd = dd;
                near = e;
            }
        }
        // Null when nothing qualifies, which sends the pet back to its follow slot.
        return near;
    }

    /**
     * Sets a timed pose; serverTick resets it to IDLE when ticks runs out.
     */
    private void setState(int s, int ticks) {
        entityData.set(STATE, s);
        stateTicks = ticks;
    }

    /** Common basic strike: actual damage with the shared pipeline. */
    private void attack(ServerPlayer owner, LivingEntity target, PlayerRpgData d, int power, int speed) {
        ServerLevel level = (ServerLevel) level();
        // The cooldown restarts whether or not the hit lands.
        attackCd = attackInterval(d);
        ClassType t = type();
        float dmg = attackDamage(d) * dmgMul();
        Vec3 from = position().add(0, 0.7, 0), to = SkillUtil.chest(target);
        // Hit effects and sound play only when Combat.hit reports success.
        if (Combat.hit(owner, target, dmg)) {
            Fx.vfx(level, from, 9, (float) to.x, (float) to.y, (float) to.z, t.color);
            Fx.vfx(level, to, 10, 0.9F, 0.0F, 0.0F, t.color2);
            Fx.sound(level, to, com.evbenia.mod.registry.ModSounds.get("pet_hit"), 0.7F, 0.9F + random.nextFloat() * 0.3F);
        }
        // The dragon's breath stream plays on every strike, landed or not.
        if (isDragonForm()) {
            startBreath(level, to, 8);   // breath stream accompanies strikes
        }
        // Attack pose lasts 14 ticks for the dragon and 8 for the small form.
        setState(ATTACK, isDragonForm() ? 14 : 8);
    }

    private void ability(ServerPlayer owner, LivingEntity target, PlayerRpgData d, int power, int speed, int support) {
        ServerLevel level = (ServerLevel) level();
        // The ability cooldown restarts before the class switch, so early returns below still
        // spend it.
        abilityCd = abilityCooldown(d);
        ClassType t = type();
        int c = t.color, c2 = t.color2;
        // Ability damage derives from the basic strike value, with the dragon multiplier already
        // applied.
        float atk = attackDamage(d) * dmgMul(), sup = supportPower(d);
        Vec3 pos = position().add(0, 0.6, 0);
        Vec3 tp = (target != null) ? target.position() : owner.position();
        // Pitch rises 0.04 per class index, so each class sounds slightly different.
        Fx.sound(level, pos, com.evbenia.mod.registry.ModSounds.get("pet_ability"), 1f, 0.9f + classIndex() * 0.04f);
        switch (t) {
            case PALADIN -> {
                // Absorption takes the larger value and never lowers an existing shield.
                owner.setAbsorptionAmount(Math.max(owner.getAbsorptionAmount(), sup * 1.2F));
                SkillUtil.healPlayers(owner, owner.position(), 8, sup);
                SkillUtil.selfEffect(owner, MobEffects.REGENERATION, 100, 1);
                Fx.vfx(level, owner.position(), 6, 3.5F, 24.0F, 2.8F, c);
                Fx.vfx(level, owner.position(), 2, 0.9F, 18.0F, 6.0F, c2);
            }
            case VERDANT -> {
                SkillUtil.healPlayers(owner, owner.position(), 8, sup);
                SkillUtil.selfEffect(owner, MobEffects.REGENERATION, 120, 1);
                Fx.vfx(level, owner.position(), 18, 3.5F, 24.0F, 2.6F, c);
                if (target != null) {
                    Fx.vfx(level, tp, 18, 4.0F, 28.0F, 3.0F, c2);
                    for (LivingEntity e : Combat.around(owner, tp, 4.0 * rm(isDragonForm()))) {
                        SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 80, 5);
                        Combat.hit(owner, e, atk * 0.9F);
                    }
                }
            }
            case EARTH -> {
                owner.setAbsorptionAmount(Math.max(owner.getAbsorptionAmount(), sup * 1.4F));
                SkillUtil.selfEffect(owner, MobEffects.DAMAGE_RESISTANCE, 80, 0);
                if (target != null) {
                    Fx.vfx(level, tp, 3, 3.2F, 28.0F, 0.5F, c);
                    Fx.vfx(level, tp, 1, 5.0F, 10.0F, 0.8F, c2);
                    for (LivingEntity e : Combat.around(owner, tp, 3.4 * rm(isDragonForm()))) {
                        if (Combat.hit(owner, e, atk * 1.6F)) Combat.launch(e, 0.7);
                    }
                }
            }
            case STEEL -> {
                SkillUtil.selfEffect(owner, MobEffects.DIG_SPEED, 120, 1);
                SkillUtil.selfEffect(owner, MobEffects.MOVEMENT_SPEED, 100, 0);
                // Cuts each skill cooldown by 20 + 2 × sup ticks truncated, not below 0; sup 4.8
                // gives 29.6, so 29 ticks.
                for (int i = 0; i < d.cooldowns.length; i++) d.cooldowns[i] = Math.max(0, d.cooldowns[i] - (int) (20.0F + sup * 2.0F));
                Fx.vfx(level, owner.position(), 21, 2.6F, 16.0F, 6.0F, c);
                if (target != null) {
                    Fx.vfx(level, tp.add(0, 1, 0), 17, 3.2F, getYRot(), 0.0F, c2);
                    Combat.hit(owner, target, atk * 1.6F);
                }
            }
            case SHADOW -> {
                // Returning here, as in the other target-only cases, skips the dragon roar and the
                // ABILITY pose at the end.
                if (target == null) return;
                SkillUtil.effect(target, MobEffects.GLOWING, 160, 0);
                SkillUtil.effect(target, MobEffects.WEAKNESS, 160, 1);
                SkillUtil.effect(target, MobEffects.MOVEMENT_SLOWDOWN, 80, 1);
                Combat.hit(owner, target, atk * 2.2F);
                Fx.vfx(level, pos, 7, (float) tp.x, (float) (tp.y + 1), (float) tp.z, c);
                Fx.vfx(level, tp, 15, 2.2F, 16.0F, 0.0F, c);
            }
            case FLAME -> {
                if (target == null) return;
                Fx.vfx(level, tp, 1, 4.5F, 12.0F, 0.6F, c);
                Fx.vfx(level, tp, 2, 1.0F, 14.0F, 5.0F, c2);
                Fx.vfx(level, tp.add(0, 1, 0), 5, 3.0F, 60.0F, 0.0F, c2);
                for (LivingEntity e : Combat.around(owner, tp, 3.6 * rm(isDragonForm()))) {
                    // Burns for 4 seconds plus one per 6 support points.
                    e.igniteForSeconds(4 + support / 6.0F);
                    Combat.hit(owner, e, atk * 1.8F);
                }
            }
            case STORM -> {
                if (target == null) return;
                Fx.vfx(level, tp.add(0, 16, 0), 8, (float) tp.x, (float) tp.y, (float) tp.z, c2);
                Fx.vfx(level, tp, 1, 3.5F, 9.0F, 1.0F, c);
                Combat.hit(owner, target, atk * 2.4F);
                for (LivingEntity e : Combat.around(owner, tp, 3.0 * rm(isDragonForm()))) {
                    SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 50, 2);
                    // The main target is excluded from the splash hit since it already took the
                    // 2.4× strike.
                    if (e != target) Combat.hit(owner, e, atk * 0.8F);
                }
            }
            case FROST -> {
                Fx.vfx(level, pos, 1, 6.5F, 14.0F, 1.2F, c);
                Fx.vfx(level, pos, 12, 3.5F, 10.0F, 0.0F, c2);
                // Centred on the pet itself, so it works with or without a target.
                for (LivingEntity e : Combat.around(owner, position(), 6.0 * rm(isDragonForm()))) {
                    SkillUtil.effect(e, MobEffects.MOVEMENT_SLOWDOWN, 100, 2);
                    // Sets freeze ticks 60 past the freezing threshold.
                    e.setTicksFrozen(e.getTicksRequiredToFreeze() + 60);
                    Combat.hit(owner, e, atk * 1.0F);
                }
            }
            case BLOOD -> {
                if (target == null) return;
                float dmg = atk * 2.0F;
                if (Combat.hit(owner, target, dmg)) {
                    // Heals 60% of the damage plus 0.2 × sup, only when the hit lands.
                    owner.heal(dmg * 0.6F + 0.2F * sup);
                    Vec3 a = SkillUtil.chest(target), b = SkillUtil.chest(owner);
                    Fx.vfx(level, a, 9, (float) b.x, (float) b.y, (float) b.z, c);
                    Fx.vfx(level, pos, 9, (float) a.x, (float) a.y, (float) a.z, c2);
                    Fx.vfx(level, a, 5, 2.0F, 40.0F, 0.0F, c2);
                }
            }
            case ASTRAL -> {
                if (target != null) {
                    // Beam effect drawn from a point offset above the target down onto it.
                    Fx.vfx(level, tp.add(9, 22, 4), 9, (float) tp.x, (float) tp.y, (float) tp.z, c);
                    Fx.vfx(level, tp, 5, 2.5F, 50.0F, 0.0F, c2);
                    for (LivingEntity e : Combat.around(owner, tp, 2.8 * rm(isDragonForm()))) Combat.hit(owner, e, atk * 2.0F);
                }
                // Energy is given whether or not there was a target.
                SkillUtil.giveEnergy(owner, 6.0F + sup);
                Fx.vfx(level, SkillUtil.chest(owner), 5, 1.8F, 30.0F, 0.0F, c2);
            }
            default -> {
            }
        }
        // Dragons add a roar after any ability that did not return early, and a breath stream when
        // a target exists.
        if (isDragonForm()) {   // dragons roar on every ability
            DragonBreath.roar(level, classIndex(), mouthPos(), 1.0F);
            if (target != null) startBreath(level, SkillUtil.chest(target), 18);
        }
        // Ability pose lasts 36 ticks in dragon form and 20 otherwise.
        setState(ABILITY, isDragonForm() ? 36 : 20);
    }

    /** Level-up celebration at the pet. */
    public void levelUpFx(int color) {
        // Public hook that plays a burst and sound at the pet in the given colour.
        Fx.vfx(level(), position(), 16, 0.0F, 0.0F, 0.0F, color);
        Fx.sound(level(), position(), com.evbenia.mod.registry.ModSounds.get("pet_levelup"), 1.0F, 1.0F);
    }

    public static PetEntity create(ServerLevel level) {
        // Builds a bare pet of the registered type; setOwner must run before its first tick, or
        // serverTick discards it.
        return new PetEntity(ModEntities.PET.get(), level);
    }
}
