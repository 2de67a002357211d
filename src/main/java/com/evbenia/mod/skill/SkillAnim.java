/*
 * Holds animation sequences for each class and skill, and turns them into animation packets and
 * arm swings seen by the caster and by everyone tracking them. TABLE and WINDUP are indexed by
 * ClassType ordinal and then slot. totalTicks, windup and firstAnim read single values from them,
 * while play walks a whole sequence, running zero-offset steps at once and scheduling the rest.
 * SkillExecutor delays the damage routine by windup and calls play in the same tick, so the swing
 * starts before the hit lands.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.network.AnimKind;
import com.evbenia.mod.network.AnimPayload;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.util.Scheduler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 技能动作序列表。
 * 服务端权威 —— 先播动作、再出伤害：
 *   t=0  按段播动作包 + 挥臂（swing）
 *   t+w  windup 结束后触发技能伤害效果
 */
public final class SkillAnim {
    private SkillAnim() {}

    /** [offset, anim, ticks, doSwing]  anim 见 AnimKind */
    private static final int[][][][] TABLE = {
        // Paladin
        {
            /*Q*/ {{0,  17, 11, 1}},
            /*W*/ {{0,  20, 14, 1}},
            /*E*/ {{0,  18, 14, 1}},
            /*T*/ {{0,  14, 20, 0}, {20, 15, 35, 1}, {30,0,0,1}, {38,0,0,1}, {46,0,0,1}, {55, 16, 24, 1}}
        },
        // Shadow
        {
            {{0,  2, 8,  1}},
            {{0,  9, 10, 1}, {2,0,0,1}, {4,0,0,1}, {6,0,0,1}, {8, 3, 6, 1}},
            {{0,  3, 18, 1}, {4,0,0,1}, {8,0,0,1}, {12,0,0,1}},
            {{0, 14, 22, 0}, {22, 12, 9, 1}, {31,11,9,1}, {40,13,9,1}, {49,12,9,1}, {58,11,9,1}, {70, 12, 18, 1}}
        },
        // Flame
        {
            {{0, 19, 10, 1}},
            {{0, 18, 14, 1}},
            {{0,  21, 16, 1}},
            {{0, 14, 30, 0}, {30,  8, 18, 1}, {38,0,0,1}, {46, 12, 14, 1}, {54,0,0,1}, {62,0,0,1}, {58, 4, 24, 1}}
        },
        // Storm
        {
            {{0,  2, 8,  1}},
            {{0, 22, 12, 1}},
            {{0, 20, 36, 1}},
            {{0, 14, 20, 0}, {20, 15, 36, 1}, {28,0,0,1}, {36,0,0,1}, {44,0,0,1}, {56, 16, 24, 1}}
        },
        // Frost
        {
            {{0,  1, 12, 1}},
            {{0, 22, 14, 1}},
            {{0, 18, 16, 1}},
            {{0, 14, 20, 0}, {20, 15, 37, 1}, {28,0,0,1}, {36,0,0,1}, {44,0,0,1}, {57, 16, 24, 1}}
        },
        // Verdant
        {
            {{0, 13, 12, 1}, {6,0,0,1}},
            {{0, 20, 18, 1}},
            {{0, 21, 18, 1}},
            {{0, 14, 22, 0}, {22, 15, 40, 1}, {36,0,0,1}, {50,0,0,1}, {63, 16, 24, 1}}
        },
        // Blood
        {
            {{0,  2, 8, 1}, {3, 13, 8, 1}},
            {{0, 20, 16, 1}},
            {{0,   3, 26, 1}, {5,0,0,1}, {10,0,0,1}, {15,0,0,1}, {20,0,0,1}},
            {{0, 14, 24, 0}, {24, 15, 34, 1}, {38,0,0,1}, {48,0,0,1}, {56, 4, 22, 1}}
        },
        // Earth
        {
            {{0, 18, 16, 1}},
            {{0,   5, 16, 0}},
            {{0, 21, 22, 1}},
            {{0, 14, 30, 0}, {30,  8, 18, 1}, {48,0,0,1}, {50, 21, 34, 1}}
        },
        // Astral
        {
            {{0, 22, 12, 1}},
            {{0, 20, 20, 1}},
            {{0, 11, 12, 1}},
            {{0, 14, 22, 0}, {22, 15, 44, 1}, {40,0,0,1}, {55,0,0,1}, {59, 16, 24, 1}}
        },
        // Steel
        {
            {{0,  9, 10, 1}, {3, 0, 0, 1}, {6, 0, 0, 1}},
            {{0,  3, 20, 1}, {10, 0, 0, 1}},
            {{0, 17, 14, 1}},
            {{0, 14, 24, 0}, {24, 12, 14, 1}, {38,  9, 20, 1}, {46, 0,0,1}, {54, 0,0,1}, {57, 4, 24, 1}}
        },
    };

    /** 该技能总动画时长（tick）*/
    public static int totalTicks(ClassType c, int slot) {
        int max = 0;
        // The end of the latest-finishing step, not of the last listed one. Shadow slot 1 ends at
        // max(0+10, 2, 4, 6, 8+6) = 14.
        for (int[] s : TABLE[c.ordinal()][slot]) max = Math.max(max, s[0] + s[2]);
        return max;
    }

    /** 起手 windup 长度（终结技为 0——无蓄力）*/
    private static final int[][] WINDUP = {
        // {Q, W, E, T} per class
        {5, 5, 8, 0},   // Paladin
        {2, 2, 3, 0},   // Shadow
        {5, 8, 9, 0},   // Flame
        {2, 4, 5, 0},   // Storm
        {5, 5, 8, 0},   // Frost
        {5, 6, 10, 0},   // Verdant
        {2, 5, 3, 0},    // Blood
        {5, 7, 2, 0},    // Earth
        {5, 6, 2, 0},    // Astral
        {2, 3, 3, 0},    // Steel
    };

    public static int windup(ClassType c, int slot) {
        // Any slot outside 0..3 returns 0 instead of indexing, which matches the 0 stored for the
        // ultimate column.
        return slot >= 0 && slot <= 3 ? WINDUP[c.ordinal()][slot] : 0;
    }

    /** 序列首段的动作 ID */
    public static int firstAnim(ClassType c, int slot) {
        // Indexes directly with no range check, so the slot must be 0..3.
        return TABLE[c.ordinal()][slot][0][1];
    }

    /** 广播一条动作包（同时通知本人）*/
    public static void send(ServerPlayer p, ClassType c, int anim, int dur) {
        // Builds the same packet as play: the animation id packed with the class ordinal, plus the
        // duration.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
            new AnimPayload(p.getId(), AnimKind.pack(anim, c.ordinal()), dur));
    }

    /**
     * Steps are read in array order, but each one fires at its own offset, so the listed order
     * does not set the timing.
     */
    public static void play(ServerPlayer p, ClassType c, int slot) {
        int[][] steps = TABLE[c.ordinal()][slot];
        int style = c.ordinal();
        for (int[] s : steps) {
            int anim = s[1], dur = s[2];
            boolean swing = s[3] == 1;
            // Each step gets its own callback holding that step's values; the alive check skips
            // steps that fall after the player's death.
            Runnable act = () -> {
                if (!p.isAlive()) return;
                if (anim != 0) {
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                        new AnimPayload(p.getId(), AnimKind.pack(anim, style), dur));
                }
                if (swing) p.swing(InteractionHand.MAIN_HAND, true);
            };
            // Offsets of 0 or less run in the current tick, before play returns; the rest are
            // queued.
            if (s[0] <= 0) act.run(); else Scheduler.later(s[0], act);
        }
    }
}
