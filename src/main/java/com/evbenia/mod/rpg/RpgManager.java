package com.evbenia.mod.rpg;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.network.SyncRpgPayload;
import com.evbenia.mod.registry.ModAttachments;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.registry.ModWeapons;
import com.evbenia.mod.util.Fx;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.network.PacketDistributor;

/** Central rules: attribute application, leveling, the Armory, test mode. */
public final class RpgManager {

    private RpgManager() {
    }

    public static PlayerRpgData data(ServerPlayer p) {
        return p.getData(ModAttachments.RPG);
    }

    /** Pushes the player's current RPG state to their client. */
    public static void sync(ServerPlayer p) {
        // Weapon progress is filled into the data before the payload is built from it.
        WeaponProgress.fillSync(p, data(p));
        PacketDistributor.sendToPlayer(p, new SyncRpgPayload(data(p)));
    }

    public static void chooseClass(ServerPlayer p, int classId) {
        PlayerRpgData d = data(p);
        ClassType type = ClassType.byId(classId);
        // A class is chosen once. Any later pick, or an unknown id, is ignored.
        if (type == null || d.hasClass()) {
            return;
        }
        d.resetAll();
        d.classId = type.ordinal();
        d.attrPoints = 5;
        d.skillPoints = 1;
        d.skillLevels[0] = 1;
        applyAttributes(p);
        // Health and energy are refilled after applyAttributes, so they use the new maxima.
        p.setHealth(p.getMaxHealth());
        d.energy = d.maxEnergy();
        giveHeartIfMissing(p, type);
        p.sendSystemMessage(Component.translatable("msg.evbenia.heart_given"));
        p.sendSystemMessage(Component.translatable("msg.evbenia.class_chosen", Component
                .translatable("class.evbenia." + type.key).withStyle(s -> s.withColor(type.color))));
        // Awakening burst + select sting.
        Fx.vfx(p.level(), p.position(), 6, 3f, 40f, 3f, type.color);
        Fx.vfx(p.level(), p.position(), 2, 1.2f, 30f, 14f, type.color);
        Fx.vfx(p.level(), p.position(), 1, 9f, 24f, 0f, type.color);
        Fx.screen(p, 2, 0.8f, 24, type.color);
        Fx.sound(p.level(), p.position(), ModSounds.get("class_select"), 1.4f, 1.0f);
        sync(p);
    }

    // ---- Mastery weapon tiers ----------------------------------------------

    /** The mastery tier a player's level earns — 0 base, 1 from Lv15, 2 from Lv30. */
    public static int weaponTier(int level) {
        // For example, Lv14 is tier 0, Lv15 to Lv29 is tier 1, and Lv30 and above is tier 2.
        return level >= 30 ? 2 : level >= 15 ? 1 : 0;
    }

    private static int tierOf(ItemStack s) {
        CustomModelData c = s.get(DataComponents.CUSTOM_MODEL_DATA);
        // A stack without custom model data counts as tier 0.
        return c == null ? 0 : c.value();
    }

    /** Sets a class weapon's mastery tier; returns whether it changed. */
    private static boolean applyTier(ItemStack s, int tier) {
        // Only class weapons take a tier. A stack already at the target tier is left alone, and
        // the method reports no change.
        if (s.getItem() instanceof ClassWeaponItem && tierOf(s) != tier) {
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(tier));
            return true;
        }
        return false;
    }

    /** Updates the player's class weapons to their current mastery tier. */
    public static void refreshWeaponTier(ServerPlayer p) {
        WeaponProgress.refresh(p);
    }

    /**
     * True once this player's progression gate is open. Same gate as {@link #requireProgression}, without the
     * HUD hint.
     */
    public static boolean progressionEnabled(ServerPlayer p) {
        return data(p).progressionOn();
    }

    /**
     * True once progression is on. Otherwise hints to forge if the player has a class.
     */
    public static boolean requireProgression(ServerPlayer p) {
        PlayerRpgData d = data(p);
        if (d.progressionOn()) {
            return true;
        }
        if (d.hasClass()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.forge_hint"), true);
        }
        return false;
    }

    public static boolean hasHeart(ServerPlayer p, ClassType type) {
        return hasItem(p, ModItems.heartOf(type));
    }

    /** Grants the class heart if missing — the no-cost core for class-selection and recovery alike. */
    public static void giveHeartIfMissing(ServerPlayer p, ClassType type) {
        if (hasHeart(p, type)) {
            return;
        }
        ItemStack stack = new ItemStack(ModItems.heartOf(type));
        if (!p.getInventory().add(stack)) {
            p.drop(stack, false);
        }
    }

    /** Per-player game time before which heart recovery is refused. */
    private static final java.util.Map<java.util.UUID, Long> HEART_CD = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Re-grants the class heart (recovery if lost). Only useful pre-forge — the heart is consumed when the
     * weapon is forged, at which point this returns false. Rate-limited.
     */
    public static boolean claimHeart(ServerPlayer p) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        // After the forge the heart is gone for good, so recovery is refused.
        if (type == null || d.starterForged) {
            return false; // the heart only exists pre-forge
        }
        if (hasHeart(p, type)) {
            p.displayClientMessage(Component.translatable("msg.evbenia.heart_have"), true);
            // With the heart already held, only a message is shown, and no cooldown is started.
            return true;
        }
        long now = p.level().getGameTime();
        Long next = HEART_CD.get(p.getUUID());
        if (next != null && now < next) {
            p.displayClientMessage(Component.translatable("msg.evbenia.heart_wait",
                    (int) Math.ceil((next - now) / 20.0)), true);
            return true;
        }
        // The cooldown is recorded before the grant, counted in world game time.
        HEART_CD.put(p.getUUID(), now + 100); // 5 s (100 ticks)
        giveHeartIfMissing(p, type);
        p.displayClientMessage(Component.translatable("msg.evbenia.heart_recovered"), true);
        com.evbenia.mod.util.Snd.play(p.level(), p.position(), "skill_learn", 0.8f, 1.3f);
        return true;
    }

    // ---- Awakening Forge ---------------------------------------------------

    /**
     * Ends the prologue: the class heart is forged and consumed, the stat package is granted and the
     * awakening ceremony plays.
     */
    public static void forgeStarter(ServerPlayer p) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        if (type == null || d.starterForged) {
            return;
        }
        // Set before applyAttributes, which grants nothing while starterForged is false.
        d.starterForged = true;
        applyAttributes(p); // grant the stat package (before refill, or maxHealth still excludes +HP)
        p.setHealth(p.getMaxHealth());
        d.energy = d.maxEnergy();
        // The pre-forge heart served its purpose — remove it.
        net.minecraft.world.item.Item heart = ModItems.heartOf(type);
        // Every main-inventory slot holding this class's heart is emptied.
        for (int i = 0; i < p.getInventory().items.size(); i++) {
            if (p.getInventory().items.get(i).getItem() == heart) {
                p.getInventory().items.set(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        // The awakening ceremony (title + class-colored subtitle).
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(8, 60, 20));
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(Component
                .translatable("class.evbenia." + type.key).withStyle(s -> s.withColor(type.color))));
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                Component.translatable("title.evbenia.weapon_awakened")));
        // A wide, bright theme burst.
        Fx.vfx(p.level(), p.position(), 6, 3.5f, 44f, 3.5f, type.color);
        Fx.vfx(p.level(), p.position(), 2, 1.4f, 36f, 16f, type.color);
        Fx.vfx(p.level(), p.position(), 1, 10f, 26f, 0f, type.color);
        Fx.vfx(p.level(), p.position(), 16, 0f, 0f, 0f, type.color);
        Fx.screen(p, 2, 0.9f, 28, type.color);
        Fx.sound(p.level(), p.position(), ModSounds.get("class_select"), 1.5f, 0.9f);
        com.evbenia.mod.util.Snd.play(p.level(), p.position(), "skill_learn", 1.0f, 0.7f);
        p.sendSystemMessage(Component.translatable("msg.evbenia.weapon_awakened_chat"));
        // The tier is refreshed now that the forge flag is set.
        refreshWeaponTier(p);
        sync(p);
    }

    // ---- Admin shortcuts and weapon grants ----------------------------------

    /**
     * Admin shortcut to reach a weapon without the Awakening Forge: bypasses the “forge first” intro and grants
     * the class weapon (skipping the heart grant).
     */
    public static void adminWeapon(ServerPlayer p) {
        PlayerRpgData d = data(p);
        if (!d.hasClass()) {
            return;
        }
        if (!d.starterForged) {
            // Marking the forge done without the ceremony means claimWeapon below grants the
            // weapon rather than the heart.
            d.starterForged = true; // skip the forge intro
            applyAttributes(p);
            sync(p);
        }
        claimWeapon(p);
    }

    /** Admin shortcut: grants the class heart (what a fresh pick gives) without touching selection state. */
    public static void adminHeart(ServerPlayer p) {
        ClassType type = data(p).classType();
        if (type == null) {
            return;
        }
        ItemStack stack = new ItemStack(ModItems.heartOf(type));
        if (!p.getInventory().add(stack)) {
            p.drop(stack, false);
        }
    }

    /**
     * Grants the class's single default weapon only if missing (never replaces or stacks an existing one).
     * Alts are not granted here — see {@link #claimAltWeapon}.
     */
    public static void giveWeaponIfMissing(ServerPlayer p, ClassType type) {
        if (hasWeapon(p, type)) {
            return;
        }
        ItemStack stack = new ItemStack(ModItems.weaponOf(type));
        // Carry the owner's learned skills/level onto the fresh blade.
        WeaponProgress.applyToStack(data(p), stack);
        if (!p.getInventory().add(stack)) {
            p.drop(stack, false);
        }
    }

    public static boolean hasWeapon(ServerPlayer p, ClassType type) {
        return hasItem(p, ModItems.weaponOf(type));
    }

    /** Exact-item presence only — NOT {@code ClassWeaponItem.classType} — so other classes' weapons don't false-positive. */
    public static boolean hasItem(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Only the main inventory and offhand are scanned; armor slots and the cursor are not.
        for (ItemStack s : p.getInventory().items) {
            if (s.getItem() == item) {
                return true;
            }
        }
        for (ItemStack s : p.getInventory().offhand) {
            if (s.getItem() == item) {
                return true;
            }
        }
        return false;
    }

    /** Hands a class weapon to the player (fresh stack carrying their mirrored state, or drops it). */
    private static void giveStack(ServerPlayer p, net.minecraft.world.item.Item item) {
        ItemStack stack = new ItemStack(item);
        WeaponProgress.applyToStack(data(p), stack);
        if (!p.getInventory().add(stack)) {
            p.drop(stack, false);
        }
    }

    /**
     * The Armory in-place swap: finds the player's <i>current</i> class weapon (default or alt) and
     * swaps it for the unlocked sibling that is next in cycle — displacing the existing copy rather than
     * stockpiling multiple copies. Locked siblings are skipped. If no other one is unlocked, shows a hint
     * instead of cycling. When none is held, the default weapon is issued.
     */
    public static void claimAltWeapon(ServerPlayer p) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        if (type == null || !requireProgression(p)) {
            return;
        }
        List<ModWeapons.Def> alts = com.evbenia.mod.registry.ModWeapons.defsOf(type);
        // Cycle {default, alts...}, each gated by its own unlock level (the default by none).
        java.util.List<net.minecraft.world.item.Item> set = new java.util.ArrayList<>();
        java.util.List<Integer> unlock = new java.util.ArrayList<>();
        set.add(ModItems.weaponOf(type));
        unlock.add(0);
        for (ModWeapons.Def def : alts) {
            set.add(ModWeapons.item(def));
            unlock.add(def.unlock());
        }
        Inventory inv = p.getInventory();
        // Locate the current class weapon (prefer the main hand) and its slot/offhand location.
        int cur = -1;
        int slot = -1;
        boolean inOff = false;
        // The main hand is checked first, so the weapon the player is holding is the one swapped,
        // and the replacement lands in the selected slot.
        int mainIdx = set.indexOf(p.getMainHandItem().getItem());
        if (mainIdx >= 0) {
            cur = mainIdx;
            slot = inv.selected;
        } else {
            // The scan stops at the first inventory match, and the offhand is consulted only if
            // none is found.
            for (int i = 0; i < inv.items.size() && cur < 0; i++) {
                int k = set.indexOf(inv.items.get(i).getItem());
                if (k >= 0) {
                    cur = k;
                    slot = i;
                }
            }
            if (cur < 0) {
                int k = set.indexOf(inv.offhand.get(0).getItem());
                if (k >= 0) {
                    cur = k;
                    inOff = true;
                }
            }
        }
        // Cycle to the next loadout entry whose level gate the player has met.
        int next = cur;
        // The walk starts at the slot after the current one and wraps around. At step == size it
        // lands back on cur, so next == cur means nothing else is unlocked. The default's gate is
        // 0, so it always qualifies.
        for (int step = 1; step <= set.size(); step++) {
            int cand = Math.floorMod(cur + step, set.size());
            if (d.level >= unlock.get(cand)) {
                next = cand;
                break;
            }
        }
        // The hint shows the first alt's unlock level, or 0 when the class has no alts.
        if (cur >= 0 && next == cur) {
            // Nothing else unlocked yet (or the only weapon is the lone default) — no swap; hint the next unlock.
            p.displayClientMessage(Component.translatable("msg.evbenia.armory_full",
                    alts.isEmpty() ? 0 : alts.get(0).unlock()), true);
            return;
        }
        // With nothing held, the cycle result is ignored and the default is always issued.
        if (cur < 0) {
            next = 0; // none held yet — issue the default
        }
        // Displace every existing copy of any set member (no duplicates), then place ONE of the next weapon.
        for (int i = 0; i < inv.items.size(); i++) {
            if (set.contains(inv.items.get(i).getItem())) {
                inv.items.set(i, ItemStack.EMPTY);
            }
        }
        if (set.contains(inv.offhand.get(0).getItem())) {
            inv.offhand.set(0, ItemStack.EMPTY);
        }
        if (set.contains(p.containerMenu.getCarried().getItem())) {
            p.containerMenu.setCarried(ItemStack.EMPTY);
        }
        ItemStack stack = new ItemStack(set.get(next));
        WeaponProgress.applyToStack(d, stack);
        // The new stack goes back where the old one was found. Only when none was held does it
        // fall back to add, then to dropping at the feet.
        if (inOff) {
            inv.offhand.set(0, stack);
        } else if (slot >= 0) {
            inv.items.set(slot, stack);
        } else if (!inv.add(stack)) {
            p.drop(stack, false);
        }
        // The slots were written directly, so the change is pushed to the client here.
        p.inventoryMenu.broadcastChanges();
        net.minecraft.resources.ResourceLocation name =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(set.get(next));
        p.displayClientMessage(
                Component.translatable("msg.evbenia.armory_swapped",
                        Component.translatable("item.evbenia." + name.getPath())),
                true);
        com.evbenia.mod.util.Snd.play(p.level(), p.position(), "block_clang", 0.45f, 1.5f);
        Fx.vfx(p.level(), p.position().add(0, 1, 0), 10, 1.4f, 0f, 0f, d.classType().color);
    }

    /** Grants the class default and every alt weapon the player lacks. */
    public static void giveAllWeapons(ServerPlayer p) {
        ClassType type = data(p).classType();
        if (type == null) {
            return;
        }
        if (!hasWeapon(p, type)) {
            giveStack(p, ModItems.weaponOf(type)); // the class default
        }
        for (ModWeapons.Def def : ModWeapons.defsOf(type)) {
            net.minecraft.world.item.Item item = ModWeapons.item(def);
            if (!hasItem(p, item)) {
                giveStack(p, item); // dedupes by exact item
            }
        }
    }

    /** True if the player is currently holding a weapon belonging to the given class. */
    public static boolean holdsClassWeapon(ServerPlayer p, ClassType type) {
        // Only the main hand counts, and the weapon must belong to exactly this class.
        return p.getMainHandItem().getItem() instanceof ClassWeaponItem w && w.classType == type;
    }

    /**
     * Player-facing recovery for the class weapon. Unlike {@link #giveWeaponIfMissing} (silently no-op) this
     * tells the player why nothing happened if they already hold one. Before the forge it recovers the class
     * heart instead.
     */
    public static void claimWeapon(ServerPlayer p) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        if (type == null) {
            return;
        }
        if (!d.starterForged) {
            // Pre-forge, the "weapon" is the class heart — claiming it is just recovering a lost heart.
            claimHeart(p);
            return;
        }
        if (hasWeapon(p, type)) {
            p.displayClientMessage(Component.translatable("msg.evbenia.weapon_have"), true);
        } else {
            giveWeaponIfMissing(p, type);
            p.displayClientMessage(Component.translatable("msg.evbenia.weapon_given"), true);
        }
    }

    /** Players currently in test mode. */
    private static final java.util.Set<java.util.UUID> TEST_MODE = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Whether {@code p} is in test mode. Test mode is valid only while the player is in creative; a player
     * who is no longer in creative is dropped from it here.
     */
    public static boolean isTestMode(ServerPlayer p) {
        if (!TEST_MODE.contains(p.getUUID())) {
            return false;
        }
        // Leaving creative ends test mode lazily, on the next check.
        if (!p.isCreative()) {
            TEST_MODE.remove(p.getUUID()); // drops out when creative is left
            return false;
        }
        return true;
    }

    /** Clears every player's test mode. */
    public static void clearTestMode() {
        TEST_MODE.clear();
    }

    /** Forgets the heart-recovery waits; they count in the stopped world's game time. */
    public static void clearHeartWaits() {
        HEART_CD.clear();
    }

    /** Drops a player from test mode. */
    public static void clearTestMode(ServerPlayer p) {
        TEST_MODE.remove(p.getUUID());
    }

    /**
     * Toggles test mode for a <b>creative</b> player. Enabling refills energy and clears every skill cooldown
     * so the player can test the full arsenal.
     *
     * @return true if test mode was turned on; false if it was turned off or entry was refused (not creative)
     */
    public static boolean toggleTestMode(ServerPlayer p) {
        java.util.UUID id = p.getUUID();
        // A player already in test mode is switched off even if no longer in creative.
        if (TEST_MODE.remove(id)) {
            return false; // was on -> off
        }
        if (!p.isCreative()) {
            return false; // creative required
        }
        TEST_MODE.add(id);
        PlayerRpgData d = data(p);
        // Entering test mode zeroes every skill cooldown and fills energy, then syncs so the
        // client sees it.
        java.util.Arrays.fill(d.cooldowns, 0);
        d.energy = d.maxEnergy();
        sync(p);
        return true;
    }

    public static void spendAttr(ServerPlayer p, int index, int amount) {
        PlayerRpgData d = data(p);
        // Points can be spent only with a class, spare points and a valid stat index.
        if (!d.hasClass() || d.attrPoints <= 0 || index < 0 || index >= d.stats.length) {
            return;
        }
        if (!requireProgression(p)) {
            return;
        }
        // The grant is capped three ways: the amount asked, the points in reserve, and the room
        // left under the per-stat ceiling of 100. For example, asking 10 with 7 points spare and
        // the stat at 98 spends 2. A zero or negative amount gives n <= 0 and changes nothing.
        int n = Math.min(amount, Math.min(d.attrPoints, 100 - d.stats[index]));
        if (n <= 0) {
            return;
        }
        d.stats[index] += n;
        d.attrPoints -= n;
        applyAttributes(p);
        sync(p);
    }

    /**
     * Returns attribute points to the reserve without taking levels; the player re-spends them freely.
     */
    public static void refundAttr(ServerPlayer p, int index, int amount) {
        PlayerRpgData d = data(p);
        if (!d.hasClass() || index < 0 || index >= d.stats.length) {
            return;
        }
        // A refund cannot take a stat below 0. Zero or negative amounts do nothing.
        int n = Math.min(amount, d.stats[index]);
        if (n <= 0) {
            return;
        }
        d.stats[index] -= n;
        d.attrPoints += n;
        applyAttributes(p);
        sync(p);
    }

    /** Full respec: return every attribute point to the reserve. Levels are untouched. */
    public static void resetAttrs(ServerPlayer p) {
        PlayerRpgData d = data(p);
        if (!d.hasClass()) {
            return;
        }
        int total = 0;
        for (int i = 0; i < d.stats.length; i++) {
            total += d.stats[i];
            d.stats[i] = 0;
        }
        // With nothing allocated there is nothing to refund, so no sync or sound.
        if (total <= 0) {
            return;
        }
        d.attrPoints += total;
        applyAttributes(p);
        sync(p);
        com.evbenia.mod.util.Snd.play(p.level(), p.position(), "skill_learn", 0.7f, 0.8f);
    }

    public static void spendSkill(ServerPlayer p, int slot, int amount) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        // Only skill slots 0 to 3 are accepted.
        if (type == null || slot < 0 || slot > 3 || !requireProgression(p)) {
            return;
        }
        SkillDef def = type.skills[slot];
        // A skill below its unlock level is refused with a hint giving that level.
        if (d.level < def.unlockLevel()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.skill_locked", def.unlockLevel()), true);
            return;
        }
        if (d.skillLevels[slot] >= def.maxLevel()) {
            return;
        }
        if (d.skillPoints < def.spCost()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.no_skill_points"), true);
            return;
        }
        // Levels bought are the smallest of the amount asked, the levels left to max, and how many
        // the SP will pay for. For example, 5 SP at cost 2 with 2 levels left buys 2 and spends 4.
        // Math.max(1, ...) keeps a zero cost from dividing by zero.
        int n = Math.min(amount, Math.min(def.maxLevel() - d.skillLevels[slot],
                d.skillPoints / Math.max(1, def.spCost())));
        if (n <= 0) {
            return;
        }
        d.skillPoints -= def.spCost() * n;
        d.skillLevels[slot] += n;
        com.evbenia.mod.util.Snd.play(p.level(), p.position(), "skill_learn", 1.0f, 1.0f);
        sync(p);
    }

    /**
     * Grants exp up to the level cap of 50. Each level awards +3 attribute points and +1 SP, +1 more SP on
     * every 5th level.
     */
    public static void addXp(ServerPlayer p, int amount) {
        PlayerRpgData d = data(p);
        // Nothing is gained before progression is on, at the level cap, or for non-positive
        // amounts.
        if (!d.progressionOn() || amount <= 0 || d.level >= PlayerRpgData.MAX_LEVEL) {
            return; // the awakening gate: pre-forge exp builds nothing
        }
        d.xp += amount;
        boolean leveled = false;
        // One large grant can cross several levels. Each pass pays xpForNext() for the level being
        // left, before level++.
        while (d.level < PlayerRpgData.MAX_LEVEL && d.xp >= d.xpForNext()) {
            d.xp -= d.xpForNext();
            d.level++;
            d.attrPoints += 3;
            // Every level gives 1 SP, and every 5th gives 2. Going from Lv4 to Lv6 yields 6
            // attribute points and 3 SP.
            d.skillPoints += 1 + (d.level % 5 == 0 ? 1 : 0);
            leveled = true;
        }
        // At the cap any leftover exp is dropped, so the bar does not show exp that can never be
        // used.
        if (d.level >= PlayerRpgData.MAX_LEVEL) {
            d.xp = 0;
        }
        if (leveled) {
            applyAttributes(p);
            p.setHealth(p.getMaxHealth());
            d.energy = d.maxEnergy();
            ClassType t = d.classType();
            // White is the fallback if the class cannot be read.
            int color = t != null ? t.color : 0xFFFFFF;
            p.displayClientMessage(Component.translatable("msg.evbenia.level_up", d.level), true);
            p.sendSystemMessage(Component.translatable("msg.evbenia.level_up_chat", d.level));
            // Level-up burst + pet unlock check.
            Fx.vfx(p.level(), p.position(), 16, 0f, 0f, 0f, color);
            com.evbenia.mod.pet.PetManager.checkUnlock(p);
            // The weapon follows the new level to its mastery tier.
            refreshWeaponTier(p); // the weapon follows the level to its mastery tier
        }
        sync(p);
    }

    public static void applyAttributes(ServerPlayer p) {
        PlayerRpgData d = data(p);
        ClassType type = d.classType();
        // Without a class or before the forge, every RPG modifier is zeroed. A respec or level
        // change made before the forge cannot leak stats.
        if (type == null || !d.starterForged) {
            clearAttributes(p); // no RPG modifiers until the Awakening Forge
            return;
        }
        int str = d.stats[RpgStat.STR.ordinal()];
        int vit = d.stats[RpgStat.VIT.ordinal()];
        int agi = d.stats[RpgStat.AGI.ordinal()];
        // Level growth counts from Lv1, so a fresh Lv1 character gets only the VIT/AGI terms and
        // the class bonus. For example, Lv11 with 5 VIT gives 0.5*10 + 2*5 = 15 health before the
        // class bonus.
        int lv = d.level - 1;

        double health = 0.5D * lv + 2.0D * vit;
        double armor = 0;
        double kbRes = 0;
        // Speed values feed ADD_MULTIPLIED_BASE, so they are fractions of base: 10 AGI adds 0.04,
        // which is +4% movement speed.
        double speed = 0.004D * agi;
        double atkSpeed = 0.01D * agi;
        switch (type) {
            case VERDANT -> {
                health += 4;
                speed += 0.03D;
            }
            case EARTH -> {
                health += 8;
                armor += 5;
                kbRes += 0.5D;
                speed -= 0.02D;
            }
            case PALADIN -> {
                health += 6;
                armor += 4;
                kbRes += 0.3D;
            }
            case FROST -> {
                armor += 3;
                kbRes += 0.2D;
            }
            case SHADOW -> speed += 0.12D;
            case ASTRAL -> speed += 0.06D;
            case FLAME -> health += 2;
            case BLOOD -> {
                speed += 0.05D;
                atkSpeed += 0.08D;
            }
            case STORM -> {
                speed += 0.08D;
                atkSpeed += 0.15D;
            }
            case STEEL -> {
                armor += 2;
                atkSpeed += 0.10D;
            }
        }
        set(p, Attributes.ATTACK_DAMAGE, "rpg_damage", 0.35D * str + 0.1D * lv,
                AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.MAX_HEALTH, "rpg_health", health, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.ARMOR, "rpg_armor", armor, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.KNOCKBACK_RESISTANCE, "rpg_kb", kbRes, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.MOVEMENT_SPEED, "rpg_speed", speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(p, Attributes.ATTACK_SPEED, "rpg_atkspeed", atkSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Raising or lowering max health does not move current health, so it is clamped here when
        // the maximum falls below it.
        if (p.getHealth() > p.getMaxHealth()) {
            p.setHealth(p.getMaxHealth());
        }
    }

    /** Zeroes every RPG modifier: the pre-forge state grants exactly nothing. */
    private static void clearAttributes(ServerPlayer p) {
        set(p, Attributes.ATTACK_DAMAGE, "rpg_damage", 0, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.MAX_HEALTH, "rpg_health", 0, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.ARMOR, "rpg_armor", 0, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.KNOCKBACK_RESISTANCE, "rpg_kb", 0, AttributeModifier.Operation.ADD_VALUE);
        set(p, Attributes.MOVEMENT_SPEED, "rpg_speed", 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(p, Attributes.ATTACK_SPEED, "rpg_atkspeed", 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        if (p.getHealth() > p.getMaxHealth()) {
            p.setHealth(p.getMaxHealth());
        }
    }

    private static void set(ServerPlayer p, Holder<Attribute> attr, String id, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        // An attribute the player does not have is skipped silently.
        if (inst == null) {
            return;
        }
        net.minecraft.resources.ResourceLocation rl = EvbeniaMod.id(id);
        // Each modifier has a fixed id and is removed before it is re-added. Repeated calls
        // therefore replace it rather than stack, and an amount of 0 leaves no modifier at all.
        inst.removeModifier(rl);
        if (amount != 0) {
            inst.addPermanentModifier(new AttributeModifier(rl, amount, op));
        }
    }

    /** Skill damage scaling: base + per skill level + player SPI/STR/level growth. */
    public static double skillPower(PlayerRpgData d, int slot) {
        // An unlearned skill (level 0) scales like level 1. For example, skill level 3 at Lv11
        // with 10 STR and 20 SPI gives 1.24 * (1 + 0.3 + 0.2 + 0.3) = 2.232.
        int sl = Math.max(1, d.skillLevels[slot]);
        double skill = 1.0D + 0.12D * (sl - 1);
        // Level, STR and SPI scale ability damage.
        double spi = d.stats[RpgStat.SPI.ordinal()];
        double str = d.stats[RpgStat.STR.ordinal()];
        double player = 1.0D + (d.level - 1) * 0.03D + str * 0.02D + spi * 0.015D;
        return skill * player;
    }

    /** Critical-hit chance: 5% base, +0.8% per LUK point. */
    public static float critChance(PlayerRpgData d) {
        // For example, 10 LUK gives 0.05 + 0.08 = a 13% crit chance.
        return 0.05F + 0.008F * d.stats[RpgStat.LUK.ordinal()];
    }

    /** Crit damage multiplier: 1.5× base, +1.5% per LUK point. */
    public static float critMultiplier(PlayerRpgData d) {
        // For example, 10 LUK gives a 1.65x crit multiplier.
        return 1.5F + 0.015F * d.stats[RpgStat.LUK.ordinal()];
    }
}
