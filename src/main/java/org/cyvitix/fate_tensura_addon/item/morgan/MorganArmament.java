package org.cyvitix.fate_tensura_addon.item.morgan;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;

/**
 * Morgan's armaments. Each carries a stat profile applied as main-hand attribute modifiers,
 * and holding one shortens Morgan's cast time and lowers her spell cost.
 *
 * <p>Discounts:
 * <ul>
 *   <li>Staff held → {@link #STAFF_CAST} cast time and 0.7× cost (the deepest reduction).</li>
 *   <li>Any other Morgan armament held → {@link #ARMAMENT_CAST} on both.</li>
 * </ul>
 */
public interface MorganArmament {

    /** Cast charge-time multiplier when casting with the staff. */
    double STAFF_CAST = 0.40;
    /** Cast charge-time and cost multiplier with any other Morgan armament. */
    double ARMAMENT_CAST = 0.85;

    /**
     * {damage, attackSpeed, reach, knockback}. Zero entries add no modifier.
     */
    double[] profile();

    /** Adds the weapon's profile as main-hand attribute modifiers. */
    static void modifiers(ItemAttributeModifierEvent event) {
        // Stacks whose item is not a Morgan armament get no modifiers here. The binding gives the
        // profile to read, and the profile must have at least four entries.
        if (!(event.getItemStack().getItem() instanceof MorganArmament weapon)) return;
        double[] p = weapon.profile();
        EquipmentSlotGroup main = EquipmentSlotGroup.MAINHAND;
        AttributeModifier.Operation add = AttributeModifier.Operation.ADD_VALUE;
        // Each stat uses its own id, so the four modifiers on one stack stay separate. Example: a
        // sword profile {4, 0.3, 0, 0} adds only damage and speed.
        if (p[0] != 0) event.addModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(id("damage"), p[0], add), main);
        if (p[1] != 0) event.addModifier(Attributes.ATTACK_SPEED, new AttributeModifier(id("speed"), p[1], add), main);
        if (p[2] != 0) event.addModifier(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(id("reach"), p[2], add), main);
        if (p[3] != 0) event.addModifier(Attributes.ATTACK_KNOCKBACK, new AttributeModifier(id("knockback"), p[3], add), main);
    }

    private static ResourceLocation id(String slot) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_armament_" + slot);
    }

    static boolean is(ItemStack stack) {
        return stack.getItem() instanceof MorganArmament;
    }

    static boolean held(LivingEntity living) {
        // Either hand counts for the discounts. The attribute profile applies to the main hand
        // only.
        return living != null && (is(living.getMainHandItem()) || is(living.getOffhandItem()));
    }

    /** Cast-time multiplier for Morgan (1.0 when nothing applies). */
    static double castFactor(LivingEntity living) {
        if (living == null || !MorganRace.isMorgan(living)) return 1.0;
        // The staff is checked before any other armament, so it wins in either hand. A staff plus
        // a sword gives 0.40, not 0.85.
        if (living.getMainHandItem().getItem() instanceof MorganStaffItem
                || living.getOffhandItem().getItem() instanceof MorganStaffItem) {
            return STAFF_CAST;
        }
        return held(living) ? ARMAMENT_CAST : 1.0;
    }

    /** Mana/magicule cost multiplier for her spells. */
    static double costFactor(LivingEntity living) {
        if (living == null || !MorganRace.isMorgan(living)) return 1.0;
        if (living.getMainHandItem().getItem() instanceof MorganStaffItem
                || living.getOffhandItem().getItem() instanceof MorganStaffItem) {
            // With the staff a spell costing 100 costs 70. With any other armament it costs 85.
            return 0.7;
        }
        return held(living) ? ARMAMENT_CAST : 1.0;
    }
}
