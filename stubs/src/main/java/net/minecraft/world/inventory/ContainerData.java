// Stand-in for the host class net.minecraft.world.inventory.ContainerData: only the members this project calls.
package net.minecraft.world.inventory;

public interface ContainerData {
}
