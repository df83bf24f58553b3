/*
 * Draws a long serpentine dragon from a hand-built model. The constructor bakes a head with jaw
 * and teeth, eyes, a cube body segment, a small dot and a pair of clawed limbs. On each frame,
 * render aims the head along the movement heading. It then asks body() to resample the entity's
 * trail into SEGMENTS evenly spaced points, and draws one tapered segment per point, each turned
 * toward the point before it. orient() does all the aiming by rotating model +Z onto a direction.
 * The limb poses are mutated on the shared baked part every frame before it is drawn.
 */
package org.cyvitix.fate_tensura_addon.client.ryouma;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouDragonEntity;
import org.joml.Quaternionf;

public class OryouDragonRenderer extends EntityRenderer<OryouDragonEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/oryou_dragon.png");

    /**
     * SEGMENTS is the number of body points that body() always returns. It is also the divisor for
     * the tail taper.
     */
    public static final int SEGMENTS = 22;
    public static final int CLAW_SEGMENT = 2;   // segment that carries the limbs
    public static final float SCALE = 1.6f;
    /**
     * SPACING is the gap between body points after the first. The head-to-neck gap is 1.86.
     */
    public static final float SPACING = 1.55f;  // body-point gap, in world units

    private final ModelPart head;
    private final ModelPart eyes;
    private final ModelPart segment;
    private final ModelPart dot;
    private final ModelPart limbs;

    /**
     * Box coordinates are in model pixels on a 128 × 128 texture. The skull spans z −6..6 and the
     * muzzle extends to z = 20, so the head points along +Z.
     */
    public OryouDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head points toward +Z so orient(direction) aims it
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0f, -4.0f, -6.0f, 10.0f, 8.0f, 12.0f)   // skull
                .texOffs(0, 20).addBox(-3.5f, -1.0f, 6.0f, 7.0f, 4.0f, 14.0f),   // muzzle
                PartPose.ZERO);
        // jaw pivots at its hinge, slightly opened
        PartDefinition jaw = head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(44, 0).addBox(-3.0f, -2.0f, 0.0f, 6.0f, 2.0f, 12.0f),
                PartPose.offsetAndRotation(0.0f, -1.5f, 5.0f, 0.38f, 0.0f, 0.0f));
        // upper teeth hang from the head, lower teeth ride on the jaw
        CubeListBuilder upperTeeth = CubeListBuilder.create();
        CubeListBuilder lowerTeeth = CubeListBuilder.create();
        // Five pairs of teeth on each side: upper pairs every 2.4 units from z = 8, lower pairs
        // every 2.0 units from z = 2, relative to the jaw hinge.
        for (int i = 0; i < 5; i++) {
            upperTeeth.texOffs(80, 0).addBox(-3.0f, -3.0f, 8.0f + i * 2.4f, 1.0f, 2.0f, 1.0f)
                    .texOffs(80, 0).addBox(2.0f, -3.0f, 8.0f + i * 2.4f, 1.0f, 2.0f, 1.0f);
            lowerTeeth.texOffs(80, 0).addBox(-2.6f, 0.0f, 2.0f + i * 2.0f, 1.0f, 2.0f, 1.0f)
                    .texOffs(80, 0).addBox(1.6f, 0.0f, 2.0f + i * 2.0f, 1.0f, 2.0f, 1.0f);
        }
        head.addOrReplaceChild("upper_teeth", upperTeeth, PartPose.ZERO);
        jaw.addOrReplaceChild("lower_teeth", lowerTeeth, PartPose.ZERO);
        // The eyes are a separate root part rather than a child of the head, so they can be drawn
        // with different light. Their boxes straddle the skull's side faces at x = ±5.
        root.addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(84, 0).addBox(-5.3f, 1.0f, 3.0f, 1.0f, 2.0f, 2.0f)
                .texOffs(84, 0).addBox(4.3f, 1.0f, 3.0f, 1.0f, 2.0f, 2.0f), PartPose.ZERO);
        root.addOrReplaceChild("segment", CubeListBuilder.create()
                .texOffs(0, 64).addBox(-9.0f, -8.0f, -9.0f, 18.0f, 16.0f, 18.0f), PartPose.ZERO);
        // The dot sits just outside the segment's y = 8 face.
        root.addOrReplaceChild("dot", CubeListBuilder.create()
                .texOffs(90, 0).addBox(-1.0f, 8.0f, -1.0f, 2.0f, 1.0f, 2.0f), PartPose.ZERO);

        // The limbs part is an empty group. Its children are named "limb-1" and "limb1" by joining
        // the side value to a string, and render looks them up by those exact names.
        PartDefinition limbs = root.addOrReplaceChild("limbs", CubeListBuilder.create(), PartPose.ZERO);
        for (int side = -1; side <= 1; side += 2) {
            // one limb per side, mirrored, each with three claws at its tip
            PartDefinition limb = limbs.addOrReplaceChild("limb" + side, CubeListBuilder.create()
                            .texOffs(100, 0).addBox(-1.5f, -11.0f, -1.5f, 3.0f, 11.0f, 3.0f),
                    PartPose.offsetAndRotation(side * 8.5f, -3.0f, 3.0f, -0.7f, 0.0f, side * -0.25f));
            limb.addOrReplaceChild("claws", CubeListBuilder.create()
                    .texOffs(112, 0).addBox(-1.4f, -12.0f, 0.0f, 1.0f, 1.0f, 5.0f)
                    .texOffs(112, 0).addBox(-0.5f, -12.0f, 0.4f, 1.0f, 1.0f, 6.0f)
                    .texOffs(112, 0).addBox(0.4f, -12.0f, 0.0f, 1.0f, 1.0f, 5.0f), PartPose.ZERO);
        }

        // Only top-level parts are fetched. The jaw, teeth and claws render as children of their
        // parents.
        ModelPart baked = LayerDefinition.create(mesh, 128, 128).bakeRoot();
        this.head = baked.getChild("head");
        this.eyes = baked.getChild("eyes");
        this.segment = baked.getChild("segment");
        this.dot = baked.getChild("dot");
        this.limbs = baked.getChild("limbs");
    }

    @Override
    public boolean shouldRender(OryouDragonEntity entity, Frustum frustum, double x, double y, double z) {
        // the body trails far from the entity origin; the bounding-box
        // cull would hide it while parts are still on screen
        return true;
    }

    @Override
    public void render(OryouDragonEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The pose is already at the entity's render position, so segments below are translated by
        // their offset from this interpolated origin.
        Vec3 origin = entity.getPosition(partialTick);
        // heading follows the movement, falling back to the yaw when nearly still
        Vec3 heading = entity.getDeltaMovement().lengthSqr() > 1.0e-4
                ? entity.getDeltaMovement().normalize()
                : Vec3.directionFromRotation(0.0f, entity.getYRot());
        float age = entity.tickCount + partialTick;

        // head: rigid, aimed along the heading
        pose.pushPose();
        orient(pose, heading);
        pose.scale(SCALE, SCALE, SCALE);
        head.render(pose, vc, packedLight, OverlayTexture.NO_OVERLAY);
        // eyes are drawn full-bright
        eyes.render(pose, vc, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        List<Vec3> body = body(entity, origin, heading);
        Vec3 toward = origin;
        for (int i = 0; i < body.size(); i++) {
            Vec3 p = body.get(i);
            // Each segment faces the previous point, with the head origin for the first segment,
            // so the body bends along the trail.
            Vec3 dir = toward.subtract(p); // from this segment toward the previous one
            if (dir.lengthSqr() < 1.0e-6) {
                dir = heading; // coincident points: fall back to the heading
            }
            // the tail visibly tapers
            float t = i / (float) SEGMENTS;
            // The taper holds full size for the first quarter, then shrinks linearly. The last
            // segment, i = 21, gets t ≈ 0.955 and scale ≈ 1.6 × 0.389 ≈ 0.62.
            float scale = SCALE * (t < 0.25f ? 1.0f : 1.0f - 0.65f * (t - 0.25f) / 0.75f);

            pose.pushPose();
            pose.translate(p.x - origin.x, p.y - origin.y, p.z - origin.z);
            orient(pose, dir.normalize());
            pose.scale(scale, scale, scale);
            segment.render(pose, vc, packedLight, OverlayTexture.NO_OVERLAY);
            // glowing dot, drawn full-bright
            dot.render(pose, vc, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            if (i == CLAW_SEGMENT) {
                // swing the two limbs in opposite phase
                limbs.getChild("limb-1").xRot = -0.7F + Mth.sin(age * 0.25f) * 0.25f;
                limbs.getChild("limb1").xRot = -0.7F + Mth.sin(age * 0.25f + (float) Math.PI) * 0.25f;
                limbs.render(pose, vc, packedLight, OverlayTexture.NO_OVERLAY);
            }
            pose.popPose();
            toward = p;
        }
        // The base renderer is called last so it can add its own drawing, such as the name tag.
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Walks the trail from the head position in iteration order. A point is placed each time the
     * accumulated distance reaches need, and leftover distance carries over across trail entries.
     * For example, with the head at 0 and trail points at 1 and 4 on a line: the first point gives
     * need = 0.86, then points land at 1.86 and 3.41, and need becomes 0.96.
     */
    private static List<Vec3> body(OryouDragonEntity entity, Vec3 head, Vec3 heading) {
        List<Vec3> out = new ArrayList<>();
        // the first gap, head to neck, is longer than the rest
        double need = 1.86f;
        Vec3 last = head;
        for (Vec3 p : entity.trail) {
            double d = p.distanceTo(last);
            while (d >= need) {
                if (out.size() >= SEGMENTS) {
                    return out;
                }
                // Steps exactly need along the current trail piece from the last placed point.
                last = last.add(p.subtract(last).normalize().scale(need));
                out.add(last);
                d -= need;
                need = SPACING;
            }
            // The unused remainder of this trail piece counts toward the next point.
            need -= d;
            last = p;
            if (out.size() >= SEGMENTS) {
                break;
            }
        }
        // when the trail is too short, stack the rest straight back along
        // the last direction
        Vec3 back = out.size() >= 2
                ? out.get(out.size() - 1).subtract(out.get(out.size() - 2)).normalize()
                : heading.scale(-1.0);
        while (out.size() < SEGMENTS) {
            Vec3 from = out.isEmpty() ? head : out.get(out.size() - 1);
            // An empty list starts from the head with the longer neck gap, matching the trail
            // walk.
            out.add(from.add(back.scale(out.isEmpty() ? 1.86f : SPACING)));
        }
        return out;
    }

    private static void orient(PoseStack pose, Vec3 dir) {
        // rotationTo turns model +Z onto dir. Callers pass a normalized, non-zero direction, and
        // render swaps coincident points for the heading.
        pose.mulPose(new Quaternionf().rotationTo(0.0f, 0.0f, 1.0f, (float) dir.x, (float) dir.y, (float) dir.z));
    }

    @Override
    public ResourceLocation getTextureLocation(OryouDragonEntity entity) {
        return TEXTURE;
    }
}
