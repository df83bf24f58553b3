// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions, applied in-process to the player the server acts on.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Player serverPlayer;
    private final GameType localPlayerMode = GameType.SURVIVAL;

    /** serverPlayer: whose open menu and attacks the server side updates (the local player when there is no server). */
    public MultiPlayerGameMode(Player serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A menu button press, handled by the server's copy of the menu if it is the one open. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
            menu.clickMenuButton(serverPlayer, buttonId);
        }
    }

    /** A slot click, handled by the server's copy of the menu if it is the one open. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId) {
            menu.clicked(slotId, button, type, serverPlayer);
        }
    }

    /** An attack on the entity the client sees: the server's player attacks the server's entity of that id. */
    public void attack(Player player, Entity target) {
        Entity onServer = serverPlayer.level().getEntity(target.getId());
        if (localPlayerMode != GameType.SPECTATOR && onServer != null) {
            serverPlayer.attack(onServer);
            serverPlayer.resetAttackStrengthTicker();
        }
    }

    /** Stops mining a block; this client never starts mining one, so there is nothing to stop. */
    public void stopDestroyBlock() {
    }

    // ---- members the add-on's mixins target ----

    /** Whether the inventory key opens the ridden vehicle's inventory (a horse's) on the server instead. */
    public boolean isServerControlledInventory() {
        Player player = net.minecraft.client.Minecraft.getInstance().player;
        return player != null && player.getVehicle() instanceof net.minecraft.world.entity.animal.horse.AbstractHorse;
    }
}
