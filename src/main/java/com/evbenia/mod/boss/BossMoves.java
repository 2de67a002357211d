/*
 * Picks and runs the dungeon bosses' melee and special moves as tick-timed scripts. tryMelee and
 * trySpecial build a weighted pick of the moves a boss id allows and pass a random chance gate.
 * They then record the chosen id in lastMelee or lastSpecial and call the move method. Each move
 * marks the boss busy, starts an animation and queues delayed callbacks through later, at and
 * strike for telegraphs, effects, damage and movement. applyRow separately spreads a move's
 * animation table over the boss's remaining busy time. Callbacks of one move share the held block
 * (setHeld, heldBlock, clearHeld), the FL_R_GONE, FL_VANISHED and FL_DUAL flags, and per-move sets
 * that let each player be hit once.
 */
package com.evbenia.mod.boss;

import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.dungeon.DungeonTheme;
import com.evbenia.mod.util.Fx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete combat moves for the dungeon bosses.
 *
 * Each move is script-driven: a sequence of {@link DungeonBoss#playAnim} rows
 * plus {@link DungeonBoss#later} callbacks that place telegraphs, effects and hits.
 */
final class BossMoves {
    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private BossMoves() {
    }

    // ==== per-boss move ids ====
    // melee move ids (flurry of cuts / tentacle slam)
    static final int M_FLURRY = 20, M_TENTACLE = 21;

    // special move ids are per boss, so values overlap between bosses
    static final int S_BLOCKS = 20, S_PILLAR = 21, S_COLUMN = 22, S_JAVELIN = 22, S_EXHUME = 23;
    /**
     * S_CLONES, S_SWALLOW, S_BATS and S_ECLIPSE all equal 20, so an id alone does not name a move;
     * trySpecial always branches on bossId before comparing it.
     */
    static final int S_CLONES = 20, S_SWALLOW = 20, S_TENTACLES = 21, S_LOGS = 22, S_ROOTED = 23;
    static final int S_HAMMER = 22, S_BATS = 20, S_ECLIPSE = 20, S_SHADOW = 21;

    // ============== choosers ==============

    /** Try to open a melee animation on {@code t}. @return whether one started. */
    static boolean tryMelee(DungeonBoss B, LivingEntity t) {
        int bid = B.bossId();
        double dist = B.distanceTo(t);
        // The pick is built from the current distance and the previous melee id, and candidates
        // are added to it before the chance gate is rolled.
        BossAbilities.Pick p = new BossAbilities.Pick(B, dist, B.lastMelee);
        // bosses that fight with a blade can open with the flurry;
        // boss 3 uses the tentacle slam instead
        boolean bladeBoss = bid == 0 || bid == 2 || bid == 6 || bid == 7;
        if (bladeBoss) {
            // The second argument is 10 in dual mode and 0 otherwise.
            p.add(M_FLURRY, B.dual() ? 10 : 0, 1, 0, 99);
        }
        if (bid == 3) {
            p.add(M_TENTACLE, 8, 1, 0, 99);
        }
        // dual-mode bosses open melee more often
        int chance = B.dual() ? 45 : 26;
        if (B.rnd().nextInt(100) >= chance) {
            return false;
        }
        // A negative id means the pick offered nothing, so no move starts and lastMelee keeps its
        // old value.
        int id = p.roll(-1);
        if (id < 0) {
            return false;
        }
        B.lastMelee = id;
        // The blade bosses and boss 3 never overlap, so any id other than M_FLURRY here is the
        // tentacle slam, run in its non-special form.
        switch (id) {
            case M_FLURRY -> flurry(B, t);
            default -> tentacles(B, t, false);
        }
        return true;
    }

    /** Try to open a special move. @return whether one started. */
    static boolean trySpecial(DungeonBoss B, LivingEntity t) {
        int bid = B.bossId();
        double dist = B.distanceTo(t);
        BossAbilities.Pick p = new BossAbilities.Pick(B, dist, B.lastSpecial);
        // Candidate moves per boss id; boss 7 and any id not listed fall to default and get
        // eclipse and shadow. Exhume's second argument drops to 0 once 6 or more minions are
        // counted.
        switch (bid) {
            case 0 -> p.add(S_BLOCKS, 9, 1, 4, 99).add(S_JAVELIN, 8, 1, 6, 99)
                    .add(S_EXHUME, BossAbilities.minions(B) < 6 ? 7 : 0, 2, 0, 99);
            case 1 -> p.add(S_BLOCKS, 9, 1, 4, 99).add(S_PILLAR, 7, 3, 5, 99)
                    .add(S_COLUMN, 8, 2, 0, 99);
            case 2 -> p.add(S_CLONES, 10, 2, 0, 99);
            case 3 -> p.add(S_SWALLOW, 8, 2, 0, 99).add(S_TENTACLES, 10, 1, 0, 99);
            case 4 -> p.add(S_BLOCKS, 8, 1, 4, 99).add(S_PILLAR, 6, 3, 5, 99)
                    .add(S_LOGS, 9, 1, 0, 99).add(S_ROOTED, 7, 2, 0, 99);
            case 5 -> p.add(S_BLOCKS, 8, 1, 4, 99).add(S_PILLAR, 6, 3, 5, 99)
                    .add(S_HAMMER, 10, 1, 4, 30);
            case 6 -> p.add(S_BATS, 10, 1, 5, 99);
            default -> p.add(S_ECLIPSE, 8, 2, 0, 99).add(S_SHADOW, 10, 1, 3, 99);
        }
        int lvl = BossAbilities.lvl(B);
        // The chance grows 6 per level up to level 4: level 0 gives 34, level 2 gives 46, and
        // level 4 or above gives 58.
        int chance = 34 + 6 * Math.min(4, lvl);
        if (B.rnd().nextInt(100) >= chance) {
            return false;
        }
        int id = p.roll(-1);
        if (id < 0) {
            return false;
        }
        // Recorded before dispatch, so the next Pick built by this method sees this move as the
        // last special.
        B.lastSpecial = id;

        // Dispatch must branch on the same boss id as the candidate list because ids overlap;
        // within each boss the final else covers the one remaining candidate.
        switch (bid) {
            case 0 -> {
                if (id == S_BLOCKS) blocks(B, t, false);
                else if (id == S_JAVELIN) javelin(B, t);
                else exhume(B);
            }
            case 1 -> {
                if (id == S_BLOCKS) blocks(B, t, false);
                else if (id == S_PILLAR) blocks(B, t, true);
                else column(B);
            }
            case 2 -> clones(B, t);
            case 3 -> {
                if (id == S_SWALLOW) swallow(B);
                else tentacles(B, t, true);
            }
            case 4 -> {
                if (id == S_BLOCKS) blocks(B, t, false);
                else if (id == S_PILLAR) blocks(B, t, true);
                else if (id == S_LOGS) logs(B);
                else rooted(B);
            }
            case 5 -> {
                if (id == S_BLOCKS) blocks(B, t, false);
                else if (id == S_PILLAR) blocks(B, t, true);
                else hammer(B, t);
            }
            case 6 -> bats(B, t);
            default -> {
                if (id == S_ECLIPSE) eclipse(B);
                else shadow(B, t);
            }
        }
        return true;
    }

    /** Schedules the animation row of a move across the boss's remaining busy time. */
    static void applyRow(DungeonBoss B, boolean special, int id) {
        // With no busy time left nothing is queued, so the move must already have set the boss
        // busy.
        int total = B.busyLeft();
        if (total <= 0) {
            return;
        }
        // rowFor can give null, in which case no animations are queued.
        BossAnim.Row R = BossAnim.rowFor(B.bossId(), special, id);
        if (R == null) {
            return;
        }
        for (int i = 0; i < R.size(); i++) {
            int anim = R.anim[i];
            // In dual mode each animation is swapped for its dual counterpart before scheduling.
            if (B.dual()) anim = BossAnim.dualOf(anim);
            final int a = anim, hit = R.hit[i], g1 = R.g1[i], g2 = R.g2[i];
            final int tran = R.off[i];
            final boolean mir = R.mirror[i];
            // each entry lasts until the next one starts (or the move ends)
            final int nextOff = i + 1 < R.size() ? R.off[i + 1] : total;
            // Each entry runs until the next entry's offset, or until the busy time ends for the
            // last one, but never under 6 ticks. For example, offsets 0, 10, 30 with 50 busy ticks
            // give durations 10, 20 and 20.
            final int dur = Math.max(6, nextOff - tran);
            // Entries at offset zero or below play at once; the rest are queued that many ticks
            // later.
            if (tran <= 0) {
                B.playAnim(a, hit, g1, g2, mir, dur);
            } else {
                B.later(tran, () -> B.playAnim(a, hit, g1, g2, mir, dur));
            }
        }
    }

    // ============== shared helpers ==============

    /** Stagger multi-target moves across different opponents. */
    private static LivingEntity foe(DungeonBoss B, LivingEntity primary, int k) {
        // Candidates are the foes within the room radius plus 6 blocks.
        List<ServerPlayer> ps = B.foes(B.roomRadius + 6.0);
        if (ps.isEmpty()) {
            return primary;
        }
        // k cycles through the list: with two foes, k = 0, 1, 2, 3 picks the first, second, first,
        // second. An empty list falls back to the primary target.
        return ps.get(k % ps.size());
    }

    /** Lead the foe's current horizontal motion a little. */
    private static Vec3 lead(LivingEntity t, int ticks) {
        Vec3 v = t.getDeltaMovement();
        // Moves the aim point by 0.6 of the foe's horizontal motion per tick. For example, x
        // motion 0.2 over 20 ticks shifts it 2.4 blocks; vertical motion is ignored.
        return t.position().add(v.x * ticks * 0.6, 0.0, v.z * ticks * 0.6);
    }

    /** Point above the boss's head, where released projectiles spawn. */
    private static Vec3 overhead(DungeonBoss B) {
        double h = BossDefs.BOSSES[B.bossId()].height();
        // Uses the boss definition's height, taking 0.95 of it in model space, with 0.5 as the
        // model's third coordinate.
        return B.modelToWorld(0, h * 0.95, 0.5);
    }

    /** Midpoint between the two hands, slightly raised. */
    private static Vec3 handsMid(DungeonBoss B) {
        Vec3 a = B.handPos(true), b = B.handPos(false);
        // Averages the two hand positions and lifts the result 0.3 blocks.
        return a.add(b).scale(0.5).add(0, 0.3, 0);
    }

    private static int stateId(BlockState s) {
        // The numeric state id lets a held block be stored as an int; release turns it back with
        // Block.stateById.
        return Block.getId(s);
    }

    /**
     * A few floor chunks rise off the terrain around the boss and fly up to
     * its hands.
     */
    private static void pullDebris(DungeonBoss B, int count, int size) {
        Vec3 target = handsMid(B);
        for (int k = 0; k < count; k++) {
            double ang = B.rnd().nextDouble() * Math.PI * 2;
            // Chunks start 2.8 to 6.8 blocks from the boss at a random angle, at home height, and
            // are clamped into the room by inRoom.
            double rr = 2.8 + B.rnd().nextDouble() * 4.0;
            Vec3 spot = BossAbilities.inRoom(B, new Vec3(
                    B.getX() + Math.cos(ang) * rr, B.home.y, B.getZ() + Math.sin(ang) * rr));
            Vec3 src = new Vec3(spot.x, B.home.y + 0.2, spot.z);
            // The floor block is sampled now, so each chunk shows the material under its own spot.
            BlockState bs = BossFx.floorBlock(B, src);
            // staggered launches, two ticks apart
            BossAbilities.at(B, k * 2, () -> {
                B.vfx(3, src, 1.6f, 8f, 0.25f);
                // Piece size is size - 1 or size, clamped to 0..7. For example, size 2 gives 1 or
                // 2.
                BossFx.debris(B, src, target, bs, 12, Mth.clamp(size - 1 + B.rnd().nextInt(2), 0, 7), BossFx.D_PULL);
            });
        }
    }

    // ============== blocks: grab-and-hurl ==============

    /** Throw blocks at the foes; {@code huge} = a single giant block. */
    private static void blocks(DungeonBoss B, LivingEntity t, boolean huge) {
        int lvl = BossAbilities.lvl(B);
        // Throw count by level: 1 at level 1 or below, 2 at level 2, 4 at level 3, 5 at level 4 or
        // above; the huge variant always throws one.
        int n = huge ? 1 : (lvl >= 4 ? 5 : lvl == 3 ? 4 : lvl == 2 ? 2 : 1);
        int grab = huge ? 52 : 36;
        int grabHit = huge ? 22 : 14;
        int stride = 13; // ticks between throws
        // For example, four normal throws take 36 + 4 * 13 + 18 = 106 busy ticks.
        int total = grab + n * stride + 18;
        B.busy(2, total);
        B.snd("special", 1.6f, 0.8f);

        // wind up and grab while debris flies up from the ground
        B.playAnim(40, grabHit, 14, 14, false, grab);
        if (huge) {
            B.vfx(4, BossAbilities.floorOf(B, B.position()), 6f, B.getYRot(), 0);
            B.shake(0.5f, grab - 8);
        }
        int size = huge ? 7 : 3;
        // The huge variant pulls 7 larger chunks and the normal one pulls 3 small ones; size, set
        // above, is the thrown block's size.
        pullDebris(B, huge ? 7 : 3, huge ? 4 : 2);
        // the held block appears when the hands close on it; release() throws whatever is held
        final BlockState first = BossFx.floorBlock(B, B.position().add(B.dir().scale(3)));
        // The first block is held from grabHit, before the first release at grab + 6.
        BossAbilities.at(B, grabHit, () -> B.setHeld(1, size, stateId(first)));

        for (int i = 0; i < n; i++) {
            final int k = i;
            int start = grab + i * stride;
            // Throw k starts at grab + k * 13. For example, normal throws start at 36, 49, 62 and
            // 75, and each releases 6 ticks after its start.
            B.later(start, () -> {
                if (k > 0) {
                    // pull the next block from the ground between throws
                    BlockState nx = BossFx.floorBlock(B, B.position().add(B.dir().scale(3 + k)));
                    pullDebris(B, 1, 3);
                    // Set 5 ticks after the throw starts, one tick before its release at start +
                    // 6, so release reads this new block.
                    B.later(5, () -> B.setHeld(1, size, stateId(nx)));
                }
                B.playAnim(16, 6, 14, 14, false, stride);
            });
            B.later(start + 6, () -> release(B, t, k, huge, n, size));
        }
        // Near the end any block still held is dropped.
        B.later(total - 2, B::clearHeld);
    }

    private static void release(DungeonBoss B, LivingEntity primary, int k, boolean huge, int n, int size) {
        // The thrown block is whatever is held at release time; an unreadable or air state falls
        // back to cobblestone.
        int held = B.heldBlock();
        BlockState state = Block.stateById(held);
        if (state == null || state.isAir()) {
            state = Blocks.COBBLESTONE.defaultBlockState();
        }
        // The hands are emptied as the block leaves; later throws set a new held block themselves.
        B.clearHeld();
        LivingEntity t = foe(B, primary, k);
        Vec3 from = overhead(B);
        double dist = Math.hypot(t.getX() - B.getX(), t.getZ() - B.getZ());
        // Flight ticks grow with horizontal distance and are clamped to 12..28. For example, 12
        // blocks gives 12 / 1.2 + 10 = 20, and 24 blocks gives 30, clamped to 28.
        int flight = Mth.clamp((int) (dist / 1.2) + 10, 12, 28);
        // Leading by the flight time aims the landing where the foe will be when the block
        // arrives.
        Vec3 land = lead(t, flight);
        if (k > 0) { // scatter secondary throws
            // Later throws land up to 2.5 blocks off in x and z.
            land = land.add((B.rnd().nextDouble() - 0.5) * 5, 0, (B.rnd().nextDouble() - 0.5) * 5);
        }
        Vec3 hit = BossAbilities.floorOf(B, BossAbilities.inRoom(B, land));
        double rad = huge ? 5.6 : 2.7;
        // The damage multiplier is 2.4 for the huge block, 0.95 per block in a multi-throw, and
        // 1.4 for a single normal throw.
        double mult = huge ? 2.4 : (n > 1 ? 0.95 : 1.4);
        // the thrown block flies the whole arc and lands when the damage hits
        BossAbilities.telegraph(B, hit, (float) rad, flight);
        BossFx.debris(B, from, hit.add(0, 0.4, 0), state, flight, size, BossFx.D_ARC);
        B.snd("attack", 1.5f, huge ? 0.6f : 0.9f);

        B.later(flight, () -> {
            B.vfx(3, hit, (float) (rad * 1.3), huge ? 70 : 30, huge ? 0.7f : 0.5f);
            B.vfx(1, hit, (float) (rad * 1.8), 14, huge ? 1.2f : 0.7f);
            B.vfx(5, hit.add(0, 1, 0), (float) rad, 50, BossAbilities.burstMode(B));
            // Damage is applied on the same tick the thrown block arrives, matching the telegraph
            // length.
            BossAbilities.aoe(B, hit, rad, mult, huge ? 1.5 : 1.0, huge ? 0.6 : 0.4);
            B.shake(huge ? 1.1f : 0.5f, huge ? 16 : 8);
            if (huge) {
                BossAbilities.expandingRing(B, hit, 11, 8, 1, 2, 0.8, 0.8, 0.5);
            }
        });
    }

    // ============== column: three pounds in front of the boss ==============

    private static void column(DungeonBoss B) {
        // Pounds land at 44, 66 and 88, the column is dropped at 112, and the boss stays busy
        // until 150.
        int total = 150;
        B.busy(3, total);
        B.snd("special", 1.8f, 0.7f);
        Vec3 front = BossAbilities.floorOf(B, B.position().add(B.dir().scale(3.5)));
        B.playAnim(40, 14, 14, 14, false, 36);
        B.vfx(3, front, 3.5f, 40, 0.5f);
        B.vfx(2, front, 1f, 24, 14f);
        B.shake(0.7f, 14);
        // a basalt column is held for the pounds
        BlockState col = Blocks.BASALT.defaultBlockState();
        // The basalt column appears at tick 16, after the opening animation has begun.
        B.later(16, () -> B.setHeld(2, 4, stateId(col)));
        int[] hits = {44, 66, 88};
        for (int i = 0; i < hits.length; i++) {
            final int k = i;
            // Each warning comes 18 ticks before its pound. The boss tracks its target first, so
            // the telegraph sits 5 blocks ahead of the new facing.
            B.later(hits[i] - 18, () -> {
                BossAbilities.track(B);
                Vec3 f = BossAbilities.floorOf(B, B.position().add(B.dir().scale(5)));
                BossAbilities.telegraph(B, f, 4.2f, 18);
                B.playAnim(7, 16, 14, 14, false, 22);
            });
            B.later(hits[i], () -> {
                // The impact point is recomputed from the boss's position and facing at pound
                // time.
                Vec3 f = BossAbilities.floorOf(B, B.position().add(B.dir().scale(5)));
                B.vfx(3, f, k == 2 ? 6f : 4.2f, k == 2 ? 50 : 26, 0.5f);
                B.vfx(1, f, k == 2 ? 11f : 7f, 12, 0.9f);
                BossAbilities.aoe(B, f, k == 2 ? 5.6 : 3.8, k == 2 ? 1.8 : 1.2, 1.2, 0.5);
                // Besides the floor area, every pound also sweeps a cone from the boss along its
                // facing.
                BossAbilities.cone(B, B.position(), B.dir(), 6.5, 0.45, 0.6, 0.6, 0.2, null);
                B.shake(k == 2 ? 1.0f : 0.6f, 10);
                if (k == 2) {
                    BossAbilities.expandingRing(B, f, 12, 8, 1, 2, 0.9, 0.7, 0.5);
                }
            });
        }
        B.later(112, () -> {
            B.clearHeld();
            Vec3 h = B.handPos(true);
            B.vfx(5, h.add(0, 1, 0), 3f, 60, 0f);
            B.vfx(3, BossAbilities.floorOf(B, B.position().add(B.dir().scale(2.5))), 3f, 24, 0.4f);
            B.shake(0.4f, 8);
        });
    }

    // ============== rolling logs: parallel log lines rake the arena ==============

    private static void logs(DungeonBoss B) {
        int lvl = BossAbilities.lvl(B);
        // Line count is 2 + level, capped at 5. For example, level 1 gives 3 lines and level 3 or
        // above gives 5.
        int k = Math.min(5, 2 + lvl);
        B.busy(4, 60);
        B.snd("special", 1.6f, 0.9f);
        B.playAnim(27, 22, 14, 14, false, 40);
        Vec3 center = BossAbilities.floorOf(B, B.home);
        double base = B.rnd().nextDouble() * Math.PI * 2;
        double len = B.roomRadius - 1.5;
        int dur = 64;
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        for (int i = 0; i < k; i++) {
            // Every line uses the same angle base, so the lines are parallel and differ only by
            // their sideways offset.
            double ang = base;
            Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            Vec3 perp = new Vec3(-dir.z, 0, dir.x);
            // Offsets are 6 blocks apart and centred. For example, 3 lines sit at -6, 0 and 6, and
            // 4 lines at -9, -3, 3 and 9.
            double off = (i - (k - 1) / 2.0) * 6.0;
            Vec3 s = center.add(dir.scale(-len)).add(perp.scale(off));
            Vec3 e = center.add(dir.scale(len)).add(perp.scale(off));
            // Lines roll 5 ticks apart, and each warning lasts exactly until its log starts. The
            // last of 5 logs starts at 40 and ends near tick 104, past the 60 busy ticks.
            int delay = 20 + i * 5;
            BossAbilities.lineWarn(B, s.add(0, 0.2, 0), e.add(0, 0.2, 0), delay);
            // One set per line, so a player can be struck once by each line.
            final java.util.Set<ServerPlayer> once = new java.util.HashSet<>();
            B.later(delay, () -> {
                BossFx.debris(B, s.add(0, 0, 0), e, log, dur, 2, BossFx.D_ROLL);
                // Position is checked every 2 ticks, 32 times over the 64-tick roll, at fractions
                // 1/64 through 63/64 of the span.
                for (int tk = 1; tk <= dur; tk += 2) {
                    final double u = tk / (double) dur;
                    B.later(tk, () -> {
                        Vec3 p = s.add(e.subtract(s).scale(u));
                        for (ServerPlayer pl : B.foes(B.roomRadius + 6)) {
                            if (once.contains(pl)) continue;
                            // The hit test is horizontal within 1.7 blocks and only below home
                            // height plus 1, so a player standing higher than that is passed over.
                            if (Math.hypot(pl.getX() - p.x, pl.getZ() - p.z) <= 1.7 && pl.getY() < B.home.y + 1.0) {
                                once.add(pl);
                                BossAbilities.hit(B, pl, 1.2, 1.3, 0.55);
                                B.vfx(33, pl.position().add(0, 1, 0), 1.2f, B.getYRot(), 0);
                            }
                        }
                    });
                }
            });
        }
    }

    // ============== rooted: heal over time while zones strike the foes ==============

    private static void rooted(DungeonBoss B) {
        int total = 84;
        B.busy(4, total);
        B.snd("special", 1.6f, 0.7f);
        B.playAnim(36, 24, 14, 14, false, total);
        Vec3 ctr = BossAbilities.floorOf(B, B.position());
        B.vfx(25, ctr.add(0, 0.05, 0), 6f, total, DungeonBoss.MOTIF[B.bossId()]);
        B.vfx(18, ctr, 4.5f, total, 3f);
        B.vfx(36, ctr, 6f, 60, 3f);
        // heal over time
        for (int tk = 12; tk < total; tk += 12) {
            B.later(tk, () -> B.heal(B.getMaxHealth() * 0.006f));
        }
        // strike zones under every foe present
        for (int tk = 10; tk < total - 24; tk += 22) {
            B.later(tk, () -> {
                for (ServerPlayer p : B.foes(B.roomRadius + 6)) {
                    Vec3 f = BossAbilities.floorOf(B, p.position());
                    BossAbilities.zoneStrike(B, f, 2.6, 24, 0.9, 0.6, 0.4, null);
                }
            });
        }
    }

    // ============== hammer: a thrown hammer that drags its victims ==============

    private static void hammer(DungeonBoss B, LivingEntity t) {
        B.busy(2, 56);
        B.snd("special", 1.8f, 0.8f);
        B.playAnim(35, 16, 14, 14, false, 36);
        Vec3 from = B.handPos(true).add(0, 0.6, 0);
        // Throw distance is the distance to the target clamped to 5..24 blocks.
        double dist = Math.min(24, Math.max(5, B.distanceTo(t)));
        Vec3 dir = BossAbilities.dirTo(B.position(), t.position());
        // The landing point is that distance along the flat direction to the target, on the floor
        // and raised 0.5.
        Vec3 head = BossAbilities.floorOf(B, B.position().add(dir.scale(dist))).add(0, 0.5, 0);
        BossAbilities.lineWarn(B, from, head, 16);
        BossAbilities.telegraph(B, BossAbilities.floorOf(B, head), 3.6f, 27);
        // one hit per target along the flight line; players caught by the impact are pulled back
        final java.util.Set<ServerPlayer> once = new java.util.HashSet<>();
        final java.util.List<ServerPlayer> stuck = new java.util.ArrayList<>();
        // Timeline: hammer leaves at 16, the flight line hits at 21, impact at 27, pulls at
        // 34..45, and the return at 47.
        B.later(16, () -> {
            B.setFlag(DungeonBoss.FL_R_GONE, true);
            BossFx.proj(B, from, head, 11, 6, 13, true);
        });
        B.later(21, () -> BossAbilities.lineHit(B, from, head.add(0, 0.5, 0), 1.7, 1.4, 0.8, 0.3, once));
        B.later(27, () -> {
            Vec3 f = BossAbilities.floorOf(B, head);
            B.vfx(1, f, 7f, 12, 1f);
            B.vfx(3, f, 4f, 26, 0.5f);
            B.vfx(8, f.add(0, 28, 0), (float) f.x, (float) f.y, (float) f.z);
            BossAbilities.aoe(B, f, 3.8, 1.3, 0.8, 0.5,
                    p -> {
                        // Each player caught by the impact is added to stuck and stunned, so only
                        // they are pulled and re-hit later.
                        stuck.add(p);
                        BossAbilities.stun(p, 22);
                    });
            B.shake(0.8f, 10);
        });
        // pull whoever it stuck toward the boss, each tick
        for (int dd = 0; dd < 12; dd++) {
            // Twelve pulls, one per tick from 34 to 45, each 0.33 toward the boss's position at
            // that tick.
            B.later(34 + dd, () -> {
                for (ServerPlayer p : stuck) {
                    if (p.isAlive()) {
                        BossAbilities.pull(p, B.position(), 0.33);
                    }
                }
            });
        }
        // the hammer returns; pulled victims close to the boss are hit again
        B.later(47, () -> {
            B.setFlag(DungeonBoss.FL_R_GONE, false);
            B.vfx(5, B.handPos(true).add(0, 1, 0), 3f, 60, 3f);
            for (ServerPlayer p : stuck) {
                // The return hit reaches only stuck players still alive and within 6 blocks after
                // being pulled.
                if (p.isAlive() && p.distanceTo(B) < 6) {
                    BossAbilities.hit(B, p, 0.7, 0.6, 0.3);
                }
            }
        });
    }

    // ============== javelin: a thrown lance that returns ==============

    private static void javelin(DungeonBoss B, LivingEntity t) {
        B.busy(2, 34);
        B.snd("attack", 1.8f, 0.8f);
        B.playAnim(35, 14, 14, 14, false, 30);
        // warn the lane toward where the target is heading
        Vec3 from = B.handPos(true).add(0, 0.5, 0);
        // Aimed 14 ticks ahead, matching the tick the lance is thrown.
        Vec3 head = BossAbilities.floorOf(B, lead(t, 14)).add(0, 0.3, 0);
        BossAbilities.lineWarn(B, from, head, 14);
        BossAbilities.telegraph(B, BossAbilities.floorOf(B, head), 3.2f, 23);
        // one hit per target on the way out; the impact leaves a lingering damage zone
        final java.util.Set<ServerPlayer> once = new java.util.HashSet<>();
        // Timeline: thrown at 14, outbound line hit at 18, impact and lingering zone at 23, return
        // hit at 63, and the lance back in hand at 77.
        B.later(14, () -> {
            B.setFlag(DungeonBoss.FL_R_GONE, true);
            BossFx.proj(B, from, head, 9, 40, 14, false);
        });
        B.later(18, () -> BossAbilities.lineHit(B, from, head.add(0, 0.7, 0), 1.5, 1.5, 1.0, 0.4, once));
        B.later(23, () -> {
            Vec3 f = BossAbilities.floorOf(B, head);
            B.vfx(1, f, 6f, 12, 0.8f);
            B.vfx(3, f, 2.5f, 16, 0.4f);
            B.vfx(25, f.add(0, 0.05, 0), 3.4f, 36, DungeonBoss.MOTIF[B.bossId()]);
            BossAbilities.aoe(B, f, 3.0, 0.9, 0.8, 0.4);
            // The lingering zone keeps hitting anyone inside for small damage after the impact.
            BossAbilities.lingering(B, f, 3.0, 8, 28, 10, p -> BossAbilities.hit(B, p, 0.3, 0.2, 0.1));
            B.shake(0.4f, 6);
        });
        // the lance returns to the boss and hits anyone along the way again
        B.later(29 + 18 + 16, () -> {
            java.util.Set<ServerPlayer> back = new java.util.HashSet<>();
            // A fresh set is used, so players hit on the way out can be hit again on the return.
            BossAbilities.lineHit(B, head.add(0, 0.7, 0), B.position().add(0, 1.5, 0), 1.5, 1.0, 0.7, 0.3, back);
        });
        // At tick 77 the lance is shown back in hand, well after the 34 busy ticks end.
        B.later(29 + 18 + 30, () -> {
            B.setFlag(DungeonBoss.FL_R_GONE, false);
            B.vfx(5, B.handPos(true).add(0, 1, 0), 2.5f, 50, 0);
        });
    }

    // ============== exhume: raise the dead ==============

    private static void exhume(DungeonBoss B) {
        B.busy(4, 56);
        B.snd("special", 1.8f, 0.7f);
        B.playAnim(27, 30, 14, 14, false, 56);
        // Two more mobs than the boss level, each at a random spot inside the room radius minus 5.
        int n = 2 + BossAbilities.lvl(B);
        DungeonTheme th = DungeonTheme.BY_BOSS[B.bossId()];
        for (int i = 0; i < n; i++) {
            Vec3 p = BossAbilities.spot(B, B.roomRadius - 5.0);
            BossAbilities.telegraph(B, p, 2.2f, 26 + i * 3);
            // Each spawn waits for its own telegraph, 3 ticks after the previous one.
            B.later(26 + i * 3, () -> {
                B.vfx(3, p, 2.4f, 22, 0.35f);
                B.vfx(2, p, 0.8f, 16, 6f);
                EntityType<?> mob = th.mobs[Math.min(th.mobs.length - 1, B.rnd().nextInt(th.mobs.length))];
                // Mobs come from the boss's theme list and get 0.5 plus 0.2 per phase, 0.6 of the
                // boss damage multiplier, and the boss's current target.
                DungeonManager.spawnMob(B.sl(), mob, p, 0.5 + 0.2 * B.phase(), B.dmgMult * 0.6, B.getTarget());
            });
        }
    }

    // ============== clones: decoys around the target, one of them real ==============

    private static void clones(DungeonBoss B, LivingEntity t) {
        int lvl = BossAbilities.lvl(B);
        int waves = lvl >= 3 ? 2 : 1;
        // One wave below level 3 takes 84 busy ticks; two waves take 132. Waves begin at 28 and
        // 76.
        int total = 30 + waves * 48 + 6;
        B.busy(4, total);
        B.snd("special", 1.8f, 1.0f);
        B.playAnim(21, 18, 14, 14, false, 28);
        // holds a block of blue ice while the clones form
        B.setHeld(3, 3, stateId(Blocks.BLUE_ICE.defaultBlockState()));
        B.vfx(32, B.position().add(0, 2, 0), 4f, 40, 3f);
        for (int w = 0; w < waves; w++) {
            final int wi = w;
            B.later(28 + wi * 48, () -> {
                LivingEntity tg = foe(B, t, 0);
                Vec3 center = tg.position();
                int count = lvl >= 3 ? 4 : 3;
                double base = B.rnd().nextDouble() * 360.0;
                // The real boss takes one of count + 1 ring spots, index 0..count.
                int realIdx = B.rnd().nextInt(count + 1);
                // a ring of spots around the target; the real boss takes one of them
                int tele = 32;
                List<Vec3> spot = new ArrayList<>();
                // Spots are spread evenly on a 6.5-block ring from a random start angle. For
                // example, 3 decoys give 4 spots 90 degrees apart, and 4 decoys give 5 spots 72
                // degrees apart.
                for (int i = 0; i <= count; i++) {
                    Vec3 s = BossAbilities.inRoom(B, center.add(
                            BossAbilities.rot(new Vec3(1, 0, 0), base + i * 360.0 / (count + 1)).scale(6.5)));
                    // Spots keep the boss's current height.
                    spot.add(new Vec3(s.x, B.getY(), s.z));
                }
                for (int i = 0; i <= count; i++) {
                    final Vec3 s = spot.get(i);
                    BossAbilities.telegraph(B, BossAbilities.floorOf(B, s), 3.4f, tele);
                    float yaw = BossAbilities.yawOf(BossAbilities.dirTo(s, center));
                    if (i == realIdx) {
                        // the real boss blinks to its spot and performs the strike
                        BossAbilities.blink(B, s);
                        B.playAnim(B.dual() ? 37 : 1, tele, 14, 14, false, tele + 18);
                    } else {
                        // a decoy playing the same strike animation
                        BossFx.ghost(B, s, yaw, tele + 16, B.dual() ? 37 : 1, 0, tele);
                    }
                }
                // All copies strike 32 ticks after the wave, at whichever foe comes first at that
                // moment.
                B.later(tele, () -> {
                    LivingEntity now = foe(B, t, 0);
                    for (Vec3 s : spot) {
                        // decoys strike from their spots, the real boss from where it is now
                        Vec3 fromPos = s.equals(spot.get(realIdx)) ? B.position() : s;
                        Vec3 d = BossAbilities.dirTo(fromPos, now.position());
                        B.vfx(17, fromPos.add(0, 1.5, 0).add(d.scale(3.0)), 3.2f, BossAbilities.yawOf(d), 0f);
                        B.vfx(0, fromPos.add(0, 1.6, 0).add(d.scale(1.6)), BossAbilities.yawOf(d), 70, 5.2f);
                        BossAbilities.cone(B, BossAbilities.floorOf(B, fromPos), d, 7.5, 0.3, 0.9, 0.9, 0.3, null);
                    }
                    B.shake(0.4f, 6);
                });
            });
        }
        B.later(total - 4, B::clearHeld);
    }

    // ============== tentacles: rise under foes, hold and drain ==============

    private static void tentacles(DungeonBoss B, LivingEntity primary, boolean special) {
        int lvl = BossAbilities.lvl(B);
        // The special form keeps the boss busy 70 ticks with a 28-tick warning; the melee slam
        // uses 54 and 22.
        B.busy(special ? 4 : 2, special ? 70 : 54);
        B.snd(special ? "special" : "attack", 1.7f, 0.7f);
        B.playAnim(special ? 20 : 32, 22, 14, 14, false, special ? 70 : 54);
        List<Vec3> spots = new ArrayList<>();
        // The special puts a tentacle under up to 4 foes, plus level minus 1 random spots. For
        // example, level 3 with 5 foes gives 4 + 2 = 6 tentacles.
        if (special) {
            for (ServerPlayer p : B.foes(B.roomRadius + 6)) {
                if (spots.size() < 4) {
                    spots.add(BossAbilities.floorOf(B, p.position()));
                }
            }
            // At level 1 or below no random spots are added.
            for (int i = 0; i < lvl - 1; i++) {
                spots.add(BossAbilities.spot(B, B.roomRadius - 4.0));
            }
        } else {
            spots.add(BossAbilities.floorOf(B, primary.position()));
        }
        int tele = special ? 28 : 22;
        for (Vec3 s : spots) {
            final Vec3 sp = s;
            BossAbilities.telegraph(B, sp, 2.5f, tele);
            B.later(tele, () -> {
                B.vfx2(18, sp, 2.5f, 44, 3.4f, 0x7A2BC8);
                B.vfx(12, sp, 2.2f, 8, 0f);
                // The rising tentacle stuns everyone in 2.3 blocks for 34; the lingering zone then
                // re-stuns for 12, hurts, and heals the boss 0.2% per pulse.
                BossAbilities.aoe(B, sp, 2.3, 0.5, 0, 0.3, p -> BossAbilities.stun(p, 34));
                // anyone staying inside is held, hurt, and heals the boss
                BossAbilities.lingering(B, sp, 2.3, 8, 24, 8, p -> {
                    BossAbilities.stun(p, 12);
                    BossAbilities.hit(B, p, 0.45, 0, 0.0);
                    B.heal(B.getMaxHealth() * 0.002f);
                });
            });
        }
    }

    // ============== swallow: pull everyone in ==============

    private static void swallow(DungeonBoss B) {
        B.busy(4, 98);
        B.snd("special", 2.0f, 0.6f);
        B.playAnim(20, 30, 14, 14, false, 94);
        Vec3 pos = B.position();
        Vec3 floor = BossAbilities.floorOf(B, pos);
        B.vfx(15, pos.add(0, 2, 0), (float) (B.roomRadius * 0.8), 84, 0f);
        B.vfx(22, floor, (float) (B.roomRadius * 0.55), 60, 0f);
        Fx.screenNear(B.sl(), pos, B.roomRadius + 20, 3, 1.0f, 80, 0x14002A);
        // The nova fires at tick 6, before the pull starts.
        B.later(6, () -> BossAbilities.safeNova(B, 3, 3.6, 2.0, 56, null));
        // foes farther than 3 blocks are pulled toward the boss
        for (int tk = 10; tk < 58; tk += 2) {
            B.later(tk, () -> {
                for (ServerPlayer p : B.foes(B.roomRadius + 6)) {
                    if (p.distanceTo(B) > 3.0) {
                        BossAbilities.pull(p, B.position(), 0.07);
                    }
                }
            });
        }
    }

    // ============== bats: vanish into a swarm that rakes the arena ==============

    private static void bats(DungeonBoss B, LivingEntity primary) {
        int lvl = BossAbilities.lvl(B);
        int passes = lvl >= 3 ? 2 : 1;
        // One pass below level 3 takes 72 busy ticks; two passes take 124, with passes starting at
        // 12 and 64.
        int total = 20 + passes * 52;
        B.busy(4, total);
        B.snd("special", 1.8f, 1.1f);
        B.playAnim(26, 12, 14, 14, false, 16);
        // each pass sweeps toward the first foe in range
        for (int ps = 0; ps < passes; ps++) {
            final int k = ps;
            B.later(12 + k * 52, () -> batPass(B, primary));
        }
    }

    private static void batPass(DungeonBoss B, LivingEntity primary) {
        LivingEntity t = foe(B, primary, 0);
        // The target's facing is flattened; when it points nearly straight up or down, the boss's
        // direction is used instead.
        Vec3 look = t.getLookAngle().multiply(1, 0, 1);
        look = look.lengthSqr() < 1.0E-4 ? B.dir() : look.normalize();
        // the pass ends behind the target
        Vec3 end = BossAbilities.inRoom(B, t.position().subtract(look.scale(3.2)));
        end = new Vec3(end.x, B.getY(), end.z);
        Vec3 start = B.position();
        int tele = 22;
        final Vec3 endFinal = end;
        Vec3 to = end.subtract(start);
        // side is the horizontal perpendicular to the path, used for the sway.
        Vec3 side = new Vec3(-to.z, 0, to.x).normalize();
        B.setFlag(DungeonBoss.FL_VANISHED, true);
        B.vfx(5, start.add(0, 2, 0), 6f, 120, 1f);
        B.vfx(6, start, 4f, 20, 5f);
        java.util.Set<ServerPlayer> once = new HashSet<>();
        final int dur = tele;
        // One step per tick for 22 ticks; at the last step u is 1, so the boss reaches the end
        // point.
        for (int i = 1; i <= dur; i++) {
            final double u = i / (double) dur;
            B.later(i, () -> {
                // smoothstep along the path with a sideways sway
                double smooth = u * u * (3 - 2 * u);
                // The sway is zero at the start and end. At u = 1/6 it peaks near 2.2 * (1 -
                // 0.067), about 2.05 blocks to the side.
                double sway = Math.sin(u * Math.PI * 3.0) * 2.2 * (1 - u * 0.4);
                Vec3 p = start.add(endFinal.subtract(start).scale(smooth)).add(side.scale(sway));
                p = BossAbilities.inRoom(B, new Vec3(p.x, B.getY(), p.z));
                B.moveTo(p.x, B.getY(), p.z, B.getYRot(), 0);
                B.setDeltaMovement(Vec3.ZERO);
                // (int)(u * dur) equals i, so the trail effect shows on even ticks only.
                if ((int) (u * dur) % 2 == 0) {
                    B.vfx(5, p.add(0, 1.8, 0), 3.5f, 70, 1f);
                }
                // hit each foe once as the swarm passes
                for (ServerPlayer pl : B.foes(8.0)) {
                    if (once.contains(pl)) continue;
                    if (pl.position().add(0, 1, 0).distanceTo(p.add(0, 1.6, 0)) <= 2.6) {
                        once.add(pl);
                        BossAbilities.hit(B, pl, 0.8, 0.5, 0.3);
                        B.heal(B.getMaxHealth() * 0.003f); // the swarm feeds it
                    }
                }
            });
        }
        // The boss reforms at tick 26, snaps to the end point, tracks, and swings 8 ticks later at
        // 34.
        B.later(tele + 4, () -> {
            B.setFlag(DungeonBoss.FL_VANISHED, false);
            // reassemble at the end point and strike
            B.moveTo(endFinal.x, B.getY(), endFinal.z, B.getYRot(), 0);
            BossAbilities.track(B);
            B.vfx(5, B.position().add(0, 2, 0), 6f, 120, 1f);
            B.vfx(1, BossAbilities.floorOf(B, B.position()), 5f, 10, 0.6f);
            B.playAnim(B.dual() ? 37 : 1, 8, 14, 14, false, 26);
        });
        B.later(tele + 12, () -> {
            BossAbilities.swing(B, 70f, 5.4f, 1.6, 7.0, 0.2, 1.3, 1.0, 0.3, null);
            B.shake(0.4f, 6);
        });
    }

    // ============== eclipse: waves of darkness zones ==============

    private static void eclipse(DungeonBoss B) {
        int lvl = BossAbilities.lvl(B);
        int waves = lvl >= 3 ? 4 : 3;
        // Three waves below level 3 take 126 busy ticks; four waves take 148. Waves begin at 28,
        // 50, 72 and 94.
        int total = 40 + waves * 22 + 20;
        B.busy(4, total);
        B.snd("special", 2.0f, 0.7f);
        B.playAnim(20, 30, 14, 14, false, total - 6);
        Vec3 pos = B.position();
        B.vfx(15, pos.add(0, 3, 0), (float) (B.roomRadius * 0.9), total - 10, 0f);
        Fx.screenNear(B.sl(), pos, B.roomRadius + 20, 3, 1.0f, total - 20, 0x000000);
        for (int w = 0; w < waves; w++) {
            final int k = w;
            B.later(28 + w * 22, () -> {
                // a zone under every foe plus one at a random spot in the room;
                // the zone flag alternates between waves
                for (ServerPlayer p : B.foes(B.roomRadius + 6)) {
                    Vec3 f = BossAbilities.floorOf(B, p.position());
                    // Foe zones get true on even waves and the random zone gets the opposite, so
                    // the two alternate each wave.
                    BossAbilities.eclipseZone(B, f, 3.2, 26, (k % 2) == 0, 1.1);
                }
                BossAbilities.eclipseZone(B, BossAbilities.spot(B, B.roomRadius - 5.0), 3.4, 26,
                        (k % 2) == 1, 1.0);
            });
        }
    }

    // ============== shadow: vanish and reappear behind foes for repeated cuts ==============

    private static void shadow(DungeonBoss B, LivingEntity primary) {
        int lvl = BossAbilities.lvl(B);
        int hits = lvl >= 3 ? 4 : 3;
        // Three hits below level 3 take 140 busy ticks; four hits take 176.
        int total = 24 + hits * 36 + 8;
        B.busy(2, total);
        B.snd("special", 1.8f, 0.9f);
        B.playAnim(26, 14, 14, 14, false, 18);
        B.later(14, () -> {
            B.setFlag(DungeonBoss.FL_VANISHED, true);
            B.vfx(5, B.position().add(0, 2, 0), 6f, 100, 0f);
        });
        for (int i = 0; i < hits; i++) {
            final int k = i;
            // Per hit, from base = 24 + 36k: mark the foe at base, reappear at +14, cut at +21,
            // and vanish again at +30.
            int base = 24 + k * 36;
            B.later(base, () -> {
                // k picks a different foe each hit when several are present, cycling through the
                // list.
                LivingEntity t = foe(B, primary, k);
                BossAbilities.telegraph(B, BossAbilities.floorOf(B, t.position()), 2.6f, 14);
                B.vfx(15, BossAbilities.floorOf(B, t.position()).add(0, 0.5, 0), 2.2f, 16, 0f);
            });
            B.later(base + 14, () -> {  // reappear behind the foe
                LivingEntity t = foe(B, primary, k);
                Vec3 look = t.getLookAngle().multiply(1, 0, 1);
                look = look.lengthSqr() < 1.0E-4 ? B.dir() : look.normalize();
                // The boss reappears 2.6 blocks behind the foe's flattened facing, clamped into
                // the room.
                Vec3 p = BossAbilities.inRoom(B, t.position().subtract(look.scale(2.6)));
                B.moveTo(p.x, B.getY(), p.z, B.getYRot(), 0);
                B.setDeltaMovement(Vec3.ZERO);
                BossAbilities.track(B);
                B.setFlag(DungeonBoss.FL_VANISHED, false);
                B.vfx(5, B.position().add(0, 2, 0), 5f, 90, 0f);
                B.playAnim(B.dual() ? 37 : 1, 7, 14, 14, false, 20);
            });
            B.later(base + 21, () -> {  // the cut
                BossAbilities.swing(B, 60f, 5.4f, 1.6, 7.0, 0.2, 1.3, 1.0, 0.3, null);
                B.vfx(17, B.position().add(0, 1.5, 0).add(B.dir().scale(3.0)), 3.2f, B.getYRot(), 0f);
                B.shake(0.4f, 6);
            });
            // No vanish after the last cut; the flag is also cleared at total - 2.
            if (k < hits - 1) {
                B.later(base + 30, () -> {
                    B.setFlag(DungeonBoss.FL_VANISHED, true);
                    B.vfx(5, B.position().add(0, 2, 0), 5f, 90, 0f);
                });
            }
        }
        B.later(total - 2, () -> {
            B.setFlag(DungeonBoss.FL_VANISHED, false);
        });
    }

    // ============== flurry: three-cut melee combo ==============

    private static void flurry(DungeonBoss B, LivingEntity t) {
        boolean rage = BossAbilities.rage(B);
        // Rage adds 6 busy ticks for the closing area hit.
        int total = rage ? 62 : 56;
        B.busy(2, total);
        B.snd("attack", 1.7f, 1.2f);
        B.playAnim(38, 8, 9, 9, false, 56);
        // the strikes, timed inside the combo
        BossAbilities.strike(B, 8, () -> {
            BossAbilities.swing(B, 60f, 5.2f, 1.6, 7.0, 0.3, 0.7, 0.4, 0.15, null);
            BossAbilities.dash(B, B.dir(), 0.35, 3, null); // committing lunge
        });
        BossAbilities.strike(B, 17, () -> {
            B.snd("attack", 1.5f, 1.35f);
            BossAbilities.swing(B, 115f, 5.2f, 1.6, 7.0, 0.3, 0.7, 0.4, 0.15, null);
        });
        BossAbilities.strike(B, 26, () -> {
            B.snd("attack", 1.6f, 1.0f);
            B.vfx(17, B.position().add(0, 1.5, 0).add(B.dir().scale(3.0)), 3.4f, B.getYRot(), 0f);
            BossAbilities.swing(B, 20f, 5.4f, 1.6, 7.0, 0.3, 0.9, 0.7, 0.25, null);
            B.shake(0.3f, 6);
        });
        if (rage) {
            // in rage, finish with an area hit around the boss
            B.later(36, () -> B.playAnim(39, 10, 14, 14, false, 26));
            // In rage the finisher animation starts at 36 and the area hit lands at 46, inside the
            // 62 busy ticks.
            BossAbilities.at(B, 16 + 30, () -> {
                Vec3 pos = B.position();
                B.vfx(0, pos.add(0, 1.5, 0), B.getYRot(), 0, 8f);
                B.vfx(1, BossAbilities.floorOf(B, pos), 8f, 12, 0.7f);
                BossAbilities.aoe(B, pos, 6.5, 0.9, 1.1, 0.4);
            });
        }
    }

    // ============== one-shot set-pieces ==============

    /**
     * Weapon-break set-piece for the armed bosses (0, 2, 6, 7): plays the break
     * animation and, at its hit beat, sets flag 1 with sound, effects, shake and
     * a screen flash.
     */
    static void weaponBreak(DungeonBoss B) {
        int bid = B.bossId();
        // Only bosses 0, 2, 6 and 7 break a weapon; for any other id the call does nothing.
        if (bid != 0 && bid != 2 && bid != 6 && bid != 7) {
            return;
        }
        B.playAnim(34, 26, 14, 14, false, 60);
        // Everything, including setting FL_DUAL, waits for the animation's hit beat at tick 26.
        BossAbilities.at(B, 26, () -> {
            B.setFlag(DungeonBoss.FL_DUAL, true);
            Vec3 h = B.handPos(true).add(0, 0.8, 0);
            B.sndGlobal("boss_weapon_break", 2.4f, 1.0f);
            B.vfx(33, h, 3.2f, B.getYRot(), 0f);
            B.vfx(5, h, 4f, 140, 0f);
            B.vfx(37, h, 7f, 14, 0f);
            B.vfx(1, BossAbilities.floorOf(B, B.position()), 9f, 16, 1f);
            B.shake(0.9f, 14);
            Fx.screenNear(B.sl(), B.position(), 40, 1, 0.7f, 6, 0xFFFFFF);
        });
    }
}
