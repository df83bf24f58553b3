// Stand-in for the host class net.minecraft.world.entity.ai.util.DefaultRandomPos: only the members this project calls.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
