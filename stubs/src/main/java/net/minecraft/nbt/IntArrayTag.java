// Stand-in for the host class net.minecraft.nbt.IntArrayTag: only the members this project calls.
package net.minecraft.nbt;

public class IntArrayTag {
}
