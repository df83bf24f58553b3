// Stand-in for Minecraft's ArmorItem: a piece of armor of a material, worn in one slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    private ItemAttributeModifiers armor;

    /** The material is read when the modifiers are first asked for, as it may register after items. */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    /**
     * Unless given other modifiers, the piece gives its material's armor, toughness and (when it
     * has any) knockback resistance in its slot.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        ItemAttributeModifiers given = super.getDefaultAttributeModifiers(stack);
        if (given != ItemAttributeModifiers.EMPTY) return given;
        if (armor == null) armor = withArmor(material.value(), type);
        return armor;
    }

    private static ItemAttributeModifiers withArmor(ArmorMaterial material, Type type) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name);
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, material.getDefense(type),
                        AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(),
                        AttributeModifier.Operation.ADD_VALUE), group);
        if (material.knockbackResistance() > 0) {
            modifiers.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.knockbackResistance(),
                    AttributeModifier.Operation.ADD_VALUE), group);
        }
        return modifiers.build();
    }

    /** Right-clicked, the piece is put on in its slot and what was worn there comes to the hand. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return material.value().equipSound();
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
