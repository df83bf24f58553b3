/*
 * Wraps the canActivateSkill call inside TickingSkill.tick, so each tick's decision to keep a
 * skill running goes through this check. The order matters: Circuit Lock is tested first, then the
 * original check combined with suppression, and only after that Single Mindedness as a fallback.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.Suppression;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.CircuitLock;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Spells stop ticking while Circuit Lock is on. A ticking skill that could not
 * stay active, or whose owner is suppressed, keeps running if the owner has
 * Single Mindedness, which then gains a mastery point every 20 ticks.
 */
@Mixin(targets = "io.github.manasmods.manascore.skill.impl.TickingSkill", remap = false)
public abstract class MixinTickingSkillSingleMinded {

    @WrapOperation(method = "tick", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;canActivateSkill(Lnet/minecraft/world/entity/LivingEntity;I)Z"))
    private boolean fate$singleMinded(ManasSkillInstance instance, LivingEntity entity, int mode,
                                      Operation<Boolean> original) {
        // This is checked before anything else, so Single Mindedness can never keep a spell
        // running under Circuit Lock.
        if (CircuitLock.locked(entity) && CircuitLock.isSpell(instance.getSkill())) {return false;}
        // The original check still runs when the owner is suppressed, but its true is only kept
        // for an unsuppressed owner.
        if(original.call(instance, entity, mode) && !Suppression.suppressed(entity)) {
            return true;
        }
        Optional<ManasSkillInstance> holy = SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.SINGLE_MINDEDNESS.get());
        // Without Single Mindedness, a failed or suppressed skill stops as the original logic
        // would.
        if(holy.isEmpty()){return false;}
        // Example: at tickCount 40 a point is added and at 41 none is, but the skill keeps running
        // on every tick. This only happens on the server side.
        if(!entity.level().isClientSide() && (entity.tickCount % 20 == 0)) {
            holy.get().addMasteryPoint(entity);
            // Flags the instance as changed after its mastery is raised.
            holy.get().markDirty();
        }
        return true;

    }

}
