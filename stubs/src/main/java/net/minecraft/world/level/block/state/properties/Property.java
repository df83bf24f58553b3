// Stand-in for the host class net.minecraft.world.level.block.state.properties.Property: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
