// Stand-in for the host class net.minecraft.world.SimpleContainer: only the members this project calls.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
