// Stand-in for the host class net.minecraft.core.GlobalPos: only the members this project calls.
package net.minecraft.core;

public class GlobalPos {
}
