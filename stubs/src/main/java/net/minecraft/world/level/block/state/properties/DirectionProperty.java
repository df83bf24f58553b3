// Stand-in for the host class net.minecraft.world.level.block.state.properties.DirectionProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends EnumProperty<net.minecraft.core.Direction> {
}
