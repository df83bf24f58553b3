// Stand-in for Minecraft's ServerboundPlayerActionPacket: only the dig actions a player sends while breaking a block.
package net.minecraft.network.protocol.game;

public final class ServerboundPlayerActionPacket {
    private ServerboundPlayerActionPacket() {}

    /** Digging began, was given up, or finished on the player's side. */
    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK
    }
}
