/*
 * Registers all of the mod's items in one item register: the emblem, crafting parts, the portal's
 * block item, eight coloured relics, the final seal, the compass, a weapon per listed class, extra
 * weapons from ModWeapons and a power heart for every class. Static initializers run top to
 * bottom, so each map or array is declared before the static block that fills it; moving a
 * declaration below its block would hit a null. WEAPONS and HEARTS map each class to its holder,
 * and heartOf and weaponOf resolve those holders to items.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.item.ClassWeaponItem;
import com.evbenia.mod.item.DungeonCompassItem;
import com.evbenia.mod.item.EmblemItem;
import com.evbenia.mod.item.FinalSealItem;
import com.evbenia.mod.item.PowerHeartItem;
import com.evbenia.mod.item.RelicItem;
import com.evbenia.mod.rpg.ClassType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ítems: emblema, partes de forja, relicarios, armas de clase y corazones de poder.
 */
public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("evbenia");

    // --- Emblema principal ---
    public static final DeferredItem<EmblemItem> EMBLEM = ITEMS.registerItem(
            "swordsman_emblem", EmblemItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // --- Materiales de forja ---
    public static final DeferredItem<Item> PET_PART = ITEMS.registerItem(
            "pet_part", Item::new, new Item.Properties());

    public static final DeferredItem<Item> PET_DRAGON_PART = ITEMS.registerItem(
            "pet_dragon_part", Item::new, new Item.Properties());

    public static final DeferredItem<Item> BOSS_PART = ITEMS.registerItem(
            "boss_part", Item::new, new Item.Properties());

    // --- Bloque de portal (BlockItem) ---
    public static final DeferredItem<BlockItem> PORTAL_ITEM = ITEMS.registerSimpleBlockItem(
            "dungeon_portal", ModBlocks.DUNGEON_PORTAL);

    // --- Relicarios ---
    // id y color (RGB empaquetado), por índice.
    public static final String[] RELIC_KEYS = {
            "relic_crown", "relic_heart", "relic_diadem", "relic_eye",
            "relic_seed", "relic_storm", "relic_blood", "relic_eclipse"
    };
    /**
     * Parallel to RELIC_KEYS: index i gives the packed 0xRRGGBB colour of relic i. The loop below
     * is bounded by RELIC_KEYS.length, so this array must be at least as long or class loading
     * fails with an index error.
     */
    public static final int[] RELIC_COLORS = {
            0x5CFF9A, 0xFF7A1A, 0x7AF0FF, 0xB04CFF,
            0xFFC24A, 0x4FA8FF, 0xD0203A, 0xF2E6B8
    };

    /**
     * Created as a raw array because Java cannot create generic arrays. Its length follows
     * RELIC_KEYS, and the static block below fills every slot.
     */
    @SuppressWarnings("unchecked")
    public static final DeferredItem<Item>[] RELICS = new DeferredItem[RELIC_KEYS.length];

    static {
        for (int i = 0; i < RELIC_KEYS.length; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop index,
            // so each relic keeps its own colour.
            final int c = RELIC_COLORS[i];
            RELICS[i] = ITEMS.registerItem(
                    RELIC_KEYS[i],
                    (Item.Properties p) -> new RelicItem(p, c),
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant());
        }
    }

    // --- Sello final ---
    public static final DeferredItem<Item> FINAL_SEAL = ITEMS.registerItem(
            "final_seal", FinalSealItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // --- Brújula de mazmorra ---
    public static final DeferredItem<Item> DUNGEON_COMPASS = ITEMS.registerItem(
            "dungeon_compass", DungeonCompassItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    // --- Armas de clase (Netherite + atributos temáticos) ---
    public static final Map<ClassType, DeferredItem<ClassWeaponItem>>
            WEAPONS = new EnumMap<>(ClassType.class);

    /**
     * Builds main-hand attack damage and attack speed modifiers that add to the player's base
     * values, using the vanilla base modifier ids so the tooltip shows them as the weapon's base
     * stats. It then registers an unbreakable, Netherite-tier ClassWeaponItem carrying them and
     * records it in WEAPONS under its class. Calling it twice for one class would register both
     * ids but keep only the later holder in the map.
     */
    private static void weapon(ClassType type, String id, double damage, double speed) {
        ItemAttributeModifiers attrs =
                ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_DAMAGE_ID, damage,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_SPEED_ID, speed,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build();
        DeferredItem<ClassWeaponItem> item = ITEMS.registerItem(
                id,
                (Item.Properties p) ->
                        new ClassWeaponItem(type, Tiers.NETHERITE, p),
                new Item.Properties().attributes(attrs).rarity(Rarity.EPIC).fireResistant()
                        .component(DataComponents.UNBREAKABLE,
                                new Unbreakable(true)));
        WEAPONS.put(type, item);
    }

    // Daño total = ataque base del jugador (1) + modificador
    static {
        // Example: dawn_claymore adds 8 to the base damage of 1 for 9 in total, and -2.8 to the
        // player's base attack speed of 4.0 for 1.2 attacks per second. titan_edge is the slowest
        // and strongest, at 11 damage and 0.8 attacks per second.
        weapon(ClassType.PALADIN, "dawn_claymore", 8, -2.8);
        weapon(ClassType.SHADOW, "umbra_katana", 5, -1.6);
        weapon(ClassType.FLAME, "ifrit_blade", 7, -2.4);
        weapon(ClassType.STORM, "tempest_rapier", 4, -1.2);
        weapon(ClassType.FROST, "glacial_greatsword", 9, -3.0);
        weapon(ClassType.VERDANT, "thornbloom_blade", 6, -2.0);
        weapon(ClassType.BLOOD, "crimson_reaper", 7, -2.2);
        weapon(ClassType.EARTH, "titan_edge", 10, -3.2);
        weapon(ClassType.ASTRAL, "starfall_saber", 5, -1.4);
        weapon(ClassType.STEEL, "sovereign_blade", 7, -2.0);
    }

    // --- Armas exclusivas ---
    static {
        // ModWeapons adds its own weapons to this same register while ModItems is initialising,
        // after the class weapons above.
        ModWeapons.registerAll(ITEMS);
    }

    // --- Corazones de poder (uno por clase) ---
    public static final Map<ClassType, DeferredItem<PowerHeartItem>>
            HEARTS = new EnumMap<>(ClassType.class);

    static {
        // Registers one heart for every ClassType value, with id "heart_" plus the class key, so
        // adding a class adds a heart automatically. Each loop pass gets a fresh t, so the lambda
        // captures it directly.
        for (ClassType t : ClassType.values()) {
            HEARTS.put(t, ITEMS.registerItem(
                    "heart_" + t.key,
                    props -> new PowerHeartItem(props, t),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
        }
    }

    /** Conveniencia: Item del corazón de una clase. */
    public static Item heartOf(ClassType type) {
        // HEARTS covers every ClassType. The holder's get() needs item registration to have run
        // first.
        return HEARTS.get(type).get();
    }

    /** Conveniencia: Item del arma de una clase. */
    public static Item weaponOf(ClassType type) {
        // Unlike HEARTS, WEAPONS only holds the classes passed to weapon() above, so a ClassType
        // without such a call makes this throw a NullPointerException.
        return WEAPONS.get(type).get();
    }
}
