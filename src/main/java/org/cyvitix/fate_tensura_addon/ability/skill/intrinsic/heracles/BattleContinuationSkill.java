/*
 * Gives an entity one revival per cooldown window and keeps four movement-hindering effects off
 * it. When a death reaches onDeath outside the mode 0 cooldown, it starts the cooldown, sets
 * health to a quarter of max health, adds mastery, marks the instance dirty and has GodHandSkill
 * forget the last damage type. Mastering the skill then passes the entity to HeraclesRace for an
 * evolution check.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles.GodHandSkill;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.HeraclesRace;

public class BattleContinuationSkill extends Skill {
    /**
     * Cooldown slot shared by the check and the set in onDeath; both must use the same mode for
     * the revival to be gated.
     */
    private static final int MODE = 0;
    /**
     * Passed as-is to setCoolDown; until it runs out, onDeath returns true without reviving.
     */
    private static final int COOLDOWN_SECONDS = 1_200;

    /**
     * Each entry is a supplier, so each holder is looked up when an effect arrives, not when the
     * class initialises.
     */
    private static final List<Supplier<Holder<MobEffect>>> BLOCKED_MOVEMENT_EFFECTS = List.of(
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
            () -> MobEffects.MOVEMENT_SLOWDOWN,
            () -> TensuraMobEffects.getReference(TensuraMobEffects.WEBBED),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.EARTH_LOCK)
    );

    public BattleContinuationSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/heracles_battle_continuation.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.heracles_battle_continuation");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.heracles_battle_continuation.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * No tick work; all behaviour runs from the death, mastery and effect hooks.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Example: with 40 max health, a death off cooldown sets health to 10 and returns false; a
     * second death within the cooldown returns true and changes nothing.
     */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource) {
        if (instance.onCoolDown(MODE)) return true;
        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
        entity.setHealth((float) (entity.getMaxHealth() / 4.0));
        instance.addMasteryPoint(entity);
        instance.markDirty();
        GodHandSkill.forgetLastDamageType(entity);
        return false;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // The eligibility decision lives in HeraclesRace; this hook only triggers it once mastery
        // is reached.
        HeraclesRace.evolveBattleContinuationIfEligible(entity);
    }

    /**
     * Returns false when the incoming holder equals any listed holder, true otherwise, including
     * for a null effect.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming == null) return true;
        for (Supplier<Holder<MobEffect>> blocked : BLOCKED_MOVEMENT_EFFECTS) {
            if (incoming.getEffect().equals(blocked.get())) return false;
        }
        return true;
    }
}
