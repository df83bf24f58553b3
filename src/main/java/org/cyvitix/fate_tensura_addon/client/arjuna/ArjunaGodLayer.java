/*
 * Draws a golden armour overlay and six circling orbs over players whose ArjunaRace path is
 * BERSERKER and whom ArjunaFormClientState does not mark as human. createLayer builds the mesh,
 * and the constructor stores the baked parts in static fields that renderArm also reads. render
 * draws all geometry twice, once with the cutout TEXTURE and once with the eyes-type GLOW texture.
 * Each armour part is drawn after applying the matching player model part's transform, so it
 * follows that limb's animation. renderArm draws nothing until a layer has been constructed.
 */
package org.cyvitix.fate_tensura_addon.client.arjuna;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;

/**
 * Arjuna · Emissary of God — true form overlay, Berserker path only.
 * Golden armour worn over the player model, with six drifting radiant
 * orbs around the body.
 *
 * <p>Rendered in two passes (base cutout + glowing overlay). Each armour
 * part is drawn in the space of the matching player model part; the crests
 * and back blades are children of the head and body parts.
 */
public class ArjunaGodLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Key for the mesh built by createLayer; the constructor looks up children by the names
     * createLayer gives them.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "arjuna_god"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/arjuna_god.png");
    public static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/arjuna_god_glow.png");

    /**
     * The orb loop in draw spaces the orbs 2π/ORBS radians apart, which is 60 degrees for six.
     */
    private static final int ORBS = 6;

    /**
     * These are static so that renderArm can reach them without a layer instance. Each constructed
     * layer overwrites them, so the last one built is used, and they stay null until the first
     * construction.
     */
    static ModelPart head;
    static ModelPart body;
    static ModelPart rightArm;
    static ModelPart leftArm;
    static ModelPart rightLeg;
    static ModelPart leftLeg;
    static ModelPart orb;

    public ArjunaGodLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          ModelPart root) {
        super(parent);
        // Each name must match a child added in createLayer; getChild throws on a missing name.
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
        orb = root.getChild("orb");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Holds a base 8x8x8 cube, a copy inflated by 0.5 on every side as the helmet shell, and a
        // 10x17x2 plate behind the head from z 3.6 to 5.6.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F,
                                new CubeDeformation(0.5F))
                        .texOffs(32, 32).addBox(-5.0F, -7.0F, 3.6F, 10, 17, 2),
                PartPose.ZERO);
        // side takes -1 and then 1, which gives crest_right at x -3.4 and crest_left at x 3.4.
        // Each crest tilts back by 0.25 rad about X and outward by 0.3 rad about Z.
        for (int side = -1; side <= 1; side += 2) {
            head.addOrReplaceChild(side < 0 ? "crest_right" : "crest_left",
                    CubeListBuilder.create().texOffs(64, 0).addBox(-0.5F, -7.0F, -1.5F, 1, 7, 3),
                    PartPose.offsetAndRotation(side * 3.4F, -7.5F, 0.5F, -0.25F, 0.0F, side * 0.3F));
        }

        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-4.0F, 0.0F, -2.0F, 8, 12, 4)
                        .texOffs(64, 16).addBox(-4.5F, -0.5F, -2.5F, 9, 2, 5)
                        .texOffs(64, 24).addBox(-4.5F, 10.0F, -2.5F, 9, 2, 5),
                PartPose.ZERO);
        // Each row is {side, spread}. side sets the x offset (±3.0) and the sign of the Z tilt,
        // and spread sets the tilt in radians. Each side gets an inner blade at 0.55 rad and an
        // outer one at 1.15 rad, all anchored 4 units behind the body.
        float[][] blades = {{-1, 0.55F}, {-1, 1.15F}, {1, 0.55F}, {1, 1.15F}};
        for (int i = 0; i < blades.length; i++) {
            float side = blades[i][0], spread = blades[i][1];
            // Each blade is a 14-unit shaft rising from its anchor, with a 3x3x3 tip cube above it
            // at y -17.5.
            body.addOrReplaceChild("blade_" + i, CubeListBuilder.create()
                    .texOffs(108, 0).addBox(-1.0F, -14.0F, -0.5F, 2, 14, 1)
                    .texOffs(108, 28).addBox(-1.5F, -17.5F, -1.5F, 3, 3, 3),
                    PartPose.offsetAndRotation(side * 3.0F, 3.0F, 4.0F, 0.3F, 0.0F, side * spread));
        }

        // The arm boxes follow the vanilla arm layout: the right arm starts at x -3 and the left
        // at x -1, both 4 wide. Both arms share the same band and gauntlet texture regions.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4)
                .texOffs(64, 32).addBox(-3.5F, 1.0F, -2.5F, 5, 2, 5)
                .texOffs(88, 32).addBox(-3.5F, 5.0F, -2.5F, 5, 5, 5),
                PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4)
                .texOffs(64, 32).addBox(-1.5F, 1.0F, -2.5F, 5, 2, 5)
                .texOffs(88, 32).addBox(-1.5F, 5.0F, -2.5F, 5, 5, 5),
                PartPose.ZERO);

        // The two legs differ only in the base cube's texture column: 0 for the right leg and 16
        // for the left, both at row 32.
        for (String leg : new String[]{"right_leg", "left_leg"}) {
            root.addOrReplaceChild(leg, CubeListBuilder.create()
                    .texOffs(leg.startsWith("right") ? 0 : 16, 32)
                    .addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4)
                    .texOffs(64, 40).addBox(-2.5F, 4.0F, -2.8F, 5, 3, 1)
                    .texOffs(88, 44).addBox(-2.5F, 6.2F, -2.5F, 5, 6, 5),
                    PartPose.ZERO);
        }

        // The orb has no pose of its own; draw places each copy through the pose stack.
        root.addOrReplaceChild("orb", CubeListBuilder.create()
                .texOffs(108, 20).addBox(-1.0F, -1.0F, -1.0F, 2, 2, 2),
                PartPose.ZERO);

        // 128x128 is the texture size used to turn the texOffs values above into UVs.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * A null race gives false, as does a human-form flag or any path other than BERSERKER.
     */
    public static boolean shows(LivingEntity entity) {
        ArjunaRace race = ArjunaRace.of(entity);
        return race != null && race.path() == ArjunaRace.Path.BERSERKER
                && !ArjunaFormClientState.isHuman(entity);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible or non-matching players get neither pass.
        if (player.isInvisible() || !shows(player)) return;
        // Both passes draw the same geometry; the second uses the eyes render type with GLOW for
        // the glowing overlay.
        draw(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, ageInTicks);
        draw(pose, buffers.getBuffer(RenderType.eyes(GLOW)), light, ageInTicks);
    }

    /**
     * Called once per pass with that pass's buffer, so the armour and orbs are rebuilt for each
     * pass.
     */
    private void draw(PoseStack pose, VertexConsumer buffer, int light, float age) {
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        int overlay = OverlayTexture.NO_OVERLAY;
        part(pose, model.head, head, buffer, light, overlay);
        part(pose, model.body, body, buffer, light, overlay);
        part(pose, model.rightArm, rightArm, buffer, light, overlay);
        part(pose, model.leftArm, leftArm, buffer, light, overlay);
        part(pose, model.rightLeg, rightLeg, buffer, light, overlay);
        part(pose, model.leftLeg, leftLeg, buffer, light, overlay);

        // Six radiant orbs orbiting at body height, gently bobbing.
        for (int i = 0; i < ORBS; i++) {
            // The angle grows by 0.05 rad per tick, offset by i·2π/6. For example, at age 0, orb 0
            // sits at x 0.95, z 0 and orb 3 sits at x -0.95.
            float a = age * 0.05F + i * 6.2831855F / ORBS;
            pose.pushPose();
            // The height is 6 ± 5 pixels divided by 16, so each orb bobs between 1/16 and 11/16.
            // Each orb has its own phase step of 1.7 rad so they don't bob together.
            pose.translate(Mth.cos(a) * 0.95F, (6.0F + 5.0F * Mth.sin(age * 0.07F + i * 1.7F)) / 16.0F,
                    Mth.sin(a) * 0.95F);
            // Spins each orb about its vertical axis at 0.1 rad per tick. The surrounding push and
            // pop keep this from stacking onto later orbs.
            pose.mulPose(Axis.YP.rotation(age * 0.1F));
            orb.render(pose, buffer, light, overlay);
            pose.popPose();
        }
    }

    /**
     * Applies the anchor's current animated position and rotation before rendering the armour
     * part, so the armour moves with that limb. Push and pop leave the stack as it was for the
     * next part.
     */
    private static void part(PoseStack pose, ModelPart anchor, ModelPart part,
                             VertexConsumer buffer, int light, int overlay) {
        pose.pushPose();
        anchor.translateAndRotate(pose);
        part.render(pose, buffer, light, overlay);
        pose.popPose();
    }

    /** Draws the armour sleeve of the given arm in both passes, anchored to the model's arm. */
    public static void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                                 PlayerModel<AbstractClientPlayer> model, HumanoidArm arm) {
        // The static parts are null until some layer has been constructed, and then the call
        // returns without drawing.
        if (rightArm == null) return;
        ModelPart anchor = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ModelPart part = arm == HumanoidArm.RIGHT ? rightArm : leftArm;
        // Uses the same two passes as render, with the given light for both.
        for (RenderType type : new RenderType[]{RenderType.entityCutoutNoCull(TEXTURE),
                RenderType.eyes(GLOW)}) {
            part(pose, anchor, part, buffers.getBuffer(type), light, OverlayTexture.NO_OVERLAY);
        }
    }
}
