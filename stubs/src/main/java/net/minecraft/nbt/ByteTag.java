// Stand-in for the host class net.minecraft.nbt.ByteTag: only the members this project calls.
package net.minecraft.nbt;

public class ByteTag {
}
