// Stand-in for the host class net.minecraft.world.item.context.BlockPlaceContext: only the members this project calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
