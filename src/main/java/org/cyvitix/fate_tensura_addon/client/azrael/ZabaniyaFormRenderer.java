package org.cyvitix.fate_tensura_addon.client.azrael;

import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.client.melusine.GeoBones;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;

// While a Zabaniya form is active, the player is drawn as the form model instead:
// six swaying arms that unfold as the form grows, and a slowly turning crown.
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ZabaniyaFormRenderer {
    private ZabaniyaFormRenderer() {
    }

    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "geo/entity/zabaniya_form.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/zabaniya_form.png");
    // model scale relative to the player's scale
    private static final float PER_SCALE = 9.0f / 17.0f; // 0.529

    /**
     * Scratch map that is cleared and refilled on every render call. Because it is shared, all
     * calls must come from the render thread.
     */
    private static final Map<String, Vector3f> ROT = new HashMap<>();

    // the first-person hand is hidden while the local player is in the form
    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        var self = Minecraft.getInstance().player;
        // Goes through form(), so a form that has run past its end shows the hand again.
        if (self != null && AzraelFxClient.form(self.getId()) != null)
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        var form = AzraelFxClient.form(player.getId());
        if (form == null)
            return;
        // Cancelled before the model and invisibility checks, so the normal player model stays
        // hidden even when nothing is drawn in its place.
        event.setCanceled(true);
        var model = GeckoLibCache.getBakedModels().get(GEO);
        if (model == null || player.isInvisible())
            return;
        var partial = event.getPartialTick();
        // Fractional ticks keep the sway smooth between game ticks.
        var ticks = player.tickCount + partial;
        var yaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);

        // arms start folded and open out as the form grows
        var grow = AzraelFxClient.growth(form, partial);
        ROT.clear();
        for (int i = 0; i < 6; i++) {
            // Each arm uses its own phase (i * 1.3, i, i * 2.1) so the six don't move together.
            // The x angle is shifted by -0.9 at growth 0, and that shift is gone at growth 1.
            ROT.put("arm" + i, new Vector3f(
                    Mth.sin(ticks * 0.06f + i * 1.3f) * 0.12f - 0.9f * (1.0f - grow),
                    Mth.sin(ticks * 0.045f + i) * 0.15f,
                    Mth.cos(ticks * 0.05f + i * 2.1f) * 0.1f));
        }
        // The crown turns 0.01 per tick, which is 0.2 per second.
        ROT.put("crown", new Vector3f(0, ticks * 0.01f, 0));

        // At the normal player scale of 1 the model is drawn at 0.529.
        var scale = player.getScale() * PER_SCALE;
        var stack = event.getPoseStack();
        stack.pushPose();
        // 180 - yaw turns the model to face the way the body faces.
        stack.mulPose(Axis.YP.rotationDegrees(180.0f - yaw));
        stack.scale(scale, scale, scale);
        var consumer = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // the hurt flash shows on the form like on any player
        var overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0f);
        for (var bone : model.topLevelBones())
            GeoBones.draw(bone, stack, consumer, event.getPackedLight(), overlay, ROT);
        stack.popPose();
    }
}
