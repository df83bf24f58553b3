/*
 * Builds and caches two humanoid armour models. The outer one is inflated by 1.0 and adds extra
 * cubes to the head, body, arms and legs. The inner one is inflated by 0.5 and adds only an upper
 * cube to each leg. Every extra shape is a child named curruid, attached at zero pose to a
 * standard humanoid part, so it moves with that part. get bakes both models on its first call and
 * returns the same cached instances afterwards.
 */
package org.cyvitix.fate_tensura_addon.client.cuchulainn;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

public final class CurruidArmorModel {

    /**
     * Both stay null until the first get call, which assigns them together.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    private CurruidArmorModel() {
    }

    // Leggings use the inner layer, every other slot the outer one.
    public static HumanoidModel<LivingEntity> get(boolean legs) {
        // Testing outer alone is enough because both fields are set in the same branch. The baked
        // instances are shared by every caller, so any change to one model shows on every wearer.
        if (outer == null) {
            outer = new HumanoidModel<>(outer().bakeRoot());
            inner = new HumanoidModel<>(inner().bakeRoot());
        }
        // Helmet, chestplate and boots all receive the same outer instance, so nothing here
        // differs between those slots.
        return legs ? inner : outer;
    }

    private static LayerDefinition outer() {
        // Deformation 1.0 grows each base humanoid box by one unit per side. The curruid boxes
        // below use plain addBox and are not inflated.
        var mesh = HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F);
        var root = mesh.getRoot();
        // Head: a band and small plates across the face, then a column from y -9.0 up to -26.4.
        // Its boxes narrow from 3.2 to 0.7 while moving forward from z -2.6 to -7.0, giving a
        // tapering, forward-leaning spike.
        root.getChild("head").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(62, 48).addBox(-5.2F, -9.0F, -5.6F, 10.4F, 5.0F, 1.0F)
                .texOffs(106, 48).addBox(-2.5F, -4.2F, -6.6F, 5.0F, 3.0F, 1.6F)
                .texOffs(0, 56).addBox(-4.6F, -1.4F, -5.4F, 9.2F, 1.8F, 2.0F)
                .texOffs(36, 56).addBox(-3.4F, -6.2F, -5.9F, 2.0F, 1.2F, 0.4F)
                .texOffs(36, 56).addBox(1.4F, -6.2F, -5.9F, 2.0F, 1.2F, 0.4F)
                .texOffs(104, 32).addBox(-1.6F, -12.0F, -2.6F, 3.2F, 3.6F, 3.2F)
                .texOffs(0, 48).addBox(-1.2F, -16.0F, -3.6F, 2.4F, 4.4F, 2.4F)
                .texOffs(54, 48).addBox(-0.9F, -20.0F, -4.8F, 1.8F, 4.4F, 1.8F)
                .texOffs(98, 48).addBox(-0.6F, -23.6F, -6.0F, 1.2F, 3.8F, 1.2F)
                .texOffs(32, 56).addBox(-0.35F, -26.4F, -7.0F, 0.7F, 3.0F, 0.7F),
                PartPose.ZERO);
        // Body: a strip down the back and five small boxes spaced 2.3 apart in y. Their width
        // drops by 0.108 per step (1.08, 0.972 … 0.648) and their height by 0.288 (2.88 to 1.728).
        // A chain of four boxes, each 4 deep, steps back from z 2.6 to 14.6 and down from y 10 to
        // 14 while narrowing from 3.2 to 1.4.
        root.getChild("body").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(54, 32).addBox(-1.0F, -0.6F, 2.6F, 2.0F, 12.4F, 1.4F)
                .texOffs(120, 48).addBox(-0.4F, 0.0F, 3.8F, 1.08F, 2.88F, 1.08F)
                .texOffs(32, 56).addBox(-0.4F, 2.3F, 3.8F, 0.972F, 2.592F, 0.972F)
                .texOffs(32, 56).addBox(-0.4F, 4.6F, 3.8F, 0.864F, 2.304F, 0.864F)
                .texOffs(32, 56).addBox(-0.4F, 6.9F, 3.8F, 0.756F, 2.016F, 0.756F)
                .texOffs(48, 56).addBox(-0.4F, 9.2F, 3.8F, 0.648F, 1.728F, 0.648F)
                .texOffs(12, 48).addBox(-1.6F, 10.0F, 2.6F, 3.2F, 3.0F, 4.0F)
                .texOffs(28, 48).addBox(-1.3F, 11.0F, 6.6F, 2.6F, 2.6F, 4.0F)
                .texOffs(42, 48).addBox(-1.0F, 12.5F, 10.6F, 2.0F, 2.2F, 4.0F)
                .texOffs(86, 48).addBox(-0.7F, 14.0F, 14.6F, 1.4F, 1.8F, 4.0F)
                .texOffs(32, 56).addBox(-0.4F, 7.2F, 3.6F, 0.8F, 2.8F, 1.0F)
                .texOffs(32, 56).addBox(-0.4F, 8.2F, 7.6F, 0.8F, 2.8F, 1.0F)
                .texOffs(32, 56).addBox(-0.4F, 9.8F, 11.6F, 0.8F, 2.6F, 1.0F)
                .texOffs(32, 56).addBox(-0.4F, 11.6F, 15.6F, 0.8F, 2.4F, 1.0F),
                PartPose.ZERO);
        // Right arm: a shoulder piece, three small spikes losing 0.126 width per step (0.84,
        // 0.714, 0.588), a sleeve box and three hanging strips. The left arm's shoulder, sleeve
        // and strip boxes are this arm's boxes reflected across x = 0, so a box at min x with
        // width w moves to -(x + w). For example, the strip at -6.2 with width 1.6 starts at 4.6.
        root.getChild("right_arm").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(78, 32).addBox(-5.2F, -3.6F, -3.2F, 5.2F, 3.6F, 6.4F)
                .texOffs(32, 56).addBox(-4.6F, -5.6F, -1.2F, 0.84F, 2.24F, 0.84F)
                .texOffs(48, 56).addBox(-4.6F, -5.6F, 0.0F, 0.714F, 1.904F, 0.714F)
                .texOffs(48, 56).addBox(-4.6F, -5.6F, 1.2F, 0.588F, 1.568F, 0.588F)
                .texOffs(0, 32).addBox(-5.5F, 3.0F, -3.8F, 7.0F, 8.0F, 7.6F)
                .texOffs(70, 32).addBox(-6.2F, 10.0F, -3.6F, 1.6F, 10.0F, 1.4F)
                .texOffs(62, 32).addBox(-2.9F, 10.0F, -4.6F, 1.8F, 12.0F, 1.4F)
                .texOffs(70, 32).addBox(0.4F, 10.0F, -3.6F, 1.6F, 10.0F, 1.4F),
                PartPose.ZERO);
        root.getChild("left_arm").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(78, 32).addBox(0.0F, -3.6F, -3.2F, 5.2F, 3.6F, 6.4F)
                .texOffs(32, 56).addBox(3.4F, -5.6F, -1.2F, 0.84F, 2.24F, 0.84F)
                .texOffs(48, 56).addBox(3.4F, -5.6F, 0.0F, 0.714F, 1.904F, 0.714F)
                .texOffs(48, 56).addBox(3.4F, -5.6F, 1.2F, 0.588F, 1.568F, 0.588F)
                .texOffs(0, 32).addBox(-1.5F, 3.0F, -3.8F, 7.0F, 8.0F, 7.6F)
                .texOffs(70, 32).addBox(-2.0F, 10.0F, -3.6F, 1.6F, 10.0F, 1.4F)
                .texOffs(62, 32).addBox(1.1F, 10.0F, -4.6F, 1.8F, 12.0F, 1.4F)
                .texOffs(70, 32).addBox(4.6F, 10.0F, -3.6F, 1.6F, 10.0F, 1.4F),
                PartPose.ZERO);
        // Both legs get identical, unreflected boxes: a shin piece from y 4.0 to 12.4, three
        // shrinking spikes down its front and three toe pieces at y 11.0.
        root.getChild("right_leg").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(30, 32).addBox(-2.8F, 4.0F, -3.0F, 5.6F, 8.4F, 5.8F)
                .texOffs(48, 56).addBox(-0.3F, 5.0F, -3.8F, 0.72F, 1.92F, 0.72F)
                .texOffs(48, 56).addBox(-0.3F, 7.4F, -3.8F, 0.612F, 1.632F, 0.612F)
                .texOffs(48, 56).addBox(-0.3F, 9.8F, -3.8F, 0.504F, 1.344F, 0.504F)
                .texOffs(42, 56).addBox(-2.6F, 11.0F, -4.8F, 1.0F, 1.0F, 2.0F)
                .texOffs(24, 56).addBox(-0.5F, 11.0F, -5.2F, 1.0F, 1.0F, 2.4F)
                .texOffs(42, 56).addBox(1.6F, 11.0F, -4.8F, 1.0F, 1.0F, 2.0F),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(30, 32).addBox(-2.8F, 4.0F, -3.0F, 5.6F, 8.4F, 5.8F)
                .texOffs(48, 56).addBox(-0.3F, 5.0F, -3.8F, 0.72F, 1.92F, 0.72F)
                .texOffs(48, 56).addBox(-0.3F, 7.4F, -3.8F, 0.612F, 1.632F, 0.612F)
                .texOffs(48, 56).addBox(-0.3F, 9.8F, -3.8F, 0.504F, 1.344F, 0.504F)
                .texOffs(42, 56).addBox(-2.6F, 11.0F, -4.8F, 1.0F, 1.0F, 2.0F)
                .texOffs(24, 56).addBox(-0.5F, 11.0F, -5.2F, 1.0F, 1.0F, 2.4F)
                .texOffs(42, 56).addBox(1.6F, 11.0F, -4.8F, 1.0F, 1.0F, 2.0F),
                PartPose.ZERO);
        // The texture is 128 by 128 and must contain every texOffs used above; the largest offsets
        // are 120 across and 56 down.
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static LayerDefinition inner() {
        // The inner layer uses the smaller 0.5 inflation. Only the legs get a curruid box,
        // spanning y 0 to 4, which is just above where the outer leg piece begins at y 4.
        var mesh = HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F);
        var root = mesh.getRoot();
        root.getChild("right_leg").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.6F, 0.0F, -2.8F, 5.2F, 4.0F, 5.6F),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("curruid", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2.6F, 0.0F, -2.8F, 5.2F, 4.0F, 5.6F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }
}
