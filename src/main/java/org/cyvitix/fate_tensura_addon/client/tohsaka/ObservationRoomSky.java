/*
 * Registers a custom sky for the "observation_room" dimension effects id and draws that sky itself
 * each frame. The mod event bus calls register, which maps the id to a new instance. The renderer
 * then calls renderSky, which sets blend and depth state, draws two textured cube shells through
 * box with different rotations, tilings and tints, and restores the state. Fog colour is fixed and
 * no sunrise colour is given, while the cloud and weather hooks return true so that nothing is
 * drawn for them.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;

/**
 * Sky of the observation room: a slowly drifting kaleidoscope texture on a sky
 * cube, with a counter-rotating additive overlay that breathes in and out.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ObservationRoomSky extends DimensionSpecialEffects {
    /**
     * Both sky passes bind this one texture; only the tint, the tiling and the UV shift differ
     * between them.
     */
    private static final ResourceLocation SKY = ResourceLocation
            .fromNamespaceAndPath("fate_tensura_addon", "textures/environment/kaleidoscope_sky.png");

    public ObservationRoomSky() {
        // No clouds and no vanilla sky; everything is drawn in renderSky below.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        // Any dimension type whose effects field names this id gets this instance.
        event.register(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "observation_room"),
                new ObservationRoomSky());
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
        // Both the incoming colour and the brightness are ignored, so the fog stays the same dark
        // violet at every time of day.
        return new Vec3(0.06, 0.03, 0.14);
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        // Thick nearby fog is never used at any column.
        return false;
    }

    @Override
    public float[] getSunriseColor(float timeOfDay, float partialTicks) {
        // Null means no sunrise or sunset colour band is drawn.
        return null;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX,
                                double camY, double camZ, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        // Returning true reports the clouds as handled, and since nothing is drawn here the
        // dimension has no clouds.
        return true;
    }

    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        // As with clouds, true with an empty body means neither rain nor snow is drawn.
        return true;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Adding the partial tick keeps the rotations smooth between game ticks.
        float t = ticks + partialTick;
        // Start from the passed model-view matrix.
        PoseStack stack = new PoseStack();
        // Starting from the caller's model-view matrix makes the cube turn with the camera's
        // orientation.
        stack.mulPose(modelViewMatrix);

        RenderSystem.enableBlend();
        // The sky must not write depth, or the 100-unit cube would hide everything drawn after it.
        RenderSystem.depthMask(false);
        // The shader and texture must be set before box calls drawWithShader, which uses whatever
        // is bound.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, SKY);
        RenderSystem.defaultBlendFunc();

        // 1) The base layer: the texture drifting very slowly around the cube.
        stack.pushPose();
        // At 0.03 degrees per tick the base layer turns once every 12000 ticks (10 minutes at 20
        // ticks per second).
        stack.mulPose(Axis.YP.rotationDegrees(t * 0.03F));
        // The tilt swings between -8 and +8 degrees, with a period of about 3142 ticks.
        stack.mulPose(Axis.XP.rotationDegrees(Mth.sin(t * 0.002F) * 8.0F));
        // The texture repeats 4 times along each face, and the base layer has no UV shift.
        box(stack, 4.0F, 0.0F, 0xFFB8B0D8); // pale violet tint
        stack.popPose();

        // 2) The kaleidoscope: an additive, counter-rotating, scrolling overlay
        //    whose alpha breathes in and out.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // Breath ranges from 0.25 to 0.45 over a period of about 209 ticks; at its peak the alpha
        // byte is (int)(0.45*255) = 114, and at its low it is 63.
        float breath = 0.25F + 0.20F * (0.5F + 0.5F * Mth.sin(t * 0.03F));
        // The cast happens before the shift, so the alpha byte lands in the top 8 bits above the
        // RGB value.
        int tint = (int) (breath * 255) << 24 | 0xE070FF;
        stack.pushPose();
        // The overlay turns the opposite way and faster than the base layer, so the two layers
        // slide across each other.
        stack.mulPose(Axis.YP.rotationDegrees(-t * 0.05F));
        // The 45-degree roll keeps the overlay's faces from lining up with the base cube.
        stack.mulPose(Axis.ZP.rotationDegrees(45.0F));
        // The scroll offset wraps back to 0 every 2500 ticks.
        float scroll = (t * 0.0004F) % 1.0F;
        box(stack, 2.0F, scroll, tint);
        stack.popPose();

        // Blend function, depth writes and blending are put back to their defaults so that later
        // rendering is not drawn additively or without depth.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // True tells the caller that the sky is done, so the vanilla sky is not drawn.
        return true;
    }

    /**
     * Draws a cube of half-size 100 by rotating one quad on the plane y = -100 into each face:
     * none for the floor, ±90° about X for two sides, 180° for the ceiling and ±90° about Z for
     * the other two. Each face is uploaded and drawn on its own. UVs run from shift to tiles +
     * shift, so tiles sets how often the texture repeats.
     */
    private static void box(PoseStack stack, float tiles, float shift, int argb) {
        Tesselator tess = Tesselator.getInstance();
        for (int face = 0; face < 6; face++) {
            stack.pushPose();
            switch (face) {
                case 1 -> stack.mulPose(Axis.XP.rotationDegrees(90.0F));
                case 2 -> stack.mulPose(Axis.XP.rotationDegrees(-90.0F));
                case 3 -> stack.mulPose(Axis.XP.rotationDegrees(180.0F));
                case 4 -> stack.mulPose(Axis.ZP.rotationDegrees(90.0F));
                case 5 -> stack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
                default -> {
                }
            }
            // The matrix is read after the face rotation, so the same four corner positions end up
            // on a different face each time.
            Matrix4f m = stack.last().pose();
            BufferBuilder b = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            b.addVertex(m, -100.0F, -100.0F, -100.0F).setUv(shift, shift).setColor(argb);
            b.addVertex(m, -100.0F, -100.0F, 100.0F).setUv(shift, tiles + shift).setColor(argb);
            b.addVertex(m, 100.0F, -100.0F, 100.0F).setUv(tiles + shift, tiles + shift).setColor(argb);
            b.addVertex(m, 100.0F, -100.0F, -100.0F).setUv(tiles + shift, shift).setColor(argb);
            // Four vertices are always added, so buildOrThrow has a quad to build.
            BufferUploader.drawWithShader(b.buildOrThrow());
            stack.popPose();
        }
    }
}
