package com.evbenia.mod.dodge;

import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.util.Snd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-autoritativer Dodge-Service: Tipp mit Richtung (W/A/S/D) -> Schub
 * in die gewaehlte Richtung, kurze i-Frames und eine Abklingzeit.
 *
 * Regeln je Roll:
 *  - am Boden nach Ablauf der Abklingzeit, IN DER LUFT hoechstens 1x bis zur
 *    naechsten Landung
 *  - mit aktivem RPG-Fortschritt: feste Energiekosten, gesperrt waehrend lockTicks
 *  - i-Frames verwerfen eingehenden Schaden, ausser er umgeht Unverwundbarkeit
 */
@EventBusSubscriber(modid = "evbenia")
public final class DodgeManager {

    /** Abklingzeit zwischen zwei Rolls (Ticks). */
    public static final int COOLDOWN_TICKS = 24;
    /** i-Frames je Roll (Ticks). */
    public static final int IFRAME_TICKS = 9;
    /** Rolldauer. */
    public static final int ROLL_TICKS = 14;
    /** Energiekosten je Roll. */
    public static final float ENERGY_COST = 10f;
    /** Basisschub (Bloecke/Tick). */
    public static final double IMPULSE = 1.1;

    /**
     * Both maps hold absolute game times per player. NEXT_OK is the first tick a new roll is
     * allowed. INVULN_UNTIL is the last i-frame tick, inclusive.
     */
    private static final Map<UUID, Long> NEXT_OK = new HashMap<>();
    private static final Map<UUID, Long> INVULN_UNTIL = new HashMap<>();
    /** Spieler, die den Luft-Roll bis zur Landung schon genutzt haben. */
    private static final Set<UUID> AIR_USED = new HashSet<>();

    private DodgeManager() {}

    /**
     * Only server-side players are handled, so the roll logic always runs on the server.
     */
    public static void handle(DodgeRequestPayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) {
            request(sp, p.forward(), p.strafe());
        }
    }

    /** Laeuft gerade ein (i-Frame-)Roll des Spielers? Server-autoritativ. */
    public static boolean isInvulnerable(ServerPlayer sp) {
        Long until = INVULN_UNTIL.get(sp.getUUID());
        // The check is inclusive: a roll at tick 100 sets 109, so ticks 100 to 109 are protected,
        // which is ten checks.
        return until != null && sp.level().getGameTime() <= until;
    }

    private static void request(ServerPlayer sp, int forward, int strafe) {
        long now = sp.level().getGameTime();
        Long next = NEXT_OK.get(sp.getUUID());
        // The cooldown is checked first and also applies to air rolls. A roll at tick 100 allows
        // the next one at tick 124.
        if (next != null && now < next) return;

        if (!sp.isAlive() || sp.isSpectator() || sp.isPassenger() || sp.isFallFlying()
                || sp.isSleeping() || sp.getAbilities().flying
                || sp.isInWater() || sp.isInLava() || sp.onClimbable()) {
            return; // kein Rollen auf Leitern/in Fluessigkeit
        }

        boolean air = !sp.onGround();
        // AIR_USED is cleared again only in onPlayerTick, on landing, in water or when mounted.
        if (air && AIR_USED.contains(sp.getUUID())) return; // ein Luft-Roll je Sprung

        // Kosten/Sperre vorab pruefen; Abzug erst nach der Richtungsberechnung.
        PlayerRpgData d = RpgManager.data(sp);
        boolean rpg = d.progressionOn();
        if (rpg) {
            // Both checks run before anything changes, so a refused request costs nothing and
            // starts no cooldown.
            if (d.lockTicks > 0) return;
            if (d.energy < ENERGY_COST) {
                sp.displayClientMessage(Component.translatable("msg.evbenia.no_energy"), true);
                return;
            }
        }

        // Richtung: W/S Vor/Rueck, A/D Links/Rechts, ohne Eingabe rueckwaerts.
        int f = Integer.signum(forward);
        int s = Integer.signum(strafe);
        // forward and strafe are reduced to -1, 0 or 1, and empty input becomes -1, so len is
        // always 1 or √2 and never 0.
        if (f == 0 && s == 0) f = -1;
        double yaw = Math.toRadians(sp.getYRot());
        // With yaw 0, forward is (0, 1) and left is (1, 0).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // Blickrichtung (horizontal)
        double lx = Math.cos(yaw), lz = Math.sin(yaw);    // links vom Blick
        double dx = fx * f + lx * s;
        double dz = fz * f + lz * s;
        double len = Math.sqrt(dx * dx + dz * dz);
        // After normalising, a diagonal roll (f=1, s=1, len √2) is as fast as a straight one.
        dx /= len;
        dz /= len;

        if (rpg) {
            // Energy is only taken once every check has passed. The sync sends the new value to
            // the client.
            d.energy -= ENERGY_COST;
            RpgManager.sync(sp);
        }
        if (air) AIR_USED.add(sp.getUUID());
        NEXT_OK.put(sp.getUUID(), now + COOLDOWN_TICKS);
        INVULN_UNTIL.put(sp.getUUID(), now + IFRAME_TICKS);

        Vec3 v = sp.getDeltaMovement();
        // The horizontal velocity is replaced, not added. On the ground, downward speed is cut to
        // 0. In the air, a fall of -0.8 becomes -0.2.
        sp.setDeltaMovement(dx * IMPULSE, air
                ? (v.y > 0 ? v.y : v.y * 0.25) // Luft: Steigen bleibt, Fallen wird gedaempft
                : Math.max(v.y, 0), dz * IMPULSE);
        sp.hurtMarked = true; // Geschwindigkeit an den Client uebertragen
        sp.setShiftKeyDown(false); // Kauern beenden

        // Any fall already built up is dropped, so a roll just before landing avoids fall damage.
        sp.fallDistance = 0;

        // SFX/Partikel serverseitig.
        ServerLevel level = sp.serverLevel();
        var pos = sp.position();
        // The pitch varies randomly between 0.95 and 1.05.
        Snd.play(level, pos, "dodge_roll", 0.9f, 0.95f + sp.getRandom().nextFloat() * 0.1f);

        // Staub unter den Fuessen
        BlockState below = level.getBlockState(BlockPos.containing(
                pos.x, pos.y - 0.2, pos.z));
        // The block 0.2 below the feet picks the dust texture. Over air, only the puff is shown.
        if (!below.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, below),
                    pos.x, pos.y + 0.1, pos.z, 14, 0.3, 0.05, 0.3, 0.08);
        }
        level.sendParticles(ParticleTypes.POOF, pos.x, pos.y + 0.15, pos.z, 6, 0.25, 0.05, 0.25, 0.02);
        // ROLL_TICKS (14) only controls the client animation. The i-frames (9) and the cooldown
        // (24) are counted separately on the server.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                sp, new DodgeStartPayload(sp.getId(), (float) dx, (float) dz, ROLL_TICKS));
    }

    /** i-Frames: eingehender Schaden verpufft, ausser er umgeht Unverwundbarkeit. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // HIGHEST priority cancels the damage before lower-priority listeners react to it. Sources
        // tagged as bypassing invulnerability still hit.
        if (!(event.getEntity() instanceof ServerPlayer sp) || !isInvulnerable(sp)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        event.setCanceled(true);
        Snd.play(sp.level(), sp.position().add(0, 1, 0), "dodge_evade", 1f,
                0.95f + sp.getRandom().nextFloat() * 0.1f);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Landung, Wasser oder Reittier -> Luft-Roll wieder frei
        if (sp.onGround() || sp.isInWater() || sp.isPassenger()) AIR_USED.remove(sp.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entries on logout keeps the maps from growing with players who have left.
        NEXT_OK.remove(event.getEntity().getUUID());
        INVULN_UNTIL.remove(event.getEntity().getUUID());
        AIR_USED.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The maps are static, so they would otherwise keep data from one server run into the
        // next.
        NEXT_OK.clear();
        INVULN_UNTIL.clear();
        AIR_USED.clear();
    }
}
