/*
 * Tracks each player's companion through their RPG data plus an in-memory map from owner UUID to
 * pet entity UUID. tick runs checkUnlock and then ensure, so a player who reaches level 50 with a
 * class gets the pet's starting values once, and every later tick ensure keeps the live entity in
 * line with whether the pet should be out. Kill XP flows from onKill into addXp, which levels the
 * pet and syncs data to the client. action dispatches client requests for calling, stat points and
 * riding input. mount runs its checks before startRiding.
 */
package com.evbenia.mod.pet;

import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.util.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Lifecycle of the character's companion: unlocks at player level 50, levels 1-25 with
 * +2 points per level, and is respawned while it should accompany the player.
 * From pet level 25 the companion can be mounted.
 */
public final class PetManager {

    private PetManager() {
    }

    /** Voice sound per class index. */
    private static final String[] VOICE = {
        "pet_chime", "pet_caw", "pet_yip", "pet_rumble", "pet_howl",
        "pet_bleat", "pet_squeak", "pet_rumble", "pet_chime", "pet_mech" };
    /**
     * Parallel to VOICE by index. Both arrays have ten entries, so class indices 0 to 9 each have
     * a sound name and a base pitch.
     */
    private static final float[] VOICE_PITCH = { 1.2f, 0.9f, 1.3f, 1.1f, 1.0f, 1.1f, 1.3f, 0.55f, 1.5f, 1.0f };

    /** Plays the voice of the class `classIdx` at `pos` with a slightly randomized pitch. */
    public static void voice(ServerLevel level, Vec3 pos, int classIdx, float vol) {
        // Clamps out-of-range classes to the nearest end, so -3 uses index 0 and 12 uses index 9,
        // and neither array is read out of bounds.
        int i = Math.max(0, Math.min(VOICE.length - 1, classIdx));
        DeferredHolder<SoundEvent, SoundEvent> h = ModSounds.get(VOICE[i]);
        // When no holder comes back for the name, nothing plays.
        if (h == null) return;
        // nextFloat is in [0, 1), so the offset lies in [-0.1, 0.1). For example, base 1.2 yields
        // a pitch from 1.1 up to just under 1.3.
        float pitch = VOICE_PITCH[i] + (level.random.nextFloat() - 0.5f) * 0.2f;
        Fx.sound(level, pos, h, vol, pitch);
    }

    /**
     * Owner UUID to pet UUID, kept only in this static map. find, ensure, despawn and clear all
     * share it, and it is the only link ensure uses to recognise an already spawned pet.
     */
    private static final Map<UUID, UUID> PETS = new HashMap<>();

    /** Per-tick logic of the pet (unlock + respawn). */
    public static void tick(ServerPlayer p) {
        // Unlock runs first, so on the tick the player crosses level 50, ensure already sees
        // petUnlocked and petActive set and spawns the pet in that same tick.
        checkUnlock(p);
        ensure(p);
    }

    /** Unlocks the companion when reaching level 50 with a class. */
    public static void checkUnlock(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        // The petUnlocked test makes the reset below happen once per player data. The class
        // requirement also guarantees that classType() below has a class to return.
        if (!d.hasClass() || d.petUnlocked || d.level < 50) return;
        d.petUnlocked = true;
        d.petActive = true;
        d.petLevel = 1;
        d.petXp = 0;
        // The starting 2 points match the +2 that addXp grants on each later level.
        d.petPoints = 2;
        ClassType ct = d.classType();
        p.sendSystemMessage(Component.translatable("msg.evbenia.pet_unlocked",
            Component.translatable("pet.evbenia." + PetDefs.PETS[ct.ordinal()].key()).withColor(ct.color)));
        p.displayClientMessage(Component.translatable("msg.evbenia.pet_unlocked_bar"), true);
        Fx.vfx(p.level(), p.position(), 2, 1.4f, 34.0f, 18.0f, ct.color);
        Fx.vfx(p.level(), p.position(), 6, 4.0f, 40.0f, 3.0f, ct.color2);
        Fx.sound(p.level(), p.position(), ModSounds.get("pet_summon"), 1.4f, 1.0f);
        // Sync pushes the changed pet fields to the client after all edits.
        RpgManager.sync(p);
    }

    /** Spawns (or respawns) the companion for the player if it should accompany them. */
    public static void ensure(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        ServerLevel level = p.serverLevel();
        PetEntity existing = find(p, level);
        // The pet exists only with a class, once unlocked, while called (petActive), and while the
        // owner is alive and not spectating.
        boolean should = d.hasClass() && d.petUnlocked && d.petActive && p.isAlive() && !p.isSpectator();
        if (!should) {
            // Discarding the entity and removing the map entry means a later ensure call spawns a
            // fresh pet instead of finding a stale one.
            if (existing != null) existing.discard();
            PETS.remove(p.getUUID());
            return;
        }
        // A living pet whose class index matches the player's class is kept as is, so ensure does
        // nothing on most ticks.
        if (existing != null && existing.classIndex() == d.classId) return;
        if (existing != null) existing.discard(); // class changed
        PetEntity pet = PetEntity.create(level);
        pet.setOwner(p);
        // The pet spawns one block above the owner's feet.
        pet.setPos(p.getX(), p.getY() + 1.0, p.getZ());
        level.addFreshEntity(pet);
        // The mapping is stored after the entity is added, so the next find resolves it through
        // level.getEntity.
        PETS.put(p.getUUID(), pet.getUUID());
        ClassType ct = d.classType();
        Fx.vfx(level, pet.position(), 6, 2.2f, 16.0f, 1.6f, ct.color);
        Fx.vfx(level, pet.position().add(0.0, 0.5, 0.0), 5, 2.0f, 40.0f, 0.0f, ct.color2);
        Fx.sound(level, pet.position(), ModSounds.get("pet_summon"), 0.9f, 1.0f);
    }

    /**
     * Resolves the mapped UUID only in the player's current level. A missing entry, a pet in
     * another level, a dead entity or a non-pet entity all yield null, which ensure treats as no
     * pet.
     */
    private static PetEntity find(ServerPlayer p, ServerLevel level) {
        UUID id = PETS.get(p.getUUID());
        if (id == null) return null;
        Entity e = level.getEntity(id);
        return (e instanceof PetEntity pe && pe.isAlive()) ? pe : null;
    }

    /** Despawns the companion. */
    public static void despawn(ServerPlayer p) {
        PetEntity e = find(p, p.serverLevel());
        if (e != null) e.discard();
        PETS.remove(p.getUUID());
    }

    /** Resets the owner-to-pet map. */
    public static void clear() {
        // Only the mappings are dropped; no entity is discarded here.
        PETS.clear();
    }

    /** A third of the kill XP (at least 2) goes to the active pet. */
    public static void onKill(ServerPlayer killer, int xp) {
        PlayerRpgData d = RpgManager.data(killer);
        // The pet gets a third of the kill XP, rounded down, with a floor of 2. For example, 10 XP
        // gives 3, 4 XP gives max(2, 1) = 2, and 0 XP still gives 2.
        if (d.petUnlocked && d.petActive) addXp(killer, Math.max(2, xp / 3));
    }

    /** Adds XP to the character's pet and manages its level 1-25. */
    public static void addXp(ServerPlayer p, int amount) {
        PlayerRpgData d = RpgManager.data(p);
        // A locked pet, a pet already at MAX_PET_LEVEL, or a non-positive amount returns without
        // changing data or syncing.
        if (!d.petUnlocked || d.petLevel >= PlayerRpgData.MAX_PET_LEVEL || amount <= 0) return;
        d.petXp += amount;
        boolean up = false;
        // The loop can climb several levels in one call. Each pass subtracts the cost of the
        // current level before incrementing, because petXpForNext depends on petLevel.
        while (d.petLevel < PlayerRpgData.MAX_PET_LEVEL && d.petXp >= d.petXpForNext()) {
            d.petXp -= d.petXpForNext();
            d.petLevel++;
            d.petPoints += 2;
            up = true;
        }
        // Leftover XP is dropped at the cap, so a maxed pet always shows 0 XP.
        if (d.petLevel >= PlayerRpgData.MAX_PET_LEVEL) d.petXp = 0;
        if (up) {
            ClassType ct = d.classType();
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_level_up", d.petLevel), true);
            PetEntity e = find(p, p.serverLevel());
            // White is used as the effect color if classType() returns null.
            if (e != null) e.levelUpFx(ct != null ? ct.color : 0xFFFFFF);
        }
        RpgManager.sync(p);
    }

    /**
     * Client-requested pet action (menu + riding).
     * 0=toggle call, 1=allocate point (index = stat), 2=deallocate, 3=reset, 4=mount,
     * 5=riding input (index = packed directions; goes directly to the mounted pet).
     */
    public static void action(ServerPlayer p, int kind, int index, int amount) {
        PlayerRpgData d = RpgManager.data(p);
        if (!d.hasClass() || !d.petUnlocked) return;
        // amount is clamped to 1..100, so 0 becomes 1 and 500 becomes 100.
        int n = Math.max(1, Math.min(100, amount));
        switch (kind) {
            case 0 -> {
                d.petActive = !d.petActive;
                ensure(p);
            }
            case 1 -> {
                if (index < 0 || index >= d.petStats.length) return;
                // The gain is limited by the requested count, the free points and the headroom to
                // PET_STAT_CAP. For example, a request of 5 with 3 points free and the stat one
                // below the cap adds 1.
                int add = Math.min(n, Math.min(d.petPoints, PlayerRpgData.PET_STAT_CAP - d.petStats[index]));
                if (add <= 0) return;
                d.petStats[index] += add;
                d.petPoints -= add;
                Fx.sound(p.level(), p.position(), ModSounds.get("ui_click"), 0.5f, 1.4f);
            }
            case 2 -> {
                if (index < 0 || index >= d.petStats.length) return;
                // A stat cannot drop below zero. Removed points return to petPoints, so the total
                // of stats plus free points is preserved.
                int sub = Math.min(n, d.petStats[index]);
                if (sub <= 0) return;
                d.petStats[index] -= sub;
                d.petPoints += sub;
            }
            case 3 -> {
                int total = 0;
                for (int i = 0; i < d.petStats.length; i++) {
                    total += d.petStats[i];
                    d.petStats[i] = 0;
                }
                // Every allocated point is refunded in one step, leaving all stats at 0.
                d.petPoints += total;
            }
            case 4 -> {
                mount(p);
                // This returns before the sync at the end, since mount changes no stored pet data.
                return;
            }
            case 5 -> {
                // Riding input (`index` = directions)
                if (p.getVehicle() instanceof PetEntity pe && pe.ownerId() != null
                    && pe.ownerId().equals(p.getUUID())) pe.setRideInput(index);
                return; // does not alter stats (no sync)
            }
            default -> {
            }
        }
        RpgManager.sync(p);
    }

    /** Mounts the character on her pet. Requires pet level 25
     *  and being outside blocked zones. Spectators don't mount. */
    public static void mount(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        // Riding needs pet level 25. Failing any of these conditions returns silently, without a
        // message.
        if (!d.hasClass() || !d.petUnlocked || !d.petActive
            || d.petLevel < 25) return;
        PetEntity pet = find(p, p.serverLevel());
        if (pet == null || pet.isRemoved() || p.isPassenger() || p.isSpectator()
            || !p.isAlive() || p.isSleeping()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_fail"), true);
            return;
        }
        if (PetEntity.zoneBlocked(p)) {
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_zone"), true);
            return;
        }
        // Squared distances are compared to avoid a square root: 12 × 12 = 144, so the pet must be
        // within 12 blocks.
        if (pet.distanceToSqr(p) > 12.0 * 12.0) {
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_far"), true);
            return;
        }
        // The sneak flag is cleared before riding, since sneaking is the vanilla dismount input.
        p.setShiftKeyDown(false);
        // The pet is moved to the owner, 0.25 above their feet, right before startRiding.
        pet.setPos(p.getX(), p.getY() + 0.25, p.getZ());
        if (p.startRiding(pet)) {
            pet.onMounted();
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_bar"), true);
            // A dragon-form pet roars 3 blocks above its position; any other pet plays a wing
            // flap.
            if (pet.isDragonForm()) {
                DragonBreath.roar(p.serverLevel(), pet.classIndex(),
                    pet.position().add(0.0, 3.0, 0.0), 0.9f);
            } else {
                Fx.modSound(p.serverLevel(), pet.position(), "wing_flap", 0.6f, 1.0f);
            }
        } else {
            p.displayClientMessage(Component.translatable("msg.evbenia.pet_mount_fail"), true);
        }
    }
}
