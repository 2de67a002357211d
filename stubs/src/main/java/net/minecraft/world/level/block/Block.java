// Stand-in for Minecraft's Block: states from its properties, a shape, an item form and global state ids.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private final Map<BlockState, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>();
        createBlockStateDefinition(b);
        stateDefinition = b.create(props -> {
            Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>();
            for (Property<?> p : props) m.put(p, p.getPossibleValues().get(0));
            return intern(new BlockState(this, m));
        });
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** One object per distinct state, so states compare by identity as in the game. */
    public BlockState intern(BlockState s) {
        return states.computeIfAbsent(s, k -> k);
    }

    protected final void registerDefaultState(BlockState s) {
        defaultState = s;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState();
    }

    public boolean isAir() {
        return false;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    /**
     * Ids are handed out on first request, counting up from 1, so they depend on call order. Air
     * gets a non-zero id once asked for. In the game, ids are fixed when blocks register, and
     * air's default state is 0.
     */
    public static synchronized int getId(BlockState s) {
        if (s == null) return 0;
        return IDS.computeIfAbsent(s, k -> {
            BY_ID.add(k);
            return BY_ID.size();
        });
    }

    public static synchronized BlockState stateById(int id) {
        return id >= 1 && id <= BY_ID.size() ? BY_ID.get(id - 1) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public Item asItem() {
        // When no BlockItem matches, nothing is cached, so each later call scans the item registry
        // again and returns Items.AIR.
        if (item == null) {
            for (Item i : BuiltInRegistries.ITEM) {
                if (i instanceof BlockItem bi && bi.getBlock() == this) item = i;
            }
        }
        return item == null ? Items.AIR : item;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }
}
