// Stand-in for Minecraft's EquipmentSlotGroup: a set of equipment slots an item modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY;

    /** The group holding exactly the given slot. */
    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return valueOf(slot.name());
    }

    public boolean test(EquipmentSlot slot) {
        return this == ANY || name().equals(slot.name());
    }
}
