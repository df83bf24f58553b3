// Stand-in for the host class net.minecraft.network.codec.ByteBufCodecs: only the members this project calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
