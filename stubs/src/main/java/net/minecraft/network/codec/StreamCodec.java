// Stand-in for the host class net.minecraft.network.codec.StreamCodec: only the members this project calls.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
