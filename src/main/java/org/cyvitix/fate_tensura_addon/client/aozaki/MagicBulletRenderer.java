package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.joml.Matrix4f;

/**
 * The Magic Bullet, rendered as a glowing comet: a body ribbon with a thin bright core, an outer
 * glow halo and two billboard sprites at the head. Width and trail length grow with the bullet's
 * scale; the style picks the colours (1 = orange, otherwise blue).
 */
public class MagicBulletRenderer extends EntityRenderer<MagicBulletProjectile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/magic_bullet.png");
    /** Maximum trail length, in blocks (scaled by the bullet's size). */
    private static final double LENGTH = 2.4;

    public MagicBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(MagicBulletProjectile entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always true, so the bullet is drawn even when its box is outside the view, since the
        // trail reaches up to 2.4 × scale blocks behind it.
        return true;
    }

    @Override
    public void render(MagicBulletProjectile e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 vel = e.getDeltaMovement();
        double speed = vel.length();
        // A nearly still bullet has no usable direction, so nothing is drawn, not even
        // super.render.
        if (speed < 1.0E-3) return;
        float scale = e.scale();
        // The trail grows with age until it hits the size cap, so it never reaches back past the
        // launch point. For example, scale 1 caps at 2.4, and at speed 0.5 on tick 2 it is 1.0
        // long.
        double len = Math.min(LENGTH * (0.6 + 0.4 * scale), (e.tickCount + pt) * speed);
        Vec3 dir = vel.normalize();
        // Entity-relative frame; the head sits at half the bounding-box height.
        Vec3 direct = new Vec3(0, e.getBbHeight() * 0.5, 0);
        Vec3 head = direct;
        Vec3 tail = head.subtract(dir.scale(len));
        Vec3 ePos = e.getPosition(pt);
        // The camera is made relative to the entity so it shares the frame of head and tail.
        Vec3 cam = entityRenderDispatcher.camera.getPosition().subtract(ePos);

        float w = 0.15F * scale;                  // base width
        VertexConsumer solid = buffers.getBuffer(RenderType.debugQuads());

        int style = e.style();
        int[] body = style == 1 ? new int[]{255, 130, 40} : style == 2 ? new int[]{30, 80, 255} : new int[]{40, 120, 255};
        int[] core = style == 1 ? new int[]{255, 248, 225} : new int[]{225, 245, 255};
        int[] halo = style == 1 ? new int[]{255, 100, 20} : style == 2 ? new int[]{40, 110, 255} : new int[]{30, 90, 255};

        // Body: a wide soft ribbon. Core: a tight brighter ribbon riding the same line.
        ribbon(pose, solid, tail, head, cam, w * 1.6F, w, body[0], body[1], body[2], 255);
        // The core starts 15% of the way from tail to head, so the tail end shows only the body.
        ribbon(pose, solid, tail.add(head.subtract(tail).scale(0.15)), head, cam, w * 0.7F, w * 0.45F,
                core[0], core[1], core[2], 255);
        // Outer halo: a wide dim ribbon.
        VertexConsumer add = buffers.getBuffer(FateRenderTypes.glow());
        ribbon(pose, add, tail, head, cam, w * 4.0F, w * 2.5F, halo[0], halo[1], halo[2], style == 2 ? 170 : 110);

        // Billboard heads: halo sprite, then the core sprite.
        pose.pushPose();
        pose.translate(head.x, head.y, head.z);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        VertexConsumer glowSprite = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        billboard(pose, glowSprite, w * 3.2F, 0.5F, 192, halo);
        billboard(pose, glowSprite, w * 1.7F, 0.0F, 255, core);
        pose.popPose();

        super.render(e, yaw, pt, pose, buffers, light);
    }

    /** A camera-facing tapered ribbon from tail to head, drawn from both sides. */
    static void ribbon(PoseStack pose, VertexConsumer c, Vec3 tail, Vec3 head, Vec3 cam,
                       float wTail, float wHead, int r, int g, int b, int a) {
        Vec3 along = head.subtract(tail);
        // Side is perpendicular to both the trail and the line of sight, so the ribbon faces the
        // camera. It is zero when looking straight along the trail, and then nothing is drawn.
        Vec3 side = along.cross(tail.subtract(cam));
        if (side.lengthSqr() < 1.0E-10) return;
        side = side.normalize();
        // The tail half-width is a quarter of the narrower width and the head half-width is half
        // the wider, so the ribbon tapers whatever the argument order. For the body at w 0.15,
        // that gives 0.0375 and 0.12.
        Vec3 sTail = side.scale(Math.min(wTail, wHead) * 0.25);
        Vec3 sHead = side.scale(Math.max(wTail, wHead) / 2.0F);
        PoseStack.Pose last = pose.last();
        int alpha = Mth.clamp(a, 0, 255);
        Vec3[] quad = new Vec3[]{tail.add(sTail), tail.subtract(sTail), head.subtract(sHead), head.add(sHead)};
        for (Vec3 q : quad) c.addVertex(last, (float) q.x, (float) q.y, (float) q.z).setColor(r, g, b, alpha);
        // The same quad is drawn again in reverse winding so it shows from both sides.
        for (int i = 3; i >= 0; i--) c.addVertex(last, (float) quad[i].x, (float) quad[i].y, (float) quad[i].z).setColor(r, g, b, alpha);
    }

    private static void billboard(PoseStack pose, VertexConsumer c, float s, float u, int a, int[] tint) {
        Matrix4f m = pose.last().pose();
        // u 0 samples the left half of the texture and u 0.5 the right half.
        float u2 = u + 0.5F;
        float[][] v = new float[][]{{-s, -s, u, 1}, {s, -s, u2, 1}, {s, s, u2, 0}, {-s, s, u, 0}};
        for (float[] q : v) {
            // Each tint channel is raised by 60, capped at 255, and drawn at full brightness.
            c.addVertex(m, q[0], q[1], 0).setColor(Math.min(255, tint[0] + 60), Math.min(255, tint[1] + 60),
                    Math.min(255, tint[2] + 60), a).setUv(q[2], q[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0).setNormal(pose.last(), 0, 1, 0);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(MagicBulletProjectile entity) {
        return TEXTURE;
    }
}
