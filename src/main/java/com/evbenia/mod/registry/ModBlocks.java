/*
 * Declares the mod's blocks in one block register under the "evbenia" namespace: a dungeon portal
 * plus a set of decorative blocks for dungeon halls. Every decorative block goes through deco(),
 * which registers it and also records it by id in DECO, so the dungeon creative tab can list the
 * whole set without naming each block. Stone-like entries take their base properties from rock(),
 * which fixes explosion resistance at 6 and varies only map colour, sound and hardness. Static
 * fields initialise in textual order, so BLOCKS and DECO must stay above the first deco() call or
 * it would hit a null.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.dungeon.DungeonDeco;
import com.evbenia.mod.dungeon.DungeonPortalBlock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Bloques del mundo. Los decorativos forman un set de texturas para los
 * salones de mazmorra y quedan anotados además en {@link #DECO}.
 */
public final class ModBlocks {
    /**
     * Private constructor; the class only holds static registrations.
     */
    private ModBlocks() {}

    /**
     * The register has to be attached to the mod event bus for these entries to exist, and each
     * DeferredBlock only resolves after that. The portal is registered straight through BLOCKS
     * rather than deco(), so it stays out of DECO and the dungeon tab. Its hardness of -1 makes it
     * unbreakable in survival, PushReaction.BLOCK stops pistons moving it, and it drops nothing.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("evbenia");

    /** Registro id→bloque de los decorativos. */
    public static final Map<String, DeferredBlock<? extends Block>> DECO = new LinkedHashMap<>();

    // ===== Portal / ruina =====
    /** Portal de mazmorra. */
    public static final DeferredBlock<DungeonPortalBlock> DUNGEON_PORTAL = BLOCKS.registerBlock(
            "dungeon_portal",
            p -> new DungeonPortalBlock(p),
            BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(s -> 14)
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.AMETHYST)
                    .noLootTable()
                    .isViewBlocking((s, l, pos) -> false));

    // ===== Set de texturas de mazmorra (unificado) =====
    public static final DeferredBlock<Block> ANCIENT_BRICK = deco("ancient_brick", Block::new,
            rock(MapColor.DEEPSLATE, SoundType.DEEPSLATE_BRICKS, 2.5F));
    /**
     * Cracked and mossy variants break faster than ANCIENT_BRICK (hardness 2.0 against 2.5) but
     * keep the same explosion resistance of 6 from rock().
     */
    public static final DeferredBlock<Block> CRACKED_ANCIENT_BRICK = deco("cracked_ancient_brick", Block::new,
            rock(MapColor.DEEPSLATE, SoundType.DEEPSLATE_BRICKS, 2.0F));
    public static final DeferredBlock<Block> MOSSY_ANCIENT_BRICK = deco("mossy_ancient_brick", Block::new,
            rock(MapColor.DEEPSLATE, SoundType.DEEPSLATE_BRICKS, 2.0F));
    /**
     * Emits light level 3 in every state; it is also the icon of the dungeon creative tab.
     */
    public static final DeferredBlock<Block> RUNE_TILE = deco("rune_tile", Block::new,
            rock(MapColor.SAND, SoundType.STONE, 3.0F).lightLevel(s -> 3));
    /**
     * Same stone properties as RUNE_TILE but brighter at light 7, and built as DungeonDeco.Deco
     * with a full-cube shape and SMALL_FLAME particles; the two numeric arguments are passed to
     * that class as they stand.
     */
    public static final DeferredBlock<Block> RUNE_TILE_CRACKED = deco("rune_tile_cracked",
            p -> new DungeonDeco.Deco(p, Shapes.block(), ParticleTypes.SMALL_FLAME, 70, 1.02),
            rock(MapColor.SAND, SoundType.STONE, 3.0F).lightLevel(s -> 7));
    /**
     * RotatedPillarBlock gives the block an axis property, so it can be placed lying along any of
     * the three axes.
     */
    public static final DeferredBlock<Block> CARVED_PILLAR = deco("carved_pillar", RotatedPillarBlock::new,
            rock(MapColor.STONE, SoundType.STONE, 3.0F));
    public static final DeferredBlock<Block> SCORCHED_SLAB = deco("scorched_slab", Block::new,
            rock(MapColor.COLOR_BLACK, SoundType.STONE, 2.0F));
    public static final DeferredBlock<Block> BONE_PILE = deco("bone_pile", Block::new,
            rock(MapColor.SAND, SoundType.BONE_BLOCK, 1.0F));
    /**
     * Uses the glass sound on an ordinary solid block; unlike DARK_GLASS it keeps default
     * occlusion, collision and view blocking.
     */
    public static final DeferredBlock<Block> BLACK_FROST = deco("black_frost", Block::new,
            rock(MapColor.COLOR_BLACK, SoundType.GLASS, 1.5F));
    public static final DeferredBlock<Block> RUSTED_IRON = deco("rusted_iron", Block::new,
            rock(MapColor.METAL, SoundType.METAL, 4.0F));
    public static final DeferredBlock<Block> BLOOD_SLAB = deco("blood_slab", Block::new,
            rock(MapColor.COLOR_RED, SoundType.STONE, 2.0F));
    /**
     * Hardest block in the set at 6.0, yet its explosion resistance is the same 6.0 that every
     * rock() block gets.
     */
    public static final DeferredBlock<Block> GILDED_OBSIDIAN = deco("gilded_obsidian", Block::new,
            rock(MapColor.COLOR_BLACK, SoundType.STONE, 6.0F));

    // === Set rico (texturas particulares) ===
    public static final DeferredBlock<Block> COPPER_SLATE = deco("copper_slate", Block::new,
            rock(MapColor.DEEPSLATE, SoundType.DEEPSLATE, 3.0F));
    /**
     * Built like RUNE_TILE_CRACKED, as a full-cube DungeonDeco.Deco with SMALL_FLAME particles,
     * but with a different first numeric argument and light level 8.
     */
    public static final DeferredBlock<Block> EMBER_ROCK = deco("ember_rock",
            p -> new DungeonDeco.Deco(p, Shapes.block(), ParticleTypes.SMALL_FLAME, 45, 1.02),
            rock(MapColor.COLOR_BLACK, SoundType.STONE, 2.0F).lightLevel(s -> 8));
    public static final DeferredBlock<Block> GNARLED_ROOT = deco("gnarled_root", RotatedPillarBlock::new,
            rock(MapColor.WOOD, SoundType.WOOD, 2.0F));
    /**
     * A second wood-sounding pillar that, like GNARLED_ROOT, can be placed along any axis.
     */
    public static final DeferredBlock<Block> BLACKWOOD_BEAM = deco("blackwood_beam", RotatedPillarBlock::new,
            rock(MapColor.COLOR_BLACK, SoundType.WOOD, 2.0F));
    /**
     * Built without rock(). It sets no occlusion and false predicates for view blocking,
     * suffocation and redstone conduction, so it acts like glass: light and sight pass through,
     * players inside it take no suffocation damage, and it does not carry redstone power.
     */
    public static final DeferredBlock<Block> DARK_GLASS = deco("dark_glass", TransparentBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .sound(SoundType.GLASS).strength(0.8F)
                    .noOcclusion().isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isRedstoneConductor((s, l, p) -> false));

    // === Deco nuevo / mixto ===
    public static final DeferredBlock<Block> IRON_CHAIN = deco("iron_chain",
            p -> new DungeonDeco.Deco(p, Block.box(5, 0, 5, 11, 16, 11)),
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .sound(SoundType.CHAIN).strength(1.0F).noCollission().noOcclusion());
    /**
     * Block.box takes pixel coordinates from 0 to 16, so the shape handed to Deco covers 1 to 15
     * on X and Z, a 14-pixel footprint at full height. noCollission still lets entities walk
     * through it.
     */
    public static final DeferredBlock<Block> DENSE_COBWEB = deco("dense_cobweb",
            p -> new DungeonDeco.Deco(p, Block.box(1, 0, 1, 15, 16, 15)),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOL)
                    .sound(SoundType.COBWEB).strength(0.5F).noCollission().noOcclusion());
    public static final DeferredBlock<Block> TORN_BANNER = deco("torn_banner",
            p -> new DungeonDeco.Facing(p, true, 1, 0, 14, 15, 16, 16),
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                    .sound(SoundType.WOOL).strength(0.5F).noCollission().noOcclusion());
    public static final DeferredBlock<Block> SKULL_NICHE = deco("skull_niche",
            p -> new DungeonDeco.Facing(p, false, 0, 0, 0, 16, 16, 16),
            rock(MapColor.DEEPSLATE, SoundType.DEEPSLATE_BRICKS, 2.5F));
    /**
     * The shape is a floor layer only 2 pixels high, paired with ASH particles. Hardness 0.2 makes
     * it break almost at once.
     */
    public static final DeferredBlock<Block> ASH_PILE = deco("ash_pile",
            p -> new DungeonDeco.Deco(p, Block.box(0, 0, 0, 16, 2, 16), ParticleTypes.ASH, 40, 0.2),
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                    .sound(SoundType.SAND).strength(0.2F).noCollission().noOcclusion());
    public static final DeferredBlock<Block> BROKEN_THRONE = deco("broken_throne",
            p -> new DungeonDeco.Facing(p, false, 1, 0, 1, 15, 16, 15),
            rock(MapColor.STONE, SoundType.STONE, 4.0F));
    /**
     * Uses the same 6-by-6-pixel, full-height column shape as IRON_CHAIN, 5 to 11 on X and Z.
     */
    public static final DeferredBlock<Block> EMBEDDED_SWORD = deco("embedded_sword",
            p -> new DungeonDeco.Deco(p, Block.box(5, 0, 5, 11, 16, 11)),
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .sound(SoundType.METAL).strength(0.5F).noCollission().noOcclusion());
    /**
     * Its shape is a full-width layer 4 pixels high; it has no collision, so entities pass over
     * and through it.
     */
    public static final DeferredBlock<Block> FALLEN_REMAINS = deco("fallen_remains",
            p -> new DungeonDeco.Deco(p, Block.box(0, 0, 0, 16, 4, 16)),
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND)
                    .sound(SoundType.BONE_BLOCK).strength(0.5F).noCollission().noOcclusion());

    // ===== Impresionantes =====
    /** Altar del jefe. */
    public static final DeferredBlock<Block> BOSS_ALTAR = deco("boss_altar",
            p -> new DungeonDeco.Deco(p, Block.box(0, 0, 0, 16, 13, 16)),
            rock(MapColor.STONE, SoundType.STONE, 5.0F).noOcclusion().lightLevel(s -> 6));
    /**
     * Light depends on block state: 11 when the DungeonDeco.Brazier.LIT property is true and 0
     * otherwise, so these properties only fit blocks whose states carry that property. The field
     * keeps the Brazier type, so callers can use it without a cast.
     */
    public static final DeferredBlock<DungeonDeco.Brazier> IRON_BRAZIER = deco("iron_brazier",
            DungeonDeco.Brazier::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .sound(SoundType.METAL).strength(3.0F).noOcclusion()
                    .lightLevel(s -> s.getValue(DungeonDeco.Brazier.LIT) ? 11 : 0));

    /**
     * Shared base for stone-like blocks: the third argument is destroy time, and explosion
     * resistance is always 6.0. Callers can chain more settings such as lightLevel or noOcclusion
     * onto the returned builder. Example: rock(MapColor.METAL, SoundType.METAL, 4.0F) gives
     * hardness 4 and resistance 6.
     */
    private static BlockBehaviour.Properties rock(MapColor c, SoundType s, float hard) {
        return BlockBehaviour.Properties.of().mapColor(c).sound(s).strength(hard, 6.0F);
    }

    /**
     * Registers a block and records it in DECO under the same id, then returns the same holder so
     * each field keeps its concrete block type. Because DECO is a LinkedHashMap, iteration follows
     * declaration order, and the dungeon tab lists the blocks in that order. A repeated id would
     * replace the earlier map entry.
     */
    private static <B extends Block> DeferredBlock<B> deco(String id,
                                                           Function<BlockBehaviour.Properties, B> f,
                                                           BlockBehaviour.Properties p) {
        DeferredBlock<B> b = BLOCKS.registerBlock(id, f, p);
        DECO.put(id, b);
        return b;
    }
}
