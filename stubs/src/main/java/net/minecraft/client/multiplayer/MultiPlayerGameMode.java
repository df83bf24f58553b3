// Stand-in for the host class net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this project calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
