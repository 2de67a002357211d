package com.evbenia.mod.boss;

import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Scheduler;
import com.evbenia.mod.util.Snd;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * DungeonBoss — el jefe de mazmorra. Una misma clase sirve a los 9 jefes, parametrizados por
 * {@link BossDefs} y las tablas de abajo.
 *
 * - Estado y animación autoritativos en servidor -> datos sincronizados -> render cliente.
 * - IA por habilidades ({@link BossAbilities}); tres fases según la vida que le queda.
 */
public class DungeonBoss extends Monster {

    // ---- estados ----
    public static final int IDLE = 0, WALK = 1, ATTACK = 2, SLAM = 3, CAST = 4, ROAR = 5, DEATH = 6;

    // ---- identidad: orden del roster ----
    public static final String[] KEYS = {"rey_exanime","coloso_magma","reina_escarcha","devorador_vacio",
        "ent_ancestral","titan_tormenta","matriarca_sangre","guardian_eclipse","cazador_final"};
    /**
     * Index of the final hunter in KEYS; modelIdx, voice, bar and scale treat this id apart from
     * the rest.
     */
    public static final int FINAL = 8;
    /**
     * Every per-boss table here is indexed by bossId in KEYS order and needs 9 entries.
     */
    public static final int[] COLORS = {6094746,16742938,8057087,11554047,16761418,5220607,13639738,15918776,13112366};
    /** arquetipo de cada jefe, no orden de roster */
    public static final int[] MOTIF = {1,2,4,8,5,3,6,8,6};
    /**
     * Multiplied by hpMult and dmgMult in setup; with hpMult 1.5, boss 1 gets 1400 * 1.5 = 2100
     * max health.
     */
    public static final double[] BASE_HP = {900,1400,1000,1100,1600,1900,1800,2100,7500};
    public static final double[] BASE_DMG = {14,20,12,13,17,22,21,24,30};
    /** velocidad base de movimiento (al aplicarse nunca baja de 0.1) */
    public static final double[] BASE_SPEED = {0.30,0.23,0.00,0.00,0.21,0.22,0.28,0.00,0.32};
    /** escala del cuerpo (atributo SCALE) de cada jefe */
    public static final float[] SCALE = {0.90f,1.50f,0.90f,1.30f,1.50f,1.50f,1.00f,1.20f,1.10f};
    /** Color de la BARRA del jefe. */
    public static final BossEvent.BossBarColor[] BAR = {
        BossEvent.BossBarColor.GREEN,    // 0 Rey Exánime     -> verde
        BossEvent.BossBarColor.RED,      // 1 Coloso de Magma -> rojo
        BossEvent.BossBarColor.WHITE,    // 2 Reina de la Escarcha -> blanco
        BossEvent.BossBarColor.PURPLE,   // 3 Devorador del Vacío -> morado
        BossEvent.BossBarColor.YELLOW,   // 4 Ent Ancestral   -> amarillo
        BossEvent.BossBarColor.BLUE,     // 5 Titán de la Tormenta -> azul
        BossEvent.BossBarColor.RED,      // 6 Matriarca de Sangre -> rojo
        BossEvent.BossBarColor.YELLOW,   // 7 Guardián del Eclipse -> dorado
        BossEvent.BossBarColor.WHITE     // 8 Cazador Final -> blanco (overlay 20 = multifase)
    };
    /** color de la barra del Cazador final por forma */
    public static final BossEvent.BossBarColor[] FINAL_BAR = {BossEvent.BossBarColor.WHITE,
        BossEvent.BossBarColor.RED, BossEvent.BossBarColor.PURPLE};
    /** escala del Cazador final por forma */
    public static final float[] FINAL_SCALE = {1.1f, 1.45f, 1.9f};

    // ---- sync ----
    private static final EntityDataAccessor<Integer> BOSS_ID =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STATE =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STATE_DUR =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> STATE_START =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> PHASE =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    // ---- keyframe autoritativo (servidor -> render): anim que toca + su reloj + su duración.
    private static final EntityDataAccessor<Integer> ANIM_ID =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ANIM_START =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> ANIM_DUR =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** packed: hit(bits 0-7) | g1(8-15) | g2(16-23) | mirror(24) */
    private static final EntityDataAccessor<Integer> ANIM_PAR =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** bitflags puntuales que el render necesita sin duplicar lógica (ver FL_*). */
    private static final EntityDataAccessor<Integer> FLAGS =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** prop en la mano durante ataques: tipo (bits 0-3) | tamaño (bits 4-7). */
    private static final EntityDataAccessor<Integer> HELD_KIND =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** blockStateId del prop que lleva. */
    private static final EntityDataAccessor<Integer> HELD_BLOCK =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** Forma del jefe que se transforma (sólo el Cazador final: 0..2, escala FINAL_SCALE). Otros jefes fijan 0. */
    private static final EntityDataAccessor<Integer> FORM =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** intro cinemática: reloj ABSOLUTO + duración. Absoluto (no un contador) para que el render
     *  interpole entre ticks; >0 = intro en curso. */
    private static final EntityDataAccessor<Long> INTRO_START =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> INTRO_DUR =
        SynchedEntityData.defineId(DungeonBoss.class, EntityDataSerializers.INT);
    /** bits de FLAGS. */
    public static final int FL_DUAL = 1;       // empuña 2 armas
    public static final int FL_R_GONE = 2;     // le faltan mano+arma del lado derecho
    public static final int FL_VANISHED = 4;   // invisible
    public static final int FL_RAGE = 8;       // furia

    /**
     * Color and name are replaced in setup; only the final boss changes the overlay.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
        Component.empty(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * abilityCd 80 delays the first special by 80 ticks of having a target.
     */
    private int busyTicks = 0, abilityCd = 80, meleeCd = 20, transition = 0, deathTick = 0;
    public Vec3 home = Vec3.ZERO;   // centro de la sala (límite de la habitación)
    public double roomRadius = 28;
    /** escalas de vida/daño con las que se configuró */
    public double hpMult = 1, dmgMult = 1;
    public int comboStep = 0, lastMelee = -1, lastSpecial = -1;
    public boolean raged = false;
    /** etapa de la barra en el jefe multifase (ver FinalBoss). Los jefes normales quedan en 0. */
    public int barPhase = 0;
    /** cuántos jugadores se metieron al encuentro */
    public int scaledPlayers = 1;
    /** rampa de velocidad al perseguir: arranca lento y acelera. */
    private float moveRamp = 0f;
    /** intro cinemática: ticks restantes (0 = no hay intro) + total, para que BossIntro vea el
     *  progreso. Autoritativo en servidor; el render lee INTRO_START para el 0..1 suave. */
    private int introLeft = 0, introTotal = 0;
    /** posición desde donde inicia la intro; null = su lugar. */
    public Vec3 introOrigin = null;

    public DungeonBoss(EntityType<? extends DungeonBoss> t, Level lvl) {
        super(t, lvl);
        // No experience drop, and never despawned for distance.
        this.xpReward = 0;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        // These defaults match boss 0; setup overwrites health, damage, speed and scale.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 900).add(Attributes.ATTACK_DAMAGE, 14)
            .add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.FOLLOW_RANGE, 64)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.ARMOR, 6)
            .add(Attributes.STEP_HEIGHT, 1.5);   // sube escalones/obstáculos
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // PHASE starts at 1; INTRO_DUR 0 means no intro to introProgress.
        b.define(BOSS_ID, 0).define(STATE, IDLE).define(STATE_DUR, 1)
         .define(STATE_START, 0L).define(PHASE, 1)
         .define(ANIM_ID, 0).define(ANIM_START, 0L).define(ANIM_DUR, 1).define(ANIM_PAR, 0)
         .define(FLAGS, 0).define(HELD_KIND, 0).define(HELD_BLOCK, 0).define(FORM, 0)
         .define(INTRO_START, 0L).define(INTRO_DUR, 0);
    }

    // ============= intro cinemática: el servidor da la duración, el render la reproduce ============
    /** Arranca la entrada cinemática. Mientras dure: invencible y sin combate.
     *  total = ticks de la timeline en {@link BossIntro}; el render lee el 0..1 suave. */
    public void beginIntro(int total) {
        introTotal = total; introLeft = total;
        entityData.set(INTRO_START, level().getGameTime());
        entityData.set(INTRO_DUR, total);
        bar.setVisible(false);   // la barra se oculta durante la intro; vuelve al pelear
    }
    /** Fin de la intro: vuelve a ser peleable. */
    public void endIntro() { introLeft = 0; bar.setVisible(true); }
    public boolean introActive() { return introLeft > 0; }
    /** Progreso 0..1 de la intro (lo lee el render para la cámara); &lt;0 = sin intro o ya acabó. */
    public float introProgress(float pt) {
        int dur = entityData.get(INTRO_DUR);
        if (dur <= 0) return -1f;
        // Example: dur 100, 50 ticks in, pt 0.5 -> 0.505. Once the duration is over it returns -1
        // by itself.
        float p = (level().getGameTime() - entityData.get(INTRO_START) + pt) / dur;
        return p >= 1f ? -1f : Math.max(0f, p);
    }

    /** Invencible durante la intro: nadie le arrebata su entrada. */
    @Override
    public boolean isInvulnerableTo(DamageSource src) {
        // Damage in the bypass tag, like /kill, still goes through during the intro.
        if (introLeft > 0 && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return true;
        return super.isInvulnerableTo(src);
    }

    // ============= keyframe autoritativo (la capa de gameplay fija; el render toca) =============
    /** anim actual (0 = ninguna) + su reloj absoluto y duración. */
    public int animId()   { return entityData.get(ANIM_ID); }
    public long animStart() { return entityData.get(ANIM_START); }
    public int animDur()  { return entityData.get(ANIM_DUR); }
    /**
     * These shifts and masks must match the packing in playAnim.
     */
    public int animHit()  { return entityData.get(ANIM_PAR) & 0xFF; }
    public int animG1()   { return (entityData.get(ANIM_PAR) >> 8) & 0xFF; }
    public int animG2()   { return (entityData.get(ANIM_PAR) >> 16) & 0xFF; }
    public boolean animMirror() { return ((entityData.get(ANIM_PAR) >> 24) & 1) != 0; }
    /** flags puntuales compartidos (ver FL_*). */
    public int flags() { return entityData.get(FLAGS); }
    public boolean dual() { return (flags() & FL_DUAL) != 0; }
    /** prop en la mano: tipo + tamaño + BlockState. */
    public int heldKind() { return entityData.get(HELD_KIND) & 0xF; }
    public int heldSize() { return (entityData.get(HELD_KIND) >> 4) & 0xF; }
    public int heldBlock() { return entityData.get(HELD_BLOCK); }
    public void setFlag(int flag, boolean on) {
        // Writing only on change avoids a needless sync to clients.
        int v = entityData.get(FLAGS); int nv = on ? (v | flag) : (v & ~flag);
        if (nv != v) entityData.set(FLAGS, nv);
    }
    public void setHeld(int kind, int size, int blockId) {
        // size is clamped to the 4 bits that heldSize reads back.
        entityData.set(HELD_KIND, kind | ((Mth.clamp(size,0,15)) << 4));
        entityData.set(HELD_BLOCK, blockId);
    }
    public void clearHeld() { setHeld(0, 0, 0); }
    /** Lanza una anim autoritativa en servidor con su duración total.
     *  hit = tick del pico de daño (1..255); g1/g2 = parámetros extra (0..255); mirror = espejada. */
    public void playAnim(int anim, int hit, int g1, int g2, boolean mirror, int dur) {
        entityData.set(ANIM_ID, anim);
        entityData.set(ANIM_START, level().getGameTime());
        entityData.set(ANIM_DUR, Math.max(1, dur));
        // Example: hit 20, g1 14, g2 14, mirror -> 20 | 3584 | 917504 | 16777216 = 17698324. hit
        // is clamped to at least 1, so animHit is never 0 after a playAnim.
        entityData.set(ANIM_PAR, (Mth.clamp(hit,1,255))
            | (Mth.clamp(g1,0,255) << 8) | (Mth.clamp(g2,0,255) << 16) | (mirror ? (1 << 24) : 0));
    }
    /** Conveniencia: g1 = g2 = 14, sin espejo. */
    public void playAnim(int anim, int hit, int dur) { playAnim(anim, hit, 14, 14, false, dur); }
    public int busyLeft() { return busyTicks; }
    /**
     * Convierte un punto del modelo (coords locales del jefe) a coordenada del MUNDO:
     * escala del modelo (crece un poco por fase) + yaw del jefe + su posición.
     */
    public Vec3 modelToWorld(double mx, double my, double mz) {
        // Grows by 2.5% per phase above 1: a definition scale of 1.2 in phase 3 gives 1.2 * 1.05 =
        // 1.26.
        float s = BossDefs.BOSSES[modelIdx()].scale() * (1f + 0.025f * (phase() - 1));
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double cos = Mth.cos(yaw), sin = Mth.sin(yaw);
        // Rotation about Y by the yaw; at yaw 0 model x and z map straight onto world x and z.
        double rx = mx * cos - mz * sin, rz = mx * sin + mz * cos;
        return new Vec3(getX() + rx * s, getY() + my * s, getZ() + rz * s);
    }

    /** Mundo del centro de una mano ({@code right} = mano derecha). */
    public Vec3 handPos(boolean right) {
        float[] h = right ? BossDefs.BOSSES[modelIdx()].handR() : BossDefs.BOSSES[modelIdx()].handL();
        return modelToWorld(h[0], h[1], h[2]);
    }

    // ============= identidad + postura (datos compartidos render/FX) =============
    /** Índice de la DEFINICIÓN de postura (BossDefs.BOSSES): los 8 jefes normales = su bossId; el
     *  Cazador final usa una definición por FORMA (8+forma). FORM se clampea para no salirse del array. */
    public int modelIdx() { return bossId() == FINAL ? FINAL + Mth.clamp(entityData.get(FORM), 0, 2) : bossId(); }
    /** forma actual del Cazador (0..2). */
    public int form() { return entityData.get(FORM); }
    /** ¿Es el jefe final (Cazador multifase)? Su barra y escala viven en {@link FinalBoss}. */
    public boolean isFinal() { return bossId() == FINAL; }
    /** cambia la forma del Cazador y lo escala a FINAL_SCALE. */
    public void setForm(int k) {
        // FORM is set before flying() and refreshDimensions read it, so hitbox and gravity follow
        // the new form.
        k = Mth.clamp(k, 0, 2);
        entityData.set(FORM, k);
        set(Attributes.SCALE, FINAL_SCALE[k]);  // hitbox+render crecen con la forma
        setNoGravity(flying());
        refreshDimensions();
    }
    /**
     * Clamped so a bad synced value can never index past the 9-entry tables.
     */
    public int bossId() { return Mth.clamp(entityData.get(BOSS_ID), 0, KEYS.length - 1); }
    public int state() { return entityData.get(STATE); }
    public int phase() { return entityData.get(PHASE); }
    public int stateDuration() { return entityData.get(STATE_DUR); }
    public int color() { return COLORS[bossId()]; }
    public boolean flying() { return BossDefs.BOSSES[modelIdx()].hover() > 0f; }

    /** 0..1 progreso del estado actual. */
    public float stateProgress(float pt) {
        long st = entityData.get(STATE_START);
        float dur = Math.max(1, entityData.get(STATE_DUR));
        return Mth.clamp((level().getGameTime() - st + pt) / dur, 0f, 1f);
    }

    // ============= control =============
    /** Cambia el estado. Si el estado YA es el mismo y es uno de movimiento (idle/walk)
     *  NO se resetea el reloj; los estados de combate se relanzan siempre. */
    public void setState(int s, int dur) {
        // Only IDLE and WALK skip a repeat; combat states always restart their clock and duration.
        boolean same = entityData.get(STATE) == s;
        // sólo los estados de combate reinician el reloj aunque se repitan
        boolean refire =
            (s != IDLE && s != WALK);
        if (same && !refire) return;
        entityData.set(STATE, s);
        // Duration is kept at least 1 so stateProgress never divides by zero.
        entityData.set(STATE_DUR, Math.max(1, dur));
        entityData.set(STATE_START, level().getGameTime());
    }

    public void setup(int id, double hpMult, double dmgMult) {
        // The id is stored before flying() is called because flying() reads modelIdx, and max
        // health is set before setHealth so the boss starts full.
        id = Mth.clamp(id, 0, KEYS.length - 1);
        this.hpMult = hpMult; this.dmgMult = dmgMult;
        entityData.set(BOSS_ID, id);
        set(Attributes.MAX_HEALTH, BASE_HP[id] * hpMult);
        AttributeInstance atk = getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) atk.setBaseValue(BASE_DMG[id] * dmgMult);
        set(Attributes.MOVEMENT_SPEED, Math.max(0.1, BASE_SPEED[id]));
        set(Attributes.SCALE, SCALE[id]);
        setHealth(getMaxHealth());
        setNoGravity(flying());   // los que vuelan no tienen gravedad
        refreshDimensions();
        bar.setColor(BAR[id]);
        // The final boss replaces the generic scale with its first form's scale and uses a
        // 20-notch bar.
        if (id == FINAL) {  // el final arranca en su primera forma
            entityData.set(FORM, 0);
            set(Attributes.SCALE, FINAL_SCALE[0]);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_20);
        }
        Component nm = Component.translatable("boss.evbenia." + KEYS[id]);
        setCustomName(nm);
        // The name goes on the bar only, not above the head.
        setCustomNameVisible(false);
        bar.setName(nm);
    }

    private void set(Holder<Attribute> a, double v) {
        AttributeInstance i = getAttribute(a);
        if (i != null) i.setBaseValue(v);
    }

    // ============= accesores para las habilidades =============
    public ServerLevel sl() { return (ServerLevel) level(); }
    public RandomSource rnd() { return random; }
    /** Daño de ataque del jefe multiplicado por {@code mult}. */
    public float dmg(double mult) { return (float) (getAttributeValue(Attributes.ATTACK_DAMAGE) * mult); }
    public boolean busy() { return busyTicks > 0 || transition > 0 || introLeft > 0; }

    public void busy(int stateId, int ticks) {
        this.busyTicks = ticks;
        // corta la anim en curso al entrar en una acción nueva
        if (animId() != 0) entityData.set(ANIM_ID, 0);
        setState(stateId, ticks);
        getNavigation().stop();
    }

    /** Programa una acción para dentro de {@code ticks}; se omite si el jefe ya no está vivo. */
    public void later(int ticks, Runnable r) {
        Scheduler.later(ticks, () -> {
            // The callback may run after the boss died or was removed; it is dropped then.
            if (!isRemoved() && isAlive() && level() instanceof ServerLevel) r.run();
        });
    }

    /** qué VOZ suena de este jefe: id KEYS, o la forma actual del Cazador final
     *  (cada forma 0/1/2 tiene voz propia). */
    public String voice() { return isFinal() ? "cazador_f" + Mth.clamp(form(), 0, 2) : KEYS[bossId()]; }

    /** Voz del jefe por nombre. attack/special/roar no suenan por aquí. */
    public void snd(String suffix, float vol, float pitch) {
        // Roars go through taunt() and hit sounds through moveSound(), so these suffixes are
        // ignored here.
        if (!suffix.equals("attack") && !suffix.equals("special") && !suffix.equals("roar")) {
            Snd.boss(level(), getX(), getY(), getZ(), voice() + "_" + suffix, vol, pitch);
        }
    }
    /** rugido del jefe. */
    public void taunt() {
        Snd.boss(level(), getX(), getY(), getZ(), voice() + "_roar", 0.9f, 0.95f + random.nextFloat() * 0.1f);
    }

    /** sonido del golpe del jefe: special=true usa la última especial, false el último melee. */
    public void moveSound(boolean special) {
        int tag = special ? lastSpecial : lastMelee;
        // lastMelee/lastSpecial start at -1; with no registered move the sound name would not
        // exist.
        if (tag < 0) return;   // sin acción registrada: mudo
        Snd.boss(level(), getX(), getY(), getZ(), voice() + (special ? "_s" : "_m") + tag,
            1.0f, 0.97f + random.nextFloat() * 0.06f);
    }

    @Override protected SoundEvent getHurtSound(DamageSource src) {
        // grito del jefe al sufrir; sin sonido _hurt registrado -> mudo.
        DeferredHolder<SoundEvent, SoundEvent> h = ModSounds.get(voice() + "_hurt");
        return h == null ? null : h.get();
    }

    @Override protected SoundEvent getDeathSound() {
        // Returning null avoids a second death sound; die() plays the _death voice.
        return null;   // la muerte suena desde die() con _death
    }

    /** Sonido registrado por nombre completo, desde la posición del jefe. Si no existe, silencio. */
    public void sndGlobal(String name, float vol, float pitch) {
        DeferredHolder<SoundEvent, SoundEvent> e = ModSounds.get(name);
        // A null player means no listener is excluded.
        if (e != null) level().playSound(null, getX(), getY(), getZ(), e.get(),
            SoundSource.HOSTILE, vol, pitch);
    }

    /** jugadores vivos, no espectadores, en {@code r} (caja con 14 de alto). */
    public List<ServerPlayer> foes(double r) {
        // The box is r wide each way and 14 tall; the extra 36 on the squared 3D distance adds
        // slack: r 10 accepts up to about 11.7 blocks.
        return sl().getEntitiesOfClass(ServerPlayer.class,
            getBoundingBox().inflate(r, 14, r),
            p -> p.isAlive() && !p.isSpectator() && p.distanceToSqr(this) <= r * r + 36);
    }

    /** Dirección HORIZONTAL en que mira (paralela al suelo). yaw 0 -> +Z (sur). */
    public Vec3 dir() {
        float yr = getYRot() * Mth.DEG_TO_RAD;
        // yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0); face() uses the inverse of this formula.
        return new Vec3(-Mth.sin(yr), 0, Mth.cos(yr));
    }
    /** Encara al instante (yaw + cuerpo + cabeza) a {@code t}. */
    public void face(LivingEntity t) {
        if (t == null) return;
        double dx = t.getX() - getX(), dz = t.getZ() - getZ();
        // With the target at the same x and z, atan2(0,0) is 0 and the boss faces +Z.
        float yaw = (float) (Mth.atan2(-dx, dz) * (180.0 / Math.PI));
        setYRot(yaw); yBodyRot = yaw; yHeadRot = yaw;
    }
    /** Daña + empuje horizontal + levantón en un paso. {@code knock} = fuerza del empuje
     *  (del jefe hacia el jugador), {@code up} = cuánto lo levanta. */
    public void hurtPlayer(ServerPlayer p, double mult, double knock, double up) {
        // ancla ANTES del daño
        Vec3 anchor = position();
        p.hurt(damageSources().mobAttack(this), dmg(mult));
        if (knock > 0 || up > 0) {
            Vec3 dd = p.position().subtract(anchor).multiply(1, 0, 1);
            // Under 0.01 blocks horizontally the offset has no usable direction, so the boss's
            // facing is used.
            dd = dd.lengthSqr() < 1.0e-4 ? dir() : dd.normalize();   // encima del jefe: hacia donde mira
            p.setDeltaMovement(p.getDeltaMovement().add(dd.x * knock, up, dd.z * knock));
            // Player motion is client-driven; hurtMarked makes the server send the new velocity.
            p.hurtMarked = true;
        }
    }

    /** Sacude la cámara de los jugadores cercanos. */
    public void shake(float amt, int ticks) {
        Fx.screenNear(sl(), position(), 48.0, 0, amt, ticks, 0);
    }

    /** Efecto visual con el color del jefe. */
    public void vfx(int kind, Vec3 p, float size, float count, float intensity) {
        Fx.vfx(level(), p, kind, size, count, intensity, color());
    }
    /** variante con color EXPLÍCITO. */
    public void vfx2(int kind, Vec3 p, float size, float count, float intensity, int color) {
        Fx.vfx(level(), p, kind, size, count, intensity, color);
    }

    // ============= IA base: perseguir + habilidades =============
    @Override protected void registerGoals() {
        // Priorities: floating beats chasing, chasing beats idle looking.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new ChaseGoal(this));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 30f));
        // The target goal runs on a random 1 in 10 interval and does not need line of sight.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
            e -> !e.isSpectator()));
    }

    /** Persecución del objetivo mientras no esté en pleno ataque; los que vuelan no la usan. */
    private static final class ChaseGoal extends Goal {
        private final DungeonBoss boss;
        ChaseGoal(DungeonBoss b) { this.boss = b; }
        @Override public boolean canUse() {
            // Flyers are moved by hoverMove instead; busy covers actions, transitions and the
            // intro.
            return boss.getTarget() != null && !boss.flying() && !boss.busy() && !boss.isDeadOrDying();
        }
        @Override public void stop() { boss.moveRamp = 0f; }   // suelta la rampa
        @Override public boolean canContinueToUse() { return canUse(); }
        @Override public void tick() {
            LivingEntity t = boss.getTarget();
            if (t == null) return;
            boss.getLookControl().setLookAt(t, 30f, 30f);
            double reach = BossAbilities.reach(boss);
            // The boss closes in to 70% of its reach and then holds still.
            if (boss.distanceTo(t) > reach * 0.7) {
                // acelera la zancada: rampa 0->1
                boss.moveRamp = Math.min(1f, boss.moveRamp + 0.07f);
                boss.getNavigation().moveTo(t, 0.35 + 0.65 * boss.moveRamp);
            } else {
                boss.getNavigation().stop();   // en rango: se planta
            }
        }
    }

    @Override
    public void aiStep() {
        // Server side only, and not while dying.
        if (!level().isClientSide && !isDeadOrDying()) {
            hoverMove();
            footsteps();
        }
        super.aiStep();
    }

    /** pasos (o aleteo si vuela) mientras se mueve; los gigantes sacuden la cámara. */
    private void footsteps() {
        if (busy()) return;
        // 0.0025 is 0.05 blocks per tick horizontally.
        if (getDeltaMovement().horizontalDistanceSqr() < 0.0025) return;
        int id = bossId();
        // Giants are ids 1, 4 and 5, never the final boss; they step every 11 ticks instead of 9.
        boolean giant = !isFinal() && (id == 1 || id == 4 || id == 5);
        if (flying()) {
            if (tickCount % 20 == 0) snd("step", 0.7f, 0.95f + random.nextFloat() * 0.1f);
            return;
        }
        if (onGround() && tickCount % (giant ? 11 : 9) == 0) {
            if (giant) shake(id == 1 ? 0.16f : 0.2f, 5);
            snd("step", giant ? 1.0f : 0.8f, 0.92f + random.nextFloat() * 0.16f);
        }
    }

    /** Vuelo: mantiene la altura hover sobre {@code home} con un leve vaivén y guarda distancia al objetivo. */
    private void hoverMove() {
        if (!flying()) return;
        LivingEntity t = getTarget();
        float hover = BossDefs.BOSSES[modelIdx()].hover();
        // Target height bobs 0.35 above and below home.y + hover; vertical speed closes 15% of the
        // gap each tick.
        double wantY = home.y + hover + Mth.sin(tickCount * 0.07f) * 0.35;
        Vec3 v = getDeltaMovement();
        double vy = (wantY - getY()) * 0.15;
        // Horizontal velocity keeps 85% each tick, so drift dies out.
        double vx = v.x * 0.85, vz = v.z * 0.85;
        if (t != null && !busy()) {
            Vec3 d = t.position().subtract(position()).multiply(1, 0, 1);
            double dist = d.length();
            double want = BossAbilities.reach(this) * 1.3;
            if (dist > 0.001) {
                d = d.normalize();
                // se acerca si está lejos, se aparta si está muy cerca
                double sp = dist > want ? 0.11 : dist < want * 0.55 ? -0.08 : 0.0;
                vx += d.x * sp;
                vz += d.z * sp;
            }
            getLookControl().setLookAt(t, 30f, 30f);
        }
        setDeltaMovement(vx, vy, vz);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The bar is updated before the dying and intro checks, so it keeps tracking health then
        // too.
        if (isFinal()) FinalBoss.barTick(this, bar);
        else bar.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0f, 1f));
        if (isDeadOrDying()) return;
        // The intro replaces all combat; the elapsed count passed to BossIntro runs 0..total-1,
        // and finish runs on the tick introLeft reaches 0.
        if (introLeft > 0) {
            int t = introTotal - introLeft;   // ticks transcurridos de la intro
            introLeft--;
            BossIntro.tick(this, t);
            if (introLeft == 0) BossIntro.finish(this);
            return;
        }
        if (isFinal()) FinalBoss.scaleTick(this);
        // no sale de su sala: se le devuelve al borde del radio
        Vec3 off = position().subtract(home).multiply(1, 0, 1);
        if (off.length() > roomRadius) {
            Vec3 back = off.normalize().scale(roomRadius - 0.5);
            setPos(home.x + back.x, getY(), home.z + back.z);
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        }
        // During a transition the timer counts down and only the transition effects run: no
        // retargeting, cooldowns or attacks.
        if (transition > 0) {
            transition--;
            BossAbilities.transitionTick(this, transition);
            return;
        }
        float hp = getHealth() / getMaxHealth();
        int ph = phase();
        // Set every tick, so the render's rage flag follows BossAbilities.rage.
        setFlag(FL_RAGE, BossAbilities.rage(this));
        // cambio de fase al bajar del 66% y del 33%
        if (ph == 1 && hp < 0.66f || ph == 2 && hp < 0.33f) {
            entityData.set(PHASE, ph + 1);
            transition = isFinal() ? FinalBoss.TRANSITION : 70;
            // Clearing busyTicks stops a pending action from resuming after the transition roar.
            busyTicks = 0;
            setState(ROAR, transition);
            BossAbilities.transitionStart(this, ph + 1);
            return;
        }
        if (busyTicks > 0) {
            busyTicks--;
            // The busy period ends in IDLE for one tick.
            if (busyTicks == 0) setState(IDLE, 1);
            return;
        }
        LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) {
            // Only a non-spectator within 48 blocks is taken as the new target.
            t = level().getNearestPlayer(this, 48.0);
            if (t != null && !t.isSpectator()) setTarget(t);
            else t = null;
        }
        // Stricter than the 0.0025 step threshold; WALK/IDLE repeats do not reset the state clock,
        // see setState.
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.0012;
        setState(moving ? WALK : IDLE, 1);
        if (t == null) return;
        // Checked once every 20 ticks with a 1 in 22 chance, so a taunt about every 440 ticks on
        // average.
        if (tickCount % 20 == 0 && random.nextInt(22) == 0) taunt();
        // Cooldowns only count down while there is a target. The special takes priority over melee
        // on the same tick, and melee also needs the target within reach.
        if (meleeCd > 0) meleeCd--;
        if (abilityCd > 0) abilityCd--;
        if (abilityCd <= 0) {
            abilityCd = BossAbilities.cooldown(this);
            BossAbilities.special(this, t);
        } else if (meleeCd <= 0 && distanceTo(t) <= BossAbilities.reach(this)) {
            meleeCd = BossAbilities.meleeCooldown(this);
            face(t);
            BossAbilities.melee(this, t);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer p) {
        super.startSeenByPlayer(p);
        // The bar is shown to exactly the players tracking the boss.
        bar.addPlayer(p);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer p) {
        super.stopSeenByPlayer(p);
        bar.removePlayer(p);
    }

    public boolean transitioning() { return transition > 0; }
    public int transitionLeft() { return transition; }

    @Override
    public void die(DamageSource src) {
        super.die(src);
        if (!level().isClientSide) {
            // The death state lasts 110 ticks, matching tickDeath; props and hiding flags are
            // cleared so the corpse shows whole.
            setState(DEATH, 110);
            clearHeld();
            setFlag(FL_VANISHED, false);
            setFlag(FL_R_GONE, false);
            snd("death", 3.0f, 1.0f);
            BossAbilities.onDeathStart(this);
        }
    }

    /** Muerte larga: 110 ticks de secuencia y luego se retira. */
    @Override
    protected void tickDeath() {
        // deathTime stops at 19 because vanilla finishes a death at 20; deathTick carries the real
        // 110-tick sequence, and removal happens only on the server.
        deathTick++;
        this.deathTime = Math.min(deathTick, 19);
        if (!level().isClientSide) {
            BossAbilities.deathTick(this, deathTick);
        }
        if (deathTick >= 110 && !level().isClientSide && !isRemoved()) {
            // Entity event 60 is the vanilla death poof, sent to clients tracking this boss.
            level().broadcastEntityEvent(this, (byte) 60);   // nube de humo al irse
            bar.removeAllPlayers();
            remove(Entity.RemovalReason.KILLED);
        }
    }

    /** ¿Ya terminó de morir o se fue? */
    public boolean deadForGood() { return deathTick >= 110 || isRemoved(); }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Any removal, not only death, drops the bar from every player.
        bar.removeAllPlayers();   // la barra no se queda colgada
        super.remove(reason);
    }

    @Override public boolean causeFallDamage(float dist, float mult, DamageSource src) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected boolean shouldDespawnInPeaceful() { return false; }
    @Override public boolean removeWhenFarAway(double d) { return false; }
    @Override public boolean canBeLeashed() { return false; }
    /** No se guarda con el chunk. */
    @Override public boolean save(CompoundTag tag) { return false; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the id is stored; multipliers, phase, home and health are not.
        tag.putInt("BossId", bossId());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setup brings back full health at base values with multipliers of 1.
        if (tag.contains("BossId")) setup(tag.getInt("BossId"), 1, 1);   // al recargar, multiplicadores a 1
    }
}
