/*
 * Defines a pressed intrinsic skill that drains the area around the caster. On a server-side key
 * press it asks ConsortYuAbsorptionHelper to consume plants, grass and vanilla animals around the
 * caster's block position. It then buffs the caster according to how many were consumed, adds
 * mastery and starts a 20-second cooldown. When the skill becomes mastered, it asks ConsortYuRace
 * to evolve the skill if the caster qualifies.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.consortyu.ConsortYuRace;

public class BloodsuckingSkill extends Skill {
    private static final double RADIUS = 10.0;
    private static final double MASTERED_RADIUS = 15.0;
    private static final double PER_TARGET_BONUS = 0.05;
    /**
     * Passed to setCoolDown together with MODE, in seconds.
     */
    private static final int COOLDOWN_SECONDS = 20;
    /**
     * The cooldown slot index. The check and the set below must use the same slot, or the cooldown
     * would never block a press.
     */
    private static final int MODE = 0;

    public BloodsuckingSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/consort_yu_bloodsucking.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.consort_yu_bloodsucking");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.consort_yu_bloodsucking.description");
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
        // Client-side presses return here, so world edits and buffs happen only on the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        LivingEntity caster = entity;
        // A press during cooldown does nothing at all: it gains no mastery and does not refresh
        // the cooldown.
        if (instance.onCoolDown(MODE)) return;
        // The mastered radius is 15 blocks instead of 10, which widens both the block circle and
        // the animal box in consume.
        double radius = instance.isMastered(caster) ? MASTERED_RADIUS : RADIUS;
        int count = ConsortYuAbsorptionHelper.consume(level, caster.blockPosition(), radius);
        // Skips the buff when nothing was consumed. Otherwise, for example, 4 targets give 4 ×
        // 0.05 = 0.2 to each buffed stat, with speed and jump capped by the helper.
        if (count > 0) {
            ConsortYuAbsorptionHelper.applyBonus(caster, count, PER_TARGET_BONUS);
        }
        // Mastery and cooldown apply even when nothing was consumed, so empty presses still count
        // toward mastery.
        instance.addMasteryPoint(caster);
        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // The parent call runs first, so the race check sees the skill's mastered state.
        ConsortYuRace.evolveBloodsuckingIfEligible(entity);
    }
}
