/*
 * Scatters themed portal ruins ("gates") over newly generated Overworld, Nether and outer End
 * chunks, and records them in a GateData store that always lives on the overworld. A chunk load
 * rolls a seed-derived random and may queue a Pending entry. The server tick drains at most one
 * entry every 10 ticks, rechecks spacing and ground, picks a theme from habitat weights, then
 * builds the ruin and records the gate. The tick also keeps trying, once per server run, to ensure
 * a gate near world spawn, and every 80 ticks it draws particle effects at gates near players. A
 * lightning bolt near a gate during rain or thunder rebuilds it as a STORM gate.
 */
package com.evbenia.mod.dungeon;

import com.evbenia.mod.boss.DungeonBoss;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Snd;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "evbenia")
public final class DungeonGates {

    // ── Nisbeler ──
    private static final int RARITY = 70;          // yaygın portal
    /**
     * Compared per axis against chunk coordinate times 16, measured from world origin rather than
     * the spawn point: only chunks with |x| and |z| at most 2 are excluded. RARITY above gives a 1
     * in 70 common roll per chunk.
     */
    private static final int MIN_FROM_SPAWN = 48;  // spawn hemen dibinde portal yok
    /**
     * Block radius around the chunk-centre probe; a queued entry of either kind is dropped when
     * nearestIn finds any gate of the same dimension within it.
     */
    private static final int MIN_BETWEEN = 128;
    /**
     * Rolled only when the common roll fails, so the per-chunk chance is (69/70) * (1/245).
     */
    private static final int RARITY_ADV = 245;     // nadir illüzyon portali
    /**
     * Spacing between advanced gates only, checked in advOk via nearestAdvancedIn.
     */
    private static final int MIN_BETWEEN_ADV = 320;
    /**
     * Horizontal Euclidean distance from the shared spawn position. It is checked at queue time
     * against the chunk centre and again in advOk against the real ground.
     */
    private static final int MIN_FROM_SPAWN_ADV = 160;

    /**
     * A chunk waiting for gate generation; adv is true when it won the rarer advanced roll.
     */
    private record Pending(ResourceKey<Level> dim, ChunkPos cp, boolean adv) {}

    /**
     * Filled by onChunk and drained by onTick; an entry whose chunk is unloaded when polled is
     * discarded, not re-queued.
     */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();
    /**
     * Per-axis block distance in the End. Chunk (62, 0) gives 992 < 1000 and 0 < 1000, so it is
     * skipped; chunk (63, 0) gives 1008 and is eligible.
     */
    private static final int END_OUTER = 1000;
    /**
     * Becomes true once a gate near spawn exists or has been placed. onStopping clears it so the
     * next server start checks again.
     */
    private static boolean spawnChecked;

    private DungeonGates() {}

    /**
     * The dimension key as text, for example "minecraft:overworld"; GateData separates gates by
     * this string.
     */
    public static String dimId(ServerLevel level) { return level.dimension().location().toString(); }

    // ═════════════════════════ ÜRETIM (ChunkLoad ⇒ Pending) ═════════════════════════

    @SubscribeEvent
    public static void onChunk(ChunkEvent.Load e) {
        // Only chunks generated for the first time, so reloading a chunk never queues it again.
        if (!e.isNewChunk() || !(e.getLevel() instanceof ServerLevel level)) return;
        ResourceKey<Level> dim = level.dimension();
        boolean ow = dim == Level.OVERWORLD;
        if (!ow && dim != Level.NETHER && dim != Level.END) return;
        ChunkPos cp = e.getChunk().getPos();
        if (dim == Level.END && (Math.abs(cp.x) * 16 < END_OUTER && Math.abs(cp.z) * 16 < END_OUTER)) return;

        // Seeded from world seed and chunk coordinates, so a given chunk gives the same rolls in
        // any run of the same world.
        Random rng = new Random(level.getSeed()
                ^ ((long) cp.x * 341873128712L) ^ ((long) cp.z * 132897987541L) ^ 0x5DEECE66DL);
        if (rng.nextInt(RARITY) == 0) {
            // The origin check runs after the common roll wins, so a near-origin winner gets
            // nothing and never reaches the advanced roll.
            if (ow && Math.abs(cp.x) * 16 < MIN_FROM_SPAWN && Math.abs(cp.z) * 16 < MIN_FROM_SPAWN) return;
            PENDING.add(new Pending(dim, cp, false));
        } else if (rng.nextInt(RARITY_ADV) == 0) {
            // The End never receives advanced gates.
            if (dim == Level.END) return;
            if (ow) {
                BlockPos spawn = level.getSharedSpawnPos();
                if (Math.hypot(cp.getMiddleBlockX() - spawn.getX(), cp.getMiddleBlockZ() - spawn.getZ()) < MIN_FROM_SPAWN_ADV) return;
            }
            PENDING.add(new Pending(dim, cp, true));
        }
    }

    // ═════════════════════════ TICK: inşa + parıltı + spawn kapısı ═════════════════════════

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        // Runs every server tick, before any of the early returns below.
        DungeonBuilder.tickClear();

        int tc = e.getServer().getTickCount();
        // Spawn checks fall on ticks 50, 150, 250 and so on. Multiples of 80 modulo 100 are always
        // multiples of 20, so a spawn check never shares a tick with beacons.
        if (tc % 100 == 50) ensureSpawnGate(e.getServer());
        if (tc % 80 == 0) beacons(e.getServer());

        // Bekleyen üretim: 10 tickte 1, yalnızca yüklü chunk'lara
        if (PENDING.isEmpty() || e.getServer().getTickCount() % 10 != 0) return;
        // The poll is consumed before the load, spacing and ground checks, so a rejected entry is
        // lost.
        Pending p = PENDING.poll();
        if (p == null) return;
        ServerLevel level = e.getServer().getLevel(p.dim());
        if (level == null || !level.getChunkSource().hasChunk(p.cp().x, p.cp().z)) return; // yüklü değilse atlanır
        ChunkPos cp = p.cp();
        // Gates of every dimension share the overworld's GateData and are told apart by dimension
        // id.
        GateData gates = GateData.get(e.getServer().overworld());
        String dId = dimId(level);
        // The y of 64 only anchors the spacing query; groundAt reads only x and z.
        BlockPos probe = new BlockPos(cp.getMiddleBlockX(), 64, cp.getMiddleBlockZ());
        if (gates.nearestIn(dId, probe, MIN_BETWEEN) != null) return;
        BlockPos ground = groundAt(level, probe);
        if (ground == null) return;

        // A second seed mix, so theme choice is repeatable per chunk but independent of the rarity
        // rolls.
        Random rng = new Random(level.getSeed() ^ (cp.toLong() * -7046029254386353131L) ^ 0xB10EL);
        DungeonTheme theme;
        if (p.adv()) {
            // An advanced entry that fails the spacing or spawn checks on the real ground is
            // dropped, not downgraded to a normal gate.
            if (!advOk(level, ground, gates)) return;
            theme = chooseAdvanced(level, ground, rng);
        } else {
            theme = chooseNormal(level, ground, rng, gates);
        }
        placeAt(level, ground, theme, gates);
    }

    private static DungeonTheme randomBasic(Random rng) { return DungeonTheme.BASIC[rng.nextInt(DungeonTheme.BASIC.length)]; }
    private static DungeonTheme randomAdvanced(Random rng) { return DungeonTheme.ADVANCED[rng.nextInt(DungeonTheme.ADVANCED.length)]; }

    /**
     * Returns false when another advanced gate of the same dimension is within 320 blocks. In the
     * overworld the ground must also be at least 160 blocks from spawn; Nether positions skip that
     * second test.
     */
    private static boolean advOk(ServerLevel level, BlockPos ground, GateData gates) {
        if (gates.nearestAdvancedIn(dimId(level), ground, MIN_BETWEEN_ADV) != null) return false;
        if (level.dimension() == Level.OVERWORLD) {
            BlockPos spawn = level.getSharedSpawnPos();
            return Math.hypot(ground.getX() - spawn.getX(), ground.getZ() - spawn.getZ()) >= MIN_FROM_SPAWN_ADV;
        }
        return true;
    }

    /** %25 rastgele temel tema; aksi halde habitat ağırlığı. Gelişmiş tema yarı şansla ve advOk ile sınırlı. */
    private static DungeonTheme chooseNormal(ServerLevel level, BlockPos ground, Random rng, GateData gates) {
        // nextInt(100) yields 0 to 99, so RANDOM_PERCENT is the percentage of gates that ignore
        // habitat entirely.
        if (rng.nextInt(100) < DungeonBiomes.RANDOM_PERCENT) return randomBasic(rng);
        int[] w = DungeonBiomes.weights(level, ground);
        DungeonTheme pick = DungeonBiomes.pick(w, rng, true);
        if (pick == null) return randomBasic(rng);
        // An advanced pick is kept only if the coin returns 0 and advOk passes; advOk is not
        // evaluated when the coin fails. Otherwise the weights are drawn again with the flag
        // false, falling back to a random basic theme on null.
        if (pick.advanced && (rng.nextInt(2) != 0 || !advOk(level, ground, gates))) {
            pick = DungeonBiomes.pick(w, rng, false);
            if (pick == null) pick = randomBasic(rng);
        }
        return pick;
    }

    private static DungeonTheme chooseAdvanced(ServerLevel level, BlockPos ground, Random rng) {
        if (rng.nextInt(100) < DungeonBiomes.RANDOM_PERCENT) return randomAdvanced(rng); // gelişmiş temalar arasında şaşırma
        DungeonTheme t = DungeonBiomes.pickAdvanced(DungeonBiomes.weights(level, ground), rng);
        return t != null ? t : randomAdvanced(rng);
    }

    /**
     * Seeded from world seed and ground position. seedIndex is used only for the fallback, and
     * floorMod keeps a negative index in range.
     */
    private static DungeonTheme chooseSpawn(ServerLevel level, BlockPos ground, int seedIndex) {
        int[] w = DungeonBiomes.weights(level, ground);
        Random rng = new Random(level.getSeed() ^ ground.asLong());
        DungeonTheme pick = DungeonBiomes.pick(w, rng, false);
        return pick != null ? pick : DungeonTheme.BASIC[Math.floorMod(seedIndex, DungeonTheme.BASIC.length)];
    }

    /** Habitat ağırlıklarını doldurur; dominant temayı döndürür. */
    public static DungeonTheme habitatAt(ServerLevel level, BlockPos at, int[] outW) {
        // Weights are sampled one block below at, unlike placeAt, which samples the ground itself.
        // Only a strictly larger positive weight wins, so ties keep the lower index and all-zero
        // weights return null.
        int[] w = DungeonBiomes.weights(level, at.below());
        System.arraycopy(w, 0, outW, 0, Math.min(w.length, outW.length));
        int best = -1, bv = 0;
        for (int i = 0; i < w.length; i++) if (w[i] > bv) { bv = w[i]; best = i; }
        return best < 0 ? null : DungeonTheme.byIndex(best);
    }

    // ═════════════════════════ YERLEŞTIRME ═════════════════════════

    /** Gerçek zemini (üstteki katı blok) bulur. Portal açık alana oturur. */
    public static BlockPos groundAt(ServerLevel level, BlockPos at) {
        int x = at.getX(), z = at.getZ();
        int top;
        // Scans y from 116 down to 34 for the first solid, motion-blocking, fluid-free block with
        // air in all 10 blocks above. For example, netherrack at y 70 with air from 71 to 80 gives
        // top 71 and ground 70.
        if (level.dimension() == Level.NETHER) {
            // Aşağı tara: üstünde 10 blok açıklık olan ilk katı zemin
            top = Integer.MIN_VALUE;
            for (int y = 116; y >= 34; y--) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState s = level.getBlockState(p);
                if (s.isAir() || !s.getFluidState().isEmpty() || !s.blocksMotion()) continue;
                boolean ok = true;
                for (int k = 1; k <= 10; k++) {
                    if (!level.getBlockState(p.above(k)).isAir()) { ok = false; break; }
                }
                if (ok) { top = y + 1; break; }
            }
            if (top == Integer.MIN_VALUE) return null;
        } else top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos ground = new BlockPos(x, top - 1, z);
        BlockState gs = level.getBlockState(ground);
        if (!gs.getFluidState().isEmpty() || gs.isAir()) return null; // su / boşluk üstü değil
        return ground;
    }

    /** Verilen zemine portal + harabe koyar. Gate kaydı eklenir. */
    public static boolean place(ServerLevel level, BlockPos at, DungeonTheme theme, GateData gates) {
        // The caller's y is ignored; the ground is found again for the column.
        BlockPos ground = groundAt(level, at);
        if (ground == null) return false;
        placeAt(level, ground, theme, gates);
        return true;
    }

    /**
     * The biome is read at the ground, but the gate is stored one block above it. Code that
     * rebuilds a gate uses pos().below() to get the ground back.
     */
    private static void placeAt(ServerLevel level, BlockPos ground, DungeonTheme theme, GateData gates) {
        String biome = DungeonBiomes.biomeId(level, ground);
        buildRuin(level, ground, theme);
        gates.add(ground.above(), theme.ordinal(), dimId(level), biome);
    }

    private static Block blockAt(DungeonTheme t, int dx, int dz, double dist) {
        // Arithmetic shift floors negatives, so dx -2..-1 and 0..1 each form one pair and the
        // floor checks in 2x2 tiles.
        boolean alt = (((dx >> 1) + (dz >> 1)) & 1) == 0;
        // Bands by distance: beyond 5.0 to the disc edge is wall2, 3.8 to 4.6 is the accent ring,
        // and everything else, including 4.6 to 5.0, is checkered floor.
        if (dist > 5.0) return t.wall2;
        if (dist > 3.8 && dist <= 4.6) return t.accent;
        return alt ? t.floorA : t.floorB;
    }

    /** Yarıçap ~7 yerleşim: damalı taban + aşağı dolgu + tahrip duvar + dört köşe kolon. */
    private static void buildRuin(ServerLevel level, BlockPos c, DungeonTheme t) {
        int cx = c.getX(), cy = c.getY(), cz = c.getZ();
        // Seeded from the centre, so a rebuild at the same centre gets the same wall gaps and
        // heights.
        Random rng = new Random(c.asLong());
        final double R = 6.6;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Keeps a disc of radius 6.6 inside the 15x15 square of offsets.
                if (dist > R) continue;
                // Havayı temizle
                for (int dy = 1; dy <= 9; dy++) {
                    BlockPos ap = new BlockPos(cx + dx, cy + dy, cz + dz);
                    if (!level.getBlockState(ap).isAir()) level.setBlock(ap, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
                // Taban damalı
                level.setBlock(new BlockPos(cx + dx, cy, cz + dz), blockAt(t, dx, dz, dist).defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                // Aşağı kolonu doldur (kot dolgusu)
                for (int dy = 1; dy <= 6; dy++) {
                    BlockPos bp = new BlockPos(cx + dx, cy - dy, cz + dz);
                    BlockState bs = level.getBlockState(bp);
                    if (bs.isAir() || !bs.getFluidState().isEmpty() || bs.canBeReplaced()) {
                        level.setBlock(bp, t.wall.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    } else break;
                }
                // Tahrip halka duvar (rastgele boşluklarla)
                if (dist > 5.2 && rng.nextInt(3) == 0) {
                    int h = 1 + rng.nextInt(3);
                    for (int dy = 1; dy <= h; dy++) {
                        Block b = (dy == h && rng.nextBoolean()) ? t.wall2 : t.wall;
                        level.setBlock(new BlockPos(cx + dx, cy + dy, cz + dz), b.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
        // Dört köşe kolon (2 sütun + duvar üst) + ışıklı tepe
        for (int kx = -1; kx <= 1; kx += 2) for (int kz = -1; kz <= 1; kz += 2) {
            // Corners sit at (±4, ±4), about 5.66 from the centre, inside the rim band. Their
            // three blocks overwrite any rim wall written there earlier.
            int px = cx + kx * 4, pz = cz + kz * 4;
            for (int dy = 1; dy <= 3; dy++)
                level.setBlock(new BlockPos(px, cy + dy, pz), (dy == 3 ? t.wall2 : t.pillar).defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // A theme whose light is END_ROD gets a sea lantern on its corner caps instead.
            Block light = t.light == Blocks.END_ROD ? Blocks.SEA_LANTERN : t.light;
            level.setBlock(new BlockPos(px, cy + 4, pz), light.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // İllüzyon: dört yönde yüksek mühür direkleri + zemin halkası
        if (t.advanced) advancedExtras(level, c, t);
        // Çerçeve
        DungeonBuilder.buildGateFrame(level, t, c.above(), true);
    }

    /** Dört yönde direk (temaya göre tepe bloğu) + zemine 24 bloklu halka. */
    private static void advancedExtras(ServerLevel level, BlockPos c, DungeonTheme t) {
        int cx = c.getX(), cy = c.getY(), cz = c.getZ();
        // Pillars sit six blocks out on each axis, within the rim band, so they replace rim walls
        // at those columns.
        int[][] dirs = {{6,0},{-6,0},{0,6},{0,-6}};
        for (int[] d : dirs) {
            int px = cx + d[0], pz = cz + d[1];
            // Height pattern: wall2 at 1 and 7, accent at 3 and 6, pillar at 2, 4 and 5.
            for (int dy = 1; dy <= 7; dy++)
                level.setBlock(new BlockPos(px, cy + dy, pz), (dy == 1 || dy == 7 ? t.wall2 : (dy % 3 == 0 ? t.accent : t.pillar)).defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            Block cap = switch (t) {
                case STORM -> Blocks.LIGHTNING_ROD;
                case BLOOD -> Blocks.SKELETON_SKULL;
                default -> Blocks.OCHRE_FROGLIGHT;
            };
            level.setBlock(new BlockPos(px, cy + 8, pz), cap.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // 24 points on a radius-7 circle, just outside the 6.6 disc. Each point is set only where
        // the floor level is air over a non-air block, so the ring follows existing terrain.
        for (int i = 0; i < 24; i++) {
            double ang = Math.PI * 2 * i / 24;
            int rx = cx + (int) Math.round(Math.cos(ang) * 7), rz = cz + (int) Math.round(Math.sin(ang) * 7);
            if (level.getBlockState(new BlockPos(rx, cy, rz)).isAir() && !level.getBlockState(new BlockPos(rx, cy - 1, rz)).isAir())
                level.setBlock(new BlockPos(rx, cy, rz), (i % 2 == 0 ? t.accent : t.wall2).defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    // ═════════════════════════ TEMA / SORGULAR ═════════════════════════

    public static DungeonTheme themeAt(ServerLevel level, BlockPos at) {
        // Uses the gate within 12 blocks if there is one. Otherwise integer division truncates
        // toward zero: at (40, -20) this gives 2*31 + (-1)*17 = 45, and floorMod maps that onto
        // BASIC. Because of the truncation, x from -15 to 15 all share cell 0.
        GateData gates = GateData.get(level.getServer().overworld());
        GateData.Gate g = gates.nearestIn(dimId(level), at, 12);
        if (g != null) return DungeonTheme.byIndex(g.theme());
        return DungeonTheme.BASIC[Math.floorMod(at.getX() / 16 * 31 + at.getZ() / 16 * 17, DungeonTheme.BASIC.length)];
    }

    public static GateData.Gate gateAt(ServerLevel level, BlockPos at) {
        return GateData.get(level.getServer().overworld()).nearestIn(dimId(level), at, 12);
    }

    public static GateData.Gate nearestGate(MinecraftServer server, BlockPos from) {
        // Always searches overworld gates; the 1e9 radius makes the search effectively unbounded.
        return GateData.get(server.overworld()).nearestIn("minecraft:overworld", from, 1.0e9);
    }

    public static GateData.Gate nearestGate(ServerLevel level, BlockPos from) {
        return GateData.get(level.getServer().overworld()).nearestIn(dimId(level), from, 1.0e9);
    }

    // ═════════════════════════ YILDIRIM: kapıyı fırtınaya çevir ═════════════════════════

    @SubscribeEvent
    public static void onLightning(EntityJoinLevelEvent e) {
        if (!(e.getEntity() instanceof LightningBolt bolt) || !(e.getLevel() instanceof ServerLevel level)) return;
        // Bolts loaded from saved chunks are ignored, and only new bolts during rain or thunder
        // count.
        if (e.loadedFromDisk() || (!level.isRaining() && !level.isThundering())) return;
        GateData gates = GateData.get(level.getServer().overworld());
        GateData.Gate g = gates.nearestIn(dimId(level), bolt.blockPosition(), 10);
        if (g == null) return;
        int old = g.theme();
        // STORM and HUNTER gates are never converted, and so a repeated strike does nothing.
        if (old == DungeonTheme.STORM.ordinal() || old == DungeonTheme.HUNTER.ordinal()) return;
        // Gates currently in use, looked up by a key derived from their position, are left
        // unchanged.
        if (DungeonManager.isGateInUse(DungeonCooldowns.gateKey(g.pos()))) return;
        // Tema: fırtına bloklarına dönüş (kalıcı)
        gates.setTheme(g, DungeonTheme.STORM.ordinal());
        // The theme is saved before the rebuild; the ruin is rebuilt over the same ground with the
        // same seed.
        buildRuin(level, g.pos().below(), DungeonTheme.STORM);
        Vec3 at = Vec3.atCenterOf(g.pos());
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 1.5, at.z, 80, 3.0, 2.0, 3.0, 0.4);
        Fx.vfx(level, at, 2, 2.2f, 60f, 70f, DungeonTheme.STORM.color);
        Snd.play(level, g.pos(), "dungeon_portal", 1.2f, 0.7f);
        Component msg = Component.translatable("dungeon.evbenia.storm_convert",
                Component.translatable("dungeon.evbenia.theme." + DungeonTheme.byIndex(old).key),
                Component.translatable("dungeon.evbenia.theme." + DungeonTheme.STORM.key));
        // Squared distance against 64 * 64 notifies only players within 64 blocks.
        for (ServerPlayer sp : level.players())
            if (sp.distanceToSqr(at.x, at.y, at.z) < 64 * 64) sp.displayClientMessage(msg, false);
    }

    // ═════════════════════════ SPAWN YAKINI KAPI ═════════════════════════

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) { spawnChecked = false; }

    /**
     * Does nothing once any overworld gate is within 150 blocks of spawn. Otherwise it tries 12
     * points at angle 0.4 + 0.9i radians and distance 52, 60, 68 or 76; for example, i = 5 gives
     * angle 4.9 and distance 60. Unloaded chunks and bad ground are skipped; if every point fails,
     * the flag stays false and the check repeats 100 ticks later. The spawn gate bypasses the
     * rarity and spacing rules.
     */
    private static void ensureSpawnGate(MinecraftServer server) {
        if (spawnChecked) return;
        ServerLevel overworld = server.overworld();
        GateData gates = GateData.get(overworld);
        BlockPos spawn = overworld.getSharedSpawnPos();
        if (gates.nearestIn("minecraft:overworld", spawn, 150.0) != null) { spawnChecked = true; return; }
        for (int i = 0; i < 12; i++) {
            double ang = 0.4 + i * 0.9;
            int d = 52 + (i % 4) * 8;
            int x = spawn.getX() + (int) (Math.cos(ang) * d);
            int z = spawn.getZ() + (int) (Math.sin(ang) * d);
            if (!overworld.hasChunk(x >> 4, z >> 4)) continue;
            BlockPos ground = groundAt(overworld, new BlockPos(x, 64, z));
            if (ground == null) continue;
            placeAt(overworld, ground, chooseSpawn(overworld, ground, (int) (overworld.getSeed() >> 7) + i), gates);
            spawnChecked = true;
            return;
        }
    }

    // ═════════════════════════ PARILTI (oyuncu yakınındaki kapılarda) ═════════════════════════

    private static void beacons(MinecraftServer server) {
        // Loops over every player and every gate of that player's dimension, so a gate near two
        // players gets its effects drawn twice. Gates closer than 12 blocks are skipped, as are
        // gates beyond 160 blocks, or 256 for advanced ones.
        GateData gates = GateData.get(server.overworld());
        for (ServerLevel level : server.getAllLevels()) {
            if (level.players().isEmpty()) continue;
            String dId = dimId(level);
            for (ServerPlayer sp : level.players()) {
                for (GateData.Gate g : gates.gates) {
                    if (!g.dim().equals(dId)) continue;
                    double d2 = g.pos().distSqr(sp.blockPosition());
                    DungeonTheme t = DungeonTheme.byIndex(g.theme());
                    double range = t.advanced ? 256 : 160;
                    if (d2 > range * range || d2 < 12 * 12) continue;
                    Vec3 at = Vec3.atCenterOf(g.pos());
                    Fx.vfx(level, at, 2, t.advanced ? 2.2f : 1.4f, 90f, t.advanced ? 70f : 45f, t.color);
                    if (t.advanced) {
                        // İllüzyonda: beyaz iç ışık + boss motifli zemin halkası.
                        Fx.vfx(level, at.add(0, 1.0, 0), 2, 0.6f, 90f, 90f, 0xFFFFFF);
                        // The ground ring's motif comes from DungeonBoss.MOTIF indexed by the
                        // theme's bossId.
                        Fx.vfx(level, at.add(0, 0.2, 0), 25, 7f, 90f, DungeonBoss.MOTIF[t.bossId], t.color);
                    }
                }
            }
        }
    }
}
