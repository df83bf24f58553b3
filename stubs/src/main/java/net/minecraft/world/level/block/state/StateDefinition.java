// Stand-in for the host class net.minecraft.world.level.block.state.StateDefinition: only the members this project calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder<T, U> {
    }
}
