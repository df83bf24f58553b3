// Stand-in for the host class net.minecraft.world.InteractionHand: only the members this project calls.
package net.minecraft.world;

public enum InteractionHand {
}
