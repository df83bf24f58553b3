/*
 * Draws a pedestal's stone above the block, three glowing rings around it and, for the owner only
 * while the pedestal is active, one circle per barrier line. render drives everything: ring is
 * circle at zero offset, circle cuts a circle into SEGMENTS quads, and quad writes each quad
 * twice. Barrier circles take their normals from JewelBarrier.normal at the current game time. The
 * wider bounding box and off-screen rendering keep the large barrier outline from being culled.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelBarrier;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelPedestalBlockEntity;
import org.joml.Matrix4f;

/**
 * The placed stone floats on a bob, turning slowly in tilted planes of
 * light. While the barrier is up a faint field outlines its shape, visible
 * to the owner alone.
 */
public class JewelPedestalRenderer implements BlockEntityRenderer<JewelPedestalBlockEntity> {
    /**
     * Quads per circle; since quad writes eight vertices, each circle adds 48 × 8 = 384 vertices.
     */
    private static final int SEGMENTS = 48;

    public JewelPedestalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(JewelPedestalBlockEntity pedestal, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // The level supplies game time and the item render context, so nothing is drawn without it
        // or without a stone.
        if (pedestal.stone().isEmpty() || pedestal.getLevel() == null) return;
        // Ticks plus the frame fraction, so the bob and spin move smoothly between ticks.
        float age = pedestal.getLevel().getGameTime() + partialTick;
        boolean running = pedestal.active();

        pose.pushPose();
        // Centred in the block 1.45 up, bobbing ±0.05 with a period of 2π/0.08, about 79 ticks.
        pose.translate(0.5, 1.45 + 0.05 * Math.sin(age * 0.08), 0.5);
        // Two degrees per tick, one full turn every 180 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(age * 2.0F));
        pose.scale(0.45F, 0.45F, 0.45F);
        // The stone is drawn at full brightness while active, with the
        // ordinary light otherwise.
        Minecraft.getInstance().getItemRenderer().renderStatic(pedestal.stone(),
                ItemDisplayContext.FIXED, running ? 0xF000F0 : light, OverlayTexture.NO_OVERLAY,
                pose, buffers, pedestal.getLevel(), 0);
        // Popped here so the 0.45 scale does not shrink the rings.
        pose.popPose();

        // Light planes turning apart in different directions; an active
        // pedestal brightens them.
        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
        pose.pushPose();
        pose.translate(0.5, 1.45, 0.5);
        // Taken after the translate, so ring coordinates are relative to the stone's centre
        // height.
        Matrix4f pm = pose.last().pose();
        int alpha = running ? 200 : 90;
        // The normal's horizontal part turns once every 2π/0.02, about 314 ticks, while the fixed
        // 0.3 keeps it tilted.
        ring(glow, pm, new Vec3(Math.sin(age * 0.02), 0.3, Math.cos(age * 0.02)).normalize(), 0.42, 0.025, 0x9FD8FF, alpha);
        ring(glow, pm, new Vec3(Math.cos(age * 0.017), Math.sin(age * 0.017), 0.4).normalize(), 0.42, 0.025, 0x9FD8FF, alpha);
        // The gold ring's normal is fixed, and it is a little larger and wider than the two blue
        // ones.
        ring(glow, pm, new Vec3(0.2, 1.0, 0.0).normalize(), 0.46, 0.03, 0xE8C070, alpha);
        pose.popPose();

        // The barrier's shape, drawn to its owner alone.
        Minecraft client = Minecraft.getInstance();
        if (running && client.player != null && client.player.getUUID().equals(pedestal.owner())) {
            JewelBarrier.Shape shape = pedestal.shape();
            if (shape == null) return;
            pose.pushPose();
            pose.translate(0.5, 1.5, 0.5);
            Matrix4f sm = pose.last().pose();
            // Whole ticks only, so barrier normals change once per tick rather than per frame.
            long now = pedestal.getLevel().getGameTime();
            for (JewelBarrier.Line line : shape.lines()) {
                Vec3 n = JewelBarrier.normal(line, now);
                double r = line.radius();
                // Each line becomes a circle pushed along its own normal by the line's offset from
                // a centre 1.5 above the block.
                circle(glow, sm, n, line.offset(), r, 0.05, 0x80E8FF, 60);
            }
            pose.popPose();
        }
    }

    /** A thin band around a great circle. */
    private static void ring(VertexConsumer consumer, Matrix4f pm, Vec3 normal, double radius, double width, int rgb, int alpha) {
        circle(consumer, pm, normal, 0.0, radius, width, rgb, alpha);
    }

    /** A thin band around a circle with the given normal, shifted along it by the offset. */
    private static void circle(VertexConsumer consumer, Matrix4f pm, Vec3 normal, double offset, double radius, double width, int rgb, int alpha) {
        // u must be perpendicular to the normal; when the normal is near vertical, crossing with
        // up gives a near-zero vector, so the x axis is taken.
        Vec3 u = Math.abs(normal.y) > 0.9 ? new Vec3(1, 0, 0)
                : normal.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 v = normal.cross(u).normalize();
        Vec3 centre = normal.scale(offset);
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            Vec3 p0 = centre.add(u.scale(Math.cos(a0) * radius)).add(v.scale(Math.sin(a0) * radius));
            Vec3 p1 = centre.add(u.scale(Math.cos(a1) * radius)).add(v.scale(Math.sin(a1) * radius));
            // Pushing the edge ±width along the normal makes the band a short cylinder wall, 2 ×
            // width thick, rather than a flat washer.
            Vec3 w = normal.scale(width);
            quad(consumer, pm, p0.subtract(w), p0.add(w), p1.add(w), p1.subtract(w), r, g, b, alpha);
        }
    }

    /** Two-sided quad. */
    private static void quad(VertexConsumer consumer, Matrix4f pm,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, int r, int g, int bl, int alpha) {
        // The four corners and then the same four reversed give both windings, so the band shows
        // from either side.
        for (Vec3 p : new Vec3[]{a, b, c, d, d, c, b, a})
            consumer.addVertex(pm, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, alpha);
    }

    @Override
    public boolean shouldRenderOffScreen(JewelPedestalBlockEntity pedestal) {
        // Keeps drawing when the block itself is off screen, since the barrier outline may still
        // be in view.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    /**
     * The box reaches 26 blocks past the block on every side, 53 blocks across.
     */
    @Override
    public AABB getRenderBoundingBox(JewelPedestalBlockEntity pedestal) {
        // The barrier's shape can extend far from the pedestal.
        return new AABB(pedestal.getBlockPos()).inflate(26);
    }
}
