/*
 * Plays client-side effects for each RoundShow payload received through accept, keeping the
 * payloads in a shared list until they expire or the player logs out. near picks the closest show
 * in the current dimension and gives it a distance weight. That weight, combined with fade timing
 * from start, toll and end, drives the sunset fog tint, a translucent dome around the camera, and
 * a full-screen white flash. rays separately draws a camera-facing starburst and halo at each
 * in-dimension show's crown around its toll time. begin and end bracket the raw GL draws and must
 * be paired.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * {@link AltriaCasterPayloads.RoundShow} 的纯客户端表演：日落穹顶与雾色、
 * 面向镜头的辐射光芒与光环、以及屏幕闪白。
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class RoundShowClient {
    /**
     * Shared by accept, near (which prunes it) and rays (which only reads it); duplicate payloads
     * stay as separate entries until they expire or logout clears the list.
     */
    private static final List<AltriaCasterPayloads.RoundShow> SHOWS = new ArrayList<>();

    /**
     * Zenith colour of the dome; HORIZON is both the dome's base colour and the fog target.
     */
    private static final float[] TOP = {1.0F, 0.66F, 0.38F};
    private static final float[] HORIZON = {1.0F, 0.84F, 0.78F};

    /** 效果可见的距离上限（格），最后四分之一距离内渐弱。*/
    private static final double REACH = 48.0D;

    private RoundShowClient() {
    }

    public static void accept(final AltriaCasterPayloads.RoundShow payload) {
        SHOWS.add(payload);
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        SHOWS.clear();
    }

    private static double now(final float partial) {
        final Minecraft mc = Minecraft.getInstance();
        // Without a level, time reads as 0.
        return mc.level == null ? 0.0D : mc.level.getGameTime() + partial;
    }

    /** 清除过期表演，返回同维度中距离权重最大者；place[0] := 该权重 [0,1]。*/
    private static AltriaCasterPayloads.RoundShow near(final float partial, final float[] place) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return null;
        }
        final double now = now(partial);
        // Entries are dropped one tick after end; rays does not prune, so expired entries leave
        // the list only here or on logout.
        SHOWS.removeIf(show -> now > show.end() + 1L);
        final Vec3 eye = mc.player.getEyePosition(partial);
        AltriaCasterPayloads.RoundShow best = null;
        for (final AltriaCasterPayloads.RoundShow s : SHOWS) {
            if (!s.dim().equals(mc.level.dimension().location())) {
                continue;
            }
            final double d = Math.sqrt(eye.distanceToSqr(Vec3.atCenterOf(s.center())));
            final float p = (float) Math.max(0.0D, Math.min(1.0D, (REACH - d) / (REACH * 0.25D)));
            // The comparison is strict, and callers start place[0] at 0, so a show at weight 0 is
            // never chosen and a tie keeps the earlier entry.
            if (p > place[0]) {
                place[0] = p;
                best = s;
            }
        }
        return best;
    }

    private static float sunset(final float partial) {
        final float[] place = new float[1];
        final AltriaCasterPayloads.RoundShow s = near(partial, place);
        if (s == null) {
            return 0.0F;
        }
        final double now = now(partial);
        // in rises from 0 to 1 over the 20 ticks after start (it is negative before start and
        // later clamped to 0); out falls to 0 over the last 30 ticks. With start 100, end 300 and
        // weight 1, now 110 gives 0.5, and now 285 also gives 0.5.
        final float in = (float) Math.min(1.0D, (now - s.start()) / 20.0D);
        final float out = (float) Math.max(0.0D, Math.min(1.0D, (s.end() - now) / 30.0D));
        return place[0] * Math.max(0.0F, Math.min(in, out));
    }

    @SubscribeEvent
    public static void fog(final ViewportEvent.ComputeFogColor event) {
        final float k = sunset((float) event.getPartialTick());
        if (k <= 0.0F) {
            return;
        }
        // Each channel is blended linearly toward HORIZON, so at k = 1 the fog is exactly the
        // horizon colour.
        event.setRed(event.getRed() + (HORIZON[0] - event.getRed()) * k);
        event.setGreen(event.getGreen() + (HORIZON[1] - event.getGreen()) * k);
        event.setBlue(event.getBlue() + (HORIZON[2] - event.getBlue()) * k);
    }

    @SubscribeEvent
    public static void render(final RenderLevelStageEvent event) {
        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The dome is drawn right after the sky, so terrain covers it; the starburst is drawn
        // after particles.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            sky(event, partial);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            rays(event, partial);
        }
    }

    /** 以镜头为心的半球穹顶：地平线色渐变到天顶色，整体透明度随 k。*/
    private static void sky(final RenderLevelStageEvent event, final float partial) {
        final float k = sunset(partial);
        if (k <= 0.0F) {
            return;
        }
        // Vertices use only the model-view matrix with no camera offset, so the radius-100 dome
        // stays centred on the camera.
        final Matrix4f m = new Matrix4f(event.getModelViewMatrix());
        begin(false);
        final BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        final float R = 100.0F;
        for (int i = 0; i < 12; i++) {
            // 仰角自 -0.25 弧度至天顶。
            final double pitch0 = -0.25D + (Math.PI / 2.0D + 0.25D) * i / 12.0D;
            final double pitch1 = -0.25D + (Math.PI / 2.0D + 0.25D) * (i + 1) / 12.0D;
            final float t0 = (float) Math.max(0.0D, Math.sin(pitch0));
            final float t1 = (float) Math.max(0.0D, Math.sin(pitch1));
            for (int j = 0; j < 32; j++) {
                final double y0 = j * Math.PI * 2.0D / 32.0D;
                final double y1 = (j + 1) * Math.PI * 2.0D / 32.0D;
                // The four corners are given in quad order; every vertex carries alpha k, so the
                // whole dome fades together.
                dome(b, m, R, pitch0, y0, t0, k);
                dome(b, m, R, pitch0, y1, t0, k);
                dome(b, m, R, pitch1, y1, t1, k);
                dome(b, m, R, pitch1, y0, t1, k);
            }
        }
        BufferUploader.drawWithShader(b.buildOrThrow());
        end();
    }

    private static void dome(final BufferBuilder b, final Matrix4f m, final float r, final double pitch,
                             final double yaw, final float t, final float a) {
        // Spherical coordinates: pitch is elevation above the XZ plane, and yaw goes around Y.
        final float x = (float) (Math.cos(pitch) * Math.cos(yaw) * r);
        final float y = (float) (Math.sin(pitch) * r);
        final float z = (float) (Math.cos(pitch) * Math.sin(yaw) * r);
        b.addVertex(m, x, y, z).setColor(HORIZON[0] + (TOP[0] - HORIZON[0]) * t, HORIZON[1] + (TOP[1] - HORIZON[1]) * t,
                HORIZON[2] + (TOP[2] - HORIZON[2]) * t, a);
    }

    /** 以 crown 为心、面向镜头的辐射光芒与光环：toll 前 45 tick 渐强，之后到 end 渐弱。*/
    private static void rays(final RenderLevelStageEvent event, final float partial) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        final double now = now(partial);
        final Vec3 cam = event.getCamera().getPosition();
        boolean any = false;
        for (final AltriaCasterPayloads.RoundShow s : SHOWS) {
            if (!s.dim().equals(mc.level.dimension().location())) {
                continue;
            }
            // Each show is drawn from 45 ticks before toll until end.
            final double from = s.start() + s.toll() - 45L;
            final double peak = s.start() + s.toll();
            if (now < from || now > s.end()) {
                continue;
            }
            // k rises linearly from 0 to 1 over those 45 ticks, then falls linearly to 0 at end;
            // 15 ticks before toll, k = 30/45 ≈ 0.67.
            final float k = (float) (now < peak ? (now - from) / (peak - from)
                    : Math.max(0.0D, (s.end() - now) / (s.end() - peak)));
            if (k <= 0.0F) {
                continue;
            }
            // GL state is set once and only when some show actually draws; the matching end call
            // comes after the loop.
            if (!any) {
                begin(true);
                any = true;
            }
            // 以指向镜头的法线构造平面基 right/up。
            final Vec3 c = Vec3.atCenterOf(s.crown());
            final Vector3f n = new Vector3f((float) (cam.x - c.x), (float) (cam.y - c.y), (float) (cam.z - c.z))
                    .normalize();
            // Y × n is horizontal and perpendicular to the view line; when the camera is almost
            // straight above or below the crown, it nears zero, so the X axis is used instead. up
            // = n × right completes a basis for a plane facing the camera.
            final Vector3f right = new Vector3f(0.0F, 1.0F, 0.0F).cross(n);
            if (right.lengthSquared() < 1.0E-4F) {
                right.set(1.0F, 0.0F, 0.0F);
            }
            right.normalize();
            final Vector3f up = new Vector3f(n).cross(right).normalize();
            final Matrix4f m = new Matrix4f(event.getModelViewMatrix());
            // The crown's offset from the camera is needed because the model-view matrix works in
            // camera-relative space.
            final float ox = (float) (c.x - cam.x);
            final float oy = (float) (c.y - cam.y);
            final float oz = (float) (c.z - cam.z);
            // Each show gets its own buffer and its own draw call.
            final BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
            // 缓慢旋转的辐射光芒。
            final double spin = now * 0.004D;
            for (int i = 0; i < 28; i++) {
                final double a = spin + i * Math.PI * 2.0D / 28.0D;
                // Lengths cycle 14, 19, 24 and scale from 40% at k = 0 to 100% at k = 1; for
                // example, i = 2 at k = 1 gives 24. Each ray starts at radius 2.
                final float len = (14.0F + i % 3 * 5.0F) * (0.4F + 0.6F * k);
                final float half = 0.07F;
                ray(b, m, ox, oy, oz, right, up, a, 2.0F, len, half, k);
            }
            // 光环。
            for (int i = 0; i < 48; i++) {
                final double a0 = i * Math.PI * 2.0D / 48.0D;
                final double a1 = (i + 1) * Math.PI * 2.0D / 48.0D;
                // The inner radius grows from 4.5 to 9 as k goes from 0 to 1, and the band is 1.6
                // wide. Each segment is two triangles whose third vertex lies on the outer radius
                // with alpha 0.
                final float r0 = 9.0F * (0.5F + 0.5F * k);
                final float r1 = r0 + 1.6F;
                tri(b, m, ox, oy, oz, right, up, a0, r0, a1, r0, a1, r1, 1.0F, 0.55F, 0.9F, 0.35F * k, 0.0F);
                tri(b, m, ox, oy, oz, right, up, a0, r0, a1, r1, a0, r1, 1.0F, 0.55F, 0.9F, 0.35F * k, 0.0F);
            }
            BufferUploader.drawWithShader(b.buildOrThrow());
        }
        if (any) {
            end();
        }
    }

    private static void ray(final BufferBuilder b, final Matrix4f m, final float ox, final float oy, final float oz,
                            final Vector3f right, final Vector3f up, final double a, final float r0, final float len,
                            final float half, final float k) {
        // Two base vertices at radius r0, ±half rad apart, and a tip at r0 + len on the centre
        // angle with alpha 0, so the ray fades out toward its tip.
        tri(b, m, ox, oy, oz, right, up, a - half, r0, a + half, r0, a, r0 + len, 0.55F, 0.97F, 1.0F, 0.85F * k, 0.0F);
    }

    /** 三角形，顶点以 (角度, 半径) 在 right/up 平面内给出；第三个顶点用 alpha2。*/
    private static void tri(final BufferBuilder b, final Matrix4f m, final float ox, final float oy, final float oz,
                            final Vector3f right, final Vector3f up, final double a0, final float r0, final double a1,
                            final float r1, final double a2, final float r2, final float cr, final float cg,
                            final float cb, final float alpha, final float alpha2) {
        final double[][] pts = {{a0, r0}, {a1, r1}, {a2, r2}};
        for (int i = 0; i < 3; i++) {
            // The (angle, radius) polar point becomes plane coordinates, which are mapped through
            // right and up and then shifted by the crown offset.
            final float cx = (float) Math.cos(pts[i][0]) * (float) pts[i][1];
            final float cy = (float) Math.sin(pts[i][0]) * (float) pts[i][1];
            b.addVertex(m, ox + right.x * cx + up.x * cy, oy + right.y * cx + up.y * cy, oz + right.z * cx + up.z * cy)
                    .setColor(cr, cg, cb, i < 2 ? alpha : alpha2);
        }
    }

    private static void begin(final boolean additive) {
        RenderSystem.enableBlend();
        // Additive blending for rays brightens whatever lies behind them; the dome uses normal
        // alpha blending.
        if (additive) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // With depth writes off, translucent layers do not hide one another or later geometry;
        // with culling off, vertex winding does not matter.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
    }

    private static void end() {
        // Restores the default blend, cull and depth-write state; this must follow every begin.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /** toll 时刻前后的全屏闪白：前 4 tick 渐亮，之后 24 tick 渐暗。*/
    @SubscribeEvent
    public static void flash(final RenderGuiEvent.Post event) {
        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        final float[] place = {0.0F};
        final AltriaCasterPayloads.RoundShow s = near(partial, place);
        if (s == null) {
            return;
        }
        // Ticks relative to the toll moment; a negative value means the toll has not come yet.
        final double t = now(partial) - (s.start() + s.toll());
        if (t < -4.0D || t > 24.0D) {
            return;
        }
        // t = −2 gives 0.5 on the rise, and t = 12 gives 0.5 on the fall, both scaled by the
        // distance weight.
        final float alpha = (float) (t < 0.0D ? (t + 4.0D) / 4.0D : 1.0D - t / 24.0D) * place[0];
        if (alpha <= 0.0F) {
            return;
        }
        final GuiGraphics g = event.getGuiGraphics();
        // alpha × 235 becomes the top byte over white, so opacity peaks at 235; for example, 0.5
        // gives 117, which is 0x75FFFFFF.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (int) (alpha * 235.0F) << 24 | 0xFFFFFF);
    }
}
