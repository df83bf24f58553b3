/*
 * Builds two humanoid armour models from hand-written layer definitions and caches both the first
 * time either is asked for. The outer mesh inflates the standard humanoid boxes by 1.0 and
 * attaches extra "limiter" boxes to the head, body, both arms and both legs. The inner mesh
 * inflates them by 0.5 and adds a low belt and panel to the body only. The extra boxes are
 * children of the standard bones, so they follow whatever pose the bones are given. get(true)
 * returns the inner model and get(false) the outer.
 */
package org.cyvitix.fate_tensura_addon.client.mori;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hand-built armour model for the Limiter, with extra boxes rigged to the humanoid bones.
 */
public final class LimiterArmorModel {
    private LimiterArmorModel() {}

    /**
     * Both stay null until the first get() call, which fills them together.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    /** Built once and reused; the legs slot gets the inner model. */
    public static HumanoidModel<LivingEntity> get(boolean legs) {
        // Checking outer alone is enough, because both fields are assigned in the same branch.
        if (outer == null) {
            outer = new HumanoidModel<>(outer().bakeRoot());
            inner = new HumanoidModel<>(inner().bakeRoot());
        }
        return legs ? inner : outer;
    }

    /** Outer layer: head, body, arms and legs pieces. */
    private static LayerDefinition outer() {
        CubeDeformation inflate = new CubeDeformation(1.0f);
        // The inflate grows the standard humanoid cubes so they sit over the player's own skin
        // layer; the second argument is a y offset of 0.
        MeshDefinition mesh = HumanoidModel.createMesh(inflate, 0.0f);
        PartDefinition root = mesh.getRoot();

        // Each bone gets its own child named "limiter", so the same name under different parents
        // does not clash. PartPose.ZERO places the boxes relative to the bone's pivot.
        root.getChild("head").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(58, 50).addBox(-5.4f, -8.8f, -5.8f, 10.8f, 9.0f, 0.8f)      // the visor
                .texOffs(82, 50).addBox(-0.6f, -11.0f, -3.0f, 1.2f, 2.4f, 6.0f)      // head-rest stem
                .texOffs(6, 64).addBox(-3.2f, -5.0f, -6.1f, 2.0f, 1.2f, 0.4f)          // visor eye
                .texOffs(6, 64).addBox(1.2f, -5.0f, -6.1f, 2.0f, 1.2f, 0.4f)           // visor eye
                .texOffs(78, 32).addBox(-5.6f, -1.4f, -5.6f, 11.2f, 1.8f, 11.2f),     // headband
                PartPose.ZERO);

        root.getChild("body").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(30, 32).addBox(-5.6f, -0.6f, -3.8f, 11.2f, 8.6f, 7.6f)        // waist band
                .texOffs(116, 50).addBox(-1.5f, 2.0f, -4.3f, 3.0f, 3.0f, 0.6f)        // waist buckle
                .texOffs(74, 32).addBox(-3.0f, 5.0f, 3.9f, 1.0f, 14.0f, 1.0f)         // kilt strap
                .texOffs(70, 32).addBox(-0.5f, 5.0f, 3.9f, 1.0f, 16.0f, 1.0f)         // kilt strap
                .texOffs(26, 50).addBox(2.0f, 5.0f, 3.9f, 1.0f, 12.0f, 1.0f),         // kilt strap
                PartPose.ZERO);

        // The right arm's boxes lie at negative x; the left arm below mirrors them across x = 0
        // and samples the same texture regions.
        root.getChild("right_arm").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(0, 50).addBox(-6.6f, -4.2f, -3.9f, 4.2f, 5.4f, 7.8f)
                .texOffs(0, 64).addBox(-6.95f, -2.6f, -1.0f, 0.4f, 2.0f, 2.0f)        // shoulder clip
                .texOffs(30, 50).addBox(-4.5f, 5.0f, -3.5f, 7.0f, 5.0f, 7.0f),
                PartPose.ZERO);

        // Mirror of the right arm: −6.6..−2.4 becomes 2.4..6.6, and −4.5..2.5 becomes −2.5..4.5.
        root.getChild("left_arm").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(0, 50).addBox(2.4f, -4.2f, -3.9f, 4.2f, 5.4f, 7.8f)
                .texOffs(0, 64).addBox(6.55f, -2.6f, -1.0f, 0.4f, 2.0f, 2.0f)
                .texOffs(30, 50).addBox(-2.5f, 5.0f, -3.5f, 7.0f, 5.0f, 7.0f),
                PartPose.ZERO);

        // Both legs use identical boxes relative to their own pivots.
        root.getChild("right_leg").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-3.4f, 4.0f, -3.6f, 6.8f, 9.2f, 7.2f)
                .texOffs(98, 50).addBox(-3.2f, 2.0f, -4.0f, 6.4f, 3.0f, 1.2f),
                PartPose.ZERO);

        root.getChild("left_leg").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-3.4f, 4.0f, -3.6f, 6.8f, 9.2f, 7.2f)
                .texOffs(98, 50).addBox(-3.2f, 2.0f, -4.0f, 6.4f, 3.0f, 1.2f),
                PartPose.ZERO);

        // Every texOffs above assumes a 128×128 texture sheet.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Inner layer used for the legs slot, with a smaller inflate than the outer one. */
    private static LayerDefinition inner() {
        // 0.5 is half the outer model's inflate, so the legs-slot boxes sit closer to the body
        // than the other armour pieces.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.5f), 0.0f);

        mesh.getRoot().getChild("body").addOrReplaceChild("limiter", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-5.3f, 10.0f, -3.3f, 10.6f, 7.0f, 6.6f)
                .texOffs(36, 32).addBox(-2.0f, 10.0f, -3.9f, 4.0f, 8.0f, 0.6f),       // front buckle panel
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 128, 128);
    }
}
