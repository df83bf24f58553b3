// Stand-in for the host class net.minecraft.world.Container: only the members this project calls.
package net.minecraft.world;

public interface Container {
}
