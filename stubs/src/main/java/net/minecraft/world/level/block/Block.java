// Stand-in for Minecraft's Block: a block type with its states, default state, drops and placement hooks.
package net.minecraft.world.level.block;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** State ids, handed out as blocks are made (id 0 is kept for air). */
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_OF_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        registerStateIds(stateDefinition.getPossibleStates());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    /** This block's default state carrying over the values of every property it shares with {@code from}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withPropertiesOf(BlockState from) {
        BlockState out = defaultBlockState;
        for (Property<?> p : from.getValues().keySet()) {
            if (out.hasProperty(p)) out = out.setValue((Property) p, (Comparable) from.getValue(p));
        }
        return out;
    }

    protected MapCodec<? extends Block> codec() {
        return MapCodec.unit(this);
    }

    /** A codec for a block made from its properties alone (properties carry no saved fields). */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Void> encode(B value, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(null);
            }

            @Override
            public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> in) {
                return DataResult.success(factory.apply(Properties.of()));
            }
        };
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    private static synchronized void registerStateIds(List<BlockState> states) {
        if (STATES_BY_ID.isEmpty()) STATES_BY_ID.add(null);
        for (BlockState s : states) {
            if (STATES_BY_ID.get(0) == null && s.isAir()) {
                STATES_BY_ID.set(0, s);
                ID_OF_STATE.put(s, 0);
            } else {
                ID_OF_STATE.put(s, STATES_BY_ID.size());
                STATES_BY_ID.add(s);
            }
        }
    }

    public static synchronized int getId(BlockState state) {
        Integer id = state == null ? null : ID_OF_STATE.get(state);
        return id == null ? 0 : id;
    }

    /** The state with this id, or air for an id no state has. */
    public static synchronized BlockState stateById(int id) {
        BlockState s = id > 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : null;
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Client-side display tick: particles and sounds of a block in view. Plain blocks show nothing. */
    /** An entity walks on the block (not one stepping carefully); most blocks do nothing. */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Neoforge hook: the block was set alight (TNT-like blocks react; others do nothing). */
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
    }

    /** Each neighbour's say on this block's state, asked in turn. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            out = out.updateShape(d, level.getBlockState(n), level, pos, n);
        }
        return out;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /** What breaking the block yields: its loot table rolled with the state, origin, tool and breaker (see BlockBehaviour.getDrops). */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity breaker, ItemStack tool) {
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.BLOCK_STATE, state);
        params.put(LootContextParams.ORIGIN, Vec3.atCenterOf(pos));
        params.put(LootContextParams.TOOL, tool);
        if (breaker != null) params.put(LootContextParams.THIS_ENTITY, breaker);
        return state.getBlock().getDrops(state, new LootContext(level, level.getRandom(), params, state.getBlock().getLootTable().location()));
    }

    /** The block's loot table: blocks/<id>. */
    public ResourceKey<LootTable> getLootTable() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }

    /** A player broke the block with the tool (its state before removal): its drops, as the host's survival break gives them. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) popResource(level, pos, stack);
        }
    }

    /** Spawns an item entity with the stack near the middle of the block (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
