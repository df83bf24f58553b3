package org.cyvitix.fate_tensura_addon.block.morgan;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.morgan.MorganMirrors;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.jetbrains.annotations.Nullable;

/**
 * A monitor mirror: a one-block mirror that is not a door. Placing it records it for the placer in
 * {@link MorganMirrors}, and Morgan's sight can then look out of it along FACING. Only its owner
 * may pick it back up, by sneaking with an empty hand.
 */
public class MonitorMirrorBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<MonitorMirrorBlock> CODEC = simpleCodec(MonitorMirrorBlock::new);

    /**
     * A 2-pixel plate on the side opposite FACING, so the glass looks out along FACING. A NORTH
     * mirror fills z 14 to 16.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        SHAPES.put(Direction.NORTH, box(1, 1, 14, 15, 15, 16));
        SHAPES.put(Direction.SOUTH, box(1, 1, 0, 15, 15, 2));
        SHAPES.put(Direction.WEST, box(14, 1, 1, 16, 15, 15));
        SHAPES.put(Direction.EAST, box(0, 1, 1, 2, 15, 15));
    }

    public MonitorMirrorBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Clicking a wall hangs the mirror on it. Clicking a top or bottom face turns it to the
        // placer.
        return defaultBlockState().setValue(FACING, face.getAxis().isHorizontal() ? face
                : context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Mirrors placed without a placer, or on the client, stay unrecorded and serve no one.
        if (!(level instanceof ServerLevel server) || placer == null) return;
        MorganMirrors data = MorganMirrors.get(server.getServer());
        // A renamed item names the mirror; otherwise it is numbered among the placer's monitors.
        String name = stack.has(DataComponents.CUSTOM_NAME)
                ? stack.getHoverName().getString()
                : stack.getHoverName().getString() + " " + (data.monitors(placer.getUUID()).size() + 1);
        data.put(new MorganMirrors.Mirror(placer.getUUID(), false, name, level.dimension(), pos,
                state.getValue(FACING), null, null));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change that keeps this block keeps the record.
        if (!newState.is(this) && level instanceof ServerLevel server) {
            MorganMirrors.get(server.getServer()).remove(level.dimension(), pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; ownership is checked on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        MorganMirrors data = MorganMirrors.get(server.getServer());
        MorganMirrors.Mirror me = data.at(level.dimension(), pos);
        if (me == null || !me.owner().equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.water_mirror.not_yours")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.CONSUME;
        }
        // Anything but a sneaking, empty-handed owner passes; looking through is done by skill.
        if (!player.isShiftKeyDown() || !player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // Taken back as an item carrying the mirror's name.
        ItemStack item = new ItemStack(MorganItems.MONITOR_MIRROR.get());
        item.set(DataComponents.CUSTOM_NAME, Component.literal(me.name()));
        data.remove(level.dimension(), pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        player.getInventory().placeItemBackInInventory(item);
        return InteractionResult.CONSUME;
    }
}
