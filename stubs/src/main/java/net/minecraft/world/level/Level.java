// Stand-in for Minecraft's Level: a block map (unset = air), one biome, game time, entities by id and by box.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final int floorY;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private int topY = Integer.MIN_VALUE;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining, thundering;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, ResourceKey<Biome> biome, boolean isClientSide, int floorY) {
        this.dimension = dimension;
        this.biome = Holder.reference(biome, new Biome());
        this.isClientSide = isClientSide;
        this.floorY = floorY;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract MinecraftServer getServer();

    public DamageSources damageSources() {
        return damageSources;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        if (s != null) return s;
        return pos.getY() < floorY ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Flags are ignored: Minecraft uses them for neighbour updates and client sync, but this stub
     * does neither.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        if (getBlockState(pos) == state) return false;
        blocks.put(pos.asLong(), state);
        if (!state.isAir()) topY = Math.max(topY, pos.getY());
        return true;
    }

    /**
     * This always writes air, whereas Minecraft places the block's fluid state, so a waterlogged
     * block leaves water.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /**
     * This is fixed for every dimension, whereas Minecraft reads it from the dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /** The y above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored. With floorY 64 and nothing set, the scan starts at 63,
        // meets stone and gives 64.
        for (int y = Math.max(topY, floorY - 1); y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return getMinBuildHeight();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return 15;
    }

    /** Steps along the ray until it enters a block with collision. */
    public BlockHitResult clip(ClipContext ctx) {
        // Unlike Minecraft, the block and fluid modes are ignored, solid cells count as full
        // cubes, the face is always UP and the hit is the sample before the block; a 2-block ray
        // takes 16 samples.
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(d.length() * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = getBlockState(bp);
            if (s.blocksMotion()) {
                Vec3 hit = from.add(d.scale(Math.max(0, i - 1) / (double) steps));
                return new BlockHitResult(hit, Direction.UP, bp, false);
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    public boolean noCollision(Entity e, AABB box) {
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    // ---- entities ----

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public abstract List<? extends Player> players();

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities())
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities())
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    /** Every entity in the level, players included. */
    protected List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    public Player getNearestPlayer(Entity from, double range) {
        Player best = null;
        double bd = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (p != from && !p.isSpectator() && p.isAlive() && d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * This always returns true and replaces any entity with the same id, whereas Minecraft's
     * server level refuses an entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity e) {
        entities.put(e.getId(), e);
        return true;
    }

    /** Called when an entity is removed from the world. */
    public void removeEntity(Entity e) {
        entities.remove(e.getId());
    }

    public void broadcastEntityEvent(Entity e, byte event) {
    }

    /** Ticks every entity, then gives the ones standing in a block's box that block's entityInside. */
    protected void tickEntities() {
        for (Entity e : allEntities()) {
            if (e.isRemoved() || !entities.containsKey(e.getId()) && !(e instanceof Player)) continue;
            if (e.isPassenger()) e.rideTick();
            else e.tick();
            if (e instanceof LivingEntity && !e.isRemoved()) checkInsideBlocks(e);
        }
    }

    /**
     * This tests each block's shape against the box; Minecraft calls entityInside for every block
     * in the slightly shrunken box, non-living entities included, and leaves shape tests to the
     * block.
     */
    private void checkInsideBlocks(Entity e) {
        AABB bb = e.getBoundingBox();
        Set<Long> seen = new HashSet<>();
        for (int x = Mth.floor(bb.minX); x <= Mth.floor(bb.maxX); x++)
            for (int y = Mth.floor(bb.minY); y <= Mth.floor(bb.maxY); y++)
                for (int z = Mth.floor(bb.minZ); z <= Mth.floor(bb.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = getBlockState(p);
                    if (s.isAir() || !seen.add(p.asLong())) continue;
                    AABB shape = s.getShape(this, p).at(p);
                    if (shape != null && shape.intersects(bb)) s.getBlock().onEntityInside(s, this, p, e);
                }
    }

    // ---- effects ----

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** On a client level only the local player's own sounds play, and the mod plays none such: nothing here. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }
}
