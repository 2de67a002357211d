/*
 * Validates a player's request to cast a skill and, if every check passes, charges energy, sets
 * the cooldown, computes power and starts the class skill with its animation and flourish. Checks
 * run in a fixed order and each failure returns early, some with an action-bar message. Nothing is
 * charged until all checks pass. Test mode skips the cooldown and energy checks and the energy
 * cost. The player's RPG data is synced at the end.
 */
package com.evbenia.mod.skill;

import com.evbenia.mod.registry.ModAttachments;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.rpg.SkillDef;
import com.evbenia.mod.target.TargetManager;
import com.evbenia.mod.util.Scheduler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 技能释放总调度（服务端权威）。
 * 流程：校验 → 扣能量/进冷却 → 瞄准目标 → windup 起手 → 动作序列 → 职业技能逻辑。
 * 动作锁（lockTicks）未结束时不能出下一招。
 */
public final class SkillExecutor {
    private SkillExecutor() {}

    /** 终结技伤害倍率 */
    private static final double ULT_DAMAGE_MULT = 4.5;

    public static void cast(ServerPlayer p, int slot) {
        PlayerRpgData data = p.getData(ModAttachments.RPG);
        ClassType c = data.classType();
        // A missing class or a slot outside 0..3 is rejected with no message.
        if (c == null || slot < 0 || slot > 3) return;
        if (!p.isAlive() || p.isSpectator()) return;
        if (!data.starterForged) {
            p.displayClientMessage(Component.translatable("msg.evbenia.forge_hint"), true);
            return;
        }
        // Checked before the cooldown, so a skill that is off cooldown still cannot start during
        // another skill's action lock.
        if (data.lockTicks > 0) return; // 动作锁未结束，禁止起手（与冷却独立叠加）
        int lvl = data.skillLevels[slot];
        if (lvl <= 0) {
            p.displayClientMessage(Component.translatable("msg.evbenia.skill_not_learned"), true);
            return;
        }
        boolean test = RpgManager.isTestMode(p);
        // A cooldown still running rejects the cast with no message.
        if (!test && data.cooldowns[slot] > 0) return;
        if (!RpgManager.holdsClassWeapon(p, c)) {
            p.displayClientMessage(Component.translatable("msg.evbenia.need_weapon"), true);
            return;
        }
        SkillDef def = c.skills[slot];
        if (!test && data.energy < def.energy()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.no_energy"), true);
            return;
        }
        // 扣能量 + 进冷却（冷却随等级小幅缩减）
        if (!test) data.energy -= def.energy();
        // The multiplier drops 0.02 per level above 1 and is floored at 0.6; a base of 100 at
        // level 6 becomes 100 × 0.9 = 90, and level 21 or higher stays at 60.
        int cd = test ? 0 : (int) (def.cooldown() * Math.max(0.6, 1.0 - 0.02 * (lvl - 1)));
        data.cooldowns[slot] = cd;
        // Kept at 1 or more even when test mode sets the cooldown to 0.
        data.cooldownMax[slot] = Math.max(1, cd);

        double pw = RpgManager.skillPower(data, slot);
        // Only the ultimate's power is multiplied, by 4.5.
        if (slot == 3) pw *= ULT_DAMAGE_MULT; // 终结技伤害倍增
        // Copied into a final local so the lambda below can capture it.
        final double power = pw;
        // 技能瞄准目标
        TargetManager.aimForSkill(p, c, slot);

        // 蓄力 → 出招：先播动作，伤害随后；终结技起手无 windup
        int windup = (slot == 3) ? 0 : SkillAnim.windup(c, slot);
        Runnable strike = () -> {
            switch (c) {
                case PALADIN -> PaladinSkills.cast(p, data, slot, power);
                case SHADOW -> ShadowSkills.cast(p, data, slot, power);
                case FLAME -> FlameSkills.cast(p, data, slot, power);
                case STORM -> StormSkills.cast(p, data, slot, power);
                case FROST -> FrostSkills.cast(p, data, slot, power);
                case VERDANT -> VerdantSkills.cast(p, data, slot, power);
                case BLOOD -> BloodSkills.cast(p, data, slot, power);
                case EARTH -> EarthSkills.cast(p, data, slot, power);
                case ASTRAL -> AstralSkills.cast(p, data, slot, power);
                case STEEL -> SteelSkills.cast(p, data, slot, power);
            }
        };
        // After a windup the player must still be alive. With no windup, the skill logic runs
        // before SkillAnim.play sends the first animation packet.
        if (windup > 0) Scheduler.later(windup, () -> { if (p.isAlive()) strike.run(); });
        else strike.run();
        // 动作序列（先播、再出伤害：挥剑在 windup 内就触发）
        SkillAnim.play(p, c, slot);
        // 华美层特效
        SkillFlourish.play(p, c, slot);
        // Sent last, after energy, cooldown and any state changed by an immediate strike.
        RpgManager.sync(p);
    }
}
