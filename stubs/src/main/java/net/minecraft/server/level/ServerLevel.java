// Stand-in for Minecraft's ServerLevel: a server level with players, chunk loading, saved data and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final long seed;
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Set<Long> generatedChunks = new HashSet<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** Entity tracking as the chunk map keeps it: each entity and the players that see it. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ResourceKey<Biome> biome, int floorY,
            long seed) {
        super(dimension, biome, false, floorY);
        this.server = server;
        this.seed = seed;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public BlockPos getSharedSpawnPos() {
        // The surface at 0, 0 here; the game reads the spawn from the level data.
        return new BlockPos(0, getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, 0, 0), 0);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed here; the game derives it from difficulty, time and moon phase.
        return new DifficultyInstance(2.0F);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // The clear and weather durations are ignored here; the game stores them.
        this.raining = raining;
        this.thundering = thundering;
    }

    // ---- chunks ----

    public boolean hasChunk(int x, int z) {
        return loadedChunks.contains(ChunkPos.asLong(x, z));
    }

    /** Loads the chunk if needed; its first load posts ChunkEvent.Load as a new chunk. */
    public LevelChunk getChunk(int x, int z) {
        long k = ChunkPos.asLong(x, z);
        LevelChunk c = new LevelChunk(this, new ChunkPos(x, z));
        // Chunks never unload here, so Load fires once per chunk and always as new; the game
        // reloads saved chunks with the new flag false.
        if (loadedChunks.add(k)) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(c, generatedChunks.add(k)));
        return c;
    }

    /** Loads the chunks within a radius of a block position, as a player's arrival does. */
    public void loadChunksAround(BlockPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) getChunk((pos.getX() >> 4) + dx, (pos.getZ() >> 4) + dz);
    }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Iterable<Entity> getAllEntities() {
        return allEntities();
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /** Adds an entity; EntityJoinLevelEvent may cancel it. */
    @Override
    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.containsKey(e.getId())) return false;
        e.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false)).isCanceled()) return false;
        return super.addFreshEntity(e);
    }

    public void addPlayer(ServerPlayer p) {
        p.setLevel(this);
        loadChunksAround(p.blockPosition(), 2);
        // Cancelling is ignored here; the game then leaves the player out.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(p, this, false));
        entities.put(p.getId(), p);
    }

    public void removePlayer(ServerPlayer p) {
        entities.remove(p.getId());
        for (Map.Entry<Entity, Set<ServerPlayer>> s : seenBy.entrySet())
            if (s.getValue().remove(p)) s.getKey().stopSeenByPlayer(p);
    }

    @Override
    public void removeEntity(Entity e) {
        super.removeEntity(e);
        Set<ServerPlayer> seen = seenBy.remove(e);
        if (seen != null) for (ServerPlayer p : seen) e.stopSeenByPlayer(p);
    }

    /**
     * After the entities tick: a player within 128 blocks starts tracking an entity (StartTracking, then the
     * entity's startSeenByPlayer), one farther off stops.
     */
    private void trackEntities() {
        List<ServerPlayer> ps = players();
        for (Entity e : allEntities()) {
            if (e.isRemoved()) continue;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            for (ServerPlayer p : ps) {
                // The 128-block range is fixed here; the game's range depends on entity type and
                // view distance.
                boolean near = p != e && p.distanceToSqr(e) < 128 * 128;
                if (near && seen.add(p)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                    e.startSeenByPlayer(p);
                } else if (!near && seen.remove(p)) {
                    // No StopTracking event is posted here, unlike NeoForge.
                    e.stopSeenByPlayer(p);
                }
            }
        }
    }

    /** Sends the particles to the players within 32 blocks; returns how many got them. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) >= 32 * 32) continue;
            p.connection.send(new ClientboundLevelParticlesPacket(type, x, y, z, (float) dx, (float) dy, (float) dz,
                    (float) speed, count));
            n++;
        }
        return n;
    }

    /** Sends the sound to the players in hearing range (16 blocks, more when loud) but the one excepted. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        double range = volume > 1 ? 16 * volume : 16;
        for (ServerPlayer p : players()) {
            if (p != except && p.distanceToSqr(x, y, z) < range * range)
                p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
        }
    }

    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
        trackEntities();
    }
}
