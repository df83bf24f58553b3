// Stand-in for the host class net.minecraft.world.item.ArmorItem: only the members this project calls.
package net.minecraft.world.item;

public class ArmorItem extends Item implements Equipable {
    public static class Type {
    }
}
