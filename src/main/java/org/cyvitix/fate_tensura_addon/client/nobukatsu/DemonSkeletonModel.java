/*
 * Builds and animates the mesh for DemonSkeletonEntity: a ribbed torso that carries a head, three
 * stacked pairs of jointed arms, and a flat wheel of spokes and rings set on the back side.
 * createLayer defines the part tree on a 128 by 128 texture. The constructor looks the baked parts
 * up again by the same child names, setupAnim rewrites their rotations every frame, and
 * renderToBuffer draws the whole tree from the torso. Idle motion comes from sine waves of age
 * alone. When entity.swing() is positive, a 14-tick attack overrides the top right arm chain and
 * the torso twist.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.nobukatsu.DemonSkeletonEntity;

/**
 * Every drawn part hangs under torso, so any rotation put on torso also moves the head, all six
 * arm chains and the rear wheel.
 */
public class DemonSkeletonModel extends EntityModel<DemonSkeletonEntity> {

    /**
     * Key for the layer built by createLayer; the constructor only works with a root baked from
     * that definition, because it looks children up by the names createLayer gives them.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "demon_skeleton"), "main");

    /**
     * Resting outward swing, in radians, of arm pairs 0 to 2; left arms use the negative value and
     * right arms the positive one. setupAnim overwrites zRot every frame, so these values, not the
     * baked poses, set the rest angle that is seen, although createLayer bakes the same three
     * numbers.
     */
    private static final float[] REST = {2.3F, 1.55F, 0.85F};

    /**
     * Root of the visible tree; renderToBuffer draws only this part and relies on the children
     * being reached through it.
     */
    private final ModelPart torso;
    /**
     * Child of torso, so its rotations add on top of the torso's own tilt.
     */
    private final ModelPart head;
    /**
     * Slot k is one arm pair: 0 pivots at torso height 0, 1 at height 6 and 2 at height 12. The L
     * and R arrays at the same k are mirror images across x.
     */
    private final ModelPart[] armsL = new ModelPart[3];
    private final ModelPart[] armsR = new ModelPart[3];
    /**
     * foresL[k] is the child of armsL[k], so it bends relative to the upper arm it hangs from.
     */
    private final ModelPart[] foresL = new ModelPart[3];
    private final ModelPart[] foresR = new ModelPart[3];
    /**
     * handsL[k] is the child of foresL[k], at the far end of the forearm.
     */
    private final ModelPart[] handsL = new ModelPart[3];
    private final ModelPart[] handsR = new ModelPart[3];

    /**
     * Walks torso to arm to forearm to hand with the same k for each pair, so every slot k in the
     * six arrays refers to one connected chain. The name strings must match createLayer exactly;
     * renaming a child there without changing the matching string here makes the lookup fail when
     * the model is built.
     */
    public DemonSkeletonModel(ModelPart root) {
        this.torso = root.getChild("torso");
        this.head = this.torso.getChild("head");
        for (int k = 0; k < 3; k++) {
            this.armsL[k] = this.torso.getChild("arm" + k + "_l");
            this.armsR[k] = this.torso.getChild("arm" + k + "_r");
            this.foresL[k] = this.armsL[k].getChild("fore" + k + "_l");
            this.foresR[k] = this.armsR[k].getChild("fore" + k + "_r");
            this.handsL[k] = this.foresL[k].getChild("hand" + k + "_l");
            this.handsR[k] = this.foresR[k].getChild("hand" + k + "_r");
        }
    }

    /**
     * Static geometry only: every part is added once with a fixed offset and rotation, and
     * setupAnim later changes rotations but never offsets. The rays, rings and hub get no fields
     * and are never animated, so they follow the torso rigidly.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Torso pivot sits at the model origin. The boxes form a 24-wide shoulder bar at y -2 to
        // 0, a front plate down the middle, and six ribs at y 1, 4, 7, 10, 13 and 16. Each rib is
        // built from a front bar, two side bars and a back bar, and the ribs narrow from 8 to 5
        // units on each side. Twelve 2-unit vertebrae run down the back every 3 units from y -1 to
        // 32, interleaved with eleven thin plates from y 1 to 31.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(30, 43).addBox(-12.0F, -2.0F, -1.0F, 24.0F, 2.0F, 2.0F)
                .texOffs(86, 0).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 15.0F, 1.0F)
                .texOffs(30, 49).addBox(-8.0F, 1.0F, -4.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(30, 49).addBox(1.0F, 1.0F, -4.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-8.0F, 1.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(7.0F, 1.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(46, 49).addBox(-7.0F, 1.0F, 2.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(46, 49).addBox(1.0F, 1.0F, 2.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(12, 49).addBox(-9.0F, 4.0F, -4.0F, 8.0F, 1.0F, 1.0F)
                .texOffs(12, 49).addBox(1.0F, 4.0F, -4.0F, 8.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-9.0F, 4.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(8.0F, 4.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(30, 49).addBox(-8.0F, 4.0F, 2.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(30, 49).addBox(1.0F, 4.0F, 2.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(12, 49).addBox(-9.0F, 7.0F, -4.0F, 8.0F, 1.0F, 1.0F)
                .texOffs(12, 49).addBox(1.0F, 7.0F, -4.0F, 8.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-9.0F, 7.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(8.0F, 7.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(30, 49).addBox(-8.0F, 7.0F, 2.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(30, 49).addBox(1.0F, 7.0F, 2.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(30, 49).addBox(-8.0F, 10.0F, -4.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(30, 49).addBox(1.0F, 10.0F, -4.0F, 7.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-8.0F, 10.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(7.0F, 10.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(46, 49).addBox(-7.0F, 10.0F, 2.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(46, 49).addBox(1.0F, 10.0F, 2.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(46, 49).addBox(-7.0F, 13.0F, -4.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(46, 49).addBox(1.0F, 13.0F, -4.0F, 6.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-7.0F, 13.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(6.0F, 13.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(60, 49).addBox(-6.0F, 13.0F, 2.0F, 5.0F, 1.0F, 1.0F)
                .texOffs(60, 49).addBox(1.0F, 13.0F, 2.0F, 5.0F, 1.0F, 1.0F)
                .texOffs(60, 49).addBox(-6.0F, 16.0F, -4.0F, 5.0F, 1.0F, 1.0F)
                .texOffs(60, 49).addBox(1.0F, 16.0F, -4.0F, 5.0F, 1.0F, 1.0F)
                .texOffs(0, 43).addBox(-6.0F, 16.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(0, 43).addBox(5.0F, 16.0F, -3.0F, 1.0F, 1.0F, 5.0F)
                .texOffs(84, 49).addBox(-5.0F, 16.0F, 2.0F, 4.0F, 1.0F, 1.0F)
                .texOffs(84, 49).addBox(1.0F, 16.0F, 2.0F, 4.0F, 1.0F, 1.0F)
                .texOffs(94, 43).addBox(-1.0F, -1.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 5.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 8.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 11.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 14.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 17.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 20.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 23.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 26.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 29.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(94, 43).addBox(-1.0F, 32.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 1.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 4.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 7.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 10.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 13.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 16.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 19.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 22.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 25.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 28.0F, 2.0F, 4.0F, 1.0F, 2.0F)
                .texOffs(0, 49).addBox(-2.0F, 31.0F, 2.0F, 4.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The head pivot at torso y -2 is the top of the shoulder bar. Its boxes span head y -14
        // to 2, so the skull stands above the shoulders and tilts about that neck point. The plate
        // at z -7 and the jaw strip show which way the face points, so +z is the back.
        torso.addOrReplaceChild("head", CubeListBuilder.create().texOffs(4, 0)
                .addBox(-6.0F, -13.0F, -6.0F, 12.0F, 12.0F, 12.0F)
                .texOffs(38, 31).addBox(-5.0F, -14.0F, -5.0F, 10.0F, 1.0F, 10.0F)
                .texOffs(100, 31).addBox(-5.0F, -12.0F, -7.0F, 10.0F, 9.0F, 1.0F)
                .texOffs(78, 31).addBox(-5.0F, -12.0F, 6.0F, 10.0F, 10.0F, 1.0F)
                .texOffs(56, 0).addBox(-7.0F, -12.0F, -5.0F, 1.0F, 10.0F, 10.0F)
                .texOffs(56, 0).addBox(6.0F, -12.0F, -5.0F, 1.0F, 10.0F, 10.0F)
                .texOffs(0, 31).addBox(-5.0F, -1.0F, -6.0F, 10.0F, 3.0F, 9.0F)
                .texOffs(106, 43).addBox(-4.0F, -3.0F, -7.0F, 8.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Upper arm is 14 units long, hanging down from its pivot; the forearm pivot at y 14 is
        // the upper arm's far end. The baked zRot of -2.3 equals -REST[0], swinging this top arm
        // far out and upward from the shoulder at x 11.
        PartDefinition arm0_l = torso.addOrReplaceChild("arm0_l", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(11.0F, 0.0F, 0.0F, 0.0F, 0.0F, -2.3F));
        // Forearm is 13 long, and the hand pivot at y 13 is its far end. The baked xRot of -0.5 is
        // the centre of the idle range that setupAnim gives foresL[0].
        PartDefinition fore0_l = arm0_l.addOrReplaceChild("fore0_l", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        // Hand has a 4-wide palm, four finger columns each ending in a tip box offset one unit
        // forward, and a thumb. The baked xRot of -0.3 is the least-bent end of the hand range in
        // setupAnim.
        fore0_l.addOrReplaceChild("hand0_l", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // Middle pair pivots one unit further in and 6 lower than the top pair, at zRot -1.55 =
        // -REST[1]. The forearm and hand below it copy the top chain.
        PartDefinition arm1_l = torso.addOrReplaceChild("arm1_l", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(10.0F, 6.0F, 0.0F, 0.0F, 0.0F, -1.55F));
        PartDefinition fore1_l = arm1_l.addOrReplaceChild("fore1_l", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        fore1_l.addOrReplaceChild("hand1_l", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // Lowest pair pivots at x 9, y 12, with zRot -0.85 = -REST[2], the smallest outward angle
        // of the three.
        PartDefinition arm2_l = torso.addOrReplaceChild("arm2_l", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(9.0F, 12.0F, 0.0F, 0.0F, 0.0F, -0.85F));
        PartDefinition fore2_l = arm2_l.addOrReplaceChild("fore2_l", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        fore2_l.addOrReplaceChild("hand2_l", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // The right side mirrors the left: negative x offsets and positive zRot. The forearm and
        // hand keep the same xRot, because bending about x is unchanged by a mirror in x.
        PartDefinition arm0_r = torso.addOrReplaceChild("arm0_r", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(-11.0F, 0.0F, 0.0F, 0.0F, 0.0F, 2.3F));
        PartDefinition fore0_r = arm0_r.addOrReplaceChild("fore0_r", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        fore0_r.addOrReplaceChild("hand0_r", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // Mirror of arm1_l at x -10, y 6, zRot +1.55.
        PartDefinition arm1_r = torso.addOrReplaceChild("arm1_r", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(-10.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.55F));
        PartDefinition fore1_r = arm1_r.addOrReplaceChild("fore1_r", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        fore1_r.addOrReplaceChild("hand1_r", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // Mirror of arm2_l at x -9, y 12, zRot +0.85.
        PartDefinition arm2_r = torso.addOrReplaceChild("arm2_r", CubeListBuilder.create().texOffs(78, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.offsetAndRotation(-9.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.85F));
        PartDefinition fore2_r = arm2_r.addOrReplaceChild("fore2_r", CubeListBuilder.create().texOffs(92, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 13.0F, 2.0F), PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.5F, 0.0F, 0.0F));
        fore2_r.addOrReplaceChild("hand2_r", CubeListBuilder.create().texOffs(82, 43).addBox(-2.0F, 0.0F, -1.0F, 4.0F, 2.0F, 2.0F).texOffs(12, 43).addBox(-2.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(-2.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(-1.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(-1.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(122, 31).addBox(0.0F, 2.0F, -1.0F, 1.0F, 6.0F, 1.0F).texOffs(102, 43).addBox(0.0F, 8.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(12, 43).addBox(1.0F, 2.0F, -1.0F, 1.0F, 5.0F, 1.0F).texOffs(102, 43).addBox(1.0F, 7.0F, -2.0F, 1.0F, 3.0F, 1.0F).texOffs(26, 43).addBox(-3.0F, 0.0F, -2.0F, 1.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // The 28 spokes share the pivot (0, 6, 9), behind the back, and each one's zRot is 2π/28 ≈
        // 0.2244 radians more than the last. So ray7 points at π/2, ray14 at π, and the set closes
        // a full turn. Even numbers are long spokes (y -38 to -8, 30 units, texture 0,0), and odd
        // numbers are short ones (y -30 to -8, 22 units, texture 52,0). Both start 8 units out,
        // which leaves the centre free for the rings and hub.
        torso.addOrReplaceChild("ray0", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 0.0F));
        torso.addOrReplaceChild("ray1", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 0.22439948F));
        torso.addOrReplaceChild("ray2", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 0.44879895F));
        torso.addOrReplaceChild("ray3", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 0.6731984F));
        torso.addOrReplaceChild("ray4", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 0.8975979F));
        torso.addOrReplaceChild("ray5", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 1.1219974F));
        torso.addOrReplaceChild("ray6", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 1.3463968F));
        torso.addOrReplaceChild("ray7", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 1.5707964F));
        torso.addOrReplaceChild("ray8", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 1.7951958F));
        torso.addOrReplaceChild("ray9", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 2.0195954F));
        torso.addOrReplaceChild("ray10", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 2.2439947F));
        torso.addOrReplaceChild("ray11", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 2.4683943F));
        torso.addOrReplaceChild("ray12", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 2.6927936F));
        torso.addOrReplaceChild("ray13", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 2.9171932F));
        torso.addOrReplaceChild("ray14", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 3.1415927F));
        torso.addOrReplaceChild("ray15", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 3.365992F));
        torso.addOrReplaceChild("ray16", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 3.5903916F));
        torso.addOrReplaceChild("ray17", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 3.814791F));
        torso.addOrReplaceChild("ray18", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 4.039191F));
        torso.addOrReplaceChild("ray19", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 4.26359F));
        torso.addOrReplaceChild("ray20", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 4.4879894F));
        torso.addOrReplaceChild("ray21", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 4.712389F));
        torso.addOrReplaceChild("ray22", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 4.9367886F));
        torso.addOrReplaceChild("ray23", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 5.161188F));
        torso.addOrReplaceChild("ray24", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 5.385587F));
        torso.addOrReplaceChild("ray25", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 5.609987F));
        torso.addOrReplaceChild("ray26", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -38.0F, 0.0F, 1.0F, 30.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 5.8343863F));
        torso.addOrReplaceChild("ray27", CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -30.0F, 0.0F, 1.0F, 22.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 9.0F, 0.0F, 0.0F, 6.058786F));
        // Outer ring of 16 segments, each a 5-long bar 10 units from the shared centre (box y -10
        // to -9). They start at π/16 and step π/8, so 16 steps make 2π. At z 8 it sits one unit in
        // front of the spokes, on the same (0, 6) centre.
        torso.addOrReplaceChild("ring10_0", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 0.19634955F));
        torso.addOrReplaceChild("ring10_1", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 0.5890486F));
        torso.addOrReplaceChild("ring10_2", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 0.9817477F));
        torso.addOrReplaceChild("ring10_3", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 1.3744467F));
        torso.addOrReplaceChild("ring10_4", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 1.7671459F));
        torso.addOrReplaceChild("ring10_5", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 2.1598449F));
        torso.addOrReplaceChild("ring10_6", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 2.552544F));
        torso.addOrReplaceChild("ring10_7", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 2.9452431F));
        torso.addOrReplaceChild("ring10_8", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 3.3379421F));
        torso.addOrReplaceChild("ring10_9", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 3.7306414F));
        torso.addOrReplaceChild("ring10_10", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 4.12334F));
        torso.addOrReplaceChild("ring10_11", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 4.5160394F));
        torso.addOrReplaceChild("ring10_12", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 4.9087386F));
        torso.addOrReplaceChild("ring10_13", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 5.3014374F));
        torso.addOrReplaceChild("ring10_14", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 5.6941366F));
        torso.addOrReplaceChild("ring10_15", CubeListBuilder.create().texOffs(72, 49).addBox(-3.0F, -10.0F, 0.0F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 6.086836F));
        // Inner ring of 12 segments 4 long at radius 6. They start at π/12 and step π/6, so 12 ×
        // π/6 = 2π, at the same depth as the outer ring.
        torso.addOrReplaceChild("ring6_0", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 0.2617994F));
        torso.addOrReplaceChild("ring6_1", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 0.7853982F));
        torso.addOrReplaceChild("ring6_2", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 1.3089969F));
        torso.addOrReplaceChild("ring6_3", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 1.8325957F));
        torso.addOrReplaceChild("ring6_4", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 2.3561945F));
        torso.addOrReplaceChild("ring6_5", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 2.8797932F));
        torso.addOrReplaceChild("ring6_6", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 3.403392F));
        torso.addOrReplaceChild("ring6_7", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 3.9269907F));
        torso.addOrReplaceChild("ring6_8", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 4.4505897F));
        torso.addOrReplaceChild("ring6_9", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 4.9741883F));
        torso.addOrReplaceChild("ring6_10", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 5.497787F));
        torso.addOrReplaceChild("ring6_11", CubeListBuilder.create().texOffs(94, 49).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 8.0F, 0.0F, 0.0F, 6.021386F));
        // A 4 by 4 plate centred on the wheel's pivot at z 7, the layer nearest the body, covering
        // the middle the rings leave open.
        torso.addOrReplaceChild("hub", CubeListBuilder.create().texOffs(16, 43).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 7.0F, 0.0F, 0.0F, 0.0F));

        // Texture size must be 128 by 128 to match the texOffs values above, which reach u 122 and
        // v 49.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Only age and entity.swing() drive the pose; limbSwing, limbSwingAmount, netHeadYaw and
     * headPitch are not read. Each rotation touched here is assigned outright, never added to, so
     * a frame's pose depends only on its inputs and not on the previous frame.
     */
    @Override
    public void setupAnim(DemonSkeletonEntity entity, float limbSwing, float limbSwingAmount,
                          float age, float netHeadYaw, float headPitch) {
        // Shared breathing wave with a period of 2π/0.06 ≈ 105 age units, used for both torso and
        // head pitch so they rise and fall together.
        float breathe = Mth.sin(age * 0.06F);
        // Torso pitch stays between 0.03 and 0.07 radians.
        this.torso.xRot = 0.05F + breathe * 0.02F;
        // Reset each frame because the attack branch below twists the torso; without this line the
        // last attack twist would stay after swing returns to 0.
        this.torso.yRot = 0;
        // Head pitch moves twice as far as the torso, between 0.01 and 0.09, and adds to the torso
        // tilt because head is its child.
        this.head.xRot = 0.05F + breathe * 0.04F;
        // Slower roll of ±0.08 radians with a period near 180 age units, out of step with
        // breathing so the motion does not visibly repeat.
        this.head.zRot = Mth.sin(age * 0.035F) * 0.08F;
        for (int k = 0; k < 3; k++) {
            // Phase offsets of 0, 2.1 and 4.2 radians, about a third of a turn apart, make the
            // three arm pairs sway one after another instead of in unison.
            float w = Mth.sin(age * 0.07F + k * 2.1F);
            // Left and right get opposite signs, so the pair opens and closes symmetrically: for k
            // = 0 with w = 1, left is -2.42 and right is 2.42.
            this.armsL[k].zRot = -REST[k] - w * 0.12F;
            this.armsR[k].zRot = REST[k] + w * 0.12F;
            // Both arms of a pair share one pitch, ranging from -0.45 to -0.25 as w goes from -1
            // to 1.
            this.armsL[k].xRot = this.armsR[k].xRot = -0.35F + w * 0.1F;
            // Forearm pitch ranges from -0.65 to -0.35 around the baked -0.5, moving against the
            // upper arm as w changes.
            this.foresL[k].xRot = this.foresR[k].xRot = -0.5F - w * 0.15F;
            // The inner term 0.5 + 0.5·sin stays between 0 and 1, so hand pitch runs from -0.3
            // down to -0.7. It uses its own frequency and a phase of k radians, separate from the
            // arm wave.
            this.handsL[k].xRot = this.handsR[k].xRot = -0.3F - (0.5F + 0.5F * Mth.sin(age * 0.11F + k)) * 0.4F;
        }
        // Read once per frame; only a positive value starts the attack pose.
        int swing = entity.swing();
        // Runs after the loop so that its values replace the idle ones for the top right chain and
        // the torso twist; moved before the loop, it would be overwritten. The progress t below
        // subtracts age's fractional part from swing, so it moves smoothly between ticks: swing 14
        // at a whole tick gives t = 0, and swing 7 halfway through a tick gives t = 1 - 6.5/14 ≈
        // 0.536.
        if (swing > 0) {
            // Attack over 14 ticks: raise the upper right arm, then strike down
            float t = 1.0F - (swing - (age % 1.0F)) / 14.0F;
            // raise climbs from 0 to 1 over the first 45 percent of the attack, then falls back to
            // 0 by the end; at t ≈ 0.536 it is 1 - 0.086/0.55 ≈ 0.844.
            float raise = t < 0.45F ? t / 0.45F : 1.0F - (t - 0.45F) / 0.55F;
            // strike stays 0 while the arm rises and then grows from 0 to 1, so after t = 0.45
            // raise and strike always add to 1 and the arm moves continuously from the wind-up
            // into the blow.
            float strike = t < 0.45F ? 0 : (t - 0.45F) / 0.55F;
            // Pitch peaks at -1.95 when raise is 1 and settles at -0.95 when strike is 1; at t ≈
            // 0.536 it is -0.35 - 1.350 - 0.094 ≈ -1.79.
            this.armsR[0].xRot = -0.35F - raise * 1.6F - strike * 0.6F;
            // Drops the idle w term, so this arm stops swaying during the attack, and sweeps zRot
            // from 2.3 down to 1.1 as strike reaches 1.
            this.armsR[0].zRot = REST[0] - strike * 1.2F;
            // Forearm folds to -1.1 at the top of the wind-up and opens to -0.1 at the end of the
            // strike.
            this.foresR[0].xRot = -0.5F - raise * 0.6F + strike * 0.4F;
            // The hand stays flat while the arm rises and then flicks to -1.0 as the blow
            // finishes.
            this.handsR[0].xRot = -1.0F * strike;
            // Torso turns to -0.15 during the wind-up and swings through to +0.25 by the end of
            // the strike, carrying every other part with it.
            this.torso.yRot = -0.15F * raise + 0.25F * strike;
        }
    }

    /**
     * The colour argument is passed straight through, so tint and alpha come from the caller.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        // One call draws everything, because each part in the tree is a descendant of torso and
        // rendering a part also renders its children.
        this.torso.render(pose, buffer, light, overlay, colour);
    }
}
