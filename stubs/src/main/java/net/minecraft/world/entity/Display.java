// Stand-in for the host class net.minecraft.world.entity.Display: only the members this project calls.
package net.minecraft.world.entity;

public abstract class Display extends Entity {
    public static class ItemDisplay {
    }
}
