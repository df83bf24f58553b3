// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, which sets its abilities, its digging of blocks and its use of items and blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Switches mode and sets the abilities that go with it; false when already in it. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        this.gameModeForPlayer = mode;
        var abilities = player.getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        if (!abilities.mayfly) abilities.flying = false;
        if (mode == GameType.SPECTATOR) abilities.flying = true;
        player.onUpdateAbilities();
        return true;
    }

    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.ZERO;
    private int destroyProgressStart;

    /**
     * A dig action of the player, as the host's packet handler passes it on. START begins digging
     * the block (an instant break, or any break in creative, destroys it at once). STOP is sent when
     * digging finished on the player's side: the block breaks if the progress dug since START is
     * there (its destroy progress per tick times the server ticks since, with the host's allowance
     * of 0.7); a STOP that comes too early leaves the block. ABORT gives digging up.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face,
                                       int maxBuildHeight, int sequence) {
        if (pos.getY() >= maxBuildHeight || gameModeForPlayer == GameType.SPECTATOR) return;
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (gameModeForPlayer == GameType.CREATIVE
                        || !state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) {
                    destroyBlock(pos);
                    return;
                }
                isDestroyingBlock = true;
                destroyPos = pos.immutable();
                destroyProgressStart = player.server.getTickCount();
            }
            case STOP_DESTROY_BLOCK -> {
                if (!isDestroyingBlock || !pos.equals(destroyPos)) return;
                isDestroyingBlock = false;
                int ticks = player.server.getTickCount() - destroyProgressStart;
                if (!state.isAir() && state.getDestroyProgress(player, level, pos) * (ticks + 1) >= 0.7F) destroyBlock(pos);
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
        }
    }

    /**
     * Breaks the block as this player, as the host does when digging is done: BlockEvent.BreakEvent
     * (a listener may cancel it), the block's playerWillDestroy, then the block is removed (its
     * fluid stays); outside creative, when the main-hand tool harvests the block, its drops for a
     * copy of that tool (Block.playerDestroy). False when nothing was broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean harvest = !player.isCreative() && player.hasCorrectToolForDrops(broken);
        if (!removeBlock(pos, broken, harvest)) return false;
        if (harvest) broken.getBlock().playerDestroy(level, player, pos, broken, blockEntity, player.getMainHandItem().copy());
        return true;
    }

    /**
     * The player uses the stack in the hand on the block it clicked, as the host's packet handler
     * passes it on: PlayerInteractEvent.RightClickBlock (a cancel answers with the event's result);
     * unless the player sneaks with an item in either hand, the block's use of the held stack and,
     * when that passes to the block's own interaction, for the main hand, the block's use without
     * an item; then, if nothing used up the action, the item's useOn (a creative player keeps the count).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hitResult) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(level, player, hitResult);
                if (withoutItem.consumesAction()) return withoutItem;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }

    /**
     * The player uses the stack in the hand (on no block or entity), as the host's packet handler
     * passes it on: PlayerInteractEvent.RightClickItem (a cancel answers with the event's result),
     * then the item's use, whose resulting stack replaces the one in the hand (a creative player keeps the count).
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> used = stack.getItem().use(level, player, hand);
        ItemStack after = used.getObject();
        if (after != stack) player.setItemInHand(hand, after);
        if (player.isCreative() && after != ItemStack.EMPTY) after.setCount(count);
        if (after.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return used.getResult();
    }

    // ---- members the add-on's mixins target ----

    /** Takes a block the player broke out of the level (its fluid stays); true when it went. */
    private boolean removeBlock(BlockPos pos, BlockState state, boolean canHarvest) {
        return player.level().removeBlock(pos, false);
    }
}
