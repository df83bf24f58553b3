/*
 * Adds a third mode to the Thought Communication skill by injecting at the head of four of its
 * methods. getModes is forced to report three modes, and nextMode cycles through an order that
 * depends on mastery. getModeId gives mode 2 its own id, and onPressed sends a mode-2 press to
 * ConcealmentOrders.press in place of the skill's own handling. For every other mode the original
 * getModeId and onPressed code runs as before.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.event.ConcealmentOrders;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives Thought Communication a third mode, Concealment (mode 2), and handles
 * its key press.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill", remap = false)
public abstract class MixinThoughtCommunicationConcealment {

    @Inject(method = "getModes", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$modes(ManasSkillInstance instance, CallbackInfoReturnable<Integer> cir) {
        // Set unconditionally at HEAD, so the original mode count is never used, whatever the
        // instance.
        cir.setReturnValue(3);
    }

    @Inject(method = "nextMode", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse,
                               CallbackInfoReturnable<Integer> cir) {
        // Mode 1 is only part of the cycle once the skill is mastered.
        int[] order = instance.isMastered(entity) ? new int[] {0, 1, 2} : new int[] {0, 2};
        // If the current mode is not in the order, for example mode 1 while unmastered, at stays 0
        // and cycling continues from mode 0.
        int at = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == mode) at = i;
        }
        // Adding length - 1 modulo length steps back by one. For example, mastered and reverse
        // from mode 0 gives (0 + 2) % 3 = 2, so mode 2. Unmastered and forward from mode 2 gives
        // (1 + 1) % 2 = 0, so mode 0.
        cir.setReturnValue(order[(at + (reverse ? order.length - 1 : 1)) % order.length]);
    }

    @Inject(method = "getModeId", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$modeId(ManasSkillInstance instance, int mode, CallbackInfoReturnable<String> cir) {
        // For other modes no return value is set, so the original id is used.
        if (mode == 2) {
            cir.setReturnValue("thought_communication.concealment");
        }
    }

    @Inject(method = "onPressed", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$concealment(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode,
                                  CallbackInfo ci) {
        if (mode != 2) return;
        ConcealmentOrders.press(entity);
        // Cancelling keeps the original onPressed from also running for mode 2.
        ci.cancel();
    }
}
