// Stand-in for the host class net.minecraft.nbt.CompoundTag: only the members this project calls.
package net.minecraft.nbt;

public interface CompoundTag {
}
