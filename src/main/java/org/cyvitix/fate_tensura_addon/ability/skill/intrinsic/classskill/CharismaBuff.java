package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Shared logic for the Charisma skill: a flat attack-damage bonus granted through a transient
 * {@link Attributes#ATTACK_DAMAGE} modifier.
 */
public final class CharismaBuff {
    /**
     * One fixed modifier ID, so an entity holds at most one Charisma bonus at a time and casters
     * of different ranks compete for the same slot.
     */
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "charisma");

    private CharismaBuff() {
    }

    /** Applies the bonus unless a larger one is already present. Returns true if the bonus was applied. */
    public static boolean apply(LivingEntity ally, double bonus) {
        AttributeInstance attribute = ally.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attribute == null) return false;
        AttributeModifier existing = attribute.getModifier(ID);
        // Only a strictly larger existing bonus blocks this. An equal one is overwritten and still
        // returns true.
        if (existing != null && existing.amount() > bonus) return false;
        attribute.addOrUpdateTransientModifier(new AttributeModifier(ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        return true;
    }

    /** Removes the modifier only if it still carries this exact bonus. */
    public static void clear(LivingEntity ally, double bonus) {
        AttributeInstance attribute = ally.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attribute == null) return;
        AttributeModifier existing = attribute.getModifier(ID);
        // Exact match means a caster whose bonus was overwritten by a larger one leaves that
        // larger bonus in place.
        if (existing != null && existing.amount() == bonus) {
            attribute.removeModifier(ID);
        }
    }

    /** Cooldown in seconds: the duration scaled by 1.5 when mastered, 2.0 otherwise. */
    public static int cooldownSeconds(int durationTicks, boolean mastered) {
        double multiplier = mastered ? 1.5D : 2.0D;
        // Ticks become seconds at 20 per second and are rounded up: 200 ticks is 10 s, giving 15
        // when mastered or 20 otherwise.
        return (int) Math.ceil((durationTicks / 20.0) * multiplier);
    }
}
