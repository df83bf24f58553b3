/*
 * Raises an entity's movement speed, attack damage, attack speed, jump strength, max health,
 * knockback resistance and armor by a rank-dependent percentage, and adds a flat magic cost
 * multiplier bonus. Every rank instance writes the same modifier IDs, so an entity carries at most
 * one set of these modifiers, and the learned instance chosen by best() overwrites the others.
 * Learning the skill and each tick call refresh(), which selects the winner again and re-applies
 * its modifiers. Forgetting removes the shared set and then re-applies the best instance that
 * remains.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Class skill that boosts most of the entity's physical attributes by a rank-based percentage.
 * The boost is registered as attribute modifiers from the highest-ranked Mad Enhancement skill
 * the entity has learned.
 */
public class MadEnhancementSkill extends Skill {
    /**
     * Fixed at construction. It drives the boost table, the cost bonus, the name suffix and the
     * description key, and its ordinal decides which learned instance best() picks.
     */
    private final FateClassSkillRank rank;

    public MadEnhancementSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return rank;
    }

    /** Percentage increase to physical attributes by rank. */
    public double getBoostPercent() {
        // This is an exhaustive switch expression over the enum with no default, so adding a
        // FateClassSkillRank constant without a row here stops compiling. EX and A_PLUS share the
        // top value.
        return switch (rank) {
            case EX, A_PLUS -> 80.0;
            case A -> 70.0;
            case B_PLUS -> 60.0;
            case B -> 50.0;
            case B_MINUS -> 45.0;
            case C_PLUS -> 40.0;
            case C -> 30.0;
            case D_PLUS -> 20.0;
            case D -> 10.0;
            case E -> 5.0;
        };
    }

    /**
     * Additive magic cost multiplier bonus: half of the rank's magicule discount, divided by 1000
     * (e.g. 16 becomes 0.008).
     */
    public double getCostMultiplierBonus() {
        return IndependentActionSkill.magiculeDiscountFor(rank) / 2.0 / 1000.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/mad_enhancement.png");
    }

    @Override
    public MutableComponent getName() {
        // Appends the rank's display text in parentheses after the translated base name, so each
        // rank shows its own name.
        return Component.translatable("fate_tensura_addon.skill.mad_enhancement").append(" (" + rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mad_enhancement.description." + rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int tier) {
        return 0;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Passing null excludes nothing, so learning a rank with a lower ordinal never displaces a
        // higher one already learned.
        refresh(entity, null);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // strip the shared modifiers first, then re-apply the best remaining (if any)
        MadEnhancementSkill best = best(entity, this);
        if (best == null) {
            best = this;
        }
        best.remove(entity);
        // Excluding this instance keeps the forgotten skill out of the choice even if it is still
        // listed as learned during this callback. With nothing left, no modifiers are added back.
        refresh(entity, this);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking must be allowed because onTick is where the boosts are re-applied. Returning
        // false would leave updates to learning and forgetting only.
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // addOrUpdateTransientModifier replaces the existing modifier with the same ID, so
        // re-applying every tick does not stack the boost.
        refresh(entity, null);
    }

    /** (Re)applies the strongest owned Mad Enhancement modifier, ignoring {@code leaving} if set. */
    private static void refresh(LivingEntity entity, MadEnhancementSkill leaving) {
        MadEnhancementSkill best = best(entity, leaving);
        if (best != null) {
            best.apply(entity);
        }
    }

    private static MadEnhancementSkill best(LivingEntity entity, MadEnhancementSkill leaving) {
        MadEnhancementSkill best = null;
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (learned.getSkill() instanceof MadEnhancementSkill skill && skill != leaving) {
                // The strict comparison keeps the first instance found when two share an ordinal.
                // The result has the largest ordinal, or is null if the entity has no Mad
                // Enhancement other than leaving.
                if (best == null || skill.rank.ordinal() > best.rank.ordinal()) {
                    best = skill;
                }
            }
        }
        return best;
    }

    private void apply(LivingEntity entity) {
        // Converts the percentage to a fraction: rank C gives 30.0, so p is 0.3.
        double p = getBoostPercent() / 100.0;
        // physical attributes, boosted by the rank percentage
        addModifier(entity, Attributes.MOVEMENT_SPEED, "movement_speed", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.ATTACK_DAMAGE, "attack_damage", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.ATTACK_SPEED, "attack_speed", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.JUMP_STRENGTH, "jump_strength", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.MAX_HEALTH, "max_health", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(entity, Attributes.ARMOR, "armor", p, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // magic cost multiplier bonus
        double mcm = getCostMultiplierBonus();
        // ADD_VALUE adds the small bonus directly to the attribute instead of scaling it.
        addModifier(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, "magic_cost", mcm, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * This must list the same attributes and stat names as apply(), or a modifier would stay on
     * the entity after the skill is forgotten.
     */
    private void remove(LivingEntity entity) {
        removeModifier(entity, Attributes.MOVEMENT_SPEED, "movement_speed");
        removeModifier(entity, Attributes.ATTACK_DAMAGE, "attack_damage");
        removeModifier(entity, Attributes.ATTACK_SPEED, "attack_speed");
        removeModifier(entity, Attributes.JUMP_STRENGTH, "jump_strength");
        removeModifier(entity, Attributes.MAX_HEALTH, "max_health");
        removeModifier(entity, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance");
        removeModifier(entity, Attributes.ARMOR, "armor");
        removeModifier(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, "magic_cost");
    }

    private ResourceLocation modifierId(String statName) {
        // The ID leaves out the rank, which is why every rank shares one modifier per stat.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mad_enhancement_" + statName);
    }

    private void addModifier(LivingEntity entity, Holder<Attribute> attribute, String statName, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // An entity without this attribute is skipped instead of causing a failure.
        if (instance == null) {
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(modifierId(statName), amount, op));
    }

    private void removeModifier(LivingEntity entity, Holder<Attribute> attribute, String statName) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(modifierId(statName));
    }
}
