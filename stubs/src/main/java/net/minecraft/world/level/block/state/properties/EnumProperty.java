// Stand-in for the host class net.minecraft.world.level.block.state.properties.EnumProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends Property<T> {
}
