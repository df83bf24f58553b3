// Stand-in for Minecraft's PushReaction: how a block reacts to pistons.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK
}
