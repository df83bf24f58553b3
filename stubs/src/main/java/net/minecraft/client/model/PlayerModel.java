// Stand-in for Minecraft's PlayerModel: the biped plus its outer skin layer (jacket, sleeves, pants).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart jacket;
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;

    /**
     * The slim flag is ignored here, and no ear or cloak part is read, while Minecraft's
     * PlayerModel keeps the flag and takes both parts from the root.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        jacket = root.getChild("jacket");
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
    }

    /** The biped with an outer copy of body and limbs; slim arms are 3 pixels wide instead of 4. */
    public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
        // This stub's mesh gets no ear or cloak child, while Minecraft's adds both.
        MeshDefinition mesh = HumanoidModel.createMesh(grow, 0);
        PartDefinition root = mesh.getRoot();
        CubeDeformation outer = new CubeDeformation(grow.grow() + 0.25F);
        float arm = slim ? 3 : 4;
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(1 - arm, -2, -2, arm, 12, 4, grow), PartPose.offset(-5, slim ? 2.5F : 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                .addBox(-1, -2, -2, arm, 12, 4, grow), PartPose.offset(5, slim ? 2.5F : 2, 0));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32)
                .addBox(1 - arm, -2, -2, arm, 12, 4, outer), PartPose.offset(-5, slim ? 2.5F : 2, 0));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48)
                .addBox(-1, -2, -2, arm, 12, 4, outer), PartPose.offset(5, slim ? 2.5F : 2, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
                .addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9F, 12, 0));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-2, 0, -2, 4, 12, 4, outer), PartPose.offset(1.9F, 12, 0));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-2, 0, -2, 4, 12, 4, outer), PartPose.offset(-1.9F, 12, 0));
        root.addOrReplaceChild("jacket", CubeListBuilder.create().texOffs(16, 32)
                .addBox(-4, 0, -2, 8, 12, 4, outer), PartPose.ZERO);
        return mesh;
    }

    @Override
    List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(jacket, leftSleeve, rightSleeve, leftPants, rightPants));
        return all;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
