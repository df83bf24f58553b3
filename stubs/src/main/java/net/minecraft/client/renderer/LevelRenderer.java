// Stand-in for Minecraft's LevelRenderer: a frame's level drawing steps (drawing nothing), light lookups and outline boxes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** How far the client draws, in blocks (12 chunks). */
    static final float RENDER_DISTANCE = 12 * 16;

    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The level's part of a frame, in the host's order: the fog colour (ViewportEvent.ComputeFogColor,
     * starting from the sky colour at the camera) and distances (ViewportEvent.RenderFog), the sky,
     * then the entities in view and the stages between the passes, each posting RenderLevelStageEvent
     * with the frame's view matrix and camera.
     */
    public void renderLevel(DeltaTracker delta, Camera camera, Matrix4f modelView, Matrix4f projection) {
        ClientLevel level = minecraft.level;
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Vec3 sky = level.getSkyColor(cam, partialTick);
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, (float) sky.x, (float) sky.y, (float) sky.z));
        float fogStart = RENDER_DISTANCE - Mth.clamp(RENDER_DISTANCE / 10.0F, 4.0F, 64.0F);
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, fogStart, RENDER_DISTANCE));
        PoseStack pose = new PoseStack();
        pose.mulPose(modelView);
        renderSky(modelView, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, modelView, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, modelView, delta, camera);
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        renderEntities(level, frustum, cam, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, modelView, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, modelView, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, modelView, delta, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, modelView, delta, camera);
    }

    /** Draws the sky for a frame, with the moon as a quad 20 wide, 100 out; nothing reaches a screen here. */
    public void renderSky(Matrix4f modelView, Matrix4f projection, float partialTick, Camera camera) {
        PoseStack pose = new PoseStack();
        pose.mulPose(modelView);
        float size = 20.0F;
        com.mojang.blaze3d.vertex.BufferBuilder moon = com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
        moon.addVertex(pose.last(), -size, -100.0F, size);
        moon.addVertex(pose.last(), size, -100.0F, size);
        moon.addVertex(pose.last(), size, -100.0F, -size);
        moon.addVertex(pose.last(), -size, -100.0F, -size);
        com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(moon.buildOrThrow());
    }

    /**
     * Each entity within its render distance and in view is drawn by its renderer at its place
     * relative to the camera, except the camera's own entity (the camera is always first person).
     */
    private void renderEntities(ClientLevel level, Frustum frustum, Vec3 cam, float partialTick) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        PoseStack pose = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == camera().getEntity()) continue;
            if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cam.x, cam.y, cam.z))) continue;
            if (!dispatcher.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
            dispatcher.render(entity, x, y, z, Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose,
                    minecraft.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
        }
    }

    private Camera camera() {
        return minecraft.gameRenderer.getMainCamera();
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f modelView, DeltaTracker delta,
                              Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, modelView, delta, camera));
    }
    /** The packed light at a position; the stand-in level has no light engine, so everywhere is fully lit. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    /** The twelve edges of the box as line segments, in the pose's space. */
    public static void renderLineBox(PoseStack pose, VertexConsumer lines, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue,
                                     float alpha) {
        float[] xs = {(float) minX, (float) maxX};
        float[] ys = {(float) minY, (float) maxY};
        float[] zs = {(float) minZ, (float) maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, lines, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack pose, VertexConsumer lines, float x0, float y0, float z0, float x1, float y1,
                             float z1, float red, float green, float blue, float alpha) {
        float nx = x1 - x0;
        float ny = y1 - y0;
        float nz = z1 - z0;
        lines.addVertex(pose.last(), x0, y0, z0).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
        lines.addVertex(pose.last(), x1, y1, z1).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
    }
}
