// Stand-in for Minecraft's HumanoidModel: the head, body, arms and legs of a biped, with a plain walk pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    static final float DEG = (float) (Math.PI / 180);
    static final float PI = (float) Math.PI;

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** A 32-pixel biped: neck pivot at the top of the body, shoulders 2 below it, hips at 12. */
    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation hatGrow = new CubeDeformation(grow.grow() + 0.5F);
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4, -8, -4, 8, 8, 8, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4, -8, -4, 8, 8, 8, hatGrow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4, 0, -2, 8, 12, 4, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3, -2, -2, 4, 12, 4, grow), PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                .addBox(-1, -2, -2, 4, 12, 4, grow), PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(-1.9F, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    /**
     * Minecraft also bobs the arms with ageInTicks, lowers and shifts parts when crouching and has
     * a swimming pose; this stub keeps only the head turn, walk swing and a body tilt.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;
        body.yRot = 0;
        float phase = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(phase + PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(phase) * limbSwingAmount;
        rightArm.yRot = leftArm.yRot = 0;
        rightArm.zRot = leftArm.zRot = 0;
        rightLeg.xRot = (float) Math.cos(phase) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(phase + PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = leftLeg.yRot = 0;
        rightLeg.zRot = leftLeg.zRot = 0;
        if (riding) {
            rightArm.xRot -= PI / 5;
            leftArm.xRot -= PI / 5;
            rightLeg.xRot = leftLeg.xRot = -1.4F;
            rightLeg.yRot = PI / 10;
            leftLeg.yRot = -PI / 10;
        }
        poseArm(rightArm, rightArmPose);
        poseArm(leftArm, leftArmPose);
        // Minecraft's attack swing turns the body and moves both arms, starting from the entity's
        // main arm; here only the right arm moves.
        if (attackTime > 0) {
            // the main arm swings down and across through the attack
            rightArm.xRot -= (float) Math.sin(attackTime * PI) * 1.2F;
        }
        body.xRot = crouching ? 0.5F : 0;
        hat.copyFrom(head);
    }

    /**
     * Minecraft also turns a blocking arm inward and raises both arms together for a bow or
     * crossbow, which this stub does not.
     */
    private void poseArm(ModelPart arm, ArmPose pose) {
        switch (pose) {
            case ITEM -> arm.xRot = arm.xRot * 0.5F - PI / 10;
            case BLOCK -> arm.xRot = arm.xRot * 0.5F - 0.94F;
            case BOW_AND_ARROW, CROSSBOW_HOLD -> {
                arm.xRot = -PI / 2 + head.xRot;
                arm.yRot = head.yRot;
            }
            case THROW_SPEAR -> arm.xRot = -PI;
            default -> {
            }
        }
    }

    public void copyPropertiesTo(HumanoidModel<T> other) {
        super.copyPropertiesTo(other);
        other.leftArmPose = leftArmPose;
        other.rightArmPose = rightArmPose;
        other.crouching = crouching;
        other.head.copyFrom(head);
        other.hat.copyFrom(hat);
        other.body.copyFrom(body);
        other.rightArm.copyFrom(rightArm);
        other.leftArm.copyFrom(leftArm);
        other.rightLeg.copyFrom(rightLeg);
        other.leftLeg.copyFrom(leftLeg);
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) part.visible = visible;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(pose, buffer, light, overlay, color);
    }

    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_HOLD
    }
}
