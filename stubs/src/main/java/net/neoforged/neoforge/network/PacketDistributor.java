// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor: only the members this project calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
