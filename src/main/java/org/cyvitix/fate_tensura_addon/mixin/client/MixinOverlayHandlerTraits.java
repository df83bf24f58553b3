/*
 * After the Tensura overlay draws an entity analysis, adds a line of translated trait names for
 * the target. The hook drops null state, part entities, targets without existence storage and
 * targets whose max EP is too high for the viewer. It then asks fate$text for the string. That
 * text is cached in three static fields keyed by entity id and game time, so trait checks and
 * translations run at most once per 20 ticks while the same target stays in view.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import io.github.manasmods.tensura.entity.template.subclass.ILivingPartEntity;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends a scrolling line listing the target's traits to the entity analysis
 * overlay.
 */
@Mixin(targets = "io.github.manasmods.tensura.handler.client.OverlayHandler", remap = false)
public abstract class MixinOverlayHandlerTraits {

    /**
     * Shadowed static state of the overlay handler; the hook returns early while graphics or
     * player is null.
     */
    @Shadow private static GuiGraphics graphics;
    @Shadow private static Font font;
    @Shadow private static LocalPlayer player;

    /**
     * Scales the EP limit in the hook: at level 0 the target's max EP may be at most 1.0 times the
     * viewer's, and at level 2 at most 2.0 times.
     */
    @Shadow private static int analysisLevel;

    /**
     * These three fields hold one cached entry; viewing a different entity id rebuilds it.
     */
    @Unique
    private static int fate$cachedId = -1;
    @Unique
    private static long fate$cachedTick = -1;
    @Unique
    private static String fate$cachedText = "";

    @Inject(method = "renderEntityAnalysis", at = @At("RETURN"), remap = false)
    private static void fate$traits(LivingEntity target, CallbackInfo ci) {
        if (target == null || player == null || graphics == null) return;
        // Part entities are skipped.
        if (target instanceof ILivingPartEntity) return;
        // Only targets with existence storage are shown.
        if (TensuraStorages.getExistenceFrom(target) == null) return;
        // Hide traits of targets whose max EP is too far above the viewer's for
        // the current analysis level.
        if (EnergyHelper.getMaxEP(target)
                > (1.0 + analysisLevel * 0.5) * EnergyHelper.getMaxEP(player)) return;

        // An empty result means the target has no listed trait, and nothing is drawn.
        String text = fate$text(target);
        if (text.isEmpty()) return;
        RenderHelper.drawSimpleScrollingText(
                graphics, font, text,
                7, 108, 14, 0xFFD8B4);
    }

    @Unique
    private static String fate$text(LivingEntity target) {
        // The target level's game time measures the cache age.
        long tick = target.level().getGameTime();
        // The text is rebuilt at most once every 20 ticks per target.
        if (target.getId() == fate$cachedId && tick - fate$cachedTick < 20) return fate$cachedText;

        StringBuilder sb = new StringBuilder();
        // Traits are listed in enum declaration order, and LIVING is never listed.
        for (FateTrait trait : FateTrait.values()) {
            if (trait == FateTrait.LIVING || !FateTraits.has(target, trait)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(Component.translatable("fate_tensura_addon.trait." + trait.name().toLowerCase(Locale.ROOT)).getString());
        }
        // An empty result is cached too, so a target with no traits is not rechecked for 20 ticks.
        fate$cachedText = sb.length() == 0 ? ""
                : Component.translatable("fate_tensura_addon.appraisal.traits", sb.toString()).getString();
        fate$cachedId = target.getId();
        fate$cachedTick = tick;
        return fate$cachedText;
    }
}
