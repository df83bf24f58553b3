// Stand-in for the host class net.minecraft.world.level.block.state.properties.BooleanProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
}
