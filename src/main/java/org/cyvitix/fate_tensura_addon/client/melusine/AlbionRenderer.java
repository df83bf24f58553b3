/*
 * Replaces the vanilla player render with a baked GeckoLib model, scaled threefold, whenever
 * MelusineDragon.albion reports the form. Each frame it fills a static bone-name to rotation map
 * for the wings and six tail segments from fractional tick time, then poses the model by the
 * player's interpolated yaw and pitch and passes each top-level bone to GeoBones.draw, which reads
 * that map.
 */
package org.cyvitix.fate_tensura_addon.client.melusine;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Albion form: replaces the player rendering with the {@code albion.geo.json} model, with
 * wings and tail animated per frame.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class AlbionRenderer {

    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "geo/entity/albion.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/albion.png");
    private static final float SCALE = 3.0F;
    private static final Map<String, Vector3f> ROT = new HashMap<>();

    private AlbionRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!MelusineDragon.albion(player)) return;
        // The cancel comes before the model and invisibility checks, so if the model is not baked
        // or the player is invisible, nothing at all is drawn for this player.
        event.setCanceled(true);

        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        if (model == null || player.isInvisible()) return;

        float pt = event.getPartialTick();
        float t = player.tickCount + pt;
        // rotLerp interpolates the short way across the wrap, so going from 170 to -170 passes
        // through 180 rather than 0.
        float yaw = Mth.rotLerp(pt, player.yRotO, player.getYRot());
        float pitch = Mth.lerp(pt, player.xRotO, player.getXRot());
        // Wings: slow small flap when idle, faster and bigger flap when moving.
        boolean idle = player.getDeltaMovement().lengthSqr() < 0.01;
        // The idle test compares squared velocity with 0.01, i.e. a speed under 0.1 blocks per
        // tick.
        float flapSpeed = idle ? 0.15F : 0.3F;
        float flapAmp = idle ? 0.12F : 0.4F;
        float flap = Mth.sin(t * flapSpeed) * flapAmp;
        float blockFlap = Mth.sin(t * 0.3F - 0.7F) * 0.12F;

        ROT.clear();
        // Wings mirror each other around Z from a rest of ±0.12 rad; moving at a flap peak, the
        // right wing reaches 0.12 + 0.4 = 0.52 rad.
        ROT.put("wing_r", new Vector3f(0, 0, 0.12F + flap));
        ROT.put("wing_l", new Vector3f(0, 0, -0.12F - flap));
        ROT.put("wing_r_block", new Vector3f(0, 0, blockFlap));
        ROT.put("wing_l_block", new Vector3f(0, 0, -blockFlap));
        // Tail sways slowly, each segment a little behind the previous one.
        for (int i = 0; i < 6; i++) {
            // Each segment lags the one before by 0.6 rad of phase, so tail5 trails tail0 by 3
            // rad, close to half a sway cycle.
            float sway = Mth.sin(t * 0.12F - i * 0.6F) * 0.1F;
            ROT.put("tail" + i, new Vector3f(0.03F, sway, 0));
        }

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The one-block lift comes before the rotations, so yaw and pitch turn the model around
        // that raised point.
        pose.translate(0, 1, 0);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        // Only partly follow the player's pitch.
        pose.mulPose(Axis.XP.rotationDegrees(-pitch * 0.7F));
        pose.scale(SCALE, SCALE, SCALE);

        VertexConsumer buf = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);
        // Only top-level bones are passed in; GeoBones.draw recurses into their children.
        for (GeoBone b : model.topLevelBones()) {
            GeoBones.draw(b, pose, buf, event.getPackedLight(), overlay, ROT);
        }
        pose.popPose();
    }
}
