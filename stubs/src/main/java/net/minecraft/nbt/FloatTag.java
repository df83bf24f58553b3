// Stand-in for the host class net.minecraft.nbt.FloatTag: only the members this project calls.
package net.minecraft.nbt;

public enum FloatTag {
}
