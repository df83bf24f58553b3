// Stand-in for the host class net.minecraft.world.level.material.PushReaction: only the members this project calls.
package net.minecraft.world.level.material;

public class PushReaction {
}
