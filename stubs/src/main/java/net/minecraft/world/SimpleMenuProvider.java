// Stand-in for the host class net.minecraft.world.SimpleMenuProvider: only the members this project calls.
package net.minecraft.world;

public class SimpleMenuProvider implements MenuProvider {
}
