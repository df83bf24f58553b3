// Stand-in for Tensura's AttributeHelper: putting lasting modifiers on an entity's attributes.
package io.github.manasmods.tensura.util;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AttributeHelper {
    private AttributeHelper() {}

    /** Puts (or replaces) a saved modifier with that id; an entity without the attribute is left alone. */
    public static void addPermanentAttribute(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount,
                                             AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }
}
