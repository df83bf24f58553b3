// Stand-in for the host class net.minecraft.world.Containers: only the members this project calls.
package net.minecraft.world;

public class Containers {
}
