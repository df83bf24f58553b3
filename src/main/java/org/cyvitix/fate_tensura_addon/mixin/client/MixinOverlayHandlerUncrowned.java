/*
 * Replaces the race name component that renderEntityAnalysis gets from ManasRace.getName. A HEAD
 * inject stores the analysed entity in a static field, and the expression hook reads it to choose
 * a name in priority order. A viewer with Fairy Eyes sees the real race. A hidden Servant or
 * Uncrowned user shows Human. A shapeshifted target shows its shown race, and anyone else gets the
 * incoming name. The last two cases go through fate$servantName, which masks Servant races below
 * the true-name analysis level.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.FairyEyesSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.UncrownedMartialArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes the race name shown in the entity analysis overlay for hidden,
 * shapeshifted and Servant races.
 */
@Mixin(targets = "io.github.manasmods.tensura.handler.client.OverlayHandler", remap = false)
public abstract class MixinOverlayHandlerUncrowned {

    /**
     * Passes the entity between the two injections. It is only assigned by the HEAD inject, so it
     * keeps the last analysed entity between calls.
     */
    @Unique
    private static LivingEntity fate$appraised;

    /**
     * Analysis level at which a Servant race shows its real name.
     */
    @Unique
    private static final double TRUE_NAME_LEVEL = 8.0;

    /**
     * Must run at HEAD so that the field is set before the getName result is modified in the same
     * call.
     */
    @Inject(method = "renderEntityAnalysis", at = @At("HEAD"), remap = false)
    private static void fate$remember(LivingEntity entity, CallbackInfo ci) {
        fate$appraised = entity;
    }

    @ModifyExpressionValue(
            method = "renderEntityAnalysis",
            remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lio/github/manasmods/manascore/race/api/ManasRace;getName()Lnet/minecraft/network/chat/MutableComponent;")
    )
    private static MutableComponent fate$hiddenRace(MutableComponent name) {
        // A viewer with Fairy Eyes sees the target's real race.
        if (fate$appraised != null && FairyEyesSkill.has(Minecraft.getInstance().player)) {
            // The real race comes from the entity's RaceAPI race instance; without one, the
            // incoming name is kept.
            ManasRace real = RaceAPI.getRaceFrom(fate$appraised).getRace()
                    .map(ManasRaceInstance::getRace).orElse(null);
            // No Servant masking applies on this branch, so Fairy Eyes shows a Servant race at any
            // analysis level.
            return real == null ? name : real.getName();
        }
        // A hidden Servant or an Uncrowned Martial Arts user appraises as Human.
        if (fate$appraised != null && (KarnaRace.isServantHidden(fate$appraised)
                || UncrownedMartialArtsSkill.hidden(fate$appraised))) {
            // Checked before the shapeshift case, so hiding as Human wins over a shown race.
            return Component.translatable("tensura.race.human");
        }
        // A shapeshifted target appraises as the race it currently shows.
        ManasRace shown = fate$appraised == null
                ? null : Shapeshifted.shownRace(fate$appraised);
        if (shown != null) {
            // Uses the shown race's own name, not the incoming name.
            return fate$servantName(shown, shown.getName());
        }

        if (fate$appraised == null) return name;
        // This lookup only decides whether Servant masking applies; the text returned is still the
        // incoming name.
        ManasRace race = RaceAPI.getRaceFrom(fate$appraised).getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);
        if (race == null) return name;

        return fate$servantName(race, name);
    }

    /**
     * Servant races show a generic name unless the viewer's analysis level is
     * high enough.
     */
    @Unique
    private static MutableComponent fate$servantName(ManasRace race, MutableComponent name) {
        // Non-Servant races pass through unchanged.
        if (!(race instanceof ServantRace)) return name;
        LocalPlayer viewer = Minecraft.getInstance().player;
        // Example: an analysis level of 7.5 gives the generic name and 8.0 gives the real one. A
        // null viewer always gets the generic name.
        if (viewer != null && viewer.getAttributeValue(TensuraAttributes.ANALYSIS_LEVEL) >= TRUE_NAME_LEVEL) return name;
        return Component.translatable("fate_tensura_addon.race.servant_unknown");
    }

}
