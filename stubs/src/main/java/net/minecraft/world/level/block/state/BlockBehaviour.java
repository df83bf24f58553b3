// Stand-in for the host class net.minecraft.world.level.block.state.BlockBehaviour: only the members this project calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
    }
}
