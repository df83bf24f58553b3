// Stand-in for the host class net.minecraft.world.MenuProvider: only the members this project calls.
package net.minecraft.world;

public interface MenuProvider {
}
