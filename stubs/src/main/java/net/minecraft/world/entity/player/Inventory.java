// Stand-in for the host class net.minecraft.world.entity.player.Inventory: only the members this project calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
