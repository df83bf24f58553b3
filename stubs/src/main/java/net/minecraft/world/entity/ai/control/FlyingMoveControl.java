// Stand-in for the host class net.minecraft.world.entity.ai.control.FlyingMoveControl: only the members this project calls.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl {
}
