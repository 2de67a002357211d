// Stand-in for Minecraft's ClientLevel: the client's view of a server level. Blocks, biome, time and weather are
// read from it; its entities are client copies synced from the server's each tick, as entity packets do (players
// are mirrors: the local player, RemotePlayer for others). Particles are kept for their lifetime; local sounds go to
// the sound manager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel server;
    private final Map<ServerPlayer, AbstractClientPlayer> remotePlayers = new HashMap<>();
    private final Map<Entity, Entity> copies = new HashMap<>();
    /** A particle shown: its type's name and the game time it is gone at (a second after it came). */
    private record Particle(String type, long until) {
    }

    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, ServerLevel server) {
        super(server.dimension(), server.getBiome(BlockPos.ZERO).unwrapKey().orElseThrow(), true, 0);
        this.minecraft = minecraft;
        this.server = server;
    }

    /** The server level this client level shows. */
    public ServerLevel serverLevel() {
        return server;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    /**
     * An empty provider here, unlike the game's client level, which holds the registries the
     * server sent.
     */
    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.EMPTY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Read straight from the server level on each call, with no client chunk copy or packet
        // delay.
        return server.getBlockState(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return server.getBiome(pos);
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return server.getMaxLocalRawBrightness(pos);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }

    @Override
    public boolean isRaining() {
        return server.isRaining();
    }

    @Override
    public boolean isThundering() {
        return server.isThundering();
    }

    // ---- entities ----

    private AbstractClientPlayer mirror(ServerPlayer sp) {
        if (minecraft.player != null && minecraft.player.serverPlayer() == sp) return minecraft.player;
        return remotePlayers.computeIfAbsent(sp, p -> new RemotePlayer(this, p));
    }

    private Entity view(Entity e) {
        if (e instanceof ServerPlayer sp) return mirror(sp);
        Entity c = copies.get(e);
        if (c == null) {
            c = e.getType().create(this);
            if (c == null) return e;
            c.setId(e.getId());
            c.setUUID(e.getUUID());
            copies.put(e, c);
            sync(e, c);
        }
        return c;
    }

    /** Brings a client copy up to its server entity, riding included. */
    private void sync(Entity from, Entity to) {
        copyState(from, to);
        for (Entity p : from.getPassengers()) view(p).setVehicleFromServer(to);
    }

    /** What the game's entity packets carry: position, rotation, motion, synced data, health, pose, equipment. */
    public static void copyState(Entity from, Entity to) {
        to.setPos(from.position());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.setCustomName(from.getCustomName());
        to.setCustomNameVisible(from.isCustomNameVisible());
        to.setInvisible(from.isInvisible());
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        to.getEntityData().assignValues(from.getEntityData());
        if (from instanceof LivingEntity f && to instanceof LivingEntity t) {
            t.getAttribute(Attributes.MAX_HEALTH).setBaseValue(f.getMaxHealth());
            t.setHealth(f.getHealth());
            t.yBodyRot = f.yBodyRot;
            t.yBodyRotO = f.yBodyRotO;
            t.yHeadRot = f.yHeadRot;
            t.yHeadRotO = f.yHeadRotO;
            t.hurtTime = f.hurtTime;
            t.deathTime = f.deathTime;
            t.swinging = f.swinging;
            t.swingTime = f.swingTime;
            t.swingingArm = f.swingingArm;
            for (EquipmentSlot s : EquipmentSlot.values()) t.setItemSlot(s, f.getItemBySlot(s).copy());
        }
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (ServerPlayer sp : server.players()) out.add(mirror(sp));
        return out;
    }

    @Override
    public Entity getEntity(int id) {
        Entity e = server.getEntity(id);
        return e == null ? null : view(e);
    }

    @Override
    protected List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : server.getAllEntities()) out.add(view(e));
        return out;
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }

    /**
     * The client's entity tick: every server entity gets its copy (as the add-entity packets bring them); players
     * re-sync and tick; the other copies are synced (gone ones dropped), then tick.
     */
    @Override
    public void tickEntities() {
        for (Entity e : server.getAllEntities()) view(e); // each entity in the level has its client copy
        for (AbstractClientPlayer p : players()) {
            if (p != minecraft.player) p.syncFromServer();
            Entity v = p.serverPlayer().getVehicle();
            p.setVehicleFromServer(v == null ? null : view(v));
            p.tick();
        }
        for (Entity gone : List.copyOf(copies.keySet())) {
            if (gone.isRemoved() || gone.level() != server) copies.remove(gone).discard();
        }
        for (Map.Entry<Entity, Entity> c : List.copyOf(copies.entrySet())) {
            sync(c.getKey(), c.getValue());
            c.getValue().tick();
        }
    }

    // ---- effects ----

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Velocity is ignored and every particle lives 20 game ticks, unlike the game, where each
        // particle type sets its own motion and lifetime.
        particles.add(new Particle(particle.name(), getGameTime() + 20));
    }

    /** The particles alive now, counted by type. */
    public Map<String, Integer> particles() {
        particles.removeIf(p -> p.until() <= getGameTime());
        Map<String, Integer> out = new TreeMap<>();
        for (Particle p : particles) out.merge(p.type(), 1, Integer::sum);
        return out;
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        // distanceDelay is ignored here; the game delays a sound heard more than 10 blocks away by
        // its distance.
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
