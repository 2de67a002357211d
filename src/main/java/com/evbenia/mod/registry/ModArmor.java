/*
 * Builds the boss armour content from parallel arrays indexed by boss number 0 to 7, in KEYS
 * order. A static block registers, per boss, an essence item, a core item, an armor material and
 * four armor pieces, filling ESSENCE, CORE, MATS and ARMOR when the class loads. register must
 * attach both deferred registers to the mod bus for these entries to exist. rewardBoss then hands
 * out essences and cores after a fight.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.dungeon.DungeonDifficulty;
import com.evbenia.mod.item.BossArmorItem;
import com.evbenia.mod.item.BossMaterialItem;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Boss armour system — 8 sets (one per boss), 4 pieces each,
 * with its own material and textures. Bosses drop "essences"
 * (repair material of the set) and "cores".
 */
public final class ModArmor {

    private ModArmor() {
    }

    /**
     * Both registers use the "evbenia" namespace.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
        DeferredRegister.create(Registries.ARMOR_MATERIAL, "evbenia");
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("evbenia");

    public static final String[] KEYS = {
        "rey_exanime", "coloso_magma", "reina_escarcha", "devorador_vacio",
        "ent_ancestral", "titan_tormenta", "matriarca_sangre", "guardian_eclipse" };

    /**
     * The colors are parallel to KEYS and passed into every item of that boss.
     */
    public static final int[] COLORS = {
        0x5CFF9A, 0xFF7A1A, 0x7AF0FF, 0xB04CFF,
        0xFFC24A, 0x4FA8FF, 0xD0203A, 0xF2E6B8 };

    // --- Identifiers ---

    public static final String[] PIECE_IDS = { "helmet", "chestplate", "leggings", "boots" };
    /**
     * The armor types are parallel to PIECE_IDS, so piece index t pairs a name with its
     * ArmorItem.Type.
     */
    private static final ArmorItem.Type[] TYPES = {
        ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
        ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS };

    // Defence by piece [helmet, chestplate, leggings, boots] per boss.
    private static final int[][] DEFENSE = {
        { 3, 7, 6, 3 }, { 3, 8, 6, 3 }, { 3, 6, 5, 3 }, { 2, 6, 5, 2 },
        { 3, 8, 6, 3 }, { 4, 9, 7, 4 }, { 4, 8, 7, 4 }, { 4, 9, 7, 4 } };
    /**
     * TOUGHNESS, KNOCKBACK and ENCHANTABILITY are all indexed by boss number, like DEFENSE rows.
     */
    private static final float[] TOUGHNESS = { 2.5f, 2.0f, 4.0f, 3.0f, 1.5f, 3.5f, 3.0f, 4.0f };
    private static final float[] KNOCKBACK = { 0.05f, 0.2f, 0.1f, 0.0f, 0.15f, 0.1f, 0.05f, 0.15f };
    // Durability multiplier per set, passed to ArmorItem.Type#getDurability.
    private static final int[] DURABILITY = { 38, 40, 40, 34, 42, 44, 42, 48 };
    private static final int[] ENCHANTABILITY = { 20, 12, 20, 30, 16, 20, 25, 22 };

    /** Material dropped by the boss; also repairs the set. */
    @SuppressWarnings("unchecked")
    public static final DeferredItem<Item>[] ESSENCE = new DeferredItem[KEYS.length];
    /** Rarer boss material (legend difficulty drops two). */
    @SuppressWarnings("unchecked")
    public static final DeferredItem<Item>[] CORE = new DeferredItem[KEYS.length];
    /**
     * Each material is built lazily by makeMaterial through its registry supplier.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial>[] MATS =
        new DeferredHolder[KEYS.length];
    @SuppressWarnings("unchecked")
    public static final DeferredItem<BossArmorItem>[][] ARMOR = new DeferredItem[KEYS.length][4];

    static {
        for (int i = 0; i < KEYS.length; i++) {
            // Effectively final copies are made for the lambdas to capture, since the loop
            // variable i changes.
            final int s = i;
            final String key = KEYS[i];
            final int color = COLORS[i];
            final boolean adv = advanced(i);
            // Produces names like "essence_<key>". Advanced sets raise the rarity from UNCOMMON to
            // RARE.
            ESSENCE[i] = ITEMS.registerItem("essence_" + key,
                p -> new BossMaterialItem(p, key, false, color, adv),
                new Item.Properties().rarity(adv ? Rarity.RARE : Rarity.UNCOMMON));
            // Cores always pass true for the last flag, whatever the set, and are fire resistant.
            CORE[i] = ITEMS.registerItem("core_" + key,
                p -> new BossMaterialItem(p, key, true, color, true),
                new Item.Properties().rarity(adv ? Rarity.EPIC : Rarity.RARE).fireResistant());
            MATS[i] = MATERIALS.register(key, () -> makeMaterial(s));
            for (int t = 0; t < 4; t++) {
                final ArmorItem.Type type = TYPES[t];
                // Produces names like "rey_exanime_helmet". Durability comes from the piece type
                // scaled by that set's multiplier.
                ARMOR[i][t] = ITEMS.registerItem(key + "_" + PIECE_IDS[t],
                    p -> new BossArmorItem(MATS[s], type, p, s, key, color),
                    new Item.Properties().durability(type.getDurability(DURABILITY[s]))
                        .rarity(adv ? Rarity.EPIC : Rarity.RARE).fireResistant());
            }
        }
    }

    private static boolean advanced(int i) {
        // Sets 5, 6 and 7 count as advanced and get higher rarities.
        return i >= 5;
    }

    /** Essence quantity per boss kill by difficulty. */
    private static final int[] ESSENCE_COUNT = { 3, 4, 4, 5, 6 };

    private static ArmorMaterial makeMaterial(int s) {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.HELMET, DEFENSE[s][0]);
        defense.put(ArmorItem.Type.CHESTPLATE, DEFENSE[s][1]);
        defense.put(ArmorItem.Type.LEGGINGS, DEFENSE[s][2]);
        defense.put(ArmorItem.Type.BOOTS, DEFENSE[s][3]);
        // BODY gets 11 for every set, independent of the DEFENSE table.
        defense.put(ArmorItem.Type.BODY, 11);
        return new ArmorMaterial(
            defense,
            ENCHANTABILITY[s],
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ESSENCE[s].get()),
            List.of(new ArmorMaterial.Layer(EvbeniaMod.id(KEYS[s]))),
            TOUGHNESS[s],
            KNOCKBACK[s]);
    }

    public static void register(IEventBus modBus) {
        MATERIALS.register(modBus);
        ITEMS.register(modBus);
    }

    /**
     * Reward for a boss defeat. Drops essence scaled by difficulty. One core in advanced
     * dungeons, otherwise with a 35% chance; legend difficulty drops two.
     */
    public static void rewardBoss(ServerPlayer p, int boss, DungeonDifficulty diff,
        boolean advancedDungeon, RandomSource rnd) {
        if (boss < 0 || boss >= KEYS.length) return;
        // Difficulty ordinal 0 gives 3 essences and ordinal 3 gives 5, for example.
        int ess = ESSENCE_COUNT[Math.min(diff.ordinal(), ESSENCE_COUNT.length - 1)];
        give(p, new ItemStack(ESSENCE[boss].get(), ess));

        // An advanced dungeon always drops one core without rolling. Otherwise nextDouble is
        // consumed and drops one core with a 35% chance.
        int cores = (advancedDungeon || rnd.nextDouble() < 0.35) ? 1 : 0;
        // LEGEND doubles only a core that already dropped; a failed roll still gives none.
        if (cores > 0 && diff == DungeonDifficulty.LEGEND) cores++;
        if (cores > 0) give(p, new ItemStack(CORE[boss].get(), cores));
    }

    private static void give(ServerPlayer p, ItemStack st) {
        // The name and count are read before add, because Inventory.add can shrink the stack as it
        // absorbs it.
        Component name = st.getHoverName();
        int count = st.getCount();
        // Whatever does not fit in the inventory is dropped at the player.
        if (!p.getInventory().add(st)) p.drop(st, false);
        p.sendSystemMessage(Component.translatable("armor.evbenia.loot", count, name));
    }
}
