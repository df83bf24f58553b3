/*
 * Intercepts each tick of Tensura's fatal poison effect on the server. When the poison's recorded
 * source is a different living entity that DanceSkill.silent reports as silent, the tick removes
 * health directly and cancels the stock tick. The loss is scaled by amplifier and by
 * SerenityEvents.weakness. Any failed check, or a loss that would reach the entity's current
 * health, lets the stock tick run.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.DanceSkill;
import org.cyvitix.fate_tensura_addon.event.SerenityEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fatal poison from a silent poisoner replaces the stock tick with a direct health loss that is never lethal.
 */
@Mixin(targets = "io.github.manasmods.tensura.effect.FatalPoisonEffect", remap = false)
public abstract class MixinFatalPoisonSilent {

    @Inject(method = "applyEffectTick", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$silentPoison(LivingEntity entity, int amplifier,
                                   CallbackInfoReturnable<Boolean> cir) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (entity.getHealth() <= 0.0f) return;
        MobEffectInstance poison = entity.getEffect(
                TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
        if (poison == null) return;
        UUID sourceId = ((TensuraMobEffectInstance) poison).tensura$getSource();
        if (sourceId == null) return;
        // The UUID is resolved only within this server level; a source not found there, or one
        // that isn't living, keeps the stock tick.
        if (!(level.getEntity(sourceId) instanceof LivingEntity source)) return;
        // Self-inflicted poison keeps the stock behaviour.
        if (source == entity) return;
        if (!DanceSkill.silent(source)) return;

        // Example: amplifier 1 with weakness 1.0 gives 2 × 2 × 1 = 4 health per tick. An entity at
        // 4 health or less falls back to the stock tick.
        float base = 2.0f * (amplifier + 1) * SerenityEvents.weakness(entity);
        // A tick that would kill falls back to the stock tick.
        if (base >= entity.getHealth()) return;
        entity.setHealth(entity.getHealth() - base);
        cir.setReturnValue(true); // skip the stock tick; damage applied here
    }
}
