// Stand-in for the host class net.minecraft.core.Vec3i: only the members this project calls.
package net.minecraft.core;

public class Vec3i {
}
