// Stand-in for the host class net.minecraft.world.inventory.ResultContainer: only the members this project calls.
package net.minecraft.world.inventory;

public class ResultContainer implements net.minecraft.world.Container {
}
