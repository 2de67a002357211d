package com.evbenia.mod.target;

import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.skill.SkillAnim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * 타겟 고정 매니저.
 *
 * 고정 요청: 고정된 타겟이 없으면 시야 콘 안의 가장 좋은 후보를 고정하고, 이미 고정 중이면
 * 이번 순환에서 아직 지정하지 않은 다음 후보로 넘긴다. 모두 돌았으면 처음부터 다시 순환한다.
 * 해제 요청(action 1)은 고정을 푼다.
 *
 * 슬롯을 선택하면 서버가 그 스윙 길이(SkillAnim) 동안 타겟의 중심을 바라보도록 시선을 돈다.
 *
 * 타겟 상태(UUID)는 서버만 들고, 클라에는 엔티티 id 동기화(sync)만 보낸다.
 */
public final class TargetManager {

    /** 타겟으로 잡을 수 있는 최대 거리 (블록). */
    public static final double RANGE = 40.0;

    /** 다음/최초 후보를 고를 때 시야 중심에서의 최대 각도 (도). */
    public static final double CONE_DEG = 35.0;

    /** 고정 타겟이 없을 때 사격이 자동 조준하는 콘 각도 (도). */
    public static final double SHOT_CONE_DEG = 20.0;

    /** 이 거리(블록)를 넘기면 타겟을 놓친다. */
    public static final double LOSE_DIST = 64.0;

    /** 휘두를 때 고정 타겟이 이 거리 안이면 자동 조준한다. */
    public static final double ASSIST_DIST = 6.0;

    /** 자동 조준이 개입하는 플레이어 시선과 타겟 방향의 최대 각도 (도). */
    public static final double ASSIST_DEG = 60.0;

    /** 슬롯 스윙 중 타겟 추적: 한 틱에 도는 최대 각도. */
    private static final float TRACK_STEP = 45f;

    /**
     * Player UUID to target UUID. The target is resolved again through get() on every use, so a
     * removed or unloaded entity simply reads as no target.
     */
    private static final Map<UUID, UUID> TARGETS = new ConcurrentHashMap<>();
    /** 현재 순환 라운드에서 이미 지정한 후보 (고정 해제/없음 시 초기화). */
    private static final Map<UUID, Set<UUID>> CYCLED = new ConcurrentHashMap<>();
    /** 슬롯 선택 후 서버가 타겟을 바라보도록 도는 잔여 틱 수 (기술마다 길이가 다름). */
    private static final Map<UUID, Integer> AIM_TICKS = new ConcurrentHashMap<>();
    /** 무기를 들지 않은 채 지난 틱 수 — NO_WEAPON_TICKS에 닿으면 고정을 푼다. */
    private static final Map<UUID, Integer> NO_WEAPON = new ConcurrentHashMap<>();
    /**
     * At 20 ticks per second, this is about 3 seconds of not holding a weapon.
     */
    private static final int NO_WEAPON_TICKS = 60;

    private TargetManager() {}

    /** action 1이면 고정 해제, 아니면 고정 또는 다음 후보로 순환. */
    public static void handleRequest(TargetRequestPayload p, IPayloadContext ctx) {
        // Requests from dead or spectating players are ignored.
        if (!(ctx.player() instanceof ServerPlayer sp) || !sp.isAlive() || sp.isSpectator()) return;
        if (p.action() == TargetRequestPayload.RELEASE) {
            if (TARGETS.containsKey(sp.getUUID())) release(sp, false);
            return;
        }
        fixOrCycle(sp);
    }

    /** 클라에 타겟 엔티티 id 동기화 (-1 = 해제). */
    private static void sync(ServerPlayer sp, int entityId) {
        PacketDistributor.sendToPlayer(sp, new TargetSyncPayload(entityId));
    }

    /** 서버측 유효 타겟 (사거리·차원). */
    @Nullable
    public static LivingEntity get(ServerPlayer sp) {
        UUID tid = TARGETS.get(sp.getUUID());
        if (tid == null) return null;
        Entity e = sp.serverLevel().getEntity(tid);
        if (!(e instanceof LivingEntity t) || !t.isAlive() || t.isRemoved() || t.level() != sp.level()) return null;
        // LOSE_DIST (64) is larger than RANGE (40): a lock made within 40 blocks holds until the
        // target passes 64.
        if (t.distanceToSqr(sp) > LOSE_DIST * LOSE_DIST) return null;
        return t;
    }

    private static boolean holdsWeapon(ServerPlayer sp) {
        return sp.getMainHandItem().getItem() instanceof ClassWeaponItem;
    }

    private static void fixOrCycle(ServerPlayer sp) {
        if (!holdsWeapon(sp)) {
            sp.displayClientMessage(Component.translatable("msg.evbenia.target_need_weapon"), true);
            return;
        }
        UUID me = sp.getUUID();
        LivingEntity current = get(sp);
        List<LivingEntity> cands = candidates(sp);
        LivingEntity pick = null;
        if (current != null) {
            // The round set always contains the current target, so the first unvisited candidate
            // is the best-scored new one.
            Set<UUID> done = CYCLED.computeIfAbsent(me, k -> new HashSet<>());
            done.add(current.getUUID());
            for (LivingEntity c : cands) {
                if (!done.contains(c.getUUID())) { pick = c; break; }
            }
            // 한 바퀴를 돌았으면(모두 지정됨) 처음부터 다시 — 다음은 현재와 다른 적이어야 한다.
            if (pick == null) {
                // The round starts over but keeps the current target marked, so the next pick
                // differs from it.
                done.clear();
                done.add(current.getUUID());
                for (LivingEntity c : cands) if (c != current) { pick = c; break; }
            }
            // 그래도 없으면 타겟이 유일한 후보 — 고정을 풀지 않고 그대로 둔다.
            if (pick == null) {
                sp.displayClientMessage(Component.translatable("msg.evbenia.target_only"), true);
                return;
            }
        } else {
            // A fresh lock begins a new cycling round.
            CYCLED.remove(me);
            if (!cands.isEmpty()) pick = cands.get(0); // 점수가 가장 좋은 후보
        }
        if (pick == null) {
            sp.displayClientMessage(Component.translatable("msg.evbenia.target_none"), true);
            return;
        }
        // The pick is recorded so the next request skips it within this round.
        CYCLED.computeIfAbsent(me, k -> new HashSet<>()).add(pick.getUUID());
        TARGETS.put(me, pick.getUUID());
        sync(sp, pick.getId());
        sp.displayClientMessage(Component.translatable("msg.evbenia.target_locked", pick.getDisplayName()), true);
    }

    public static void release(ServerPlayer sp, boolean lost) {
        UUID me = sp.getUUID();
        boolean had = TARGETS.remove(me) != null;
        CYCLED.remove(me);
        AIM_TICKS.remove(me);
        NO_WEAPON.remove(me);
        if (!had) return; // 고정 안 된 상태에서 release — 아무것도 보내지 않는다.
        sync(sp, -1);
        sp.displayClientMessage(Component.translatable(lost ? "msg.evbenia.target_lost"
                : "msg.evbenia.target_released"), true);
    }

    /**
     * Unlike release, this sends nothing, because the player may no longer be connected.
     */
    public static void forget(UUID player) {
        TARGETS.remove(player);
        CYCLED.remove(player);
        AIM_TICKS.remove(player);
        NO_WEAPON.remove(player);
    }

    public static void clearAll() {
        TARGETS.clear();
        CYCLED.clear();
        AIM_TICKS.clear();
        NO_WEAPON.clear();
    }

    /** 고정해도 되는 대상 — 자신이 아니고, 살아 있고, 무적이 아니며, 아군이 아닌 LivingEntity. 갑옷 거치대 제외. */
    public static boolean isTargetable(ServerPlayer sp, LivingEntity e) {
        if (e == sp || !e.isAlive() || e.isRemoved() || e.isSpectator() || e.isInvulnerable()) return false;
        if (e instanceof ArmorStand) return false; // 갑옷 거치대 제외.
        if (e instanceof OwnableEntity own && sp.getUUID().equals(own.getOwnerUUID())) return false; // 내 소환수.
        if (sp.isAlliedTo(e)) return false; // 같은 팀/파티원.
        if (e instanceof Player && !sp.serverLevel().getServer().isPvpAllowed()) return false; // PvP 비활성.
        if (e.isInvisibleTo(sp)) return false; // 나에게 보이지 않음.
        return true;
    }

    /** 적대적 대상 — Enemy 또는 이 플레이어를 타겟한 Mob. */
    private static boolean isHostile(ServerPlayer sp, LivingEntity e) {
        if (e instanceof Enemy) return true;
        return e instanceof Mob m && m.getTarget() == sp;
    }

    /** 고정용 후보 — 기본 콘 각도(CONE_DEG). */
    public static List<LivingEntity> candidates(ServerPlayer sp) {
        return candidates(sp, CONE_DEG);
    }

    /** 사격용 — 고정 타겟이 있으면 그것, 없으면 좁은 콘 안의 최상위 후보(없으면 null). */
    @Nullable
    public static LivingEntity shotTarget(ServerPlayer sp) {
        LivingEntity t = get(sp);
        if (t != null) return t;
        List<LivingEntity> c = candidates(sp, SHOT_CONE_DEG);
        return c.isEmpty() ? null : c.get(0);
    }

    /** 주어진 콘 각도 안의 후보 — 적대 대상이 있으면 적대만, 없으면 전부. 시야 중심성 순. */
    public static List<LivingEntity> candidates(ServerPlayer sp, double coneDeg) {
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        // For example, a 35 degree cone gives a cosine of about 0.819; directions with a smaller
        // dot product are outside the cone.
        double cos = Math.cos(Math.toRadians(coneDeg));
        List<LivingEntity> raw = sp.serverLevel().getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(RANGE), e -> isTargetable(sp, e));
        List<LivingEntity> hostile = new ArrayList<>();
        List<LivingEntity> other = new ArrayList<>();
        for (LivingEntity e : raw) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            if (dist > RANGE) continue;
            // Within 1.5 blocks the cone is skipped, and this also avoids normalising a near-zero
            // vector.
            if (dist > 1.5 && to.scale(1 / dist).dot(look) < cos) continue; // 1.5블록 안은 콘 무시 (밀착)
            if (!sp.hasLineOfSight(e)) continue;
            (isHostile(sp, e) ? hostile : other).add(e);
        }
        // If even one hostile is visible, every non-hostile candidate is dropped.
        List<LivingEntity> out = hostile.isEmpty() ? other : hostile; // 적이 있으면 적대 전용
        out.sort(Comparator.comparingDouble(e -> score(eye, look, e)));
        return out;
    }

    /** 시야 중심에 가까울수록 낮음 — 각도가 주, 거리는 보조. */
    private static double score(Vec3 eye, Vec3 look, LivingEntity e) {
        Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
        // The 0.01 floor avoids dividing by zero.
        double dist = Math.max(0.01, to.length());
        double ang = Math.toDegrees(Math.acos(Mth.clamp(to.scale(1 / dist).dot(look), -1, 1)));
        // Lower scores are better. For example, 10 degrees off at 20 blocks scores 10/35 +
        // 0.5*20/40 ≈ 0.54, and dead centre at 40 blocks scores 0.5. Distance adds at most 0.5.
        return ang / CONE_DEG + 0.5 * dist / RANGE;
    }

    /** 서버 시선을 타겟 중심 쪽으로 최대 maxStep만큼 틀고, 클라에 새 시점을 보낸다. */
    public static void faceTarget(ServerPlayer sp, LivingEntity t, float maxStep) {
        Vec3 eye = sp.getEyePosition();
        Vec3 c = t.getBoundingBox().getCenter();
        double dx = c.x - eye.x, dy = c.y - eye.y, dz = c.z - eye.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        // A target centred on the eye gives no direction, so rotation is left unchanged.
        if (h < 0.001 && Math.abs(dy) < 0.001) return;
        float curYaw = sp.getYRot(), curPitch = sp.getXRot();
        // The -90 converts atan2 into yaw, where 0 faces +Z. Straight above or below, the yaw is
        // kept.
        float wantYaw = h < 0.001 ? curYaw : (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float wantPitch = (float) -Math.toDegrees(Math.atan2(dy, h));
        // wrapDegrees turns the short way round. Pitch is not wrapped because it stays within -90
        // to 90.
        float stepYaw = Mth.clamp(Mth.wrapDegrees(wantYaw - curYaw), -maxStep, maxStep);
        float stepPitch = Mth.clamp(wantPitch - curPitch, -maxStep, maxStep);
        float newYaw = curYaw + stepYaw;
        float newPitch = Mth.clamp(curPitch + stepPitch, -90f, 90f);
        // Corrections under 0.2 degrees are skipped, so an aligned player gets no packet each
        // tick.
        if (Math.abs(stepYaw) < 0.2f && Math.abs(newPitch - curPitch) < 0.2f) return; // 이미 정렬
        sp.setYRot(newYaw);
        sp.setXRot(newPitch);
        sp.setYHeadRot(newYaw);
        sp.yBodyRot = newYaw;
        // The client is sent the new view so its camera matches the server rotation.
        PacketDistributor.sendToPlayer(sp, new TargetFacePayload(newYaw, newPitch));
    }

    /** 기술 선택 직후 — 서버 시선을 타겟에 즉시 맞추고, 스윙 길이만큼 추적을 켠다. */
    public static void aimForSkill(ServerPlayer sp, ClassType type, int slot) {
        if (!holdsWeapon(sp)) return;
        LivingEntity t = get(sp);
        if (t == null) return;
        // A step of 360 snaps the view in a single call.
        faceTarget(sp, t, 360f);
        // Tracking lasts at least 1 tick, even if the animation length is 0.
        AIM_TICKS.put(sp.getUUID(), Math.max(1, SkillAnim.totalTicks(type, slot)));
    }

    public static void tick(ServerPlayer sp) {
        UUID me = sp.getUUID();
        if (!TARGETS.containsKey(me)) return; // 대부분의 플레이어는 항상 여기서 끝
        if (!sp.isAlive() || sp.isSpectator()) {
            // 죽었거나 관전 중이면 해제하고 동기화한다.
            release(sp, true);
            return;
        }
        LivingEntity t = get(sp);
        if (t == null) {
            release(sp, true);
            return;
        }
        // 무기를 들지 않으면 시선 추적을 멈추고, NO_WEAPON_TICKS 동안 계속되면 고정을 푼다.
        if (!holdsWeapon(sp)) {
            AIM_TICKS.remove(me);
            // This counts consecutive ticks without a weapon; the remove below resets the count
            // once a weapon is held again.
            int n = NO_WEAPON.merge(me, 1, Integer::sum);
            if (n >= NO_WEAPON_TICKS) release(sp, true);
            return;
        }
        NO_WEAPON.remove(me);

        // 슬롯 스윙 중이면 애니메이션이 끝날 때까지 정해진 각속도로 회전한다.
        Integer aim = AIM_TICKS.get(me);
        if (aim != null) {
            // N ticks of AIM_TICKS give N tracking calls of up to TRACK_STEP (45) degrees each.
            if (aim <= 1) AIM_TICKS.remove(me); else AIM_TICKS.put(me, aim - 1);
            faceTarget(sp, t, TRACK_STEP);
            // While tracking, the swing assist below is skipped.
            return;
        }

        // 휘두르기 시작한 틱에 고정 타겟이 가깝고 시선 각도 안이면 타겟 쪽으로 정렬한다.
        if (sp.swinging && sp.swingTime == 0
                && sp.getMainHandItem().getItem() instanceof ClassWeaponItem
                && t.distanceToSqr(sp) <= ASSIST_DIST * ASSIST_DIST) {
            // swingTime == 0 holds only on the first tick of a swing. ASSIST_DIST 6 is compared
            // squared, as 36.
            Vec3 eye = sp.getEyePosition();
            Vec3 c = t.getBoundingBox().getCenter();
            float wantYaw = (float) (Math.toDegrees(Math.atan2(c.z - eye.z, c.x - eye.x)) - 90.0);
            // Only yaw is tested against ASSIST_DEG; the pitch difference does not block the snap.
            if (Math.abs(Mth.wrapDegrees(wantYaw - sp.getYRot())) <= ASSIST_DEG) {
                faceTarget(sp, t, 360f); // 이번 공격이 닿도록 즉시 정렬.
            }
        }
    }
}
