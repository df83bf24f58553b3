/*
 * Makes entities visible to players who hold any of several sight abilities, by answering false
 * from the invisibility check before the vanilla logic runs. Viewers without those abilities get
 * the unchanged vanilla result.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.FairyEyesSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PresenceDetectionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KnowledgeOfTheDeprivedSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.ShaNaqbaImuruSkill;
import org.cyvitix.fate_tensura_addon.event.ArjunaEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntityDeprivedSight {

    @Inject(method = "isInvisibleTo(Lnet/minecraft/world/entity/player/Player;)Z", at = @At("HEAD"), cancellable = true)
    private void fate$deprivedSight(Player viewer, CallbackInfoReturnable<Boolean> cir) {
        // Casting through Object lets the mixin compare itself with the Player viewer. A null
        // viewer or the entity viewing itself keeps vanilla behaviour.
        if (viewer == null || viewer == (Object) this) return;
        // Any one ability is enough, and evaluation stops at the first check that passes.
        if (KnowledgeOfTheDeprivedSkill.has(viewer) || PresenceDetectionSkill.has(viewer)
                || ShaNaqbaImuruSkill.has(viewer) || ArjunaEvents.seesEverything(viewer)
                || FairyEyesSkill.has(viewer))
            cir.setReturnValue(false);
    }
}
