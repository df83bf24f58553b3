/*
 * Beneficial effect that adds flat ADD_VALUE bonuses to Tensura attributes: melee and projectile
 * dodge chance, presence sense and its radius, heat sense radius and resistance degradation. Every
 * modifier passes through add(), which builds the id and picks the operation.
 */
package org.cyvitix.fate_tensura_addon.effect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class OlifantEffect extends MobEffect {

    /**
     * Shared by both dodge modifiers, so changing it moves the melee and projectile chance
     * together.
     */
    public static final double DODGE = 25.0;

    public OlifantEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE8C060);
        add(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,        "melee_dodge", DODGE);
        add(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,   "projectile_dodge", DODGE);
        add(TensuraAttributes.PRESENCE_SENSE,                 "presence_sense", 3.0);
        // The int 40 here and on the next line widens to 40.0 when passed as the double amount.
        add(TensuraAttributes.PRESENCE_SENSE_RADIUS,          "presence_sense_radius", 40);
        add(TensuraAttributes.HEAT_SENSE_RADIUS,              "heat_sense_radius", 40);
        // Adds a flat 1.0 to resistance degradation.
        add(TensuraAttributes.RESISTANCE_DEGRADATION,         "resistance_degradation", 1.0);
    }

    /**
     * The id is "olifant_" plus the suffix, for example olifant_melee_dodge, so each suffix gives
     * a separate key.
     */
    private void add(Holder<Attribute> attr, String suffix, double amount) {
        addAttributeModifier(
                attr,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "olifant_" + suffix),
                amount,
                AttributeModifier.Operation.ADD_VALUE
        );
    }
}
