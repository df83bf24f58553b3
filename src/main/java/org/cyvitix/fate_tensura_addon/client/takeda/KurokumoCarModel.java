/*
 * Builds and animates the car form of the Kurokumo from textured boxes on a 256 by 256 texture.
 * create() defines the mesh, including four wheel parts named wheel0 to wheel3. The constructor
 * looks these up by name in the baked root, so the names in both places must match. setupAnim
 * turns only those wheels, and renderToBuffer draws the whole part tree.
 */
package org.cyvitix.fate_tensura_addon.client.takeda;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;

/**
 * The car form of the Kurokumo, built from textured boxes. The wheels spin with limb swing.
 */
public class KurokumoCarModel extends EntityModel<KurokumoEntity> {

    private final ModelPart root;
    /**
     * Indexed the same way as the wheel position table in create().
     */
    private final ModelPart[] wheels = new ModelPart[4];

    public KurokumoCarModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < 4; i++) wheels[i] = root.getChild("wheel" + i);
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();

        // UV offsets on the 256x256 texture: body 0,0 · hood 0,84 · cabin 112,84 · roof 0,110 ·
        // deck 88,115 · spoiler 0,160 · wheels 0,140 · lights/grille/badge/mirrors 30-130,140.
        parts.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-17, 13, -38, 34, 8, 76), PartPose.ZERO);
        // Coordinates are in model pixels with y pointing down. The body spans z from -38 to 38,
        // and the headlights at z -38.5 mark negative z as the front.
        parts.addOrReplaceChild("hood", CubeListBuilder.create()
                .texOffs(0, 84).addBox(-16, 11, -36, 32, 2, 24), PartPose.ZERO);
        parts.addOrReplaceChild("cabin", CubeListBuilder.create()
                .texOffs(112, 84).addBox(-13, 6, -12, 26, 5, 26), PartPose.ZERO);
        parts.addOrReplaceChild("roof", CubeListBuilder.create()
                .texOffs(0, 110).addBox(-12, 5, -8, 24, 1, 20), PartPose.ZERO);
        parts.addOrReplaceChild("deck", CubeListBuilder.create()
                .texOffs(88, 115).addBox(-16, 10, 14, 32, 3, 22), PartPose.ZERO);
        // The two struts sit just below the wing at either end and share one small texture patch.
        parts.addOrReplaceChild("spoiler", CubeListBuilder.create()
                .texOffs(0, 160).addBox(-16, 8, 33, 32, 1, 4)                     // wing
                .texOffs(100, 140).addBox(-12, 9, 34, 1, 1, 1)                    // support struts
                .texOffs(100, 140).addBox(11, 9, 34, 1, 1, 1), PartPose.ZERO);
        // Lights, grille and badge each reach a fraction of a pixel past the face behind them, so
        // they draw in front of it instead of sharing its plane.
        parts.addOrReplaceChild("lights", CubeListBuilder.create()
                .texOffs(30, 140).addBox(-15, 15, -38.5f, 7, 1, 1)                // headlight bar
                .texOffs(30, 140).addBox(8, 15, -38.5f, 7, 1, 1)
                .texOffs(50, 140).addBox(-16, 14, 37.5f, 9, 1, 1)                 // tail light bar
                .texOffs(50, 140).addBox(7, 14, 37.5f, 9, 1, 1), PartPose.ZERO);
        parts.addOrReplaceChild("grille", CubeListBuilder.create()
                .texOffs(75, 140).addBox(-10, 16, -38.6f, 20, 3, 1), PartPose.ZERO);
        parts.addOrReplaceChild("badge", CubeListBuilder.create()
                .texOffs(120, 140).addBox(-1.5f, 12.2f, -36.6f, 3, 1, 1), PartPose.ZERO);
        parts.addOrReplaceChild("mirrors", CubeListBuilder.create()
                .texOffs(130, 140).addBox(-16, 9, -11, 3, 2, 2)
                .texOffs(130, 140).addBox(13, 9, -11, 3, 2, 2), PartPose.ZERO);

        // wheel positions (x, z)
        float[][] w = {{-17, -25}, {17, -25}, {-17, 24}, {17, 24}};
        // Each wheel box is centred on its pivot, so turning xRot spins it about its own axle. A
        // centre height of 19.5 plus a radius of 4.5 puts the tread at y 24, the bottom edge of an
        // entity model.
        for (int i = 0; i < 4; i++) {
            parts.addOrReplaceChild("wheel" + i, CubeListBuilder.create()
                    .texOffs(0, 140).addBox(-2f, -4.5f, -4.5f, 4, 9, 9),
                    PartPose.offset(w[i][0], 19.5f, w[i][1]));
        }
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(KurokumoEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // limbSwing grows with distance travelled, so the wheels turn in step with motion; at
        // limbSwing 5, each wheel sits at 6 radians. The other angles are unused.
        for (ModelPart wheel : wheels) wheel.xRot = limbSwing * 1.2f;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer vertex, int light, int overlay, int color) {
        // Drawing the root draws every child part, wheels included, with the caller's light,
        // overlay and colour.
        root.render(pose, vertex, light, overlay, color);
    }
}
