/*
 * Builds the geometry of one model layer in code and defines the key it is known by. create()
 * hangs named parts off the mesh root: an empty head, a body, two arms and two legs. Extra rotated
 * parts and a cape are nested under the body and legs, so they follow those parents' transforms.
 * Every box and pivot is a fixed literal, so there is no input, no shared state and no required
 * call order, and each call returns a new definition.
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class AngelFormModel {
    /**
     * The key is the resource location fate_tensura_addon:azrael_angel_form plus the layer name
     * "main". Changing any of the three gives a different key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "azrael_angel_form"), "main");

    /**
     * Private and empty so the class cannot be instantiated; both other members are static.
     */
    private AngelFormModel() {
    }

    /**
     * Coordinates are model pixels: addBox(x, y, z, w, h, d) spans x to x+w, y to y+h and z to z+d
     * from the part's pivot. texOffs(u, v) sets the texture origin for the boxes after it, up to
     * the next texOffs. Rotations are radians. addOrReplaceChild replaces any earlier part of the
     * same name under the same parent, so reusing a piece name silently drops a part.
     */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Parts are read back by name, so any code that looks up head, body, right_arm, left_arm,
        // right_leg or left_leg must use these exact strings.
        PartDefinition root = mesh.getRoot();

        // Has no boxes, so it can be found by name but draws nothing.
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);

        // Example with the first box: it covers x -4..4, y 9..12 and z -2..2. Its unwrap at (42,
        // 0) is 2·(d+w) = 24 wide, ending at u 66, and d+h = 7 tall, ending at v 7, where
        // texOffs(42, 7) begins. The (70, 16)/(80, 17) pairs form a row at z -3.2 and one at z
        // 2.0. In each pair the small box starts where the 2-tall box ends, e.g. -1.6 + 2 = 0.4.
        // Repeated texOffs make every copy share one texture region.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(42, 0).addBox(-4.0F, 9.0F, -2.0F, 8.0F, 3.0F, 4.0F)
                .texOffs(62, 11).addBox(-3.6F, 7.5F, -0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(62, 11).addBox(2.6F, 7.5F, -0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(102, 13).addBox(-1.0F, 2.5F, -1.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(62, 17).addBox(-0.5F, 0.5F, -0.5F, 1.0F, 2.0F, 1.0F)
                .texOffs(26, 15).addBox(-1.5F, 5.0F, -1.5F, 3.0F, 1.0F, 3.0F)
                .texOffs(102, 18).addBox(-2.5F, 1.0F, -1.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(102, 18).addBox(2.0F, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(102, 18).addBox(-1.0F, -0.5F, 1.2F, 1.0F, 1.0F, 1.0F)
                .texOffs(102, 18).addBox(1.5F, 2.0F, -1.8F, 1.0F, 1.0F, 1.0F)
                .texOffs(102, 18).addBox(0.3F, -1.4F, -0.6F, 1.0F, 1.0F, 1.0F)
                .texOffs(66, 0).addBox(-5.0F, 0.0F, -2.0F, 1.0F, 12.0F, 4.0F)
                .texOffs(66, 0).addBox(4.0F, 0.0F, -2.0F, 1.0F, 12.0F, 4.0F)
                .texOffs(42, 7).addBox(-5.5F, -3.0F, 2.5F, 11.0F, 3.0F, 1.0F)
                .texOffs(112, 0).addBox(-6.0F, -3.0F, -2.0F, 1.0F, 3.0F, 5.0F)
                .texOffs(112, 0).addBox(5.0F, -3.0F, -2.0F, 1.0F, 3.0F, 5.0F)
                .texOffs(70, 16).addBox(3.0F, -1.6F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(3.0F, 0.4F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(1.8F, -0.8F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(1.8F, 1.2F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(0.6F, 0.0F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(0.6F, 2.0F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-5.0F, -1.6F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-5.0F, 0.4F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-3.8F, -0.8F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-3.8F, 1.2F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-2.6F, 0.0F, -3.2F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-2.6F, 2.0F, -3.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(3.0F, -1.6F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(3.0F, 0.4F, 2.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(1.8F, -0.8F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(1.8F, 1.2F, 2.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(0.6F, 0.0F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(0.6F, 2.0F, 2.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-5.0F, -1.6F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-5.0F, 0.4F, 2.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-3.8F, -0.8F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-3.8F, 1.2F, 2.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(70, 16).addBox(-2.6F, 0.0F, 2.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(80, 17).addBox(-2.6F, 2.0F, 2.0F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // piece0 and piece1 mirror each other, with pivots at x ±3.1, y 8 and z rotations of about
        // ±27°. The box runs from y -5 to 0 and so ends at its pivot, which makes the rod swing
        // around that end. The pose is relative to body.
        body.addOrReplaceChild("piece0", CubeListBuilder.create().texOffs(62, 11).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(-3.1F, 8.0F, 0.0F, 0.0F, 0.0F, 0.471F));
        body.addOrReplaceChild("piece1", CubeListBuilder.create().texOffs(62, 11).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(3.1F, 8.0F, 0.0F, 0.0F, 0.0F, -0.471F));
        // piece2 to piece5 share one box shape and texture and pivot in pairs (y 3, then y 3.5).
        // Each pair uses opposite x and z angles (about 25° and 15°, then 20° and 30°), fanning
        // four rods from shared points.
        body.addOrReplaceChild("piece2", CubeListBuilder.create().texOffs(94, 16).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.436F, 0.0F, 0.262F));
        body.addOrReplaceChild("piece3", CubeListBuilder.create().texOffs(94, 16).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, -0.436F, 0.0F, -0.262F));
        body.addOrReplaceChild("piece4", CubeListBuilder.create().texOffs(94, 16).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.349F, 0.0F, -0.524F));
        body.addOrReplaceChild("piece5", CubeListBuilder.create().texOffs(94, 16).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.349F, 0.0F, 0.524F));
        // This is the same 2-tall box as the rod in body's list, placed at x ±2.2, y 7 and tilted
        // about ±20° around z.
        body.addOrReplaceChild("piece6", CubeListBuilder.create().texOffs(62, 17).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.2F, 7.0F, 0.0F, 0.0F, 0.0F, 0.349F));
        body.addOrReplaceChild("piece7", CubeListBuilder.create().texOffs(62, 17).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.2F, 7.0F, 0.0F, 0.0F, 0.0F, -0.349F));
        // piece8 to piece19 form four stacks of three plates. The plates are 15, 11 and 8 long,
        // pivoted at y 12, 9 and 6, and tilted more as they shorten (about 35°, 41°, 52°). In
        // every stack a negative pivot x pairs with a positive z angle and vice versa, so the two
        // sides lean opposite ways.
        body.addOrReplaceChild("piece8", CubeListBuilder.create().texOffs(88, 7).addBox(-1.0F, -15.0F, -0.5F, 2.0F, 15.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 12.0F, -2.9F, 0.0F, 0.0F, 0.606F));
        body.addOrReplaceChild("piece9", CubeListBuilder.create().texOffs(112, 8).addBox(-1.0F, -11.0F, -0.5F, 2.0F, 11.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 9.0F, -2.9F, 0.0F, 0.0F, 0.711F));
        body.addOrReplaceChild("piece10", CubeListBuilder.create().texOffs(56, 11).addBox(-1.0F, -8.0F, -0.5F, 2.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 6.0F, -2.9F, 0.0F, 0.0F, 0.912F));
        body.addOrReplaceChild("piece11", CubeListBuilder.create().texOffs(88, 7).addBox(-1.0F, -15.0F, -0.5F, 2.0F, 15.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 12.0F, -2.3F, 0.0F, 0.0F, -0.606F));
        body.addOrReplaceChild("piece12", CubeListBuilder.create().texOffs(112, 8).addBox(-1.0F, -11.0F, -0.5F, 2.0F, 11.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 9.0F, -2.3F, 0.0F, 0.0F, -0.711F));
        body.addOrReplaceChild("piece13", CubeListBuilder.create().texOffs(56, 11).addBox(-1.0F, -8.0F, -0.5F, 2.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 6.0F, -2.3F, 0.0F, 0.0F, -0.912F));
        // This repeats the stacks above with the pivot z sign flipped (2.9 and 2.3), placing a
        // copy on the other side of z = 0.
        body.addOrReplaceChild("piece14", CubeListBuilder.create().texOffs(88, 7).addBox(-1.0F, -15.0F, -0.5F, 2.0F, 15.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 12.0F, 2.9F, 0.0F, 0.0F, 0.606F));
        body.addOrReplaceChild("piece15", CubeListBuilder.create().texOffs(112, 8).addBox(-1.0F, -11.0F, -0.5F, 2.0F, 11.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 9.0F, 2.9F, 0.0F, 0.0F, 0.711F));
        body.addOrReplaceChild("piece16", CubeListBuilder.create().texOffs(56, 11).addBox(-1.0F, -8.0F, -0.5F, 2.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-4.6F, 6.0F, 2.9F, 0.0F, 0.0F, 0.912F));
        body.addOrReplaceChild("piece17", CubeListBuilder.create().texOffs(88, 7).addBox(-1.0F, -15.0F, -0.5F, 2.0F, 15.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 12.0F, 2.3F, 0.0F, 0.0F, -0.606F));
        body.addOrReplaceChild("piece18", CubeListBuilder.create().texOffs(112, 8).addBox(-1.0F, -11.0F, -0.5F, 2.0F, 11.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 9.0F, 2.3F, 0.0F, 0.0F, -0.711F));
        body.addOrReplaceChild("piece19", CubeListBuilder.create().texOffs(56, 11).addBox(-1.0F, -8.0F, -0.5F, 2.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(4.6F, 6.0F, 2.3F, 0.0F, 0.0F, -0.912F));

        // The arm pose is PartPose.ZERO, so its boxes are placed around the root origin. The 3×9×3
        // box at (76, 0) unwraps to u 76..88, exactly where the (88, 0) box starts.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(76, 0).addBox(-2.5F, -2.0F, -1.5F, 3.0F, 9.0F, 3.0F)
                .texOffs(88, 0).addBox(-3.0F, 7.0F, -2.0F, 4.0F, 3.0F, 4.0F)
                .texOffs(98, 16).addBox(-2.8F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(98, 16).addBox(-1.3F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(98, 16).addBox(0.2F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(94, 7).addBox(-3.1F, -2.5F, -1.5F, 1.0F, 6.0F, 3.0F)
                .texOffs(118, 8).addBox(-3.3F, 3.5F, -1.8F, 1.0F, 2.0F, 4.0F)
                .texOffs(76, 17).addBox(-3.3F, 5.5F, -1.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(76, 17).addBox(-3.3F, 5.5F, -0.3F, 1.0F, 2.0F, 1.0F)
                .texOffs(76, 17).addBox(-3.3F, 5.5F, 1.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // Mirrors the right arm in x, e.g. -2.5..0.5 becomes -0.5..2.5. It keeps identical texOffs
        // and has no mirror() call, so both arms sample the same regions unflipped. Edit both
        // lists together.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(76, 0).addBox(-0.5F, -2.0F, -1.5F, 3.0F, 9.0F, 3.0F)
                .texOffs(88, 0).addBox(-1.0F, 7.0F, -2.0F, 4.0F, 3.0F, 4.0F)
                .texOffs(98, 16).addBox(1.8F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(98, 16).addBox(0.3F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(98, 16).addBox(-1.2F, 10.0F, -1.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(94, 7).addBox(2.1F, -2.5F, -1.5F, 1.0F, 6.0F, 3.0F)
                .texOffs(118, 8).addBox(2.3F, 3.5F, -1.8F, 1.0F, 2.0F, 4.0F)
                .texOffs(76, 17).addBox(2.3F, 5.5F, -1.8F, 1.0F, 2.0F, 1.0F)
                .texOffs(76, 17).addBox(2.3F, 5.5F, -0.3F, 1.0F, 2.0F, 1.0F)
                .texOffs(76, 17).addBox(2.3F, 5.5F, 1.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // Kept as a PartDefinition so the jointed pieces below can be attached to it. Its boxes
        // span x -2.7..0.3 and y -1..12, ending in a 3×1×4 plate with three 1×1×1 boxes at z -4.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(124, 0).addBox(-1.7F, -1.0F, -0.5F, 1.0F, 7.0F, 1.0F)
                .texOffs(124, 14).addBox(-2.7F, 0.0F, -1.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(-0.7F, 0.0F, -1.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(-2.7F, 0.0F, 0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(-0.7F, 0.0F, 0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(38, 16).addBox(-2.7F, -0.5F, -1.5F, 3.0F, 1.0F, 3.0F)
                .texOffs(42, 11).addBox(-2.7F, 11.0F, -3.0F, 3.0F, 1.0F, 4.0F)
                .texOffs(106, 18).addBox(-2.7F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(106, 18).addBox(-1.7F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(106, 18).addBox(-0.7F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // piece20 to piece22 share the pivot (-1.2, 5, 0) and an x rotation of about 35°. Their
        // boxes start at the pivot and run 4 pixels along y, forming one segment.
        rightLeg.addOrReplaceChild("piece20", CubeListBuilder.create().texOffs(50, 16).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        rightLeg.addOrReplaceChild("piece21", CubeListBuilder.create().texOffs(118, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        rightLeg.addOrReplaceChild("piece22", CubeListBuilder.create().texOffs(66, 16).addBox(-1.0F, 0.0F, 0.0F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        // This offset is derived from that segment. Rotating its 4-pixel length by 0.611 around x
        // gives y = 5 + 4·cos(0.611) ≈ 8.277 and z = 4·sin(0.611) ≈ 2.294, the segment's far end.
        // These parts are siblings, not children, so changing that angle or length means
        // recomputing this offset and the next three by hand.
        rightLeg.addOrReplaceChild("piece23", CubeListBuilder.create().texOffs(76, 12).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(-1.2F, 8.277F, 2.294F, 0.0F, 0.0F, 0.0F));
        // piece24 and piece25 reuse the boxes of piece20 and piece21 from the new pivot, bent the
        // other way by about 25°.
        rightLeg.addOrReplaceChild("piece24", CubeListBuilder.create().texOffs(50, 16).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 8.277F, 2.294F, -0.436F, 0.0F, 0.0F));
        rightLeg.addOrReplaceChild("piece25", CubeListBuilder.create().texOffs(118, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 8.277F, 2.294F, -0.436F, 0.0F, 0.0F));
        // The box spans y -2..0, so it ends at the shared pivot. It is tilted about 30° around x.
        rightLeg.addOrReplaceChild("piece26", CubeListBuilder.create().texOffs(84, 17).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 8.277F, 2.294F, -0.524F, 0.0F, 0.0F));

        // Mirrors the right leg in x, e.g. -1.7..-0.7 becomes 0.7..1.7, with the same texOffs.
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(124, 0).addBox(0.7F, -1.0F, -0.5F, 1.0F, 7.0F, 1.0F)
                .texOffs(124, 14).addBox(-0.3F, 0.0F, -1.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(1.7F, 0.0F, -1.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(-0.3F, 0.0F, 0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(124, 14).addBox(1.7F, 0.0F, 0.5F, 1.0F, 5.0F, 1.0F)
                .texOffs(38, 16).addBox(-0.3F, -0.5F, -1.5F, 3.0F, 1.0F, 3.0F)
                .texOffs(42, 11).addBox(-0.3F, 11.0F, -3.0F, 3.0F, 1.0F, 4.0F)
                .texOffs(106, 18).addBox(-0.3F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(106, 18).addBox(0.7F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(106, 18).addBox(1.7F, 11.0F, -4.0F, 1.0F, 1.0F, 1.0F),
                PartPose.ZERO);
        // These repeat piece20 to piece26 with pivot x 1.2 instead of -1.2 and every other number
        // equal. The 8.277/2.294 offsets must therefore change together on both legs.
        leftLeg.addOrReplaceChild("piece27", CubeListBuilder.create().texOffs(50, 16).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece28", CubeListBuilder.create().texOffs(118, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece29", CubeListBuilder.create().texOffs(66, 16).addBox(-1.0F, 0.0F, 0.0F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 5.0F, 0.0F, 0.611F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece30", CubeListBuilder.create().texOffs(76, 12).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(1.2F, 8.277F, 2.294F, 0.0F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece31", CubeListBuilder.create().texOffs(50, 16).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 8.277F, 2.294F, -0.436F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece32", CubeListBuilder.create().texOffs(118, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 8.277F, 2.294F, -0.436F, 0.0F, 0.0F));
        leftLeg.addOrReplaceChild("piece33", CubeListBuilder.create().texOffs(84, 17).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 8.277F, 2.294F, -0.524F, 0.0F, 0.0F));

        // Added last but still a child of body, so it follows body's transform. The z offset of
        // 2.6 moves the 12×18 panel from z 0..1 to 2.6..3.6. The strip at y 15..27 extends 11
        // pixels below the panel's bottom edge at y 16.
        body.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0F, -2.0F, 0.0F, 12.0F, 18.0F, 1.0F)
                .texOffs(26, 0).addBox(-7.5F, -2.5F, -4.6F, 3.0F, 10.0F, 5.0F)
                .texOffs(26, 0).addBox(4.5F, -2.5F, -4.6F, 3.0F, 10.0F, 5.0F)
                .texOffs(104, 0).addBox(-1.5F, 15.0F, 0.2F, 3.0F, 12.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, 2.6F));

        // UVs are divided by 128×128. Some regions reach the edge, e.g. (124, 0) with a 1×7×1 box
        // spans u 124..128, so every texOffs assumes at least this size.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
