// Stand-in for Minecraft's ArmorItem: a piece of armor of a material, worn in one slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item implements Equipable {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    /** Unless given other modifiers, the piece gives its material's armor and toughness in its slot. */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(withArmor(material.value(), type, properties));
        this.material = material;
        this.type = type;
    }

    private static Properties withArmor(ArmorMaterial material, Type type, Properties properties) {
        if (properties.components.containsKey(DataComponents.ATTRIBUTE_MODIFIERS)) return properties;
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name);
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        return properties.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, material.getDefense(type),
                        AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(),
                        AttributeModifier.Operation.ADD_VALUE), group)
                .build());
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    /** The four armor pieces: their slot and the base durability a material multiplies. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots");

        private final EquipmentSlot slot;
        private final int baseDurability;
        private final String name;

        Type(EquipmentSlot slot, int baseDurability, String name) {
            this.slot = slot;
            this.baseDurability = baseDurability;
            this.name = name;
        }

        public int getDurability(int multiplier) {
            return baseDurability * multiplier;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
