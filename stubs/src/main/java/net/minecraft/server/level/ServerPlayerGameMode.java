// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, which sets its abilities.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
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

    // ---- breaking a block ----

    /**
     * The player finishes breaking the block at pos, as the host does: BlockEvent.BreakEvent (a cancel
     * keeps the block), the block's playerWillDestroy, its removal, then outside creative, when the
     * main-hand tool harvests the block, its drops for a copy of that tool (Block.playerDestroy). False
     * when nothing was broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean harvest = !player.isCreative() && player.hasCorrectToolForDrops(broken);
        if (!level.removeBlock(pos, false)) return false;
        if (harvest) broken.getBlock().playerDestroy(level, player, pos, broken, blockEntity, player.getMainHandItem().copy());
        return true;
    }
}
