// Stand-in for the host class net.minecraft.world.inventory.SimpleContainerData: only the members this project calls.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
}
