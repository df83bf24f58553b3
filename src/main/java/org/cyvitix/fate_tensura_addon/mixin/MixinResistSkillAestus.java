package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NegaMessiahSkill;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Resistance skills stop resisting on entities stripped by Nero's theater, holy resistances don't resist
 * attacks from a Nega Messiah holder, and Chacha's scorch lets hits through.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.skill.resist.ResistSkill", remap = false)
public abstract class MixinResistSkillAestus {
    /**
     * Returning false means the damage is not resisted. The theater strip is checked first and
     * overrides everything else.
     */
    @Inject(method = "isDamageResisted", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$aestusStripsResistance(LivingEntity entity, DamageSource source, ManasSkillInstance instance, CallbackInfoReturnable<Boolean> cir) {
        // Returns early so a stripped entity never reaches the holy check.
        if (NeroTheaters.strips(entity)) { cir.setReturnValue(false); return; }
        // Attacks from a Nega Messiah holder ignore resistance skills whose id contains "holy".
        if (NegaMessiahSkill.has(source.getEntity())) {
            // A skill with a null id keeps its normal resistance.
            ResourceLocation id = instance.getSkill().getRegistryName();
            // This is a substring match, so any path containing "holy" anywhere is affected.
            if (id != null && id.getPath().contains("holy")) cir.setReturnValue(false);
        }
    }

    /** Any effect on a stripped entity is allowed through. */
    @Inject(method = "onEffectAdded", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$aestusStripsImmunity(ManasSkillInstance instance, LivingEntity entity, net.minecraft.world.entity.Entity source, Changeable<MobEffectInstance> effect, CallbackInfoReturnable<Boolean> cir) {
        // Only stripped entities are affected. All others fall through to the original check.
        if (NeroTheaters.strips(entity)) cir.setReturnValue(true);
    }

    /** Chacha's scorch of two or more steps lets the hit through. */
    @Inject(method = "onBeingDamaged", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$scorchBeing(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // At 0 or 1 scorch step, the original method decides.
        if (ChachaAura.scorchSteps(entity, source) >= 2) cir.setReturnValue(true);
    }
}
