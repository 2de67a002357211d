/*
 * Runs many independent dungeon runs at once inside one shared dimension, each owned by a host
 * whose Session sits in SESSIONS and holds one slot of CELLS, a room, a mob list, a boss and a
 * boss bar. Co-op guests join through GUESTS, which maps each guest to a host, and they are moved,
 * rewarded and sent home together with that host's session. Entry saves a return point in
 * persistent data and calls startFloor; after that the server tick drives each session through
 * COUNTDOWN, ACTIVE and CLEARED on normal floors, and through BOSS_INTRO, BOSS and VICTORY on boss
 * floors. Gate touches move a session on from CLEARED or VICTORY. Every way out (end,
 * finishVictory, or tick noticing that the host is gone) releases the guests, empties the bar,
 * removes tagged mobs, schedules the room clear, frees the cell and returns players with
 * returnPlayer. In co-op, deaths are counted per player, and the third one bans the player and
 * fails the whole expedition.
 */
package com.evbenia.mod.dungeon;

import com.mojang.logging.LogUtils;
import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.arena.ArenaManager;
import com.evbenia.mod.boss.BossDefs;
import com.evbenia.mod.boss.BossIntro;
import com.evbenia.mod.boss.DungeonBoss;
import com.evbenia.mod.network.OpenScreenPayload;
import com.evbenia.mod.pet.PetManager;
import com.evbenia.mod.registry.ModArmor;
import com.evbenia.mod.registry.ModEntities;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.WeaponProgress;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

/** The instanced dungeon: many players, many independent runs at once. Each session owns
 *  a cell of the shared dimension and its own rooms/mobs/boss/boss-bar. Per-player gate
 *  cooldowns live in DungeonCooldowns. */
public final class DungeonManager {
    /**
     * Key of the shared dungeon dimension; isDungeon compares a level's dimension against it, and
     * every run, guest and rescue teleports into the level it names.
     */
    public static final ResourceKey<Level> DUNGEON = ResourceKey.create(Registries.DIMENSION,
            EvbeniaMod.id("dungeon"));
    /**
     * Tag put on every wave mob, boss and portal label; killAll, victory and finalVictory find
     * leftovers in a cell by this tag, and isMinion reports it.
     */
    public static final String TAG = "evbenia_dungeon";

    /**
     * Persistent-data key for the compound (dim, x, y, z, yaw) written when a host enters or a
     * guest joins; returnPlayer reads it and then removes it.
     */
    private static final String RETURN_KEY = "evbenia_dungeon_return";
    /**
     * Persistent-data counter of finished runs, raised by victory for every member and by
     * finalVictory for the host, and read back by clearedCount.
     */
    private static final String CLEARED_KEY = "evbenia_dungeons_cleared";
    /**
     * Number of floors in a normal run, shown as the denominator in titles; spawnWave, spawnBoss
     * and victory also use it as the block size for scaling in infinite mode.
     */
    private static final int FLOORS = 5;
    /**
     * Size of CELLS; centerOf lays cells out in rows of 8, so 64 cells make an 8 by 8 grid.
     */
    private static final int MAX_CELLS = 64;

    /**
     * Normal floors go COUNTDOWN, ACTIVE (repeated once per wave), then CLEARED; boss floors start
     * in BOSS_INTRO, then go to BOSS and end in VICTORY.
     */
    private enum State { COUNTDOWN, ACTIVE, CLEARED, BOSS_INTRO, BOSS, VICTORY }

    /**
     * Mutable state of one run, keyed in SESSIONS by the host's UUID; only tick and the entry,
     * gate and defeat paths change it.
     */
    private static final class Session {
        final UUID player;
        final DungeonTheme theme;
        /**
         * Index into CELLS; it fixes where all of this run's floors are built (see centerOf) and
         * is freed when the session closes.
         */
        final int cell;
        /**
         * Host's RPG level taken once at entry (at least 1); difficulty, mob scaling and boss
         * scaling all read this value, not the live level.
         */
        final int level;
        final DungeonDifficulty diff;
        /**
         * Cooldown key started when the run finishes; enterFinal passes null, which makes
         * markCooldown do nothing.
         */
        final String cdKey;
        /**
         * Guards markCooldown, because victory and finishVictory both call it for the same run.
         */
        boolean cdSet;
        boolean infinite;
        /**
         * Exit and continue portals, set only when victory offers infinite floors; touchGate sends
         * the player to continueInfinite only when they touch within 6 blocks of contGate.
         */
        BlockPos exitGate;
        BlockPos contGate;
        int floor;
        State state = State.COUNTDOWN;
        /**
         * Tick counter whose meaning follows state: countdown ticks (70), intro ticks (130), or
         * victory time left (6000 or the finalVictory values).
         */
        int timer = 70;
        /**
         * Waves still to spawn on this floor; spawnWave lowers it, and updateActive returns to
         * COUNTDOWN while it is above zero.
         */
        int wavesLeft = 1;
        /**
         * Mobs actually spawned in the current wave, at least 1, used as the divisor of the bar
         * progress in updateActive.
         */
        int total = 1;
        /**
         * Waves on this floor in total, at least 1, so the wave title can show totalWaves -
         * wavesLeft of totalWaves.
         */
        int totalWaves = 1;
        /**
         * Incremented every tick while the host is in the dungeon and reset only by floorCleared;
         * it paces effects and keeps rescues off for the first two ticks.
         */
        int ticks = 0;
        /**
         * Half of Long.MIN_VALUE, so that now - lastDefeat in defeat cannot overflow and the first
         * defeat always passes the 40-tick check.
         */
        long lastDefeat = Long.MIN_VALUE / 2;
        DungeonBuilder.Room room;
        /**
         * UUIDs of the current wave's mobs; updateActive drops ids whose entity is gone or dead,
         * and the size of what is left is the alive count.
         */
        final List<UUID> mobs = new ArrayList<>();
        final List<UUID> guests = new ArrayList<>();
        /**
         * Co-op deaths per player for the whole run; it is never reset between floors, so a third
         * death anywhere in the run triggers the ban.
         */
        final Map<UUID, Integer> deaths = new HashMap<>();
        /**
         * Set by the first successful join and never cleared, so the host's deaths also count (and
         * can ban) from then on, even after the guests leave.
         */
        boolean coop;
        UUID boss;
        /**
         * Boss-fight atmosphere state, replaced with a fresh one each time startFloor builds a
         * boss floor.
         */
        DungeonAtmosphere.State atmo = new DungeonAtmosphere.State();
        /**
         * One bar per session, shared by the host and every guest; it is hidden during the boss
         * intro and fight, and repopulated by continueInfinite.
         */
        final ServerBossEvent bar = new ServerBossEvent(Component.empty(),
                BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

        Session(UUID player, DungeonTheme theme, int cell, int level, String cdKey) {
            this.player = player;
            this.theme = theme;
            this.cell = cell;
            this.level = level;
            // Difficulty comes from the level snapshot, so a level-up during the run does not
            // change it.
            this.diff = DungeonDifficulty.of(level);
            this.cdKey = cdKey;
        }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    // guests that joined someone else's expedition: guest UUID → host UUID
    private static final Map<UUID, UUID> GUESTS = new HashMap<>();
    /**
     * With up to 3 guests a party holds at most four players; the boss and wave formulas scale by
     * the guest count, 0 to 3.
     */
    private static final int MAX_GUESTS = 3;

    /**
     * Third co-op death ends the run; failExpedition then takes WEAPON_PENALTY from every member's
     * weapon progress, and the culprit is banned for BAN_MS (5 × 60 × 1000 = 300,000 ms).
     */
    private static final int MAX_DEATHS = 3;
    private static final int WEAPON_PENALTY = 3;
    private static final long BAN_MS = 5 * 60 * 1000L;
    /**
     * Ban end times in wall-clock milliseconds, so a ban keeps running through server ticks and
     * lag; clearAll leaves this map untouched.
     */
    private static final Map<UUID, Long> BANS = new HashMap<>();

    /**
     * Milliseconds of ban left, or 0; an expired entry is removed here on first lookup instead of
     * by a timer.
     */
    private static long banLeft(ServerPlayer p) {
        Long t = BANS.get(p.getUUID());
        if (t == null) return 0L;
        long left = t - System.currentTimeMillis();
        if (left <= 0) { BANS.remove(p.getUUID()); return 0L; }
        return left;
    }

    /**
     * Rounds the time left up to whole seconds, so 61,500 ms becomes 62 s and shows as "1:02";
     * sends it to both the action bar and chat.
     */
    private static boolean banned(ServerPlayer p) {
        long left = banLeft(p);
        if (left <= 0) return false;
        long sec = (left + 999) / 1000;
        p.displayClientMessage(Component.translatable("dungeon.evbenia.coop_banned",
                String.format("%d:%02d", sec / 60, sec % 60)), true);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_banned",
                String.format("%d:%02d", sec / 60, sec % 60)));
        return true;
    }

    /**
     * Solo runs never count deaths. In co-op, merge adds 1 to the player's count: deaths 1 and 2
     * only warn, and the third returns true after storing the ban.
     */
    private static boolean countDeath(ServerPlayer p, Session s) {
        if (!s.coop) return false;
        int n = s.deaths.merge(p.getUUID(), 1, Integer::sum);
        if (n < MAX_DEATHS) {
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_deaths", n, MAX_DEATHS));
            return false;
        }
        BANS.put(p.getUUID(), System.currentTimeMillis() + BAN_MS);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_kicked"));
        return true;
    }

    /**
     * Every online member, culprit included, loses weapon progress. With the host online,
     * end(host, true) tears down the whole run and its guests; otherwise only the guests are sent
     * home, and tick closes the session once it sees that the host is gone.
     */
    private static void failExpedition(ServerPlayer culprit, Session s) {
        MinecraftServer server = culprit.server;
        List<ServerPlayer> all = members(server, s);
        ServerPlayer host = server.getPlayerList().getPlayer(s.player);
        for (ServerPlayer q : all) {
            int lost = WeaponProgress.penalize(q, WEAPON_PENALTY);
            q.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_failed",
                    culprit.getDisplayName(), lost));
        }
        if (host != null) end(host, true);
        else releaseGuests(server, s);
    }

    /**
     * true marks a cell as taken; enterInternal claims the lowest free index, and end,
     * finishVictory, tick and clearAll free it.
     */
    private static final boolean[] CELLS = new boolean[MAX_CELLS];
    /**
     * Game time of each player's last gate touch, used as a 40-tick debounce; returnPlayer stores
     * a time in the future to stretch that lockout.
     */
    private static final Map<UUID, Long> TOUCH = new HashMap<>();

    private DungeonManager() {}

    /**
     * Covers both hosts (SESSIONS) and guests (GUESTS).
     */
    public static boolean inSession(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID()) || GUESTS.containsKey(p.getUUID());
    }

    /* ----- session lookup (host or guest) ----- */

    private static Session sessionOf(ServerPlayer p) {
        // A host's own session wins; a guest gets the host's session, or null if that session is
        // already gone.
        Session s = SESSIONS.get(p.getUUID());
        if (s != null) return s;
        UUID h = GUESTS.get(p.getUUID());
        return h == null ? null : SESSIONS.get(h);
    }

    /**
     * Host first (if online), then online guests in join order; offline players are skipped, so
     * rewards and penalties only reach players who are connected.
     */
    private static List<ServerPlayer> members(MinecraftServer server, Session s) {
        List<ServerPlayer> out = new ArrayList<>();
        ServerPlayer h = server.getPlayerList().getPlayer(s.player);
        if (h != null) out.add(h);
        for (UUID id : s.guests) {
            ServerPlayer g = server.getPlayerList().getPlayer(id);
            if (g != null) out.add(g);
        }
        return out;
    }

    /** Send every co-op guest back to where they stood before. */
    private static void releaseGuests(MinecraftServer server, Session s) {
        // Iterates over a copy, and drops each guest from GUESTS even when offline; only guests
        // still inside the dungeon are healed, teleported back and told.
        for (UUID id : new ArrayList<>(s.guests)) {
            GUESTS.remove(id);
            ServerPlayer g = server.getPlayerList().getPlayer(id);
            if (g == null) continue;
            s.bar.removePlayer(g);
            if (isDungeon(g.level())) {
                g.removeAllEffects();
                g.setHealth(g.getMaxHealth());
                returnPlayer(g);
                g.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_ended"));
            }
        }
        s.guests.clear();
    }

    /** A guest steps out of the host's expedition (leaves, is kicked, or the run closes). */
    private static void leaveGuest(ServerPlayer g) {
        // Returns early for players who are not guests. If the host's session still exists, the
        // guest is removed from it; if the guest is still in the dungeon, they are healed and
        // returned. The chat message is sent either way.
        UUID h = GUESTS.remove(g.getUUID());
        if (h == null) return;
        Session s = SESSIONS.get(h);
        if (s != null) {
            s.guests.remove(g.getUUID());
            s.bar.removePlayer(g);
        }
        if (isDungeon(g.level())) {
            g.removeAllEffects();
            g.setHealth(g.getMaxHealth());
            returnPlayer(g);
        }
        g.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_left"));
    }

    /** Offer every free online player a clickable invite into this expedition. */
    private static void inviteOthers(ServerPlayer host, Session s) {
        // Skips the host, anyone already hosting or guesting, anyone in the dungeon dimension and
        // anyone in an arena; the green button runs /dungeonjoin with the host's profile name.
        for (ServerPlayer o : host.server.getPlayerList().getPlayers()) {
            if (o == host || inSession(o)) continue;
            if (DungeonManager.isDungeon(o.level()) || ArenaManager.inSession(o)) continue;
            Component btn = Component.translatable("dungeon.evbenia.coop_btn")
                    .withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withBold(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/dungeonjoin " + host.getGameProfile().getName()))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.translatable("dungeon.evbenia.coop_hover"))));
            o.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_invite",
                    host.getDisplayName(), themeName(s), btn));
        }
    }

    /** /dungeonjoin <host> — step into a running expedition as a co-op guest. */
    public static boolean join(ServerPlayer g, ServerPlayer host) {
        // The host must have a session with a built room.
        Session s = host == null ? null : SESSIONS.get(host.getUUID());
        if (s == null || s.room == null) {
            g.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_none"));
            return false;
        }
        // Checks run in this order: running session, guest free, party not full, no ban,
        // progression, level for advanced themes, dimension loaded; each failure sends its own
        // message, except the last two.
        if (inSession(g) || isDungeon(g.level()) || ArenaManager.inSession(g)) {
            g.sendSystemMessage(Component.translatable("dungeon.evbenia.already"));
            return false;
        }
        if (s.guests.size() >= MAX_GUESTS) {
            g.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_full"));
            return false;
        }
        if (banned(g)) return false;
        if (!RpgManager.requireProgression(g)) return false;
        if (s.theme.advanced && RpgManager.data(g).level < DungeonTheme.ADVANCED_MIN_LEVEL) {
            g.sendSystemMessage(Component.translatable("dungeon.evbenia.need_level", DungeonTheme.ADVANCED_MIN_LEVEL));
            return false;
        }
        ServerLevel dim = g.server.getLevel(DUNGEON);
        if (dim == null) return false;

        // Return point saved before the teleport, as enterInternal does, so returnPlayer can put
        // the guest back.
        CompoundTag ret = new CompoundTag();
        ret.putString("dim", g.level().dimension().location().toString());
        ret.putDouble("x", g.getX());
        ret.putDouble("y", g.getY());
        ret.putDouble("z", g.getZ());
        ret.putFloat("yaw", g.getYRot());
        g.getPersistentData().put(RETURN_KEY, ret);

        // raise the stakes before anyone fights
        s.coop = true;

        // Registered in both directions (session list and GUESTS map) before placement, so
        // sessionOf and tick see the guest at once.
        s.guests.add(g.getUUID());
        GUESTS.put(g.getUUID(), s.player);
        s.bar.addPlayer(g);
        placeGuest(g, dim, s);
        g.sendSystemMessage(Component.translatable("dungeon.evbenia.entered",
                themeName(s), diffName(s), s.level));
        host.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_joined", g.getDisplayName()));
        g.sendSystemMessage(Component.translatable("dungeon.evbenia.coop_harder"));
        return true;
    }

    /** Put a co-op guest at the floor's start point, healed and with a full kit — they never
     *  pass through the normal enterInternal flow. */
    private static void placeGuest(ServerPlayer g, ServerLevel dim, Session s) {
        // On boss floors the guest lands radius - 6 blocks toward negative Z from the room center
        // (both boss branches give the same spot), the same point startFloor uses for the host; on
        // other floors they land on the center.
        BlockPos c = s.room.center();
        boolean boss = DungeonBuilder.isBossFloor(s.floor);
        Vec3 at = boss && s.state == State.BOSS_INTRO ? stand(c.offset(0, 0, -(s.room.radius() - 6)))
                : boss ? stand(c.offset(0, 0, -(s.room.radius() - 6))) : stand(c);
        g.setDeltaMovement(Vec3.ZERO);
        g.teleportTo(dim, at.x, at.y, at.z, 0, 0);
        g.fallDistance = 0;
        g.setHealth(g.getMaxHealth());
        g.getFoodData().setFoodLevel(20);
        // Energy and skill cooldowns are reset along with health and food, so joining or
        // respawning mid-floor starts with a full kit.
        resetKit(g);
        title(g, s.infinite ? Component.translatable("dungeon.evbenia.floor_inf", s.floor, FLOORS)
                : Component.translatable("dungeon.evbenia.floor", s.floor, FLOORS),
                Component.translatable("dungeon.evbenia.floor_sub", themeName(s), diffName(s)));
    }

    /* ----- queries ----- */

    public static boolean isDungeon(Level l) {
        return l.dimension().equals(DUNGEON);
    }

    /**
     * True for anything with the dungeon tag, which also includes bosses and portal-label armor
     * stands.
     */
    public static boolean isMinion(Entity e) {
        return e.getTags().contains(TAG);
    }

    /**
     * Cells are 640 blocks apart in X (8 per row) and 160 in Z; floors sit 120 apart in X inside a
     * cell. Example: cell 9, floor 3 gives x = 1·640 + 2·120 = 880, z = 1·160 = 160. Floor 6 wraps
     * to floor 1's slot through (floor - 1) % 5.
     */
    private static BlockPos centerOf(int cell, int floor) {
        return new BlockPos((cell % 8) * 640 + ((floor - 1) % 5) * 120,
                64, (cell / 8) * 160);
    }

    /**
     * Center of the block, one block above it, so a player stands on the floor block and not
     * inside it.
     */
    private static Vec3 stand(BlockPos c) {
        return new Vec3(c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5);
    }

    /**
     * Linear scan over all sessions. The final run's null key can never match, because equals is
     * called on the given key.
     */
    public static boolean isGateInUse(String cdKey) {
        for (Session s : SESSIONS.values())
            if (cdKey.equals(s.cdKey)) return true;
        return false;
    }

    /* ----- gate entry ----- */

    public static void touchGate(ServerPlayer p, ServerLevel level, BlockPos pos) {
        // Touches within 40 game ticks of the last accepted one (or before a returnPlayer lockout
        // ends) are ignored.
        long now = level.getGameTime();
        Long last = TOUCH.get(p.getUUID());
        if (last != null && now - last < 40) return;
        TOUCH.put(p.getUUID(), now);

        // co-op guests are driven by the host's portals and never "enter" anything
        Session s = sessionOf(p);
        // Guests act through the host: touching in CLEARED moves the whole party down. In VICTORY,
        // a touch near contGate continues only if the host has completed the game; any other
        // VICTORY touch sends just this guest home.
        if (s != null && !SESSIONS.containsKey(p.getUUID())) {
            ServerPlayer host = p.server.getPlayerList().getPlayer(s.player);
            if (host != null && isDungeon(level)) {
                if (s.state == State.CLEARED) nextFloor(host, s);
                else if (s.state == State.VICTORY) {
                    if (s.contGate != null && pos.distSqr(s.contGate) <= 36
                            && RpgManager.data(host).gameCompleted)
                        continueInfinite(host, level, s);
                    else leaveGuest(p);
                }
            }
            return;
        }

        // A host touching a gate moves on only in CLEARED or VICTORY; in every other state the
        // touch does nothing.
        if (s != null) {
            if (isDungeon(level) && s.state == State.CLEARED) nextFloor(p, s);
            else if (isDungeon(level) && s.state == State.VICTORY) {
                if (s.contGate != null && pos.distSqr(s.contGate) <= 36) continueInfinite(p, level, s);
                else finishVictory(p, level, s);
            }
            return;
        }
        if (isDungeon(level)) return; // gates inside the dungeon never start a run
        if (ArenaManager.inSession(p)) {
            p.displayClientMessage(Component.translatable("dungeon.evbenia.in_arena"), true);
            return;
        }

        // a placed gate has its own cooldown key; otherwise the theme's key applies
        GateData.Gate gate = DungeonGates.gateAt(level, pos);
        DungeonTheme th = gate != null
                ? DungeonTheme.byIndex(gate.theme())
                : DungeonGates.themeAt(level, pos);
        // The cooldown key is chosen here and stored in the session, so the same gate or theme is
        // blocked for the player once the run finishes.
        String key = gate != null ? DungeonCooldowns.gateKey(gate.pos()) : DungeonCooldowns.themeKey(th);
        // Level gate, then ban, then cooldown; the first failure pushes the player back and stops
        // entry.
        if (th.advanced && RpgManager.data(p).level < DungeonTheme.ADVANCED_MIN_LEVEL) {
            deny(p, level, pos, Component.translatable("dungeon.evbenia.need_level", DungeonTheme.ADVANCED_MIN_LEVEL));
            return;
        }
        if (banned(p)) {
            deny(p, level, pos, Component.translatable("dungeon.evbenia.coop_kicked_short"));
            return;
        }
        long left = DungeonCooldowns.remaining(p, key);
        if (left > 0) {
            deny(p, level, pos, Component.translatable("dungeon.evbenia.cooldown",
                    DungeonCooldowns.format(left)));
            return;
        }
        enterInternal(p, th, key);
    }

    /** Refuse entry: message, smoke and ash, and a push away from the gate. */
    private static void deny(ServerPlayer p, ServerLevel level, BlockPos pos, Component msg) {
        // The push runs along Z away from the gate block's center: dz >= 0 gives +0.7. hurtMarked
        // makes the server send the new velocity to the client.
        p.displayClientMessage(msg, true);
        Snd.play(level, pos, "brazier_out", 0.9F, 0.7F, SoundSource.BLOCKS);
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                p.getX(), p.getY() + 1, p.getZ(), 14, 0.35, 0.5, 0.35, 0.02);
        level.sendParticles(ParticleTypes.ASH,
                p.getX(), p.getY() + 1, p.getZ(), 20, 0.5, 0.6, 0.5, 0.01);
        double dz = p.getZ() - (pos.getZ() + 0.5);
        p.setDeltaMovement(0, 0.2, dz >= 0 ? 0.7 : -0.7);
        p.hurtMarked = true;
    }

    /**
     * Uses the theme's cooldown key and goes straight to enterInternal, without the level, ban and
     * cooldown checks that touchGate makes.
     */
    public static boolean enter(ServerPlayer p, DungeonTheme th) {
        return enterInternal(p, th, DungeonCooldowns.themeKey(th));
    }

    /** The final run: starts directly on the last floor, with no gate cooldown. */
    public static boolean enterFinal(ServerPlayer p) {
        if (ArenaManager.inSession(p)) {
            p.displayClientMessage(Component.translatable("dungeon.evbenia.in_arena"), true);
            return false;
        }
        // Null cooldown key, HUNTER theme, first floor FLOORS; end gives the seal back if this run
        // stops before VICTORY.
        return enterInternal(p, DungeonTheme.HUNTER, null, FLOORS);
    }

    private static boolean enterInternal(ServerPlayer p, DungeonTheme th, String cdKey) {
        return enterInternal(p, th, cdKey, 1);
    }

    /**
     * Claims the lowest free cell. Entry is refused when all 64 are taken, and also when the
     * builder is busy while more than 40 sessions exist.
     */
    private static boolean enterInternal(ServerPlayer p, DungeonTheme th, String cdKey, int firstFloor) {
        if (!RpgManager.requireProgression(p)) return false;

        MinecraftServer server = p.server;
        ServerLevel dim = server.getLevel(DUNGEON);
        if (dim == null) {
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.no_dim"));
            return false;
        }
        if (inSession(p)) {
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.already"));
            return false;
        }
        int cell = -1;
        for (int i = 0; i < MAX_CELLS; i++)
            if (!CELLS[i]) {
                cell = i;
                break;
            }
        if (cell < 0 || (DungeonBuilder.busy() && SESSIONS.size() > 40)) {
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.full"));
            return false;
        }

        // The cell is marked taken before anything else that might send the player away, and it
        // stays taken until the session closes.
        CELLS[cell] = true;
        CompoundTag ret = new CompoundTag();
        ret.putString("dim", p.level().dimension().location().toString());
        ret.putDouble("x", p.getX());
        ret.putDouble("y", p.getY());
        ret.putDouble("z", p.getZ());
        ret.putFloat("yaw", p.getYRot());
        p.getPersistentData().put(RETURN_KEY, ret);

        // The level is truncated to int after levelOf has already raised it to at least 1.
        Session s = new Session(p.getUUID(), th, cell, (int) levelOf(p), cdKey);
        // bossId is clamped to the last BAR entry, so a theme whose id is beyond the color table
        // still gets a color.
        s.bar.setColor(DungeonBoss.BAR[Math.min(th.bossId, DungeonBoss.BAR.length - 1)]);
        s.bar.addPlayer(p);
        SESSIONS.put(p.getUUID(), s);
        Fx.sound(p.level(), p.position(), ModSounds.get("dungeon_enter").get(), 1.4F, 1.0F);
        Fx.vfx(p.level(), p.position(), 1, 8, 20, 1, th.color);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.entered",
                themeName(s), diffName(s), s.level));
        if (th != DungeonTheme.HUNTER && RpgManager.data(p).gameCompleted)
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.inf_hint"));
        // The floor is built and the host teleported before invites go out; join refuses while the
        // session has no room.
        startFloor(p, s, firstFloor);
        inviteOthers(p, s);
        return true;
    }

    private static Component themeName(Session s) {
        return Component.translatable("dungeon.evbenia.theme." + s.theme.key);
    }

    private static Component diffName(Session s) {
        return Component.translatable("dungeon.evbenia.diff." + s.diff.key)
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(s.diff.color)));
    }

    private static Component barName(Session s, Component inner) {
        return Component.translatable("dungeon.evbenia.bar_full", themeName(s), diffName(s), inner);
    }

    /* ----- leaving ----- */

    /** defeated = the run was lost, otherwise a voluntary exit. */
    public static void end(ServerPlayer p, boolean defeated) {
        // A guest ending goes through leaveGuest and leaves the host's run untouched.
        if (!SESSIONS.containsKey(p.getUUID()) && GUESTS.containsKey(p.getUUID())) {
            leaveGuest(p);
            return;
        }
        Session s = SESSIONS.remove(p.getUUID());
        if (s == null) return;
        // Guests are sent home before the host and before the mobs are removed.
        releaseGuests(p.server, s);
        s.bar.removeAllPlayers();

        ServerLevel dim = p.server.getLevel(DUNGEON);
        if (dim != null) {
            killAll(dim, s);
            // the room is cleared later; the cell is freed right away
            DungeonBuilder.scheduleClear(dim, s.room);
        }
        // The cell is freed right away, while the room clear is still pending; rescue later
        // rebuilds a room if a clear wins that race.
        CELLS[s.cell] = false;
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        returnPlayer(p);

        // Only HUNTER runs return the seal, and only when the run ends before VICTORY; end never
        // starts a gate cooldown.
        if (s.theme == DungeonTheme.HUNTER && s.state != State.VICTORY) {
            // an unfinished final run gives the seal back
            give(p, new ItemStack(ModItems.FINAL_SEAL.get(), 1));
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.seal_returned"));
        }
        if (defeated) Snd.to(p, "dungeon_defeat", 1.3F, 1.0F);
        p.sendSystemMessage(defeated
                ? Component.translatable("dungeon.evbenia.defeated", s.floor)
                : Component.translatable("dungeon.evbenia.left", s.floor));
    }

    public static void defeat(ServerPlayer p) {
        // Guest branch. If the run is gone, the guest is not in the dungeon, or the room is
        // missing, the guest is sent home. In VICTORY they are only healed. Otherwise the death is
        // counted, and the guest either fails the expedition or respawns at the floor start.
        // Guests have no 40-tick debounce.
        if (!SESSIONS.containsKey(p.getUUID()) && GUESTS.containsKey(p.getUUID())) {
            Session gs = sessionOf(p);
            ServerLevel gd = p.server.getLevel(DUNGEON);
            if (gs == null || gs.room == null || gd == null || !isDungeon(p.level())) {
                leaveGuest(p); // the run is already over; don't strand them in the void
                return;
            }
            if (gs.state == State.VICTORY) {
                p.setHealth(p.getMaxHealth());
                p.fallDistance = 0;
                return;
            }
            if (countDeath(p, gs)) {
                failExpedition(p, gs);
                return;
            }
            p.removeAllEffects();
            p.setAbsorptionAmount(0);
            Snd.to(p, "dungeon_defeat", 1.3F, 1.0F);
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.retry", gs.floor));
            placeGuest(p, gd, gs);
            return;
        }
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        ServerLevel dim = p.server.getLevel(DUNGEON);
        if (dim == null || !isDungeon(p.level()) || s.room == null) {
            end(p, true);
            return;
        }
        // defeats within 40 ticks of the last one count only once
        long now = p.level().getGameTime();
        // A second call within 40 ticks (for example a fall and a hit on the same tick) is dropped
        // before any state changes.
        if (now - s.lastDefeat < 40) return;
        s.lastDefeat = now;
        if (s.state == State.VICTORY) {
            p.setHealth(p.getMaxHealth());
            p.fallDistance = 0;
            return;
        }
        // In co-op the host respawns at the floor start like a guest, and the wave keeps running.
        if (s.coop) {
            if (countDeath(p, s)) {
                failExpedition(p, s);
                return;
            }
            // co-op: back to the floor's start point while the wave goes on
            p.removeAllEffects();
            p.setAbsorptionAmount(0);
            Snd.to(p, "dungeon_defeat", 1.3F, 1.0F);
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.retry", s.floor));
            placeGuest(p, dim, s);
            return;
        }
        // Solo defeat restarts the floor: the wave is removed and the same floor is built again.
        killAll(dim, s);
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        p.setAbsorptionAmount(0);
        Snd.to(p, "dungeon_defeat", 1.3F, 1.0F);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.retry", s.floor));
        // Any pending clear of this room is cancelled before startFloor rebuilds it, so the clear
        // cannot wipe the new build.
        DungeonBuilder.cancelClear(dim, s.room.center(), s.room.radius());
        startFloor(p, s, s.floor);
    }

    public static void returnPlayer(ServerPlayer p) {
        // getCompound gives an empty tag when nothing is stored, so contains("dim") decides
        // between the saved point and the respawn fallback.
        CompoundTag ret = p.getPersistentData().getCompound(RETURN_KEY);
        ServerLevel back = null;
        if (ret.contains("dim")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(ret.getString("dim")));
            back = p.server.getLevel(key);
            // never "return" into the dungeon itself
            if (back != null && isDungeon(back)) back = null;
        }
        if (back != null) {
            p.teleportTo(back, ret.getDouble("x"), ret.getDouble("y"), ret.getDouble("z"),
                    ret.getFloat("yaw"), 0);
        } else {
            // Fallback when no point was saved, its dimension is not loaded, or it points into the
            // dungeon: the player's respawn position, without using up a spawn block.
            DimensionTransition t = p.findRespawnPositionAndUseSpawnBlock(false, DimensionTransition.DO_NOTHING);
            p.teleportTo(t.newLevel(), t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        }
        p.fallDistance = 0;
        // ignore gate touches for a while so a gate next to the return point can't pull them straight back in
        TOUCH.put(p.getUUID(), p.level().getGameTime() + 160);
        p.getPersistentData().remove(RETURN_KEY);
    }

    /** End whatever run or visit the player is on and send them home.
     *  Returns whether anything was undone. */
    public static boolean forceLeave(ServerPlayer p) {
        // Guests are checked first, then hosts; a player with no session who stands in the dungeon
        // is still healed and sent home. It returns false only when none of these apply.
        if (!SESSIONS.containsKey(p.getUUID()) && GUESTS.containsKey(p.getUUID())) {
            leaveGuest(p);
            return true;
        }
        if (inSession(p)) {
            end(p, false);
            return true;
        }
        if (!isDungeon(p.level())) return false;
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        returnPlayer(p);
        return true;
    }

    /** Safety net: anyone who logs back in standing in the dungeon with no session comes home. */
    public static void onLogin(ServerPlayer p) {
        // Only acts on players with no session; a host who reconnects within the same tick as the
        // check keeps their run.
        if (isDungeon(p.level()) && !inSession(p)) returnPlayer(p);
    }

    public static void clearAll() {
        // Drops every session, guest link and touch time and frees all cells without teleporting
        // anyone or removing mobs; BANS is not cleared.
        SESSIONS.values().forEach(s -> s.bar.removeAllPlayers());
        SESSIONS.clear();
        GUESTS.clear();
        TOUCH.clear();
        Arrays.fill(CELLS, false);
        DungeonBuilder.clearNow();
    }

    /* ----- rooms ----- */

    private static void killAll(ServerLevel dim, Session s) {
        // Removes listed mobs and the boss by UUID (unloaded ones are skipped), then sweeps every
        // tagged entity in the cell, including portal labels, whether or not it is listed.
        for (UUID id : s.mobs) {
            Entity e = dim.getEntity(id);
            if (e != null) e.discard();
        }
        s.mobs.clear();
        if (s.boss != null) {
            Entity e = dim.getEntity(s.boss);
            if (e != null) e.discard();
            s.boss = null;
        }
        // sweep every floor cell of this run (stragglers that escaped the walls)
        for (Entity e : dim.getAllEntities())
            if (e.getTags().contains(TAG) && inCell(e, s)) e.discard();
    }

    /** Whether the entity stands within this session's own cell of floors. */
    private static boolean inCell(Entity e, Session s) {
        // Box around the cell's five floor slots, with an 80-block margin. Example: cell 9 covers
        // x from 640 - 80 = 560 to 640 + 480 + 80 = 1200, with z within 80 of 160.
        return Math.abs(e.getZ() - centerOf(s.cell, 1).getZ()) < 80
                && e.getX() >= (s.cell % 8) * 640 - 80
                && e.getX() <= (s.cell % 8) * 640 + 4 * 120 + 80;
    }

    private static void startFloor(ServerPlayer p, Session s, int floor) {
        ServerLevel dim = p.server.getLevel(DUNGEON);
        if (dim == null) return;

        s.floor = floor;
        BlockPos c = centerOf(s.cell, floor);
        // The room is rebuilt from scratch, and the wave and boss references are dropped.
        s.room = DungeonBuilder.build(dim, s.theme, floor, c);
        s.mobs.clear();
        s.boss = null;

        boolean boss = DungeonBuilder.isBossFloor(floor);
        if (boss) s.atmo = new DungeonAtmosphere.State();
        s.exitGate = null;
        s.contGate = null;
        // Waves: floors 1–2 have 1; from floor 3 on, 2 + min(2, max(0, floor - 5) / 5), so floors
        // 3–9 have 2, floors 10–14 have 3 and floors 15 and up have 4. Boss floors have 0 waves
        // but a totalWaves of 1.
        s.wavesLeft = boss ? 0 : (floor >= 3 ? 2 + Math.min(2, Math.max(0, floor - 5) / 5) : 1);
        s.totalWaves = Math.max(1, s.wavesLeft);
        s.state = boss ? State.BOSS_INTRO : State.COUNTDOWN;
        // A countdown of 70 ticks (3.5 s), or a 130-tick boss intro during which spawnBoss fires
        // at 70.
        s.timer = boss ? 130 : 70;

        Vec3 at = boss ? stand(c.offset(0, 0, -(s.room.radius() - 6))) : stand(c);
        // load the chunks around the arrival point before teleporting
        int ccx = (int) Math.floor(at.x) >> 4, ccz = (int) Math.floor(at.z) >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                dim.getChunk(ccx + dx, ccz + dz);

        p.setDeltaMovement(Vec3.ZERO);
        p.teleportTo(dim, at.x, at.y, at.z, 0, 0);
        p.fallDistance = 0;
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);
        p.fallDistance = 0;
        resetKit(p);
        // Infinite floors show only the floor number; normal floors show floor of FLOORS.
        if (s.infinite) title(p, Component.translatable(boss
                ? "dungeon.evbenia.boss_floor_inf" : "dungeon.evbenia.floor_inf", floor),
                Component.translatable("dungeon.evbenia.floor_sub", themeName(s), diffName(s)));
        else title(p, Component.translatable(boss ? "dungeon.evbenia.boss_floor"
                : "dungeon.evbenia.floor", floor, FLOORS),
                Component.translatable("dungeon.evbenia.floor_sub", themeName(s), diffName(s)));
        // Guests are placed after the host's floor is set and built, so placeGuest reads the new
        // room and floor.
        for (UUID gid : new ArrayList<>(s.guests)) {
            ServerPlayer g = p.server.getPlayerList().getPlayer(gid);
            if (g != null) placeGuest(g, dim, s);
        }

        Fx.vfx(dim, at, 25, 8, 70, DungeonBoss.MOTIF[s.theme.bossId], s.theme.color);
        Fx.sound(dim, at, ModSounds.get("dungeon_door").get(), 1.2F, 1.0F);
    }

    /** Bring a player who fell below or strayed outside the room back to its center,
     *  rebuilding the room if a pending clear already removed it. */
    private static void rescue(ServerPlayer p, ServerLevel dim, Session s) {
        // Logs where the player was and the state of the room center before moving them.
        BlockPos c = s.room.center();
        LogUtils.getLogger().warn(
                "[Evbenia] rescate en mazmorra: piso {} tema {} jugador ({}, {}, {}) centro {} bloque central {} chunk cargado {}",
                s.floor, s.theme, (int) p.getX(), (int) p.getY(), (int) p.getZ(), c,
                dim.getBlockState(c).getBlock(),
                dim.hasChunk(c.getX() >> 4, c.getZ() >> 4));
        // The clear is cancelled first. If the center block is already air, the room is rebuilt
        // and s.room replaced before the player is placed on it.
        DungeonBuilder.cancelClear(dim, c, s.room.radius());
        if (dim.getBlockState(c).isAir())
            s.room = DungeonBuilder.build(dim, s.theme, s.floor, c); // the clear won the race
        Vec3 at = stand(c);
        p.teleportTo(dim, at.x, at.y, at.z, p.getYRot(), 0);
        p.setDeltaMovement(Vec3.ZERO);
        p.hurtMarked = true;
        p.fallDistance = 0;
    }

    private static void nextFloor(ServerPlayer p, Session s) {
        ServerLevel dim = p.server.getLevel(DUNGEON);
        // The new floor is built before the old room's clear is scheduled; they sit in different
        // slots, so the clear does not touch the new room.
        DungeonBuilder.Room old = s.room;
        startFloor(p, s, s.floor + 1);
        if (dim != null) DungeonBuilder.scheduleClear(dim, old);
    }

    private static void resetKit(ServerPlayer p) {
        // Full energy, every skill cooldown zeroed and the lock removed, then synced so the client
        // shows it.
        var d = RpgManager.data(p);
        d.energy = d.maxEnergy();
        for (int i = 0; i < d.cooldowns.length; i++) d.cooldowns[i] = 0;
        d.lockTicks = 0;
        RpgManager.sync(p);
    }

    private static void title(ServerPlayer p, Component main, Component sub) {
        // 10 ticks fade in, 50 stay, 14 fade out; the subtitle is sent before the title text so it
        // is shown together with it.
        p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 14));
        p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
        p.connection.send(new ClientboundSetTitleTextPacket(main));
    }

    /* ----- per-tick ----- */

    public static void tick(MinecraftServer server) {
        // Does no work when no sessions exist, even if the dungeon dimension is loaded.
        if (SESSIONS.isEmpty()) return;
        ServerLevel dim = server.getLevel(DUNGEON);
        // Iterates over a copy, because finishVictory, end and failExpedition can remove sessions
        // during the loop.
        for (Session s : new ArrayList<>(SESSIONS.values())) {
            ServerPlayer p = server.getPlayerList().getPlayer(s.player);
            // A host who is offline, out of the dungeon, or whose dimension is missing closes the
            // session here, the same way end does, without a message or a return teleport for the
            // host.
            if (p == null || dim == null || !isDungeon(p.level())) {
                // host gone or out of the dungeon: close the instance cleanly
                SESSIONS.remove(s.player);
                releaseGuests(server, s);
                s.bar.removeAllPlayers();
                CELLS[s.cell] = false;
                if (dim != null) {
                    killAll(dim, s);
                    DungeonBuilder.scheduleClear(dim, s.room);
                }
                continue;
            }
            s.ticks++;

            // co-op guests share the run; one that drifted away is rescued or dropped
            for (UUID gid : new ArrayList<>(s.guests)) {
                ServerPlayer g = server.getPlayerList().getPlayer(gid);
                // A guest who logged out or left the dimension is unlinked silently; one still
                // inside is rescued.
                if (g == null || !isDungeon(g.level())) {
                    GUESTS.remove(gid);
                    s.guests.remove(gid);
                    if (g != null) s.bar.removePlayer(g);
                    continue;
                }
                if (s.room != null && s.ticks > 2) {
                    BlockPos rc = s.room.center();
                    double gx = g.getX() - (rc.getX() + 0.5);
                    double gz = g.getZ() - (rc.getZ() + 0.5);
                    double gl = s.room.radius() + 8;
                    // A rescue happens when the player is more than 6 blocks below the room
                    // center, or farther than radius + 8 horizontally; for radius 30 that is a
                    // squared distance above 38² = 1444.
                    if (g.getY() < rc.getY() - 6 || gx * gx + gz * gz > gl * gl) rescue(g, dim, s);
                }
            }

            // the host gets the same rescue when they fall below or stray outside the room
            if (s.room != null && s.ticks > 2) {
                BlockPos rc = s.room.center();
                double hx = p.getX() - (rc.getX() + 0.5);
                double hz = p.getZ() - (rc.getZ() + 0.5);
                double lim = s.room.radius() + 8;
                if (p.getY() < rc.getY() - 6 || hx * hx + hz * hz > lim * lim) rescue(p, dim, s);
            }

            // The theme's ambient sound every 200 ticks (10 s); it is skipped when ModSounds has
            // nothing under that name.
            if (s.ticks % 200 == 0) {
                DeferredHolder<SoundEvent, SoundEvent> amb = ModSounds.get(s.theme.ambient);
                if (amb != null)
                    p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                            amb.get(), SoundSource.AMBIENT,
                            0.7F, 1.0F);
            }

            if (s.theme.advanced && s.ticks % 80 == 0) ambientFx(p, dim, s);

            switch (s.state) {
                case COUNTDOWN -> {
                    s.bar.setName(barName(s, Component.translatable("dungeon.evbenia.countdown",
                            s.floor, Math.max(1, (s.timer + 19) / 20))));
                    s.bar.setProgress(Math.max(0, Math.min(1, 1 - s.timer / 70f)));
                    if (--s.timer <= 0) spawnWave(p, dim, s);
                }
                case ACTIVE -> {
                    // Checked every 10 ticks, not every tick.
                    if (s.ticks % 10 == 0) updateActive(p, dim, s);
                }
                case CLEARED -> {
                    s.bar.setName(barName(s, Component.translatable(
                            "dungeon.evbenia.cleared_bar", s.floor)));
                    s.bar.setProgress(1);
                    // The open gate sparkles every 30 ticks until a member touches it.
                    if (s.ticks % 30 == 0 && s.room != null)
                        Fx.vfx(dim, Vec3.atCenterOf(DungeonBuilder.gatePos(s.room)).add(0, 1, 0),
                                2, 1.4F, 34, 7, s.theme.color);
                }
                case BOSS_INTRO -> {
                    s.bar.setName(barName(s, Component.translatable("dungeon.evbenia.boss_intro",
                            Component.translatable("boss.evbenia." + DungeonBoss.KEYS[s.theme.bossId]))));
                    s.bar.setProgress(Math.max(0, Math.min(1, 1 - s.timer / 130f)));
                    DungeonAtmosphere.intro(p, dim, s.theme, s.room, s.timer);
                    // The boss spawns once the timer reaches 70, 60 ticks into the intro. The
                    // state moves to BOSS only when the timer has run out and the boss's own intro
                    // has ended.
                    if (s.timer == 70) spawnBoss(p, dim, s);
                    if (s.timer > 0) s.timer--;
                    if (s.timer <= 0 && !bossIntroRunning(dim, s)) {
                        s.state = State.BOSS;
                        s.bar.setVisible(false);
                    }
                }
                case BOSS -> updateBoss(p, dim, s);
                case VICTORY -> {
                    // Both portals sparkle every 100 ticks and the hint shows every 200; when the
                    // timer runs out the run closes through finishVictory.
                    if (s.timer % 100 == 0) {
                        Vec3 g = Vec3.atCenterOf(s.exitGate != null ? s.exitGate : DungeonBuilder.gatePos(s.room));
                        Fx.vfx(dim, g.add(0, 1.5, 0), 2, 1.6F, 100, 30, 0x9CFFD8);
                        if (s.contGate != null)
                            Fx.vfx(dim, Vec3.atCenterOf(s.contGate).add(0, 1.5, 0), 2, 1.6F, 100, 30, 0xFFB43C);
                    }
                    if (s.timer % 200 == 0)
                        p.displayClientMessage(Component.translatable("dungeon.evbenia.exit_hint"), true);
                    if (--s.timer <= 0) finishVictory(p, dim, s);
                }
            }
        }
    }

    /** Victory complete: close the instance and send the whole expedition home. */
    private static void finishVictory(ServerPlayer p, ServerLevel dim, Session s) {
        // The remove works as the once-only guard, so a gate touch and the timer running out
        // cannot close the same run twice.
        if (SESSIONS.remove(s.player) == null) return;
        releaseGuests(p.server, s);
        markCooldown(p, s);      // the run is done: start the cooldown
        s.bar.removeAllPlayers();
        killAll(dim, s);
        DungeonBuilder.scheduleClear(dim, s.room);
        CELLS[s.cell] = false;
        p.removeAllEffects();
        // One sound plays in the dungeon before the teleport and a second at the return point
        // after it.
        Fx.sound(dim, p.position(), ModSounds.get("dungeon_portal").get(), 1.4F, 1.0F);
        returnPlayer(p);
        Fx.sound(p.level(), p.position(), ModSounds.get("dungeon_portal").get(), 1.4F, 1.2F);
        Fx.vfx(p.level(), p.position(), 1, 6, 16, 1, s.theme.color);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.returned"));
    }

    /**
     * The cooldown starts only once per expedition, when the run is over.
     */
    private static void markCooldown(ServerPlayer p, Session s) {
        // Skipped for the final run (null key), and after the first call, so victory and
        // finishVictory together start the cooldown once.
        if (s.cdKey == null || s.cdSet) return;
        s.cdSet = true;
        DungeonCooldowns.start(p, s.cdKey);
        p.sendSystemMessage(Component.translatable("dungeon.evbenia.cd_started"));
    }

    private static void ambientFx(ServerPlayer p, ServerLevel dim, Session s) {
        // A random point in a disk of radius radius - 6 around the center; the distance is drawn
        // uniformly, so points cluster toward the center.
        RandomSource r = dim.random;
        BlockPos c = s.room.center();
        double a = r.nextDouble() * Math.PI * 2;
        double d = r.nextDouble() * (s.room.radius() - 6);
        double x = c.getX() + 0.5 + Math.cos(a) * d;
        double z = c.getZ() + 0.5 + Math.sin(a) * d;
        double top = c.getY() + s.room.height() - 2;
        switch (s.theme) {
            case STORM -> {
                // STORM draws a bolt effect on half of the 80-tick calls, and a third of those
                // also shake the screen and rumble, so about 1 in 6 calls does both.
                if (r.nextInt(2) == 0) {
                    Fx.vfx(dim, new Vec3(x, top, z), 8, (float) x, c.getY() + 1, (float) z, s.theme.color);
                    if (r.nextInt(3) == 0) {
                        Fx.screen(p, 2, 0.12F, 5, 0xBFE4FF);
                        Fx.sound(dim, p.position(), ModSounds.get("thunder_rumble").get(), 0.8F, 1.0F);
                    }
                }
            }
            case BLOOD -> Fx.vfx(dim, new Vec3(x, c.getY() + 1.2, z), 5, 4, 24, 1, s.theme.color);
            case ECLIPSE -> Fx.vfx(dim, new Vec3(x, top - 2, z), 13, 7, 50, 0, s.theme.color);
            default -> {}
        }
    }

    private static double levelOf(ServerPlayer p) {
        return Math.max(1, RpgManager.data(p).level);
    }

    /**
     * Scales a wave by floor, floors beyond FLOORS, difficulty at the run's level, advanced theme
     * and guest count. Example: floor 3, first of two waves, no guests: hp factor 1.16·mobHp, base
     * = 5 + 9 + 0 = 14 mobs before countMul; the second wave uses base 16.
     */
    private static void spawnWave(ServerPlayer p, ServerLevel dim, Session s) {
        RandomSource r = dim.random;
        DungeonDifficulty df = s.diff;
        // Infinite floors past FLOORS: floor 7 gives over = 2, so 20% more hp and 10% more damage.
        int over = Math.max(0, s.floor - FLOORS);
        double hp = (1 + 0.08 * (s.floor - 1)) * (1 + 0.10 * over) * df.mobHp(s.level)
                * (s.theme.advanced ? 1.15 : 1.0);
        double dm = (1 + 0.04 * (s.floor - 1)) * (1 + 0.05 * over) * df.mobDmg(s.level)
                * (s.theme.advanced ? 1.10 : 1.0);
        // co-op: a bigger party means a bigger dungeon — more bodies and tougher bodies
        int base = 5 + s.floor * 3 + (s.totalWaves - s.wavesLeft) * 2;
        int gc = s.guests.size();
        // Each guest adds 30% hp and 15% damage, and raises the count by 25% and the cap by 10.
        // With one guest the cap is 50 and n = round(14 · countMul · 1.25).
        hp *= 1 + 0.30 * gc;
        dm *= 1 + 0.15 * gc;
        int n = Math.min(40 + 10 * gc, Math.max(3, (int) Math.round(base * df.countMul * (1 + 0.25 * gc))));
        // The first fixedChamps mobs are always champions; over / 3 adds one more for every three
        // floors past FLOORS, so floor 11 gives 2 extra.
        int fixedChamps = (s.floor >= df.champFloor ? df.champFixed : 0) + over / 3;
        // Only the first 2 + floor mob types can be drawn, so floor 1 picks from the first three.
        int tier = Math.min(s.theme.mobs.length, 2 + s.floor);
        s.mobs.clear();
        BlockPos c = s.room.center();
        for (int i = 0; i < n; i++) {
            EntityType<?> type = s.theme.mobs[r.nextInt(tier)];
            double a = r.nextDouble() * Math.PI * 2;
            // Spawn distance runs from 7 to radius - 4 blocks, so the room center stays clear.
            double d = 7 + r.nextDouble() * (s.room.radius() - 11);
            Vec3 pos = new Vec3(c.getX() + 0.5 + Math.cos(a) * d, c.getY() + 1, c.getZ() + 0.5 + Math.sin(a) * d);
            boolean elite = i < fixedChamps || (s.floor >= df.champFloor && r.nextDouble() < df.champChance);
            Mob m = spawnMob(dim, type, pos, hp * (elite ? df.champHp : 1), dm * (elite ? 1.4 : 1), p);
            if (m != null) {
                // Flying types are lifted 3 to 5 blocks above their spawn point.
                if (type == EntityType.VEX || type == EntityType.PHANTOM || type == EntityType.BLAZE)
                    m.setPos(pos.x, pos.y + 3 + r.nextInt(3), pos.z);
                if (elite) {
                    m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100000, 0, false, false));
                    m.setCustomName(Component.translatable("dungeon.evbenia.champion", type.getDescription()));
                    m.setCustomNameVisible(true);
                }
                s.mobs.add(m.getUUID());
                Fx.vfx(dim, pos, 2, 0.7F, 14, 5, s.theme.color);
            }
        }
        // Counts only mobs that really spawned, and is at least 1, which keeps the progress
        // division in updateActive away from zero.
        s.total = Math.max(1, s.mobs.size());
        s.state = State.ACTIVE;
        // Lowered after spawning, so the title numbers waves from 1: with totalWaves 2, wavesLeft
        // goes 2 → 1 and the title shows 1 of 2.
        s.wavesLeft = Math.max(0, s.wavesLeft - 1);
        title(p, Component.translatable("dungeon.evbenia.wave", s.totalWaves - s.wavesLeft, s.totalWaves),
                Component.translatable("dungeon.evbenia.wave_sub", s.total));
        Snd.play(dim, p.position(), "dungeon_horn", 1.4F, 1.0F);
        Fx.screen(p, 0, 0.5F, 14, 0);
    }

    /**
     * Spawns one dungeon mob: tagged, persistent, with health and damage scaled by the
     * given multipliers and aimed at the target if one is given.
     */
    public static Mob spawnMob(ServerLevel dim, EntityType<?> type, Vec3 pos,
                                double hpMult, double dmgMult, LivingEntity target) {
        Entity created = type.create(dim);
        // Types that do not create a Mob yield null, and spawnWave skips them.
        if (!(created instanceof Mob m)) return null;
        m.moveTo(pos.x, pos.y, pos.z, dim.random.nextFloat() * 360, 0);
        m.addTag(TAG);
        m.setPersistenceRequired();
        // Scaling runs after finalizeSpawn, so the modifiers sit on the mob's final base values,
        // and health is then filled to the new maximum.
        m.finalizeSpawn(dim, dim.getCurrentDifficultyAt(BlockPos.containing(pos)),
                MobSpawnType.EVENT, null);

        // Multipliers become ADD_MULTIPLIED_BASE amounts: 1.5 becomes +0.5, which is 50% more base
        // health.
        scale(m, Attributes.MAX_HEALTH, "dungeon_health", hpMult - 1);
        scale(m, Attributes.ATTACK_DAMAGE, "dungeon_damage", dmgMult - 1);
        m.setHealth(m.getMaxHealth());
        if (target != null) m.setTarget(target);
        dim.addFreshEntity(m);
        return m;
    }

    private static void scale(Mob m, Holder<Attribute> attr, String id, double amount) {
        AttributeInstance inst = m.getAttribute(attr);
        // Amounts of 0 or less are ignored, so a multiplier below 1 never weakens a mob; mobs
        // without the attribute are left as they are.
        if (inst == null || amount <= 0) return;
        inst.addPermanentModifier(new AttributeModifier(EvbeniaMod.id(id),
                amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    private static void updateActive(ServerPlayer p, ServerLevel dim, Session s) {
        // Unloaded mobs (getEntity returns null) count as dead and are dropped, just like killed
        // ones.
        s.mobs.removeIf(id -> {
            Entity e = dim.getEntity(id);
            return e == null || !e.isAlive();
        });
        int alive = s.mobs.size();
        s.bar.setName(barName(s, s.infinite
                ? Component.translatable("dungeon.evbenia.bar_inf", s.floor, alive)
                : Component.translatable("dungeon.evbenia.bar", s.floor, FLOORS, alive)));
        s.bar.setProgress(Math.max(0, Math.min(1, (float) alive / s.total)));
        // the last few mobs glow so they can be found
        if (alive > 0 && alive <= 3)
            for (UUID id : s.mobs)
                if (dim.getEntity(id) instanceof Mob m)
                    m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
        if (alive == 0) {
            // With waves left, a shorter 50-tick countdown runs before the next wave; otherwise
            // the floor is cleared.
            if (s.wavesLeft > 0) {
                s.state = State.COUNTDOWN;
                s.timer = 50;
                Fx.sound(dim, p.position(), ModSounds.get("dungeon_clear").get(), 0.9F, 1.4F);
            } else floorCleared(p, dim, s);
        }
    }

    private static void floorCleared(ServerPlayer p, ServerLevel dim, Session s) {
        s.state = State.CLEARED;
        double rew = s.theme.advanced ? 1.35 : 1.0;
        // Floor XP example: floor 2 in a normal theme gives (60 + 90) · xpMul; emeralds give
        // round((2 + 4) · lootMul), at least 1.
        int xp = (int) Math.round((60 + s.floor * 45) * s.diff.xpMul * rew);
        // the whole party shares the haul
        for (ServerPlayer q : members(p.server, s)) {
            RpgManager.addXp(q, xp);
            PetManager.addXp(q, (int) Math.round((15 + s.floor * 8) * rew));
            resetKit(q);
            q.setHealth(q.getMaxHealth());
            q.setAbsorptionAmount(Math.max(q.getAbsorptionAmount(), 6));
            give(q, new ItemStack(Items.EMERALD,
                    (int) Math.max(1, Math.round((2 + s.floor * 2) * s.diff.lootMul * rew))));
            // Golden carrots only on floors 2 and 4; floors past 5 never get them.
            if (s.floor == 2 || s.floor == 4) give(q, new ItemStack(Items.GOLDEN_CARROT, 4));
            title(q, Component.translatable("dungeon.evbenia.cleared", s.floor),
                    Component.translatable("dungeon.evbenia.cleared_sub", xp));
            Fx.screen(q, 2, 0.3F, 12, s.theme.color);
        }
        Fx.sound(dim, p.position(), ModSounds.get("dungeon_clear").get(), 1.2F, 1.0F);
        // Opening the gate is what lets touchGate's CLEARED branch call nextFloor.
        DungeonBuilder.openGate(dim, s.theme, s.room);
        Fx.sound(dim, Vec3.atCenterOf(DungeonBuilder.gatePos(s.room)),
                ModSounds.get("dungeon_door").get(), 1.6F, 0.9F);
        Fx.vfx(dim, Vec3.atCenterOf(DungeonBuilder.gatePos(s.room)).add(0, 1.5, 0),
                1, 7, 18, 1.5F, s.theme.color);
        // Restarting ticks also restarts the two-tick rescue grace and the ambient timing.
        s.ticks = 0;
    }

    /* ----- boss ----- */

    private static void spawnBoss(ServerPlayer p, ServerLevel dim, Session s) {
        // Does nothing if a boss entity from this session is still loaded.
        if (s.boss != null && dim.getEntity(s.boss) != null) return;
        DungeonBoss boss = ModEntities.BOSS.get().create(dim);
        if (boss == null) return;
        BlockPos c = s.room.center();
        // The boss appears 8 blocks toward positive Z from the center (one block higher for
        // bossIds 0, 1, 4, 5 and 6), while home stays the center, which it is told to guard within
        // radius - 4.
        Vec3 home = new Vec3(c.getX() + 0.5,
                c.getY() + 1 + (s.theme.bossId == 0 || s.theme.bossId == 1 || s.theme.bossId == 4
                        || s.theme.bossId == 5 || s.theme.bossId == 6 ? 1 : 0),
                c.getZ() + 0.5 + 8.0);
        boolean fin = s.theme == DungeonTheme.HUNTER;
        // kb counts blocks of FLOORS floors: floor 5 gives 1 and floor 10 gives 2, which means
        // 1.6× hp and 1.25× damage on top of difficulty.
        int kb = Math.max(1, s.floor / FLOORS);
        // each co-op guest makes the boss tougher
        double cHp = 1 + 0.5 * s.guests.size();
        double cDm = 1 + 0.15 * s.guests.size();
        // The HUNTER boss ignores difficulty and depth and is scaled by the co-op factors alone.
        boss.setup(s.theme.bossId, cHp * (fin ? 1 : s.diff.bossHp(s.level) * (1 + 0.6 * (kb - 1))),
                cDm * (fin ? 1 : s.diff.bossDmg(s.level) * (1 + 0.25 * (kb - 1))));
        boss.home = new Vec3(c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5);
        boss.roomRadius = s.room.radius() - 4;
        boss.addTag(TAG);
        boss.moveTo(home.x, boss.flying()
                        ? c.getY() + 1 + BossDefs.BOSSES[s.theme.bossId].hover() : c.getY() + 1,
                home.z, 180, 0);
        boss.setTarget(p);
        // prepare runs before the entity is added to the world and launch after; the bar stays
        // hidden for the rest of the fight.
        BossIntro.prepare(boss);
        dim.addFreshEntity(boss);
        s.boss = boss.getUUID();
        BossIntro.launch(boss);
        s.bar.setVisible(false); // hidden while the intro plays
    }

    /** Whether the spawned boss is still playing its intro. */
    private static boolean bossIntroRunning(ServerLevel dim, Session s) {
        // False when no boss is loaded, so a missing boss never holds the intro open.
        return s.boss != null && dim.getEntity(s.boss) instanceof DungeonBoss b
                && b.introActive();
    }

    private static void updateBoss(ServerPlayer p, ServerLevel dim, Session s) {
        Entity e = s.boss == null ? null : dim.getEntity(s.boss);
        // With no loaded boss entity, the floor counts as won; the check runs every 20 ticks.
        if (!(e instanceof DungeonBoss boss)) {
            if (s.ticks % 20 == 0) victory(p, dim, s); // boss gone → floor won
            return;
        }
        if (boss.isDeadOrDying()) {
            // A dying HUNTER boss that is not dead for good is left alone, and victory waits.
            if (s.theme == DungeonTheme.HUNTER && !boss.deadForGood()) return; // the second wind awaits
            victory(p, dim, s);
            return;
        }
        DungeonAtmosphere.tickBoss(p, dim, s.theme, s.room, s.atmo, boss, s.ticks);
        // Every 40 ticks the host gets back 5% of max energy, which refills an empty bar in about
        // 40 s of fighting; guests get none.
        if (s.ticks % 40 == 0) { // slow energy trickle keeps the kit spinning in long fights
            PlayerRpgData d = RpgManager.data(p);
            d.energy = Math.min(d.maxEnergy(), d.energy + d.maxEnergy() * 0.05F);
            RpgManager.sync(p);
        }
    }

    /** Boss falls: loot, XP, effects, then the return portal opens. */
    private static void victory(ServerPlayer p, ServerLevel dim, Session s) {
        if (s.theme == DungeonTheme.HUNTER) {
            finalVictory(p, dim, s);
            return;
        }
        // Entering VICTORY stops updateBoss, so this runs once per boss kill.
        s.state = State.VICTORY;
        if (s.room != null) DungeonAtmosphere.victory(p, dim, s.room);
        s.timer = 20 * 300; // 5 minutes to choose before the run closes itself
        s.bar.removeAllPlayers();

        // endgame players choose between going home and fighting infinite floors; everyone
        // else keeps the classic single exit
        boolean offerInf = RpgManager.data(p).gameCompleted;
        if (offerInf) {
            BlockPos g = DungeonBuilder.gatePos(s.room);
            // Two frames 8 blocks to each side of the normal gate along X, each with a floating
            // label.
            s.exitGate = g.offset(-8, 0, 0);
            s.contGate = g.offset(8, 0, 0);
            DungeonBuilder.buildGateFrame(dim, s.theme, s.exitGate, true);
            DungeonBuilder.buildGateFrame(dim, s.theme, s.contGate, true);
            label(dim, s.exitGate, Component.translatable("dungeon.evbenia.portal_exit")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            label(dim, s.contGate, Component.translatable("dungeon.evbenia.portal_continue", s.floor + 1)
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.inf_choice"));
        } else
            DungeonBuilder.openGate(dim, s.theme, s.room);
        Fx.sound(dim, Vec3.atCenterOf(DungeonBuilder.gatePos(s.room)),
                ModSounds.get("dungeon_door").get(), 1.6F, 0.9F);
        Fx.vfx(dim, Vec3.atCenterOf(DungeonBuilder.gatePos(s.room)).add(0, 1.5, 0),
                1, 7, 18, 1.5F, s.theme.color);

        // the arena is done: clear minions, not the boss
        for (Entity ent : dim.getAllEntities())
            if (ent instanceof Mob m && m.getTags().contains(TAG) && !(m instanceof DungeonBoss)
                    && inCell(m, s)) m.discard();

        int bossId = s.theme.bossId;
        boolean adv = s.theme.advanced;
        // every further block of FLOORS floors cleared raises the rewards
        int kb = Math.max(1, s.floor / FLOORS);
        double km = 1 + 0.4 * (kb - 1);
        double loot = s.diff.lootMul * km;
        // Boss XP example: a host level of 20 gives (2500 + 2400) · xpMul, then ×1.4 for advanced
        // themes, then ×km.
        int xp = (int) Math.round((2500 + 120 * s.level) * s.diff.xpMul * (adv ? 1.4 : 1) * km);
        // the whole party shares the spoils
        for (ServerPlayer q : members(p.server, s)) {
            RpgManager.addXp(q, xp);
            PetManager.addXp(q, (int) Math.round((adv ? 900 : 600) * km));
            give(q, new ItemStack(ModItems.RELICS[bossId].get(), kb >= 3 ? 2 : 1));
            ModArmor.rewardBoss(q, bossId, s.diff, adv, dim.random);
            // one extra random armor reward per further block of floors, at most four
            for (int extra = 1; extra < kb && extra <= 4; extra++)
                ModArmor.rewardBoss(q, dim.random.nextInt(8), s.diff, adv, dim.random);
            if (kb >= 2) WeaponProgress.addXp(q, 400 * kb);
            give(q, new ItemStack(Items.DIAMOND, (int) Math.max(1, Math.round((6 + dim.random.nextInt(7) + (adv ? 4 : 0)) * loot))));
            give(q, new ItemStack(Items.EMERALD, (int) Math.max(1, Math.round((24 + (adv ? 16 : 0)) * loot))));
            give(q, new ItemStack(Items.NETHERITE_SCRAP, (int) Math.max(1, Math.round((1 + dim.random.nextInt(3) + (adv ? 2 : 0)) * Math.max(1.0, loot * 0.75)))));
            if (adv || dim.random.nextDouble() < 0.5 * loot) give(q, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, adv && loot >= 1.25 ? 2 : 1));
            if (dim.random.nextDouble() < (adv ? 0.35 : 0.25) * Math.min(1.5, Math.max(0.8, loot))) give(q, new ItemStack(Items.TOTEM_OF_UNDYING, 1));
        }
        // The cooldown starts here, and finishVictory's own call is then skipped.
        markCooldown(p, s); // the run is complete: start the cooldown
        for (ServerPlayer q : members(p.server, s))
            q.getPersistentData().putInt(CLEARED_KEY, q.getPersistentData().getInt(CLEARED_KEY) + 1);
        // Title, sound and screen effect go to the host only; members get items and XP without a
        // title.
        title(p, Component.translatable("dungeon.evbenia.victory"),
                Component.translatable("dungeon.evbenia.victory_sub", xp));
        Fx.sound(dim, p.position(), ModSounds.get("dungeon_victory").get(), 1.6F, 1.0F);
        Fx.screen(p, 2, 0.5F, 24, s.theme.color);
        Fx.vfx(dim, p.position(), 16, 0, 0, 0, s.theme.color);
        Fx.vfx(dim, p.position(), 2, 2, 60, 40, s.theme.color);
        p.setHealth(p.getMaxHealth());
    }

    /** The final boss falls: big rewards for the host; the first win unlocks infinite floors
     *  and opens the credits. */
    private static void finalVictory(ServerPlayer p, ServerLevel dim, Session s) {
        // Guards against a second call; the state change also stops updateBoss.
        if (s.state == State.VICTORY) return; // only once
        s.state = State.VICTORY;
        if (s.room != null) DungeonAtmosphere.victory(p, dim, s.room);
        s.bar.removeAllPlayers();
        DungeonBuilder.openGate(dim, s.theme, s.room);
        for (Entity ent : dim.getAllEntities())
            if (ent instanceof Mob m && m.getTags().contains(TAG) && !(m instanceof DungeonBoss)
                    && inCell(m, s)) m.discard();

        RandomSource r = dim.random;
        int xp = 25000;
        RpgManager.addXp(p, xp);
        WeaponProgress.addXp(p, 6000);
        PetManager.addXp(p, 2500);
        // Three LEGEND armor rolls from random bosses; all these rewards go to the host only, not
        // to guests.
        for (int k = 0; k < 3; k++) ModArmor.rewardBoss(p, r.nextInt(8), DungeonDifficulty.LEGEND, true, r);
        give(p, new ItemStack(Items.NETHERITE_INGOT, 4));
        give(p, new ItemStack(Items.DIAMOND, 32));
        give(p, new ItemStack(Items.EMERALD, 64));
        give(p, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 3));
        give(p, new ItemStack(Items.TOTEM_OF_UNDYING, 1));
        p.getPersistentData().putInt(CLEARED_KEY, p.getPersistentData().getInt(CLEARED_KEY) + 1);
        var d = RpgManager.data(p);
        // Only the first clear shows the unlock message and the credits.
        boolean first = !d.gameCompleted;
        d.gameCompleted = true; // unlocks infinite floors in the other dungeons
        RpgManager.sync(p);
        if (first) p.sendSystemMessage(Component.translatable("dungeon.evbenia.inf_unlocked"));

        title(p, Component.translatable("dungeon.evbenia.final_victory"),
                Component.translatable("dungeon.evbenia.final_victory_sub", xp));
        Fx.sound(dim, p.position(), ModSounds.get("dungeon_victory").get(), 1.8F, 0.8F);
        Fx.screen(p, 2, 0.7F, 40, 0xFFFFFF);
        Fx.vfx(dim, p.position(), 16, 0, 0, 0, s.theme.color);
        Fx.vfx(dim, p.position(), 2, 2.4F, 80, 50, s.theme.color);
        p.setHealth(p.getMaxHealth());
        // 2400 ticks before the run closes itself, or 2000 when credits open 100 ticks later.
        s.timer = 20 * 120; // two minutes before the run closes itself
        if (first) {
            s.timer = 20 * 100; // a bit shorter when the credits are shown
            Scheduler.later(100, () -> openCredits(p));
        }
    }

    /** A floating name above a portal. */
    private static void label(ServerLevel dim, BlockPos gate, Component text) {
        ArmorStand as = EntityType.ARMOR_STAND.create(dim);
        if (as == null) return;
        // 5.3 blocks above the gate block; the dungeon tag lets killAll remove it with the mobs.
        as.moveTo(gate.getX() + 0.5, gate.getY() + 5.3, gate.getZ() + 0.5, 0, 0);
        as.setInvisible(true);
        as.setNoGravity(true);
        as.setInvulnerable(true);
        as.setCustomName(text);
        as.setCustomNameVisible(true);
        as.addTag(TAG);
        dim.addFreshEntity(as);
    }

    /** The continue gate is taken: the run goes on one floor deeper in infinite mode. */
    private static void continueInfinite(ServerPlayer p, ServerLevel dim, Session s) {
        // Only from VICTORY, and only for a host who completed the game; the flag makes all later
        // titles and bars use the infinite form.
        if (s.state != State.VICTORY || !RpgManager.data(p).gameCompleted) return;
        s.infinite = true;
        // victory removed everyone from the bar, so the host and the online guests are added back
        // here.
        s.bar.addPlayer(p);
        for (UUID gid : s.guests) {
            ServerPlayer g = p.server.getPlayerList().getPlayer(gid);
            if (g != null) s.bar.addPlayer(g);
        }
        s.bar.setVisible(true);
        DungeonBuilder.Room old = s.room;
        // Also removes the portal labels, since they carry the dungeon tag.
        killAll(dim, s); // everything the finished hall held falls away quietly
        Fx.sound(dim, p.position(), ModSounds.get("dungeon_portal").get(), 1.4F, 0.8F);
        startFloor(p, s, s.floor + 1);
        // The next floor is built before the finished hall's clear is scheduled, as nextFloor
        // does.
        if (old != null) DungeonBuilder.scheduleClear(dim, old);
    }

    /** Opens the credits screen on the player's client. */
    public static void openCredits(ServerPlayer p) {
        PacketDistributor.sendToPlayer(p, new OpenScreenPayload(3));
    }

    private static void give(ServerPlayer p, ItemStack st) {
        // When the inventory cannot take the stack, it is dropped at the player.
        if (!p.getInventory().add(st)) p.drop(st, false);
    }

    /** Clear the current phase of the player's run instantly. */
    public static void skip(ServerPlayer p) {
        // Works for hosts and guests alike. In CLEARED it moves to the next floor; with a loaded
        // boss it kills the boss, and updateBoss then calls victory.
        Session s = sessionOf(p);
        ServerLevel dim = p.server.getLevel(DUNGEON);
        if (s == null || dim == null) {
            p.sendSystemMessage(Component.translatable("dungeon.evbenia.not_in"));
            return;
        }
        if (s.state == State.CLEARED) {
            nextFloor(p, s);
            return;
        }
        if (s.boss != null && dim.getEntity(s.boss) instanceof DungeonBoss b) {
            b.setHealth(0);
            b.die(dim.damageSources().genericKill());
            return;
        }
        // Otherwise the wave is removed without loot. In ACTIVE the next updateActive sees zero
        // alive, and in COUNTDOWN a timer of 1 spawns the next wave on the next tick.
        for (UUID id : s.mobs) {
            Entity e = dim.getEntity(id);
            if (e != null) e.discard();
        }
        s.mobs.clear();
        if (s.state == State.COUNTDOWN) s.timer = 1;
    }

    /* ----- queries ----- */

    public static int floorOf(ServerPlayer p) {
        // 0 when the player is neither a host nor a guest.
        Session s = sessionOf(p);
        return s == null ? 0 : s.floor;
    }

    public static int clearedCount(ServerPlayer p) {
        // getInt returns 0 for a player who has never finished a run.
        return p.getPersistentData().getInt(CLEARED_KEY);
    }
}
