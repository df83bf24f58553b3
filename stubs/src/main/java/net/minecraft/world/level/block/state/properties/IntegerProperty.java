// Stand-in for the host class net.minecraft.world.level.block.state.properties.IntegerProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
}
