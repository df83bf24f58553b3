// Stand-in for the host class net.minecraft.nbt.ByteArrayTag: only the members this project calls.
package net.minecraft.nbt;

public class ByteArrayTag {
}
