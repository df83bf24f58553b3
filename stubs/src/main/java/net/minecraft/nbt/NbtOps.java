// Stand-in for the host class net.minecraft.nbt.NbtOps: only the members this project calls.
package net.minecraft.nbt;

public class NbtOps {
}
