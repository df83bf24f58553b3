package org.cyvitix.fate_tensura_addon.client.leonidas;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity;

/**
 * Layers the spartan kit over the Spartan's player-model body:
 * <ul>
 *   <li>a crested helmet on the head,
 *   <li>a cuirass and skirt on the body,
 *   <li>bracers on the arms,
 *   <li>greaves with knee plates on the legs,
 *   <li>a cape behind the torso.
 * </ul>
 * Each gear part is drawn with the pose of the matching player-model part, so
 * the kit follows the body's animation.
 */
public class SpartanGearLayer extends RenderLayer<SpartanEntity, PlayerModel<SpartanEntity>> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "spartan_gear"), "main");

    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spartan_gear.png");

    /** Child names of the layer, in {@link #bone} order. */
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /** Indexed like {@link #BONES}. */
    private final ModelPart[] parts = new ModelPart[BONES.length];
    private final ModelPart cape;

    public SpartanGearLayer(RenderLayerParent<SpartanEntity, PlayerModel<SpartanEntity>> parent, ModelPart root) {
        super(parent);
        for (int i = 0; i < BONES.length; i++) {
            // Gear children are named "spartan_" plus the BONES entry, so createLayer and BONES
            // must change together or the lookup fails.
            parts[i] = root.getChild("spartan_" + BONES[i]);
        }
        this.cape = root.getChild("spartan_cape");
    }

    /**
     * The gear model in player-model space (the part poses are
     * {@link PartPose#ZERO}; the texture is 64x64).
     */
    public static LayerDefinition createLayer() {
        // Every gear part has a zero pose because render places it on the matching player-model
        // bone, so each box is given relative to that bone's pivot.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head bone: a helmet shell slightly larger than the head, topped by a crest.
        root.addOrReplaceChild("spartan_head", CubeListBuilder.create()
                        // Helmet shell.
                        .texOffs(22, 0).addBox(-4.5F, -8.5F, -4.5F, 9.0F, 9.0F, 9.0F)
                        // Crest base on top of the helmet.
                        .texOffs(20, 47).addBox(-0.5F, -9.5F, -3.5F, 1.0F, 1.0F, 7.0F)
                        // Crest.
                        .texOffs(28, 21).addBox(-1.0F, -12.5F, -5.5F, 2.0F, 3.0F, 11.0F)
                        // Crest tail hanging down the back.
                        .texOffs(36, 47).addBox(-1.0F, -11.5F, 5.5F, 2.0F, 6.0F, 2.0F),
                PartPose.ZERO);

        // Torso bone: a cuirass over the body.
        root.addOrReplaceChild("spartan_body", CubeListBuilder.create()
                        .texOffs(0, 21).addBox(-4.5F, -0.5F, -2.5F, 9.0F, 10.0F, 5.0F)
                        // Waist skirt.
                        .texOffs(20, 36).addBox(-5.0F, 9.0F, -3.0F, 10.0F, 4.0F, 6.0F),
                PartPose.ZERO);

        // Arm bones: bracers on the lower arms.
        root.addOrReplaceChild("spartan_right_arm", CubeListBuilder.create()
                        .texOffs(0, 47).addBox(-3.5F, 5.5F, -2.5F, 5.0F, 4.0F, 5.0F),
                PartPose.ZERO);
        // The left bracer mirrors the right about the pivot: x spans -1.5..3.5 against -3.5..1.5
        // for the right, half a pixel outside the arm on each side.
        root.addOrReplaceChild("spartan_left_arm", CubeListBuilder.create()
                        .texOffs(0, 47).addBox(-1.5F, 5.5F, -2.5F, 5.0F, 4.0F, 5.0F),
                PartPose.ZERO);

        // Leg bones: greaves on the lower legs.
        root.addOrReplaceChild("spartan_right_leg", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 6.0F, 5.0F)
                        // Knee plates on the front.
                        .texOffs(44, 47).addBox(-2.0F, 3.4F, -2.9F, 4.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // Leg boxes sit centred on the pivot, so the left greave is identical to the right.
        root.addOrReplaceChild("spartan_left_leg", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-2.5F, 5.0F, -2.5F, 5.0F, 6.0F, 5.0F)
                        .texOffs(44, 47).addBox(-2.0F, 3.4F, -2.9F, 4.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // The cape is its own part, hanging behind the torso; its tilt is
        // animated in render.
        root.addOrReplaceChild("spartan_cape", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.0F, 0.0F, 0.0F, 10.0F, 20.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 2.6F, 0.14F, 0.0F, 0.0F));

        // 64x64 must match the texture file, or every texOffs above maps to the wrong pixels.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The player-model part whose pose gear bone {@code index} follows (in
     * {@link #BONES} order).
     */
    private ModelPart bone(int index) {
        // The index order must match BONES; any index past 4 gets the left leg.
        PlayerModel<SpartanEntity> model = getParentModel();
        return switch (index) {
            case 0 -> model.head;
            case 1 -> model.body;
            case 2 -> model.rightArm;
            case 3 -> model.leftArm;
            case 4 -> model.rightLeg;
            default -> model.leftLeg;
        };
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, SpartanEntity spartan,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // An invisible Spartan shows no gear either.
        if (spartan.isInvisible()) {
            return;
        }
        // No culling, so the cape's back and the inside of the helmet stay visible.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The overlay follows the entity's hurt state, so the gear flashes with the body; 0.0F
        // adds no white flash.
        int overlay = LivingEntityRenderer.getOverlayCoords(spartan, 0.0F);

        for (int i = 0; i < BONES.length; i++) {
            pose.pushPose();
            // The bone's current animated pose is applied first, so the zero-posed gear part lands
            // on it and moves with it.
            bone(i).translateAndRotate(pose);
            parts[i].render(pose, buffer, light, overlay);
            pose.popPose();
        }

        // The cape flares with walk speed and flutters slowly over time.
        cape.xRot = 0.14F + Math.min(1.0F, limbSwingAmount) * 0.9F + Mth.sin(ageInTicks * 0.12F) * 0.04F;
        // The xRot set above replaces the 0.14 from createLayer every frame: standing still it
        // stays near 0.14, and at full walk speed it reaches 0.14 + 0.9 = 1.04 radians, give or
        // take 0.04 of flutter.
        pose.pushPose();
        // The cape follows the torso bone and keeps its own offset from createLayer, 2.6 behind
        // the body's pivot.
        bone(1).translateAndRotate(pose);
        cape.render(pose, buffer, light, overlay);
        pose.popPose();
    }

}
