/*
 * Gives the entity one saved death per cooldown, after which that death restores it to a quarter
 * of its maximum health, and shields the paralysis effect from the effect-added hook. The skill
 * does no ticking and costs no magicules or learning points to acquire, so all its behaviour runs
 * through the death and effect hooks. Each saved death earns a mastery point, and once the skill
 * is mastered the race class is asked whether Battle Continuation can evolve.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.vladiii.VladIIIRace;

public class BattleContinuationSkill extends Skill {
    private static final int MODE = 0;
    /**
     * 20 * 60 gives 1200, passed as the cooldown for mode 0 after each saved death.
     */
    private static final int COOLDOWN_SECONDS = 20 * 60;

    public BattleContinuationSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/battle_continuation.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.battle_continuation");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.battle_continuation.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    // Off cooldown: survive the death at a quarter of max health and start the cooldown.
    // On cooldown: clear it and let the death happen.
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource) {
        // A second death while the cooldown runs is not saved, but resetting the cooldown to 0
        // makes the skill ready again for the next death.
        if (instance.onCoolDown(MODE)) {
            instance.setCoolDown(0, MODE);
            return true;
        }

        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
        // Health is set outright rather than healed, so a 40-health entity always comes back at
        // 10.
        entity.setHealth((float)(entity.getMaxHealth() / 4.0D));
        instance.addMasteryPoint(entity);
        instance.markDirty();
        return false;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The super call runs first, so the base mastery handling is done before the evolution
        // check.
        super.onSkillMastered(instance, entity);
        VladIIIRace.evolveBattleContinuationIfEligible(entity);
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        // With no incoming effect there is nothing to compare, so the hook returns true unchanged.
        if (incoming == null) {
            return true;
        }

        Holder<MobEffect> paralysis = TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS);
        if (!incoming.getEffect().equals(paralysis)) {
            return true;
        }

        // Paralysis is the only effect for which this hook returns false; every other effect
        // reaches the true branches above.
        return false;
    }
}
