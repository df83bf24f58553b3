// Stand-in for Minecraft's DimensionSpecialEffects: how a dimension's sky, clouds and fog look (NeoForge's render hooks included).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

/**
 * Keeps a dimension's cloud height, sky type and lighting flags, and its draw hooks report that
 * nothing was drawn.
 */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
                                   boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness);

    public abstract boolean isFoggyAt(int x, int y);

    /** The sunrise/sunset glow colour (RGBA), or null for none. */
    public float[] getSunriseColor(float timeOfDay, float partialTick) {
        // Always null, unlike Minecraft, which gives a glow near sunrise and sunset.
        return null;
    }

    /** True when the effects drew the clouds themselves (vanilla's are then skipped). */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose, double camX,
                                double camY, double camZ, Matrix4f modelView, Matrix4f projection) {
        return false;
    }

    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        return false;
    }

    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView, Camera camera,
                             Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public enum SkyType {
        /**
         * Minecraft also has NORMAL and END.
         */
        NONE
    }
}
