/*
 * Turns a puppet design into drawn geometry. Each attached slot's part is looked up as a cube
 * shape, baked once into a model for each part and side, and drawn with its texture, tint and slot
 * transform. When a humanoid body is given, motion reads that body's current limb and head
 * rotations and returns a rotation for each slot, which the design folds into that slot's pose.
 * The whole design is shifted so the centre of its bounds sits on the pose stack's origin. Every
 * push is matched by a pop, so callers get their stack back unchanged.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetDesign;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetShapes;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Builds and renders puppet pieces from {@link PuppetShapes}.
 *
 * <p>The models are baked at runtime from the boxes of each
 * {@link PuppetShapes.Shape} and cached per part and side.
 */
public final class PuppetPieceRenderer {
    /**
     * Keyed by part id, with "_l" appended for the mirrored left copy. A missing shape makes the
     * builder return null, and HashMap.computeIfAbsent stores no entry for null, so such lookups
     * are retried and return null on every call.
     */
    private static final Map<String, ModelPart> MODELS = new HashMap<>();

    private PuppetPieceRenderer() {
    }

    /**
     * The part id names both the texture file here and the shape key in model, so the two must
     * agree.
     */
    public static ResourceLocation texture(PuppetPart part) {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/entity/aozaki/puppet/piece/" + part.id() + ".png");
    }

    /**
     * A part's model, pivot at the origin.
     *
     * @param left the limb placed on the left side
     */
    public static @Nullable ModelPart model(PuppetPart part, boolean left) {
        return MODELS.computeIfAbsent(part.id() + (left ? "_l" : ""), key -> {
            var shape = PuppetShapes.SHAPES.get(part.id());
            if (shape == null) {
                return null;
            }
            var mesh = new MeshDefinition();
            var cubes = CubeListBuilder.create();
            if (left) {
                // one shape serves both sides, mirrored for the left
                cubes.mirror();
            }
            // Each cube row holds the texture offset in its first two entries, then the box corner
            // x, y, z, then its sizes along x, y, z.
            for (float[] c : shape.cubes()) {
                cubes.texOffs((int) c[0], (int) c[1]);
                // On the left the box is reflected across x = 0. A box at x 1 with width 2 spans 1
                // to 3 on the right and -3 to -1 on the left.
                cubes.addBox(
                        left ? -(c[2] + c[5]) : c[2], c[3], c[4], c[5], c[6], c[7]);
            }
            mesh.getRoot().addOrReplaceChild("piece", cubes, PartPose.ZERO);
            return LayerDefinition.create(
                    mesh, shape.texW(), shape.texH()).bakeRoot();
        });
    }

    /**
     * Where the body's joints are, read off the pose it is in right now.
     *
     * @param parts the body's parts, carrying the model's rotations
     */
    public static PuppetDesign.Motion motion(
            HumanoidModel<?> parts, PuppetDesign design, @Nullable float[] strikes) {
        // average depth of the mounted legs separates front legs from back legs
        float centre = 0;
        int legs = 0;
        for (int slot : design.attachedSlots()) {
            if (design.node(slot).part().slot != PuppetPart.Slot.LEGS) {
                continue;
            }
            centre += design.mountedAt(slot).z;
            legs++;
        }
        // With no legs mounted the hip stays at 0 instead of dividing by zero.
        var hip = legs == 0 ? 0 : centre / legs;
        int count = legs;
        return (slot, node, left, at) -> {
            return switch (node.part().slot) {
                // A single leg is held at a fixed pitch of 0.12, or flat while riding. With more
                // legs, the side flag is XORed with whether the leg sits more than 0.05 in front
                // of the hip. Front right and back left then copy the body's left leg, and the
                // other two copy its right leg, which gives a diagonal gait.
                case LEGS -> count == 1
                        ? new Matrix4f().rotationX(parts.riding ? 0 : 0.12f)
                        : new Matrix4f().rotationZYX(
                        (!left ^ at.z < hip - 0.05f
                                ? parts.rightLeg : parts.leftLeg).zRot,
                        (!left ^ at.z < hip - 0.05f
                                ? parts.rightLeg : parts.leftLeg).yRot,
                        (!left ^ at.z < hip - 0.05f
                                ? parts.rightLeg : parts.leftLeg).xRot);
                case ARM -> {
                    var arm = left ? parts.leftArm : parts.rightArm;
                    // Strikes are indexed by slot, and a null array means no strike. A strike of 1
                    // pitches the arm a further -1.9 radians on top of its swing.
                    var blow = strikes == null ? 0 : strikes[slot];
                    // parts with flag 2048 follow the arm's swing far less
                    var drive = node.part().has(2048) ? 0.35f : 1;
                    yield new Matrix4f().rotationZYX(
                            arm.zRot * drive, arm.yRot * drive,
                            arm.xRot * drive - 1.9f * blow);
                }
                case HEAD -> {
                    if (node.part().has(2048)) {
                        // a short twitch every 97 ticks, alternating side,
                        // offset per design
                        var t = Util.getMillis() / 50
                                + (System.identityHashCode(design) & 0xFFF);
                        var chatter = t % 97;
                        var flutter = chatter < 3 ? 0.55f * (1 - chatter / 3f) : 0;
                        var turn = (t / 97) % 2 == 0 ? 1f : -1f;
                        yield new Matrix4f().rotationZYX(
                                0.09f + turn * flutter,
                                parts.head.yRot + turn * flutter * 0.6f,
                                parts.head.xRot);
                    }
                    // Plain heads follow only the body's head yaw and pitch, with no roll.
                    yield new Matrix4f().rotationZYX(
                            0, parts.head.yRot, parts.head.xRot);
                }
                // All other slots get no motion from the body.
                default -> null;
            };
        };
    }

    /**
     * Draws the design, centred on the current origin of the pose stack.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers,
                              @Nullable HumanoidModel<?> parts, PuppetDesign design,
                              int light, int overlay, int highlight) {
        // No strikes are passed, so arms follow only the body's swing.
        render(pose, buffers, parts, design, light, overlay, highlight, null);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers,
                              @Nullable HumanoidModel<?> parts, PuppetDesign design,
                              int light, int overlay, int highlight,
                              @Nullable float[] strikes) {
        pose.pushPose();
        var c = PuppetDesign.centre(design.bounds());
        pose.translate(-c[0], -c[1], -c[2]);
        // Without a body, as on the stand, motion is null and each slot keeps the pose the design
        // gives it.
        var motion = parts == null ? null : motion(parts, design, strikes);
        for (int slot : design.attachedSlots()) {
            var node = design.node(slot);
            var model = model(node.part(), design.left(slot));
            // Parts with no shape have no model and are skipped.
            if (model == null) {
                continue;
            }
            // Each slot's transform is pushed and popped on its own, so one slot's pose never
            // carries into the next.
            pose.pushPose();
            pose.mulPose(design.pose(slot, motion));
            // Setting the alpha byte forces the tint to be fully opaque.
            model.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(texture(node.part()))),
                    light, overlay, 0xFF000000 | node.tint());
            if (slot == highlight) {
                // the highlighted slot is drawn again with a glint
                model.render(pose,
                        buffers.getBuffer(RenderType.entityGlint()),
                        light, overlay);
            }
            pose.popPose();
        }
        pose.popPose();
    }
}
