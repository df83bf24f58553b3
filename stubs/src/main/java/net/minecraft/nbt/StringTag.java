// Stand-in for the host class net.minecraft.nbt.StringTag: only the members this project calls.
package net.minecraft.nbt;

public enum StringTag {
}
