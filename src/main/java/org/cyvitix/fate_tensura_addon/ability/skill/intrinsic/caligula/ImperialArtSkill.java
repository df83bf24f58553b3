/*
 * Imperial Art's discount to Tensura's magic cost multiplier, applied as one transient modifier
 * under a fixed id. The static updateCost adds or refreshes the modifier when active is true and
 * removes it when false. The skill never ticks, so the discount changes only when updateCost is
 * called. The skill is free to acquire and learn. DAMAGE_BONUS_PERCENT is declared here, but
 * nothing in this class applies it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Imperial Art — lowers the magic cost multiplier while active.
 */
public class ImperialArtSkill extends Skill {

    /** The magic cost reduction, as a percentage. */
    public static final int COST_REDUCTION_PERCENT = 20;

    /** Extra spell damage, as a percentage. */
    public static final int DAMAGE_BONUS_PERCENT = 20;

    /**
     * A fixed id, so repeated activations replace the one modifier and removal can find it.
     */
    private static final ResourceLocation COST_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "imperial_art_magic_cost");

    public ImperialArtSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Apply Imperial Art's discount to {@code entity}'s magic cost multiplier
     * as a transient modifier, or remove it when {@code active} is false.
     */
    public static void updateCost(LivingEntity entity, boolean active) {
        // An entity without this attribute is left untouched, whether the call activates or
        // deactivates.
        var cost = entity.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        if (cost == null) {
            return;
        }
        if (!active) {
            // Deactivation removes by id, so it is harmless if the modifier was never added.
            cost.removeModifier(COST_ID);
            return;
        }
        // The int 20 is negated and divided by 100.0, giving -0.2 as a double. ADD_VALUE subtracts
        // that from the base, so a multiplier of 1.0 becomes 0.8. Calling again while active only
        // refreshes the same modifier.
        cost.addOrUpdateTransientModifier(new AttributeModifier(
                COST_ID, -COST_REDUCTION_PERCENT / 100.0D, AttributeModifier.Operation.ADD_VALUE));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/imperial_art.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.imperial_art");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.imperial_art.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking is off, so the modifier stays in place until updateCost is called with active
        // false.
        return false;
    }
}
