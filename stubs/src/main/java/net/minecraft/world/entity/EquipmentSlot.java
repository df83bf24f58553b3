// Stand-in for the host class net.minecraft.world.entity.EquipmentSlot: only the members this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
    public static class Type {
    }
}
