// Stand-in for Minecraft's Blocks: the vanilla blocks the mod places, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every block here is built from default Properties with no strength set, so each has a destroy
 * time of 0, unlike the game, where for example stone takes 1.5, obsidian 50 and barrier -1.
 */
public final class Blocks {
    public static final AirBlock AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()));
    /**
     * The game's anvil has a FACING property and is its own block class, while this one is a plain
     * Block with no properties.
     */
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block AZALEA = register("azalea", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final LeavesBlock AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_ICE = register("blue_ice", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock BONE_BLOCK = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    /**
     * The game's chain has an AXIS property and a collision shape. This one has neither, and
     * noCollission() is set here also for the end rod, lightning rod, soul lantern, skeleton skull
     * and moss carpet, which all collide in the game.
     */
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CHISELED_COPPER = register("chiseled_copper", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block COPPER_GRATE = register("copper_grate", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock CRIMSON_HYPHAE = register("crimson_hyphae", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    /**
     * The game's slabs carry TYPE and WATERLOGGED properties, but the slabs here are plain Blocks
     * with none, so setValue on them throws.
     */
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_ROD = register("end_rod", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final LeavesBlock FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(BlockBehaviour.Properties.of()));
    /**
     * The game's ice is its own ice block class, not the plain see-through block used here.
     */
    public static final TransparentBlock ICE = register("ice", new TransparentBlock(BlockBehaviour.Properties.of()));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final TransparentBlock LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool", new Block(BlockBehaviour.Properties.of()));
    /**
     * A plain Block here, so it has none of the game's magma behaviour, such as hurting entities
     * that stand on it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", new Block(BlockBehaviour.Properties.of()));
    public static final LeavesBlock OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new Block(BlockBehaviour.Properties.of()));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(BlockBehaviour.Properties.of()));
    public static final Block OXIDIZED_CUT_COPPER = register("oxidized_cut_copper", new Block(BlockBehaviour.Properties.of()));
    public static final Block OXIDIZED_CUT_COPPER_SLAB = register("oxidized_cut_copper_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    /**
     * The game's stairs and walls have facing, shape and waterlogged properties. These have none
     * and only a single state.
     */
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final TransparentBlock PURPLE_STAINED_GLASS = register("purple_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock PURPUR_PILLAR = register("purpur_pillar", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_CANDLE = register("red_candle", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final TransparentBlock RED_STAINED_GLASS = register("red_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final RotatedPillarBlock STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block WEATHERED_CUT_COPPER = register("weathered_cut_copper", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
