/*
 * Gives Caligula's Mad Enhancement an 80% multiplied-total boost on seven attributes. It does this
 * with one transient modifier per attribute, all under a single id. The modifier is applied when
 * the skill is learned, reapplied on every tick and removed when the skill is forgotten.
 * Separately, ignoresAlly and madnessBetween decide whether madness overrides alliance between two
 * entities. They check Morgan's Mad Enhancement, this skill, an incarnated Caligula servant and
 * the Roman trait, in that order.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.entity.servant.CaligulaServantEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Caligula's Mad Enhancement — an 80% boost to seven stats while learned,
 * and the rule for when his madness disregards allies.
 */
public class CaligulaMadEnhancementSkill extends Skill {

    /** The stat boost, as a percentage. */
    public static final double BOOST_PERCENT = 80.0D;

    public static final int RAMPAGE_CHANCE_PERCENT = 20;

    /**
     * Attributes the entity does not have are skipped by the null checks in apply and
     * onForgetSkill.
     */
    private static final List<Holder<Attribute>> STATS = List.of(
            Attributes.MOVEMENT_SPEED,
            Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED,
            Attributes.JUMP_STRENGTH,
            Attributes.MAX_HEALTH,
            Attributes.KNOCKBACK_RESISTANCE,
            Attributes.ARMOR
    );

    /** Stable id so the modifier is replaced, never stacked. */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "caligula_mad_enhancement");

    public CaligulaMadEnhancementSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Applies the boost at once, so it does not wait for the first tick.
        apply(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Removal goes by MODIFIER_ID, so it clears the modifier whether apply ran once or many
        // times.
        for (var stat : STATS) {
            var attribute = entity.getAttribute(stat);
            if (attribute != null) {
                attribute.removeModifier(MODIFIER_ID);
            }
        }
    }

    /**
     * Ticking is always allowed so that onTick keeps the modifiers present.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Transient modifiers are not saved with the entity, so reapplying them each tick restores
        // them after a reload. addOrUpdateTransientModifier replaces the one with the same id
        // rather than adding a second.
        apply(entity);
    }

    private static void apply(LivingEntity entity) {
        for (var stat : STATS) {
            var attribute = entity.getAttribute(stat);
            if (attribute != null) {
                // 80 / 100 gives 0.8; ADD_MULTIPLIED_TOTAL multiplies the final value by 1.8, so
                // 20 max health becomes 36.
                attribute.addOrUpdateTransientModifier(new AttributeModifier(
                        MODIFIER_ID, BOOST_PERCENT / 100.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /** Whether the caster's madness disregards {@code other} as an ally. */
    public static boolean ignoresAlly(Entity caster, Entity other) {
        // An entity is never its own disregarded ally.
        if (caster == other) {
            return false;
        }
        if (!(caster instanceof LivingEntity living) || !(other instanceof LivingEntity target)) {
            return false;
        }
        // Morgan's Mad Enhancement disregards every ally.
        if (SkillAPI.getSkillsFrom(living)
                .getSkill(PersonalFateSkill.MORGAN_MAD_ENHANCEMENT.get()).isPresent()) {
            // Holding Morgan's skill wins before the Caligula check, and it also bypasses the
            // Roman exemption.
            return true;
        }
        if (SkillAPI.getSkillsFrom(living)
                .getSkill(PersonalFateSkill.CALIGULA_MAD_ENHANCEMENT.get()).isEmpty()) {
            // Without Caligula's skill the caster's madness ignores no one.
            return false;
        }
        // An incarnated Caligula keeps his allies.
        if (living instanceof CaligulaServantEntity npc
                && npc.incarnated()) {
            return false;
        }
        // Romans are spared.
        return !FateTraits.has(target, FateTrait.ROMAN);
    }

    /** As {@link #ignoresAlly(Entity, Entity)}, in either direction. */
    public static boolean madnessBetween(Entity a, Entity b) {
        // True if either side's madness disregards the other.
        return ignoresAlly(a, b) || ignoresAlly(b, a);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/mad_enhancement.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.caligula_mad_enhancement");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.caligula_mad_enhancement.description");
    }

    /**
     * Acquiring and learning this skill cost nothing.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0D;
    }
}
