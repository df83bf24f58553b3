// Stand-in for Minecraft's Control: marker for a mob's look, move and jump controllers.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
