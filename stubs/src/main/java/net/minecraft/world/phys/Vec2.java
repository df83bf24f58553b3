// Stand-in for the host class net.minecraft.world.phys.Vec2: only the members this project calls.
package net.minecraft.world.phys;

public class Vec2 {
}
