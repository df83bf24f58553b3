// Stand-in for the host class net.minecraft.client.player.RemotePlayer: only the members this project calls.
package net.minecraft.client.player;

public class RemotePlayer extends AbstractClientPlayer {
}
