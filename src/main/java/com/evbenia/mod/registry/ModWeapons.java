/*
 * Turns the fixed list of weapon definitions into registered items, two per class. The static
 * block groups the definitions by class as soon as the class loads, so `defsOf` works before any
 * registration. `registerAll` builds each weapon's main-hand attribute modifiers and registers a
 * `ClassWeaponItem` with netherite tier, epic rarity, fire resistance and the unbreakable
 * component. It records each deferred handle by id. The `item` lookups depend on `registerAll`
 * having filled that map and on the registry being populated.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.item.WeaponKind;
import com.evbenia.mod.rpg.ClassType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Catalogue of the class weapons (2 per class), each unbreakable and fire-resistant, with
 * per-weapon attribute modifiers.
 * <p>Registration is data-driven: the defs are declared as records and turned into items by one
 * loop, so adding/tuning a weapon is a one-line change.
 */
public final class ModWeapons {

    /** Declarative weapon definition (data only, no rendering). */
    public record Def(ClassType cls, String id, WeaponKind kind, double damage, double speed,
                      double reach, int unlock, double shot) {}

    /**
     * All class weapons. {@code reach} is extra entity interaction range while held in the main
     * hand (0 = none); {@code shot} is passed to the weapon item.
     */
    public static final List<Def> DEFS = List.of(
            // Paladin ─ slow, heavy hitters
            new Def(ClassType.PALADIN, "dawn_zweihander", WeaponKind.GREATSWORD, 17.2, -3.2, 0, 5,  0),
            new Def(ClassType.PALADIN, "dawn_warhammer",  WeaponKind.HAMMER,     15.2, -3.1, 0, 10, 0),
            // Shadow ─ fast
            new Def(ClassType.SHADOW,  "umbra_twin_daggers", WeaponKind.DUAL,    2.9, -1.2, 0, 5,  0),
            new Def(ClassType.SHADOW,  "umbra_shuriken",     WeaponKind.SHURIKEN, 2.0, -1.0, 0, 10, 4.9),
            // Flame ─ spear / staff
            new Def(ClassType.FLAME,   "ifrit_spear",     WeaponKind.SPEAR,         11.3, -2.6, 1.5, 5,  0),
            new Def(ClassType.FLAME,   "ifrit_staff",     WeaponKind.STAFF,          3.0, -2.4, 0, 10, 13.8),
            // Storm ─ reach + shots
            new Def(ClassType.STORM,   "tempest_spear",   WeaponKind.SPEAR,          9.5, -2.2, 1.5, 5,  0),
            new Def(ClassType.STORM,   "tempest_bow",     WeaponKind.BOW,            2.0, -2.0, 0, 10, 11.3),
            // Frost
            new Def(ClassType.FROST,   "glacial_bow",     WeaponKind.BOW,            2.0, -2.0, 0, 5,  8.1),
            new Def(ClassType.FROST,   "glacial_staff",   WeaponKind.STAFF,          3.0, -2.4, 0, 10, 10.8),
            // Verdant
            new Def(ClassType.VERDANT, "thornbloom_bow",   WeaponKind.BOW,           2.0, -2.0, 0, 5,  11.3),
            new Def(ClassType.VERDANT, "thornbloom_staff", WeaponKind.STAFF,         3.0, -2.4, 0, 10, 15.1),
            // Blood ─ fast melee
            new Def(ClassType.BLOOD,   "crimson_fangs",    WeaponKind.DUAL,          3.1, -1.3, 0, 5,  0),
            new Def(ClassType.BLOOD,   "crimson_whip",     WeaponKind.WHIP,          7.8, -1.8, 2.0, 10, 0),
            // Earth ─ heavy hitters
            new Def(ClassType.EARTH,   "titan_hammer",     WeaponKind.HAMMER,       16.0, -3.3, 0, 5,  0),
            new Def(ClassType.EARTH,   "titan_axe",        WeaponKind.AXE,          12.2, -3.1, 0, 10, 0),
            // Astral
            new Def(ClassType.ASTRAL,  "starfall_wand",    WeaponKind.STAFF,         3.0, -2.2, 0, 5,  16.8),
            new Def(ClassType.ASTRAL,  "starfall_bow",     WeaponKind.BOW,           2.0, -2.0, 0, 10, 12.6),
            // Steel
            new Def(ClassType.STEEL,   "sovereign_halberd", WeaponKind.SPEAR,       17.0, -2.8, 1.3, 5, 0),
            new Def(ClassType.STEEL,   "sovereign_axes",    WeaponKind.DUAL,         3.7, -1.4, 0, 10, 0));

    /**
     * Filled only by registerAll, keyed by Def id; a second put with the same id replaces the
     * earlier handle.
     */
    private static final Map<String, DeferredItem<ClassWeaponItem>> BY_ID = new HashMap<>();
    /**
     * Each list keeps DEFS order, so PALADIN maps to dawn_zweihander then dawn_warhammer.
     */
    private static final Map<ClassType, List<Def>> BY_CLASS = new EnumMap<>(ClassType.class);

    static {
        // The first def seen for a class creates its list; later defs of that class are appended
        // to it.
        for (Def d : DEFS) BY_CLASS.computeIfAbsent(d.cls(), k -> new ArrayList<>()).add(d);
    }

    private ModWeapons() {}

    /**
     * Each def yields one registerItem call and one BY_ID entry; until this runs, item() finds
     * nothing.
     */
    public static void registerAll(DeferredRegister.Items items) {
        for (Def def : DEFS) {
            // Both modifiers reuse the vanilla base ids with ADD_VALUE, so they add to the
            // player's base values on the main hand. With the player's base damage of 1.0 and
            // attack speed of 4.0, dawn_zweihander gives 1.0 + 17.2 = 18.2 damage and 4.0 − 3.2 =
            // 0.8 attacks per second.
            var b = ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, def.damage(),
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, def.speed(),
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            // Extra entity interaction range for reach weapons.
            if (def.reach() != 0) {
                // The modifier id is built from the weapon id, so each reach weapon has its own
                // id; ifrit_spear adds 1.5 under reach_ifrit_spear.
                b.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                        EvbeniaMod.id("reach_" + def.id()), def.reach(),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            }
            ItemAttributeModifiers attrs = b.build();
            // These locals are captured by the factory lambda, which registerItem calls later with
            // the Properties built below.
            ClassType cls = def.cls(); WeaponKind kind = def.kind(); double shot = def.shot();
            // Attributes, rarity, fire resistance and unbreakability travel in the Properties
            // handed to the factory as p.
            DeferredItem<ClassWeaponItem> item = items.registerItem(def.id(),
                    p -> new ClassWeaponItem(cls, Tiers.NETHERITE, p, kind, shot),
                    new Item.Properties().attributes(attrs).rarity(Rarity.EPIC).fireResistant()
                            .component(DataComponents.UNBREAKABLE, new Unbreakable(true)));
            BY_ID.put(def.id(), item);
        }
    }

    /**
     * A class with no defs gets an empty immutable list; otherwise the internal ArrayList itself
     * is returned, so changes made through it alter BY_CLASS.
     */
    public static List<Def> defsOf(ClassType type) { return BY_CLASS.getOrDefault(type, List.of()); }
    /**
     * An unknown id, or any call before registerAll, makes BY_ID.get return null, and the chained
     * get() then throws NullPointerException.
     */
    public static Item item(String id) { return BY_ID.get(id).get(); }
    /**
     * Resolves through the def's id, so it carries the same preconditions as item(String).
     */
    public static Item item(Def def) { return item(def.id()); }
}
