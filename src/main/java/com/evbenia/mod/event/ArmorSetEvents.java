/*
 * Applies the bonuses of a complete boss armor set, as reported by BossArmorItem.fullSet, through
 * three server-side event handlers. The damage handler first lets a wearing victim react to a hit,
 * with fire immunity, counter effects on melee attackers or a teleport dodge. Then, unless it has
 * already returned, it lets a wearing melee attacker add healing, lightning, wither or extra
 * damage. Kills heal a Matriarca wearer, and a tick handler refreshes passive potion effects every
 * ten ticks. The dodge and lightning cooldowns keep their only state as game-time stamps in the
 * player's persistent data.
 */
package com.evbenia.mod.event;

import com.evbenia.mod.item.BossArmorItem;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Effetti dei set completi di armatura. */
@EventBusSubscriber(modid = "evbenia")
public final class ArmorSetEvents {

    /**
     * Set indices matched against the value of BossArmorItem.fullSet; every handler treats a
     * negative result as no effect.
     */
    private static final int REY = 0, COLOSO = 1, REINA = 2, DEVORADOR = 3,
            ENT = 4, TITAN = 5, MATRIARCA = 6, GUARDIAN = 7;
    /**
     * Persistent-data keys holding the game time of the last Devorador dodge and the last Titan
     * lightning; a missing key reads as 0, so the first trigger only needs game time to exceed the
     * cooldown.
     */
    private static final String DODGE_KEY = "evbenia_armor_dodge";
    private static final String BOLT_KEY = "evbenia_armor_bolt";

    private ArmorSetEvents() {}

    /**
     * Spawns server-side particles at 55% of the entity's bounding-box height, with the same
     * spread on all three axes; on a client level it does nothing.
     */
    private static void particles(Entity at, ParticleOptions type, int count, double spread, double speed) {
        if (at.level() instanceof ServerLevel sl)
            sl.sendParticles(type, at.getX(), at.getY() + at.getBbHeight() * 0.55, at.getZ(),
                    count, spread, spread, spread, speed);
    }

    /** Oscurità reale: blocco scuro o notte. */
    private static boolean dark(LivingEntity e) {
        // True either where local raw brightness is below 7, in any dimension, or during Overworld
        // night. Example: a day time of 37500 gives 37500 % 24000 = 13500, inside the 13000 to
        // 22999 window, so even a fully lit spot counts as dark.
        Level l = e.level();
        if (l.getMaxLocalRawBrightness(e.blockPosition()) < 7) return true;
        long t = l.getDayTime() % 24000;
        return l.dimension() == Level.OVERWORLD && t >= 13000 && t < 23000;
    }

    // ===== DIFESA / ATTACCO =====

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource src = event.getSource();
        // Thorns damage is singled out because the Ent set reflects hits as thorns damage;
        // excluding it keeps that reflection from counting as a melee hit in either section and
        // from setting off further reactions.
        boolean thorns = src.is(DamageTypes.THORNS);
        long now;

        // --- 1) il PLAYER subisce: contromisure difensive di set ---
        if (victim instanceof ServerPlayer vp) {
            int set = BossArmorItem.fullSet(vp);
            if (set >= 0) {
                Entity direct = src.getDirectEntity();
                // Only a living direct entity other than the wearer counts as a melee attacker, so
                // projectile hits and thorns leave melee null and get no counter effect.
                LivingEntity melee = direct instanceof LivingEntity le
                        && le != vp && !thorns ? le : null;
                switch (set) {
                    case COLOSO -> {
                        // Cancelling fire also returns, so a Colosso wearer hit by fire skips
                        // section 2 for that hit.
                        if (src.is(DamageTypeTags.IS_FIRE)) {
                            event.setCanceled(true); return;
                        }
                        if (melee != null) {
                            melee.igniteForSeconds(4f);
                            particles(melee, ParticleTypes.FLAME, 8, 0.3, 0.02);
                        }
                    }
                    case REINA -> {
                        if (melee != null) {
                            // Slowness III for 80 ticks, and frozen ticks pushed 30 past the
                            // freezing threshold so the attacker counts as fully frozen at once.
                            melee.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
                            melee.setTicksFrozen(melee.getTicksRequiredToFreeze() + 30);
                            particles(melee, ParticleTypes.SNOWFLAKE, 14, 0.4, 0.03);
                        }
                    }
                    case DEVORADOR -> {
                        if (!src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                                && vp.level() instanceof ServerLevel sl) {
                            CompoundTag pd = vp.getPersistentData();
                            now = sl.getGameTime();
                            // A dodge needs at least 60 ticks since the stored stamp and then a
                            // 15% roll; the stamp is written before teleporting, so the cooldown
                            // holds even if every teleport attempt fails and the hit stays
                            // cancelled anyway.
                            if (now - pd.getLong(DODGE_KEY) >= 60
                                    && vp.getRandom().nextFloat() < 0.15f) {
                                pd.putLong(DODGE_KEY, now);
                                event.setCanceled(true);
                                particles(vp, ParticleTypes.PORTAL, 30, 0.5, 0.6);
                                // teleport casuale nelle vicinanze
                                for (int i = 0; i < 6; i++) {
                                    // Each of up to six attempts picks a point 3 to 5 blocks away
                                    // on a horizontal ring at the current height; the first
                                    // successful randomTeleport ends the loop.
                                    double ang = vp.getRandom().nextDouble() * Math.PI * 2;
                                    double dist = 3 + vp.getRandom().nextDouble() * 2;
                                    if (vp.randomTeleport(vp.getX() + Math.cos(ang) * dist,
                                            vp.getY(), vp.getZ() + Math.sin(ang) * dist, true)) break;
                                }
                                particles(vp, ParticleTypes.PORTAL, 30, 0.5, 0.6);
                                // Returning also denies an attacking player's own set bonuses for
                                // the dodged hit.
                                return;
                            }
                        }
                    }
                    case ENT -> {
                        if (melee != null) {
                            // Reflects 2 damage as thorns damage credited to the wearer; being
                            // thorns, it is filtered out when this handler fires again for the
                            // attacker.
                            melee.hurt(vp.damageSources().thorns(vp), 2f);
                            particles(melee, ParticleTypes.COMPOSTER, 8, 0.3, 0.05);
                        }
                    }
                    default -> {}
                }
            }
        }

        // --- 2) il PLAYER attacca in mischia: bonus offensivi di set ---
        if (thorns || !(src.getEntity() instanceof ServerPlayer ap)
                || src.getDirectEntity() != ap || ap == victim) return;
        // Reaching here means a player struck directly, not by projectile or thorns, and not
        // themselves; this runs for any victim, player or not.
        int set = BossArmorItem.fullSet(ap);
        if (set < 0) return;
        switch (set) {
            case REY -> {
                // Heals 15% of the current amount clamped to 0.5 through 6: a 10 damage hit heals
                // 1.5, a 2 damage hit 0.5 instead of 0.3, a 50 damage hit 6 instead of 7.5.
                ap.heal(Mth.clamp(event.getAmount() * 0.15f, 0.5f, 6f));
                particles(ap, ParticleTypes.SOUL, 3, 0.3, 0.02);
            }
            case TITAN -> {
                if (ap.level() instanceof ServerLevel sl) {
                    CompoundTag pd = ap.getPersistentData();
                    now = sl.getGameTime();
                    // Lightning needs 40 ticks since the last stored strike and a 30% roll; the
                    // bolt is visual only, so this set adds no damage here.
                    if (now - pd.getLong(BOLT_KEY) >= 40
                            && ap.getRandom().nextFloat() < 0.30f) {
                        pd.putLong(BOLT_KEY, now);
                        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
                        if (bolt != null) {
                            bolt.moveTo(victim.getX(), victim.getY(), victim.getZ());
                            bolt.setVisualOnly(true);   // solo effetto visivo, niente danni/fuoco
                            sl.addFreshEntity(bolt);
                        }
                        particles(victim, ParticleTypes.ELECTRIC_SPARK, 16, 0.4, 0.3);
                    }
                }
            }
            case MATRIARCA -> {
                if (ap.getRandom().nextFloat() < 0.30f) {
                    victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                    particles(victim, ParticleTypes.DAMAGE_INDICATOR, 6, 0.3, 0.05);
                }
            }
            case GUARDIAN -> {
                if (dark(ap)) {
                    // Raises this hit by 25% while dark() holds for the attacker, e.g. 8 becomes
                    // 10.
                    event.setAmount(event.getAmount() * 1.25f);
                    particles(victim, ParticleTypes.END_ROD, 5, 0.3, 0.03);
                }
            }
            default -> {}
        }
    }

    // ===== Matriarca: ogni uccisione cura tre cuori =====

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (event.getEntity() == killer) return;
        // The killer is the source's causing entity, so projectile kills by a Matriarca wearer
        // heal too.
        if (BossArmorItem.fullSet(killer) != MATRIARCA) return;
        killer.heal(6f);
        particles(killer, ParticleTypes.DAMAGE_INDICATOR, 10, 0.4, 0.05);
    }

    // ===== EFFETTI PASSIVI (tick del giocatore) =====

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Runs every tenth tick, so the 40-tick effects are renewed long before expiring and fade
        // within 40 ticks of the set coming off.
        if (sp.tickCount % 10 != 0) return;
        int set = BossArmorItem.fullSet(sp);
        if (set < 0) return;
        switch (set) {
            case ENT -> {
                // Regeneration is only added when absent, so it runs its 60 ticks, lapses, and is
                // re-added at the next check within 10 ticks.
                if (!sp.hasEffect(MobEffects.REGENERATION))
                    sp.addEffect(new MobEffectInstance(
                            MobEffects.REGENERATION, 60, 0, true, false, true));
            }
            case COLOSO -> {
                sp.addEffect(new MobEffectInstance(
                        MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
                // The wearer is also extinguished at every check.
                if (sp.isOnFire()) sp.clearFire();
            }
            case TITAN -> sp.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, 40, 0, true, false, true));
            case GUARDIAN -> {
                // Unlike dark(), only the light level counts here, so Overworld night in a lit
                // spot gives no resistance.
                if (sp.level().getMaxLocalRawBrightness(sp.blockPosition()) < 7)
                    sp.addEffect(new MobEffectInstance(
                            MobEffects.DAMAGE_RESISTANCE, 40, 0, true, false, true));
            }
            default -> {}  // REY, REINA, DEVORADOR, MATRIARCA: nessun effetto passivo
        }
    }
}
