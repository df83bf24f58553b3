// Stand-in for Tensura's SimpleSpellCastItem: a staff that hits like a weapon and speeds up chanting.
package io.github.manasmods.tensura.item.weapon.spell;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Held in the main hand it adds its attack damage and chant speed (its spell power only matters to the host's own spells). */
public class SimpleSpellCastItem extends Item {
    public SimpleSpellCastItem(int attackDamage, int spellPower, double chantSpeed, Properties properties) {
        super(properties.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"),
                        attackDamage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(TensuraAttributes.CHANT_SPEED, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("tensura", "staff_chant_speed"),
                        chantSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build()));
    }
}
