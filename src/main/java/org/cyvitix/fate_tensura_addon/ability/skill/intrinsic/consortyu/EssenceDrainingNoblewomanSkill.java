/*
 * Defines a pressed intrinsic skill that runs the same absorption flow as Bloodsucking. On the
 * server, unless its cooldown slot is active, it consumes plants, grass and vanilla animals around
 * the caster. It buffs the caster if anything was consumed, then adds mastery and starts a
 * cooldown. It has a wider radius, a smaller per-target bonus, a shorter cooldown and no mastery
 * hook.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class EssenceDrainingNoblewomanSkill extends Skill {
    /**
     * The unmastered radius is 15 blocks, growing to 20 when mastered.
     */
    private static final double RADIUS = 15.0;
    private static final double MASTERED_RADIUS = 20.0;
    /**
     * For example, 20 consumed targets give 20 × 0.01 = 0.2 to each stat, with speed and jump
     * capped at 0.02 by the helper.
     */
    private static final double PER_TARGET_BONUS = 0.01;
    private static final int COOLDOWN_SECONDS = 15;
    /**
     * The cooldown slot, shared by the check and the set in onPressed.
     */
    private static final int MODE = 0;

    public EssenceDrainingNoblewomanSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/essence_draining_noblewoman.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.essence_draining_noblewoman");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.essence_draining_noblewoman.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int requestingCost) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // World edits and buffs only run on the server. A client press returns here.
        if (!(entity.level() instanceof ServerLevel level)) return;
        LivingEntity caster = entity;
        // While on cooldown a press has no effect and gains no mastery.
        if (instance.onCoolDown(MODE)) return;
        double radius = instance.isMastered(caster) ? MASTERED_RADIUS : RADIUS;
        int count = ConsortYuAbsorptionHelper.consume(level, caster.blockPosition(), radius);
        // Skipping the buff on zero targets keeps an empty press from overwriting an active buff
        // with zero-value modifiers.
        if (count > 0) {
            ConsortYuAbsorptionHelper.applyBonus(caster, count, PER_TARGET_BONUS);
        }
        // Mastery is added on every accepted press, even one that consumed nothing.
        instance.addMasteryPoint(caster);
        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
    }
}
