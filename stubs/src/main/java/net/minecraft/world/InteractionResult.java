// Stand-in for the host class net.minecraft.world.InteractionResult: only the members this project calls.
package net.minecraft.world;

public class InteractionResult {
}
