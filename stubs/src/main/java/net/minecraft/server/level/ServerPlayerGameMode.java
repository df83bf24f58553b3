// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, which sets its abilities.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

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

    // ---- members the add-on's mixins target ----

    /** Takes a block the player broke out of the level (its fluid stays); true when it went. */
    private boolean removeBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
                                boolean canHarvest) {
        return player.level().removeBlock(pos, false);
    }
}
