// Stand-in for Minecraft's FlyingMoveControl: a move control for flying mobs (the base one already moves up and down).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class FlyingMoveControl extends MoveControl {
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
    }
}
