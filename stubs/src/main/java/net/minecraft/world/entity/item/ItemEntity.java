// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: only the members this project calls.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
