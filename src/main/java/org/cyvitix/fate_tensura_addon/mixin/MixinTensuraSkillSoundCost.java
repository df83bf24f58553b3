/*
 * Rewrites the aura and magicule arguments of TensuraSkill.isOutOfEnergy before its body reads
 * them, passing each through one shared discount helper. The method's own energy check therefore
 * already sees the reduced values. A RETURN hook then reads the verdict to award mastery for
 * successful sound skill uses.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.MusicSkills;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.ProtectionOfTheMusicGodSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sound skills cost thirty percent less aura and magicule for holders of the
 * Protection of the Music God. The discount is applied to the costs checked
 * by TensuraSkill.isOutOfEnergy.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.TensuraSkill", remap = false)
public abstract class MixinTensuraSkillSoundCost {

    /**
     * A single descriptor shared by all three injections keeps them aimed at the same overload.
     */
    private static final String TARGET =
            "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;DD)Z";

    /**
     * Ordinal 0 selects the first double parameter (aura), and ordinal 1 below selects the second
     * (magicule). The extra parameters capture the leading arguments the helper needs.
     */
    @ModifyVariable(method = TARGET, at = @At("HEAD"), ordinal = 0, argsOnly = true, remap = false)
    private double fate$soundAuraCost(double aura, LivingEntity entity, ManasSkillInstance instance) {
        return fate$discounted(aura, entity, instance);
    }

    @ModifyVariable(method = TARGET, at = @At("HEAD"), ordinal = 1, argsOnly = true, remap = false)
    private double fate$soundMagiculeCost(double magicule, LivingEntity entity, ManasSkillInstance instance) {
        return fate$discounted(magicule, entity, instance);
    }

    /**
     * Each sound skill use that isn't out of energy grants a mastery point to
     * the Protection of the Music God.
     */
    @Inject(method = TARGET, at = @At("RETURN"), remap = false)
    private void fate$soundSkillUsed(LivingEntity entity, ManasSkillInstance instance,
                                     double aura, double magicule, CallbackInfoReturnable<Boolean> cir) {
        // A false result means the entity had enough energy, so only those calls earn mastery.
        // Client-side calls are skipped.
        if (!cir.getReturnValue()) {
            if (!entity.level().isClientSide() && MusicSkills.isSoundSkill(instance.getSkill())) {
                // A null holder leaves no instance to credit, so nothing is awarded.
                ManasSkillInstance us = ProtectionOfTheMusicGodSkill.holder(entity);
                if (us != null) {
                    us.addMasteryPoint(entity);
                }
            }
        }
    }

    private static double fate$discounted(double cost, LivingEntity entity, ManasSkillInstance instance) {
        // Zero and negative costs pass through untouched, which keeps free skills free.
        if(cost <= 0) {return cost;}
        // Non-sound skills and entities without the protection keep the full cost.
        if(!MusicSkills.isSoundSkill(instance.getSkill())) {return cost;}
        if(!ProtectionOfTheMusicGodSkill.has(entity)) {return cost;}
        // Example: a magicule cost of 100 becomes 70, and an aura cost of 50 becomes 35 in its own
        // call.
        return cost * 0.7;
    }
}
