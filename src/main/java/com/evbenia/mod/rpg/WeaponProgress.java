package com.evbenia.mod.rpg;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.util.Fx;
import com.evbenia.mod.util.Snd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Per-weapon levels for class weapons. Each weapon keeps its own level and xp, levels up to a cap
 * tied to the player's level, and gains a damage bonus per level.
 */
public final class WeaponProgress {
    private WeaponProgress() {}

    public static final int MAX = 50;
    public static final int CAP_OVER_CLASS = 10;          // how far a weapon may run ahead of the player level
    public static final double DAMAGE_PER_LEVEL = 0.012;  // +1.2% swing damage per level

    /**
     * The cap follows the player level, so level 12 caps weapons at 22 and level 45 at 50.
     */
    public static int cap(PlayerRpgData d) {
        return Math.min(MAX, d.level + CAP_OVER_CLASS);
    }

    /**
     * Level 0 needs 80 xp and level 10 needs 530.
     */
    public static int xpFor(int level) { return 80 + level * 45; }

    private static final ResourceLocation MODIFIER_ID = EvbeniaMod.id("weapon_level");

    public static String keyOf(Item item) { return BuiltInRegistries.ITEM.getKey(item).getPath(); }

    public static int levelOf(PlayerRpgData d, Item item) {
        int[] e = d.weapons.get(keyOf(item));
        return e == null ? 0 : e[0];
    }

    /** swing-damage multiplier for a weapon at its current level. */
    public static double damageMul(PlayerRpgData d, Item item) {
        return 1D + DAMAGE_PER_LEVEL * levelOf(d, item);
    }

    /** 10-stroke progress bar for the HUD. */
    public static String bar(int xp, int need) {
        // 45 of 80 xp gives floor(5.625) = 5 strokes; need 0 (a maxed weapon) shows a full bar.
        int filled = need <= 0 ? 10 : Math.max(0, Math.min(10, (int) Math.floor(10.0 * xp / need)));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(i < filled ? '▮' : '▯');
        return sb.toString();
    }

    private static boolean isOf(ItemStack s, ClassType t) {
        return s.getItem() instanceof ClassWeaponItem w && w.classType == t;
    }

    /**
     * The weapon in the main hand wins if it belongs to the player's class; otherwise the first
     * weapon of that class in the inventory, then the offhand. No match = no target.
     */
    public static ItemStack target(ServerPlayer p) {
        ClassType t = RpgManager.data(p).classType();
        if (t == null) return ItemStack.EMPTY;
        ItemStack main = p.getMainHandItem();
        if (isOf(main, t)) return main;
        // The hotbar is part of items, so the offhand is only reached when no inventory slot
        // matches.
        for (ItemStack s : p.getInventory().items) if (isOf(s, t)) return s;
        for (ItemStack s : p.getInventory().offhand) if (isOf(s, t)) return s;
        return ItemStack.EMPTY;
    }

    /** mirror the TARGET weapon's level/xp/need into the sync fields for the HUD. */
    public static void fillSync(ServerPlayer p, PlayerRpgData d) {
        ItemStack s = target(p);
        if (s.isEmpty()) {
            // wLevel -1 tells the HUD there is no weapon, as opposed to a level 0 weapon.
            d.wLevel = -1; d.wXp = 0; d.wNeed = 0; d.wCap = cap(d);
            return;
        }
        int[] e = d.weapons.get(keyOf(s.getItem()));
        int lv = e == null ? 0 : e[0];
        d.wLevel = lv;
        d.wNeed = lv >= MAX ? 0 : xpFor(lv);
        // Xp banked past the cap can exceed need, so the HUD value is clamped.
        d.wXp = Math.min(e == null ? 0 : e[1], d.wNeed);
        d.wCap = cap(d);
    }

    /** strip levels off the target class weapon. Returns levels actually lost (0 = none). */
    public static int penalize(ServerPlayer p, int levels) {
        ItemStack st = target(p);
        if (st.isEmpty()) return 0;
        PlayerRpgData d = RpgManager.data(p);
        int[] e = d.weapons.get(keyOf(st.getItem()));
        if (e == null || e[0] <= 0) return 0;
        int lost = Math.min(levels, e[0]);
        e[0] -= lost;
        // Banked xp is wiped even when fewer levels were lost than asked for.
        e[1] = 0;
        // Rewrites every carried weapon stack so the modifier and model tier match the lower
        // level.
        refresh(p);
        RpgManager.sync(p);
        return lost;
    }

    /**
     * Keyed by player UUID and shared by all players on this server.
     */
    private static final Map<UUID, Long> LAST_SYNC = new HashMap<>();

    /** Grant weapon XP to the player's TARGET class weapon. */
    public static void addXp(ServerPlayer p, int amount) {
        ItemStack s = target(p);
        if (!s.isEmpty()) addXp(p, s, amount);
    }

    /**
     * Grant a given weapon stack XP. Syncs only on a level-up, the first time, or after a throttle
     * interval — not on every call.
     */
    public static void addXp(ServerPlayer p, ItemStack stack, int amount) {
        if (amount <= 0 || !(stack.getItem() instanceof ClassWeaponItem)) return;
        PlayerRpgData d = RpgManager.data(p);
        if (!d.progressionOn()) return;   // nothing scales until progression is enabled
        // An entry is created only once a weapon first earns xp.
        int[] e = d.weapons.computeIfAbsent(keyOf(stack.getItem()), k -> new int[]{0, 0});
        if (e[0] >= MAX) return;
        // Xp keeps banking while the cap blocks levels, so it is held at one billion to avoid int
        // overflow.
        e[1] = (int) Math.min(1_000_000_000L, (long) e[1] + amount);
        boolean up = levelUp(p, d, stack, e);
        // Xp would level the weapon but the player-level cap blocks it.
        if (!up && e[0] < MAX && e[0] >= cap(d) && e[1] >= xpFor(e[0])) capNotice(p);
        applyToStack(d, stack);
        long now = p.level().getGameTime();
        Long ls = LAST_SYNC.get(p.getUUID());
        // 40 ticks is about 2 seconds at 20 ticks per second.
        if (up || ls == null || now - ls >= 40) {   // level-up, first sync, or a slow ~2s tick
            LAST_SYNC.put(p.getUUID(), now);
            RpgManager.sync(p);
        }
    }

    /** Feed an absorbed amount of XP into the player's target class weapon. */
    public static boolean absorb(ServerPlayer p, int amount) {
        if (!RpgManager.requireProgression(p)) return false;
        ItemStack s = target(p);
        if (s.isEmpty()) {
            p.displayClientMessage(Component.translatable("msg.evbenia.wlevel_noweapon"), true);
            return false;
        }
        PlayerRpgData d = RpgManager.data(p);
        if (levelOf(d, s.getItem()) >= MAX) {
            p.displayClientMessage(Component.translatable("msg.evbenia.wlevel_max"), true);
            return false;
        }
        ClassType t = d.classType();
        int color = t != null ? t.color : 0xFFFFFF;
        p.displayClientMessage(Component.translatable("msg.evbenia.wxp_gain", amount, s.getHoverName()), true);
        Fx.vfx(p.level(), p.position().add(0, 1, 0), 2, 0.8f, 20, 8, color);
        Snd.play(p.level(), p.position(), "skill_learn", 0.6f, 1.2f);
        addXp(p, s, amount);
        return true;
    }

    /**
     * Apply queued level-ups up to the player's cap; leftover xp stays banked. At MAX the xp is
     * cleared. Returns whether the level changed.
     */
    private static boolean levelUp(ServerPlayer p, PlayerRpgData d, ItemStack stack, int[] e) {
        int old = e[0], cap = cap(d);
        // Several levels can come from one grant: 300 xp at level 0 pays 80 and 125 and stops at
        // level 2 with 95 left.
        while (e[0] < cap && e[0] < MAX && e[1] >= xpFor(e[0])) {
            e[1] -= xpFor(e[0]);
            e[0]++;
        }
        // Nothing can be spent at MAX, so xp is dropped.
        if (e[0] >= MAX) e[1] = 0;
        if (e[0] == old) return false;
        announce(p, d, stack, old, e[0]);
        return true;
    }

    private static final Map<UUID, Long> CAP_MSG = new HashMap<>();

    private static void capNotice(ServerPlayer p) {
        long now = p.level().getGameTime();
        Long last = CAP_MSG.get(p.getUUID());
        // The notice repeats at most once per 200 ticks, about 10 seconds.
        if (last != null && now - last < 200) return;
        CAP_MSG.put(p.getUUID(), now);
        p.displayClientMessage(Component.translatable("msg.evbenia.wlevel_cap"), true);
    }

    private static void announce(ServerPlayer p, PlayerRpgData d, ItemStack stack, int old, int now) {
        ClassType t = d.classType();
        int color = t != null ? t.color : 0xFFFFFF, color2 = t != null ? t.color2 : 0xFFFFFF;
        p.displayClientMessage(Component.translatable("msg.evbenia.wlevel_up", stack.getHoverName(), now), true);
        RpgManager.sync(p);        // bar + level update on the HUD right away
        Fx.vfx(p.level(), p.position().add(0, 1, 0), 16, 0.0f, 0, 0, color);
        Fx.vfx(p.level(), p.position().add(0, 1, 0), 10, 1.6f, 0, 0, color2);
        Snd.play(p.level(), p.position(), "weapon_level", 1.0f, 1.0f);
        // crossing +15 or +30 triggers a weapon transformation
        int special = old < 30 && now >= 30 ? 2 : old < 15 && now >= 15 ? 1 : 0;
        if (special > 0) {
            p.sendSystemMessage(Component.translatable("msg.evbenia.wtransform"));
            p.sendSystemMessage(Component.translatable("msg.evbenia.weapon_evolved." + special));
            Fx.vfx(p.level(), p.position(), 6, 3.0f, 40, 3.0f, color);
            Fx.vfx(p.level(), p.position(), 2, 1.2f, 30, 14, color);
            Fx.vfx(p.level(), p.position(), 1, 9.0f, 24, 0, color2);
            Fx.screen(p, 2, 0.8f, 24, color);
            Snd.play(p.level(), p.position(), "emblem_open", 1.0f, 1.0f);
        }
    }

    /**
     * apply wxp/wlevel/wneed/wcap to a weapon stack: the data is rewritten only when it differs,
     * the attribute modifier only when the level changed, and the model tier when it differs.
     */
    public static void applyToStack(PlayerRpgData d, ItemStack s) {
        if (!(s.getItem() instanceof ClassWeaponItem)) return;
        int[] e = d.weapons.get(keyOf(s.getItem()));
        int lv = e == null ? 0 : e[0];
        int need = lv >= MAX ? 0 : xpFor(lv);
        int xp = Math.min(e == null ? 0 : e[1], need);
        int cap = cap(d);
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        CompoundTag old = cd == null ? new CompoundTag() : cd.copyTag();
        // A stack with no wlevel tag counts as changed, so its first apply installs the modifier.
        boolean levelChanged = !old.contains("wlevel") || old.getInt("wlevel") != lv;
        boolean same = !levelChanged
                && old.getInt("wxp") == xp && old.getInt("wneed") == need && old.getInt("wcap") == cap;

        if (!same) {
            CustomData.update(DataComponents.CUSTOM_DATA, s, tag -> {
                tag.putInt("wlevel", lv);
                tag.putInt("wxp", xp);
                tag.putInt("wneed", need);
                tag.putInt("wcap", cap);
            });
        }
        if (levelChanged) {
            ItemAttributeModifiers cur = s.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
            // Only this mod's modifier is dropped; modifiers from other sources are kept.
            for (ItemAttributeModifiers.Entry en : cur.modifiers())
                if (!en.modifier().id().equals(MODIFIER_ID))
                    b.add(en.attribute(), en.modifier(), en.slot());
            // At level 0 no modifier is added, so a penalized weapon loses its bonus entirely.
            if (lv > 0)
                b.add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(MODIFIER_ID, DAMAGE_PER_LEVEL * lv, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                        EquipmentSlotGroup.MAINHAND);
            s.set(DataComponents.ATTRIBUTE_MODIFIERS, b.build());       // swap, never stack
        }
        int tier = RpgManager.weaponTier(lv);
        CustomModelData cm = s.get(DataComponents.CUSTOM_MODEL_DATA);
        // A stack with no model data is treated as tier 0, so tier 0 never writes the component.
        if ((cm == null ? 0 : cm.value()) != tier)
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(tier));
    }

    public static void refresh(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        // Without a class there is no cap to level against, so stacks are left untouched.
        if (!d.hasClass()) return;
        for (ItemStack s : p.getInventory().items) refreshOne(p, d, s);
        for (ItemStack s : p.getInventory().offhand) refreshOne(p, d, s);
    }

    private static void refreshOne(ServerPlayer p, PlayerRpgData d, ItemStack s) {
        if (!(s.getItem() instanceof ClassWeaponItem w)) return;
        int[] e = d.weapons.get(keyOf(s.getItem()));
        // Only weapons of the player's class take banked level-ups, such as after the cap rises;
        // the rest still get their data rewritten.
        if (e != null && w.classType == d.classType()) levelUp(p, d, s, e);
        applyToStack(d, s);
    }
}
