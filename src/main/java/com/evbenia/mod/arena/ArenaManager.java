/*
 * Runs endless wave fights, one session per player, in the arena dimension. start saves the
 * player's position into persistent data, teleports them to the arena centre and registers a
 * Session in SESSIONS. tick is meant to be called every server tick: during COUNTDOWN it spawns a
 * wave built by composition and spawn, and during ACTIVE it polls the tracked mobs and calls
 * waveCleared once none are left, which moves on to the next wave. end, forceLeave and tick's drop
 * paths clear the boss bar and mobs, and returnPlayer sends the player back using the position
 * start stored.
 */
package com.evbenia.mod.arena;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Snd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Endless arena waves. Clear one, the next spawns after a 5s breather,
 * scaling harder; the best wave is remembered per player.
 */
public final class ArenaManager {
    public static final ResourceKey<Level> ARENA =
            ResourceKey.create(Registries.DIMENSION, EvbeniaMod.id("arena"));
    /**
     * Added to every mob spawn creates, so the whole-arena sweep in clearMobs(ServerLevel) can
     * find leftovers no session still tracks.
     */
    public static final String TAG = "evbenia_arena";
    /**
     * Compound with dim, x, y, z, yaw and pitch, written by start and read then removed by
     * returnPlayer.
     */
    private static final String RETURN_KEY = "evbenia_arena_return";
    /**
     * Highest wave reached, kept in persistent data; end only ever raises it.
     */
    private static final String BEST_KEY = "evbenia_arena_best";
    /**
     * Countdown length in ticks: 100 ticks is 5 seconds at 20 ticks per second, which the start
     * message shows as 100 / 20 = 5.
     */
    private static final int COUNTDOWN = 100;

    private enum State { COUNTDOWN, ACTIVE }

    /**
     * wave is the current wave number; timer counts down to the spawn in COUNTDOWN and paces mob
     * polling in ACTIVE. total is the wave's size, used as the bar's denominator. mobs holds UUIDs
     * that are looked up again on each use, so discarded or unloaded mobs come back null.
     */
    private static final class Session {
        final UUID player;
        int wave;
        State state = State.COUNTDOWN;
        int timer = COUNTDOWN;
        int total = 1;
        final List<UUID> mobs = new ArrayList<>();
        final ServerBossEvent bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

        Session(UUID player, int wave) { this.player = player; this.wave = wave; }
    }

    /**
     * Keyed by player UUID; start refuses a second session for the same player, so each player has
     * at most one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private ArenaManager() {}

    public static boolean inSession(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID());
    }

    public static boolean isArena(Level l) {
        return l.dimension().equals(ARENA);
    }

    /**
     * Checks progression, arena existence and an existing session first, returning false before
     * anything changes. Only after that does it build the arena, store the return point and move
     * the player.
     */
    public static boolean start(ServerPlayer p, int startWave) {
        if (!RpgManager.requireProgression(p)) return false;
        MinecraftServer server = p.server;
        ServerLevel arena = server.getLevel(ARENA);
        if (arena == null) {
            p.sendSystemMessage(Component.translatable("arena.evbenia.no_dim"));
            return false;
        }
        if (SESSIONS.containsKey(p.getUUID())) {
            p.sendSystemMessage(Component.translatable("arena.evbenia.already"));
            return false;
        }
        ArenaBuilder.ensureBuilt(arena);
        // The tag sweep would also remove other players' mobs in the shared arena, so it runs only
        // when no session is live.
        if (SESSIONS.isEmpty()) clearMobs(arena);

        // Captured before the teleport so it records where the player came from, not the arena.
        CompoundTag ret = new CompoundTag();
        ret.putString("dim", p.level().dimension().location().toString());
        ret.putDouble("x", p.getX());
        ret.putDouble("y", p.getY());
        ret.putDouble("z", p.getZ());
        ret.putFloat("yaw", p.getYRot());
        ret.putFloat("pitch", p.getXRot());
        p.getPersistentData().put(RETURN_KEY, ret);

        p.teleportTo(arena, 0.5, 64, 0.5, 0.0F, 0.0F);
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);

        // startWave is clamped, so 0 or -3 both start at wave 1.
        Session s = new Session(p.getUUID(), Math.max(1, startWave));
        PlayerRpgData d = RpgManager.data(p);
        ClassType t = d.classType();
        // Indexed by the class's ordinal; a player with no class gets a white bar.
        s.bar.setColor(t != null ? BAR_COLORS[t.ordinal()] : BossEvent.BossBarColor.WHITE);
        s.bar.addPlayer(p);
        SESSIONS.put(p.getUUID(), s);

        resetKit(p);
        p.sendSystemMessage(Component.translatable("arena.evbenia.start", COUNTDOWN / 20));
        Fx.vfx(arena, new Vec3(0.5, 64, 0.5), 1, 14.0F, 22.0F, 1.5F,
                t != null ? t.color : 0xFFFFFF);
        Snd.play(arena, new Vec3(0.5, 64, 0.5), "arena_start", 1.3F, 1.0F);
        return true;
    }

    /**
     * The session is removed first, so a second call finds nothing and returns at once.
     */
    public static void end(ServerPlayer p, boolean teleport, boolean defeated) {
        Session s = SESSIONS.remove(p.getUUID());
        if (s == null) return;
        s.bar.removeAllPlayers();
        ServerLevel arena = p.server.getLevel(ARENA);
        if (arena != null) clearMobs(arena, s);

        // During COUNTDOWN the current wave has not spawned yet, so the last cleared wave is one
        // less. Leaving in the countdown of wave 5 gives 4, leaving while wave 5 is active gives
        // 5, and leaving before wave 1 gives 0.
        int reached = Math.max(0, s.wave - (s.state == State.COUNTDOWN ? 1 : 0));
        CompoundTag data = p.getPersistentData();
        int best = Math.max(data.getInt(BEST_KEY), reached);
        data.putInt(BEST_KEY, best);
        p.removeAllEffects();

        // Without teleport, health and position are left alone and the return compound stays
        // stored for a later returnPlayer.
        if (teleport) {
            p.setHealth(p.getMaxHealth());
            returnPlayer(p);
        }
        // The defeat message shows the wave being fought, while the leave message shows the wave
        // reached.
        p.sendSystemMessage(defeated
                ? Component.translatable("arena.evbenia.defeated", s.wave, best)
                : Component.translatable("arena.evbenia.left", reached, best));
    }

    /**
     * Falls back to the respawn position when no dimension was stored or it isn't loaded. The key
     * is removed afterwards so a stale point is not reused.
     */
    public static void returnPlayer(ServerPlayer p) {
        CompoundTag ret = p.getPersistentData().getCompound(RETURN_KEY);
        ResourceLocation dim = ret.contains("dim") ? ResourceLocation.parse(ret.getString("dim")) : null;
        ServerLevel back = dim != null ? p.server.getLevel(ResourceKey.create(Registries.DIMENSION, dim)) : null;
        if (back != null) {
            p.teleportTo(back, ret.getDouble("x"), ret.getDouble("y"), ret.getDouble("z"), ret.getFloat("yaw"), ret.getFloat("pitch"));
        } else {
            DimensionTransition t = p.findRespawnPositionAndUseSpawnBlock(false, DimensionTransition.DO_NOTHING);
            p.teleportTo(t.newLevel(), t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        }
        // Clears fall distance built up before the teleport, so landing does not hurt the player.
        p.fallDistance = 0.0F;
        p.getPersistentData().remove(RETURN_KEY);
    }

    /**
     * A player in a session leaves through end, which records the best wave. A player in the arena
     * dimension with no session is healed and sent back without touching the best wave. It returns
     * false only when neither applies.
     */
    public static boolean forceLeave(ServerPlayer p) {
        if (inSession(p)) {
            end(p, true, false);
            return true;
        }
        if (!isArena(p.level())) return false;
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        returnPlayer(p);
        return true;
    }

    /**
     * SESSIONS lives only in memory, so a player who logs in inside the arena with no session is
     * sent back out.
     */
    public static void onLogin(ServerPlayer p) {
        if (!isArena(p.level()) || SESSIONS.containsKey(p.getUUID())) return;
        returnPlayer(p);
    }

    /**
     * Drops every session without recording best waves, moving players or discarding mobs.
     */
    public static void clearAll() {
        SESSIONS.values().forEach(s -> s.bar.removeAllPlayers());
        SESSIONS.clear();
    }

    /**
     * Discards the wave's mobs. In ACTIVE the next tick finds the list empty and runs waveCleared,
     * XP included; in COUNTDOWN the timer is set to 1 so the next tick spawns the wave.
     */
    public static void skip(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        ServerLevel arena = p.server.getLevel(ARENA);
        if (s == null || arena == null) {
            p.sendSystemMessage(Component.translatable("arena.evbenia.not_in"));
            return;
        }
        clearMobs(arena, s);
        if (s.state == State.COUNTDOWN) s.timer = 1;
    }

    /**
     * Only this session's tracked mobs are removed; ids whose entity isn't found are skipped, and
     * the list is emptied either way.
     */
    private static void clearMobs(ServerLevel arena, Session s) {
        for (UUID id : s.mobs) {
            Entity e = arena.getEntity(id);
            if (e != null) e.discard();
        }
        s.mobs.clear();
    }

    private static void clearMobs(ServerLevel arena) {
        for (Entity e : arena.getAllEntities()) {
            if (e.getTags().contains(TAG)) e.discard();
        }
    }

    /**
     * Refills energy, zeroes every cooldown and lockTicks, heals the player fully and syncs the
     * result to the client.
     */
    private static void resetKit(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        d.energy = d.maxEnergy();
        for (int i = 0; i < d.cooldowns.length; i++) d.cooldowns[i] = 0;
        d.lockTicks = 0;
        p.setHealth(p.getMaxHealth());
        RpgManager.sync(p);
    }

    public static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) return;
        ServerLevel arena = server.getLevel(ARENA);
        // Iterates over a copy because sessions are removed from SESSIONS inside the loop.
        for (Session s : new ArrayList<>(SESSIONS.values())) {
            ServerPlayer p = server.getPlayerList().getPlayer(s.player);
            // An offline player or a missing arena ends the session silently, with no best wave
            // saved.
            if (p == null || arena == null) {
                SESSIONS.remove(s.player);
                s.bar.removeAllPlayers();
                if (arena != null) clearMobs(arena, s);
                continue;
            }
            // A player who left the arena dimension some other way loses the session the same way.
            if (!isArena(p.level())) {
                SESSIONS.remove(s.player);
                s.bar.removeAllPlayers();
                clearMobs(arena, s);
                continue;
            }
            if (s.state == State.COUNTDOWN) {
                s.timer--;
                // Rounds up to whole seconds: timer 99 gives 5, 21 gives 2 and 20 gives 1. The
                // floor of 1 means the bar never reads 0.
                int sec = Math.max(1, (s.timer + 19) / 20);
                s.bar.setName(Component.translatable("arena.evbenia.countdown", s.wave, sec));
                // Fills as the timer falls, so timer 50 shows half the bar.
                float prog = 1.0F - s.timer / (float) COUNTDOWN;
                s.bar.setProgress(Math.max(0.0F, Math.min(1.0F, prog)));
                if (s.timer <= 0) spawnWave(p, arena, s);
                continue;
            }
            // ACTIVE
            if (s.timer-- > 0 && !s.mobs.isEmpty() && s.timer % 10 != 0) continue;
            s.timer = Math.max(s.timer, 0);
            updateActive(p, arena, s);
        }
    }

    /**
     * Prunes dead or missing mobs, then rewrites the bar from what remains. Every fifth wave uses
     * the boss label. Progress is alive / total, so 3 of 12 shows 0.25.
     */
    private static void updateActive(ServerPlayer p, ServerLevel arena, Session s) {
        s.mobs.removeIf(id -> {
            Entity e = arena.getEntity(id);
            return e == null || !e.isAlive();
        });
        int alive = s.mobs.size();
        boolean boss = s.wave % 5 == 0;
        s.bar.setName(Component.translatable(boss ? "arena.evbenia.bar_boss" : "arena.evbenia.bar", s.wave, alive));
        s.bar.setProgress(s.total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, (float) alive / s.total)));
        // With 1 to 3 mobs left, each gets 40 ticks of Glowing, renewed on every poll, so
        // stragglers stay visible.
        if (alive > 0 && alive <= 3) {
            for (UUID id : s.mobs) {
                Entity e = arena.getEntity(id);
                if (e instanceof Mob m) m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
            }
        }
        if (alive == 0) waveCleared(p, arena, s);
    }

    /**
     * XP is 50 + 30 × wave, so clearing wave 4 gives 170. Absorption is raised to at least 6 but
     * never lowered. The session then goes back to a full countdown for the next wave.
     */
    private static void waveCleared(ServerPlayer p, ServerLevel arena, Session s) {
        int xp = 50 + s.wave * 30;
        title(p, Component.translatable("arena.evbenia.cleared", s.wave), Component.translatable("arena.evbenia.cleared_sub", xp));
        RpgManager.addXp(p, xp);
        resetKit(p);
        p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), 6.0F));
        Snd.play(arena, p.position(), "arena_clear", 1.2F, 1.0F);
        Fx.vfx(arena, p.position(), 6, 3.0F, 30.0F, 3.0F, 0xFFD25A);
        Fx.screen(p, 2, 0.35F, 14, 0xFFD25A);
        s.wave++;
        s.state = State.COUNTDOWN;
        s.timer = COUNTDOWN;
    }

    private static void title(ServerPlayer p, Component main, Component sub) {
        // Fade in 8, stay 40, fade out 12 ticks; the subtitle is sent before the title so it is
        // already set when the title appears.
        p.connection.send(new ClientboundSetTitlesAnimationPacket(8, 40, 12));
        p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
        p.connection.send(new ClientboundSetTitleTextPacket(main));
    }

    /**
     * Health grows 6% and damage 3% per wave after the first, so wave 11 gives 1.6 and 1.3. Boss
     * types get 0.6 of the health multiplier: 0.96 at wave 11, which scale ignores because it is
     * below 1.
     */
    private static void spawnWave(ServerPlayer p, ServerLevel arena, Session s) {
        RandomSource r = arena.random;
        List<EntityType<?>> roster = composition(s.wave, r);
        double hMul = 1.0 + 0.06 * (s.wave - 1);
        double dMul = 1.0 + 0.03 * (s.wave - 1);
        boolean boss = s.wave % 5 == 0;
        s.mobs.clear();
        int n = 0;
        for (EntityType<?> type : roster) {
            // n counts every roster entry, including ones that failed to spawn, so the effect cap
            // in spawn is counted over the roster.
            Mob m = spawn(arena, p, type, r, hMul * (isBoss(type) ? 0.6 : 1.0), dMul, n++);
            if (m != null) s.mobs.add(m.getUUID());
        }
        // Floored at 1 so the bar's progress has a nonzero denominator even if nothing spawned.
        s.total = Math.max(1, s.mobs.size());
        s.state = State.ACTIVE;
        s.timer = 10;
        title(p,
                Component.translatable(boss ? "arena.evbenia.wave_boss" : "arena.evbenia.wave", s.wave),
                Component.translatable("arena.evbenia.wave_sub", s.total));
        Snd.play(arena, p.position(), boss ? "arena_boss" : "arena_wave", 1.5F, 1.0F);
        Fx.screen(p, 0, boss ? 1.0F : 0.5F, 18, 0);
    }

    private static boolean isBoss(EntityType<?> t) {
        return t == EntityType.WARDEN || t == EntityType.RAVAGER
                || t == EntityType.EVOKER || t == EntityType.PIGLIN_BRUTE;
    }

    /**
     * Returns null for types that don't create a Mob. The position is a random point on a ring 10
     * to 22 blocks from the arena centre.
     */
    private static Mob spawn(ServerLevel arena, ServerPlayer p, EntityType<?> type, RandomSource r,
                             double hMul, double dMul, int index) {
        Entity e = type.create(arena);
        if (!(e instanceof Mob m)) return null;
        boolean air = type == EntityType.PHANTOM || type == EntityType.BLAZE || type == EntityType.VEX;
        double x;
        double z;
        int tries = 0;
        do {
            double ang = r.nextDouble() * Math.PI * 2.0;
            double rad = 10.0 + r.nextDouble() * 12.0;
            x = 0.5 + Math.cos(ang) * rad;
            z = 0.5 + Math.sin(ang) * rad;
        } while (++tries < 8 && p.position().distanceToSqr(x, p.getY(), z) < 36.0);
        // Phantoms, blazes and vexes appear 3 to 6 blocks above the floor at 64.
        double y = 64 + (air ? 3 + r.nextInt(4) : 0);
        m.moveTo(x, y, z, r.nextFloat() * 360.0F, 0.0F);
        m.addTag(TAG);
        // Keeps the mobs from despawning during the wave.
        m.setPersistenceRequired();
        // Runs before the attribute scaling, and setHealth then matches the raised maximum so the
        // mob starts at full health.
        m.finalizeSpawn(arena, arena.getCurrentDifficultyAt(BlockPos.containing(x, y, z)), MobSpawnType.EVENT, null);
        scale(m, Attributes.MAX_HEALTH, "arena_health", hMul - 1.0);
        scale(m, Attributes.ATTACK_DAMAGE, "arena_damage", dMul - 1.0);
        m.setHealth(m.getMaxHealth());
        m.setTarget(p);
        arena.addFreshEntity(m);
        // Only the first 14 roster slots of a wave get the spawn effect.
        if (index < 14) {
            Fx.vfx(arena, new Vec3(x, 64, z), 2, 0.7F, 14.0F, 5.0F, 0xA040FF);
        }
        return m;
    }

    /**
     * ADD_MULTIPLIED_BASE adds amount × base, so 0.6 on a base of 20 adds 12 for 32. It skips
     * missing attributes and amounts of 0 or less, so stats are never lowered.
     */
    private static void scale(Mob m, Holder<Attribute> attr, String id, double amount) {
        AttributeInstance inst = m.getAttribute(attr);
        if (inst == null || amount <= 0.0) return;
        inst.addPermanentModifier(new AttributeModifier(EvbeniaMod.id(id), amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /**
     * The pool grows at set waves and picks are drawn with replacement, so each type in the pool
     * is equally likely. The count is 3 + 2 × wave capped at 30: wave 4 gives 11 and wave 14 on
     * gives 30. Boss waves halve it with a floor of 4, so wave 5 gives 6 and wave 10 gives 11.
     */
    private static List<EntityType<?>> composition(int wave, RandomSource r) {
        List<EntityType<?>> pool = new ArrayList<>(List.of(
                EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER));
        if (wave >= 2) pool.addAll(List.of(EntityType.HUSK, EntityType.STRAY, EntityType.CAVE_SPIDER));
        if (wave >= 3) pool.addAll(List.of(EntityType.PILLAGER, EntityType.SLIME));
        if (wave >= 6) pool.addAll(List.of(EntityType.VINDICATOR, EntityType.WITCH, EntityType.ZOMBIFIED_PIGLIN));
        if (wave >= 8) pool.addAll(List.of(EntityType.PHANTOM, EntityType.BLAZE, EntityType.WITHER_SKELETON));
        if (wave >= 11) pool.addAll(List.of(EntityType.PIGLIN_BRUTE, EntityType.EVOKER, EntityType.MAGMA_CUBE));
        if (wave >= 14) pool.add(EntityType.RAVAGER);

        boolean boss = wave % 5 == 0;
        int n = Math.min(30, 3 + wave * 2);
        if (boss) n = Math.max(4, n / 2);
        List<EntityType<?>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(pool.get(r.nextInt(pool.size())));

        if (boss) {
            // Boss extras cycle every 25 waves: wave 5 adds a ravager, 10 three brutes, 15 two
            // evokers and a ravager, 20 wither skeletons and blazes, and 25 a warden. Wave 30
            // starts the cycle again.
            switch ((wave / 5) % 5) {
                case 1 -> out.add(EntityType.RAVAGER);
                case 2 -> { for (int i = 0; i < 3; i++) out.add(EntityType.PIGLIN_BRUTE); }
                case 3 -> { out.add(EntityType.EVOKER); out.add(EntityType.EVOKER); out.add(EntityType.RAVAGER); }
                case 4 -> {
                    for (int i = 0; i < 4; i++) out.add(EntityType.WITHER_SKELETON);
                    for (int i = 0; i < 3; i++) out.add(EntityType.BLAZE);
                }
                default -> out.add(EntityType.WARDEN);
            }
        }
        return out;
    }

    /**
     * Indexed by ClassType ordinal in start to colour the session's boss bar.
     */
    private static final BossEvent.BossBarColor[] BAR_COLORS = {
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarColor.RED,
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarColor.WHITE, BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarColor.RED, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarColor.PINK,
            BossEvent.BossBarColor.WHITE
    };
}
