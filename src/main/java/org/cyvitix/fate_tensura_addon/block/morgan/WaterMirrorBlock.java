/*
 * Runs a two-block-tall, horizontally facing mirror that acts as a linked portal, with each placed
 * lower half recorded in the server-wide MorganMirrors data under its owner, dimension and lower
 * position. Placement writes the upper half and the record, and breaking either half drops both
 * halves and the record. Owner clicks either pick the mirror up or send a menu payload, and
 * command applies the client's reply by renaming, retargeting-and-opening or closing. setOpen
 * flips both halves together, and while open, entityInside moves touching entities to the block in
 * front of the target mirror, using a per-entity tick cooldown to stop them bouncing straight
 * back.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.morgan.MorganMirrors;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;

/**
 * 水镜：立式双格的传送门方块，镜面朝向决定落点正面。
 * 关闭时有碰撞体；打开后上下两格同时变为无碰撞，碰到镜面即传送到目标水镜。
 */
public class WaterMirrorBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final MapCodec<WaterMirrorBlock> CODEC = simpleCodec(WaterMirrorBlock::new);

    /**
     * Each shape is a 3-pixel slab on the side opposite FACING, so a NORTH mirror occupies z
     * 13..16 and its open face points north, the way entities later leave a target mirror.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    /**
     * Key in the entity's persistent data holding the game tick before which teleporting is
     * refused.
     */
    private static final String COOLDOWN = "fate_mirror_cooldown";

    static {
        SHAPES.put(Direction.NORTH, box(0, 0, 13, 16, 16, 16));
        SHAPES.put(Direction.SOUTH, box(0, 0, 0, 16, 16, 3));
        SHAPES.put(Direction.WEST, box(13, 0, 0, 16, 16, 16));
        SHAPES.put(Direction.EAST, box(0, 0, 0, 3, 16, 16));
    }

    public WaterMirrorBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(OPEN) ? Shapes.empty() : SHAPES.get(state.getValue(FACING));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Returning null cancels placement. At y = maxBuildHeight - 1 the upper half would be out
        // of range, and a non-replaceable block above also blocks it.
        if (pos.getY() + 1 >= context.getLevel().getMaxBuildHeight() || !context.getLevel().getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        Direction face = context.getClickedFace();
        // Clicking a wall's side makes the mirror face away from that wall. Clicking a top or
        // bottom face makes it face back toward the player.
        return defaultBlockState().setValue(FACING, face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The upper half copies FACING and OPEN from the placed state. Flag 3 notifies neighbours
        // and sends the change to clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
        // 物品无自定义名时，按放置者已有门数生成序号名。
        if (level instanceof ServerLevel server && placer != null) {
            MorganMirrors data = MorganMirrors.get(server.getServer());
            // A named item keeps its name, as when a picked-up mirror is placed again. Otherwise
            // the number is counted before put, so an owner with 2 doors gets number 3.
            String name = stack.has(DataComponents.CUSTOM_NAME)
                    ? stack.getHoverName().getString()
                    : Component.translatable("fate_tensura_addon.water_mirror.default_name", data.doors(placer.getUUID()).size() + 1).getString();
            // The record stores the door flag as true and has no target yet, so it cannot teleport
            // until command sets one.
            data.put(new MorganMirrors.Mirror(placer.getUUID(), true, name, level.dimension(), pos, state.getValue(FACING), null, null));
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        // This matches a lower half looking up, or an upper half looking down, at something that
        // is no longer this block, so breaking either half turns the other into air.
        if (dir.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP) && !neighbor.is(this)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipping same-block replacements matters because setOpen's setBlock also passes through
        // here, and the record must survive a toggle. Only the lower half owns the record.
        if (!newState.is(this) && state.getValue(HALF) == DoubleBlockHalf.LOWER && level instanceof ServerLevel server) {
            MorganMirrors.get(server.getServer()).remove(level.dimension(), pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** 上下任意格点击都归到下格取存档键。 */
    public static BlockPos lower(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client side only reports success, and all logic and checks run on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        BlockPos low = lower(state, pos);
        MorganMirrors data = MorganMirrors.get(server.getServer());
        MorganMirrors.Mirror me = data.at(level.dimension(), low);
        // The boolean shows the message on the action bar rather than in chat.
        if (me == null || !me.owner().equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.water_mirror.not_yours")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.CONSUME;
        }
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            // 潜行空手拆走：回收为带存档名的物品。
            ItemStack item = new ItemStack(MorganItems.WATER_MIRROR.get());
            item.set(DataComponents.CUSTOM_NAME, Component.literal(me.name()));
            // The record goes first, then the upper and lower halves are cleared. The item carries
            // the stored name, which setPlacedBy reads back on the next placement.
            data.remove(level.dimension(), low);
            level.setBlock(low.above(), Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(low, Blocks.AIR.defaultBlockState(), 3);
            player.getInventory().placeItemBackInInventory(item);
            return InteractionResult.CONSUME;
        }
        menu(sp, me, state.getValue(OPEN));
        return InteractionResult.CONSUME;
    }

    /** 点自己门：列出玩家的其余门，并标出当前开门目标。 */
    public static void menu(ServerPlayer player, MorganMirrors.Mirror me, boolean open) {
        List<MorganPayloads.MirrorEntry> others = new ArrayList<>();
        for (MorganMirrors.Mirror m : MorganMirrors.get(player.server).doors(player.getUUID())) {
            // Skips the clicked mirror itself, comparing both dimension and lower position.
            if (m.dim().equals(me.dim()) && m.pos().equals(me.pos())) continue;
            // Marks the entry that equals the clicked mirror's stored target, whether the mirror
            // is open or not.
            boolean current = m.dim().equals(me.toDim()) && m.pos().equals(me.toPos());
            others.add(new MorganPayloads.MirrorEntry(m.name(), m.dim().location(), m.pos(), current));
        }
        PacketDistributor.sendToPlayer(player, new MorganPayloads.MirrorMenu(me.dim().location(), me.pos(), me.name(), open, others));
    }

    /** 菜单回传：改名、开向指定门、或关门。 */
    public static void command(ServerPlayer player, MorganPayloads.MirrorCommand cmd) {
        // The dimension id comes from the client, and an unknown id gives null and the command is
        // ignored.
        ServerLevel level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, cmd.dim()));
        if (level == null) return;
        MorganMirrors data = MorganMirrors.get(player.server);
        // cmd.pos is expected to be the lower position, the one menu sent as me.pos.
        MorganMirrors.Mirror me = data.at(level.dimension(), cmd.pos());
        // 只准动自己的门。
        if (me == null || !me.owner().equals(player.getUUID())) return;
        switch (cmd.action()) {
            case 0 -> {
                // Blank names are ignored and long ones are cut to 32 characters, so a
                // 40-character name keeps its first 32.
                String n = cmd.name().strip();
                if (!n.isEmpty()) data.put(me.named(n.length() > 32 ? n.substring(0, 32) : n));
            }
            case 1 -> {
                ResourceKey<Level> toDim = ResourceKey.create(Registries.DIMENSION, cmd.toDim());
                MorganMirrors.Mirror to = data.at(toDim, cmd.toPos());
                // 目标须存在、是门、且属于同一玩家。
                if (to == null || !to.door() || !to.owner().equals(player.getUUID())) return;
                // The record is updated even when the mirror is already open, where setOpen does
                // nothing, so an open mirror can be retargeted in place.
                data.put(me.to(toDim, cmd.toPos()));
                setOpen(level, cmd.pos(), true);
                player.displayClientMessage(Component.translatable("fate_tensura_addon.water_mirror.opened_to", me.name(), to.name())
                        .withStyle(ChatFormatting.AQUA), true); // 动作条：不糊聊天
            }
            // Any action other than 0 or 1 closes the mirror, and the stored target is left as it
            // was.
            default -> setOpen(level, cmd.pos(), false); // 关门
        }
    }

    /** 上下两格一起切换开关状态，并播放对应音效。 */
    public static void setOpen(ServerLevel level, BlockPos low, boolean open) {
        BlockState s = level.getBlockState(low);
        // Returns early when the lower position no longer holds a mirror or already has the
        // requested state, so no sound repeats.
        if (!(s.getBlock() instanceof WaterMirrorBlock) || s.getValue(OPEN) == open) return;
        level.setBlock(low, s.setValue(OPEN, open), 3);
        BlockState up = level.getBlockState(low.above());
        // The upper half is only changed if it is still a mirror.
        if (up.getBlock() instanceof WaterMirrorBlock) level.setBlock(low.above(), up.setValue(OPEN, open), 3);
        // The same amethyst family is used for both, with a low pitch 0.7 for opening and a high
        // 1.4 for closing.
        level.playSound(null, low, open ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, open ? 0.7F : 1.4F);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Riders and vehicles are skipped, so mounted entities never move alone.
        if (!(level instanceof ServerLevel server) || entity.isPassenger() || entity.isVehicle()) return;
        BlockPos low = lower(state, pos);
        BlockState now = level.getBlockState(low);
        // The open flag is read from the lower half, whichever half the entity is touching.
        if (!(now.getBlock() instanceof WaterMirrorBlock) || !now.getValue(OPEN)) return;
        // 只有真碰到镜面才走。
        if (!SHAPES.get(state.getValue(FACING)).bounds().move(pos).inflate(0.05).intersects(entity.getBoundingBox())) return;
        long gameTime = level.getGameTime();
        if (entity.getPersistentData().getLong(COOLDOWN) > gameTime) return;
        MorganMirrors data = MorganMirrors.get(server.getServer());
        MorganMirrors.Mirror me = data.at(level.dimension(), low);
        // target resolves the stored destination, and a mirror with no usable target yields null
        // and nothing happens.
        MorganMirrors.Mirror to = me == null ? null : data.target(me);
        if (to == null) return;
        ServerLevel there = server.getServer().getLevel(to.dim());
        if (there == null) return;
        // The exit is one block in front of the target's face, so a target at (10,64,5) facing
        // EAST sends entities to (11.5, 64, 5.5).
        BlockPos out = to.pos().relative(to.facing());
        // 先设冷却，避免到站后立刻被目标镜面再次传送。
        entity.getPersistentData().putLong(COOLDOWN, gameTime + 40);
        server.playSound(null, pos, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.BLOCKS, 0.6F, 1.6F);
        // No relative flags are set, so all coordinates are absolute. Yaw turns the entity to face
        // out of the target mirror, and pitch is kept.
        if (entity.teleportTo(there, out.getX() + 0.5, out.getY(), out.getZ() + 0.5, Set.of(), to.facing().toYRot(), entity.getXRot())) {
            entity.getPersistentData().putLong(COOLDOWN, there.getGameTime() + 40); // 按落点 level 的钟再钉一次
            there.playSound(null, out, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.BLOCKS, 0.6F, 1.6F);
        }
    }
}
