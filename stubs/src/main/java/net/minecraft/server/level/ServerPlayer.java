// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, game mode, camera and respawn point.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private Entity camera;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
        this.camera = this;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Views the world through another entity; null looks through this player again. */
    public void setCamera(Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            this.respawnDimension = Level.OVERWORLD;
            this.respawnPosition = null;
        } else {
            this.respawnDimension = dimension;
            this.respawnPosition = pos;
        }
    }

    /**
     * Where the player would respawn: its respawn point, or the overworld's spawn when it has none
     * (or its dimension is gone); the spawn block is not used up in the stand-in.
     */
    public net.minecraft.world.level.portal.DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory,
            net.minecraft.world.level.portal.DimensionTransition.PostDimensionTransition postTransition) {
        ServerLevel level = respawnPosition == null ? null : server.getLevel(respawnDimension);
        BlockPos pos = respawnPosition;
        if (level == null) {
            level = server.overworld();
            pos = level.getSharedSpawnPos();
        }
        return new net.minecraft.world.level.portal.DimensionTransition(level, net.minecraft.world.phys.Vec3.atBottomCenterOf(pos),
                net.minecraft.world.phys.Vec3.ZERO, 0.0F, 0.0F, postTransition);
    }

    @Override
    protected void onChangedLevel() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    /** Moves the player into the level at the given place and facing. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, java.util.Set.of(), yRot, xRot);
    }

    public void refreshTabListName() {
    }

    /**
     * The movement keys the client reports (strafe and forward each -1 to 1; values out of range
     * are ignored), as the host's player input packet sets them: on foot the player travels by
     * them, jumping while the jump key is held; riding, the mount steers by them.
     */
    public void setPlayerInput(float strafe, float forward, boolean jumping, boolean sneaking) {
        if (strafe >= -1.0F && strafe <= 1.0F) this.xxa = strafe;
        if (forward >= -1.0F && forward <= 1.0F) this.zza = forward;
        this.jumping = jumping;
        setShiftKeyDown(sneaking);
    }

    // ---- menus, as the player's client sees them ----

    /** Opens the provider's menu with no extra data for the client's copy. */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /**
     * Opens the menu on the server and tells the player's client (when it has one): the client gets
     * the window id, the menu's type, the title and the extra data written for its copy of the menu.
     */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        java.util.OptionalInt id = super.openMenu(provider);
        if (id.isPresent() && connection.client() != null) {
            net.minecraft.network.RegistryFriendlyByteBuf buf =
                    new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            connection.client().handleOpenScreen(id.getAsInt(), containerMenu.getType(), provider.getDisplayName(), buf);
        }
        return id;
    }

    /** Closes the open menu and tells the player's client to close it too. */
    @Override
    public void closeContainer() {
        if (connection.client() != null) connection.client().handleContainerClose(containerMenu.containerId);
        doCloseContainer();
    }

    /**
     * Closes the open menu on the server only (the client already closed its copy), posting
     * PlayerContainerEvent.Close while it is still the open one.
     */
    public void doCloseContainer() {
        containerMenu.removed(this);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerContainerEvent.Close(this, containerMenu));
        containerMenu = inventoryMenu;
    }

    /** A sound only this player hears; sound goes nowhere in the stand-in. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    // ---- members the add-on's mixins target ----

    /** The host sends the message to the player's client; the stand-in keeps it with the player's messages. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        super.displayClientMessage(message, overlay);
    }
}
