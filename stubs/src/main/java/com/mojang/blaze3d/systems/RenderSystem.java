// Stand-in for Minecraft's RenderSystem: GL state calls do nothing; the matrices it holds are real.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static Matrix4f savedProjection = new Matrix4f();

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * Empty here; Minecraft's RenderSystem copies the model-view stack into the matrix shaders
     * use.
     */
    public static void applyModelViewMatrix() {
    }

    /**
     * Sorting is dropped here; Minecraft's RenderSystem keeps it and backs it up with the
     * projection.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = new Matrix4f(matrix);
    }

    public static void backupProjectionMatrix() {
        savedProjection = projection;
    }

    public static void restoreProjectionMatrix() {
        projection = savedProjection;
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
