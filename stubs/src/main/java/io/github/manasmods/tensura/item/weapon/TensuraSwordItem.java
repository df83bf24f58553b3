// Stand-in for Tensura's TensuraSwordItem: a sword whose reach, knockback and sweep are part of its attributes.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class TensuraSwordItem extends SwordItem {
    public TensuraSwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    /** Main-hand damage (plus the tier's bonus) and speed, and changes to reach, block reach, knockback and sweep. */
    public static ItemAttributeModifiers createAttributes(Tier tier, int attackDamage, float attackSpeed, double reach,
                                                         double blockReach, double knockback, double sweep) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        add(builder, Attributes.ATTACK_DAMAGE, "base_attack_damage", attackDamage + tier.getAttackDamageBonus());
        add(builder, Attributes.ATTACK_SPEED, "base_attack_speed", attackSpeed);
        add(builder, Attributes.ENTITY_INTERACTION_RANGE, "tensura:weapon_reach", reach);
        add(builder, Attributes.BLOCK_INTERACTION_RANGE, "tensura:weapon_block_reach", blockReach);
        add(builder, Attributes.ATTACK_KNOCKBACK, "tensura:weapon_knockback", knockback);
        add(builder, Attributes.SWEEPING_DAMAGE_RATIO, "tensura:weapon_sweep", sweep);
        return builder.build();
    }

    private static void add(ItemAttributeModifiers.Builder builder, Holder<Attribute> attribute, String id, double amount) {
        if (amount == 0) return;
        builder.add(attribute, new AttributeModifier(ResourceLocation.parse(id), amount, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
    }
}
