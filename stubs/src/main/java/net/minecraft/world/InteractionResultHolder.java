// Stand-in for the host class net.minecraft.world.InteractionResultHolder: only the members this project calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
