// Stand-in for Minecraft's Entity: position, rotation, motion, passengers, data and attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity implements SynchedEntityData.SyncedDataHolder {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    boolean noGravity;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private boolean invisible, invulnerable, shiftKeyDown, sprinting, customNameVisible;
    private Component customName;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        this.entityData = b.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- position ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double f) {
        return position.y + getBbHeight() * f;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        // Always 85% of height; Minecraft reads the eye height from the dimensions, which a type
        // may set.
        return dimensions.height() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /**
     * The partial tick is ignored; Minecraft interpolates between the last and current eye
     * position.
     */
    public Vec3 getEyePosition(float partial) {
        return getEyePosition();
    }

    /** The position interpolated between the last tick and this one. */
    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ()));
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = dimensions.width() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + dimensions.height(), z + w);
    }

    public void setPos(Vec3 p) {
        setPos(p.x, p.y, p.z);
    }

    public void setOldPos() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPos();
    }

    public void moveTo(Vec3 p) {
        moveTo(p.x, p.y, p.z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB getBoundingBoxForCulling() {
        return bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        // Always the standing pose; Minecraft sizes the entity by its current pose.
        dimensions = getDimensions(Pose.STANDING);
        setPos(position);
    }

    public double distanceTo(Entity e) {
        return Math.sqrt(distanceToSqr(e));
    }

    public double distanceToSqr(Entity e) {
        return position.distanceToSqr(e.position);
    }

    public double distanceToSqr(Vec3 v) {
        return position.distanceToSqr(v);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    // ---- rotation and motion ----

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float r) {
        yRot = r;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float r) {
        xRot = r;
    }

    public void setYHeadRot(float r) {
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /**
     * The partial tick is ignored; Minecraft interpolates the rotation first.
     */
    public Vec3 getViewVector(float partial) {
        return getLookAngle();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean g) {
        onGround = g;
    }

    public void setNoGravity(boolean g) {
        noGravity = g;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    /**
     * Moves by the given motion; without noPhysics, blocks with collision stop it on each axis (y, then x, then z),
     * and the motion along a blocked axis ends. Stopping on the way down is a landing.
     */
    public void move(MoverType type, Vec3 m) {
        // Minecraft also steps up ledges, hits entities and the world border, and may move along z
        // before x; here only block boxes count.
        double dx = m.x, dy = m.y, dz = m.z;
        if (!noPhysics) {
            dy = collide(bb, 1, dy);
            dx = collide(bb.move(0, dy, 0), 0, dx);
            dz = collide(bb.move(dx, dy, 0), 2, dz);
        }
        boolean landed = m.y < 0 && dy != m.y;
        horizontalCollision = dx != m.x || dz != m.z;
        if (dy < 0 && !landed) fallDistance -= (float) dy;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        onGround = landed;
        Vec3 d = deltaMovement;
        deltaMovement = new Vec3(dx != m.x ? 0 : d.x, dy != m.y ? 0 : d.y, dz != m.z ? 0 : d.z);
        if (landed) {
            if (fallDistance > 0) checkFallDamage(fallDistance);
            fallDistance = 0;
        }
    }

    /** How far the box may go along an axis (0 x, 1 y, 2 z) before a block's collision shape stops it. */
    private double collide(AABB box, int axis, double d) {
        // Each block counts as one box here, whereas Minecraft's collision shapes may hold several
        // boxes.
        if (d == 0) return 0;
        AABB sweep = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        for (int x = Mth.floor(sweep.minX); x < Mth.ceil(sweep.maxX); x++)
            for (int y = Mth.floor(sweep.minY); y < Mth.ceil(sweep.maxY); y++)
                for (int z = Mth.floor(sweep.minZ); z < Mth.ceil(sweep.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    AABB s = level.getBlockState(p).getCollisionShape(level, p).at(p);
                    if (s == null || !s.intersects(sweep)) continue;
                    double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    double sMin = axis == 0 ? s.minX : axis == 1 ? s.minY : s.minZ;
                    double sMax = axis == 0 ? s.maxX : axis == 1 ? s.maxY : s.maxZ;
                    if (d > 0 && sMin >= max - 1.0E-7) d = Math.min(d, sMin - max);
                    else if (d < 0 && sMax <= min + 1.0E-7) d = Math.max(d, sMax - min);
                }
        return d;
    }

    /** Called with the fall distance when the entity lands. */
    protected void checkFallDamage(float distance) {
        causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Does nothing; Minecraft's base version passes the fall on to passengers, then returns
        // false.
        return false;
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPos();
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Fire only counts down here, with no burn damage as in Minecraft.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also lets creative players hurt an invulnerable entity and makes fire-immune
        // entities ignore fire damage.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean v) {
        invulnerable = v;
    }

    // ---- state ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        // Stops riding for every reason; Minecraft does so only for reasons that destroy the
        // entity, not for unloading or a dimension change.
        stopRiding();
        level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean v) {
        shiftKeyDown = v;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean v) {
        sprinting = v;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean v) {
        invisible = v;
    }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player p) {
        // Ignores the player; Minecraft lets spectators and teammates who can see friendly
        // invisibles see it.
        return invisible;
    }

    public boolean isInWater() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public boolean isSwimming() {
        return false;
    }

    public boolean isAlliedTo(Entity e) {
        return false;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int t) {
        remainingFireTicks = t;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    // ---- names, tags and data ----

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean v) {
        customNameVisible = v;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // No cap here; Minecraft refuses a new tag once 1024 are held.
        return tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.create());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return setData(type.get(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    /** Drops the attachments that a respawn does not carry over. */
    protected void clearAttachmentsOnDeath() {
        attachments.keySet().removeIf(t -> !t.copyOnDeath());
    }

    // ---- passengers ----

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity v) {
        // Fails while riding; Minecraft would dismount first and switch vehicles.
        if (v == this || vehicle != null || !v.canAddPassenger(this)) return false;
        vehicle = v;
        v.addPassenger(this);
        v.positionRider(this);
        return true;
    }

    /** Puts this entity on a vehicle (or none) as the server says, without the vehicle's checks. */
    public void setVehicleFromServer(Entity v) {
        if (vehicle == v) return;
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = v;
        if (v != null && !v.passengers.contains(this)) v.passengers.add(this);
    }

    public void stopRiding() {
        if (vehicle == null) return;
        Entity v = vehicle;
        vehicle = null;
        v.removePassenger(this);
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float partial) {
        return new Vec3(0, dims.height(), 0);
    }

    /** Moves the rider to this entity's seat (the attachment point turned by the yaw). */
    public void positionRider(Entity passenger) {
        Vec3 seat = getPassengerAttachmentPoint(passenger, dimensions, 1F).yRot(-getYRot() * Mth.DEG_TO_RAD);
        passenger.setPos(position.add(seat));
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        // Minecraft runs the entity's full tick here; this only saves the old position and counts
        // the tick.
        setOldPos();
        tickCount++;
        if (vehicle != null) vehicle.positionRider(this);
    }

    public boolean isPickable() {
        // Minecraft's base Entity returns false; only types such as living entities override it.
        return isAlive();
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean shouldBeSaved() {
        // Always true; Minecraft returns false for passengers and for entities removed for a
        // reason that is not saved.
        return true;
    }

    public boolean displayFireAnimation() {
        return isOnFire();
    }

    public boolean save(CompoundTag tag) {
        // Writes only the subclass data; Minecraft also writes the type id, position, motion,
        // rotation, UUID and other base fields.
        addAdditionalSaveData(tag);
        return true;
    }

    // ---- tracking ----

    public void startSeenByPlayer(ServerPlayer p) {
    }

    public void stopSeenByPlayer(ServerPlayer p) {
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }
}
