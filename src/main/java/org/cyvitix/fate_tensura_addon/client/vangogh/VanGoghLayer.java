/*
 * Draws a costume over a Van Gogh player's model in one of two looks, the god form or a stage-3
 * outfit. createLayer builds the whole mesh as named parts of one root, and the constructor takes
 * each of them back from the baked root by the same name. render first decides whether to draw at
 * all and which look applies. It then pins each part to the matching player-model part by applying
 * that part's transform inside its own pushPose/popPose pair, so the costume follows head, arm,
 * body and leg motion. The god flag comes from VanGoghFormClientState, combined with the race
 * check in isGod.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

import org.cyvitix.fate_tensura_addon.race.servant.vangogh.VanGoghRace;

/**
 * Van Gogh outfit layer. Two forms:
 *
 * <ul>
 *   <li><b>Stage-3 form</b>: halo, suit over arms, body and legs, puffed
 *       sleeves, a striped hoop and a translucent bell skirt.</li>
 *   <li><b>God form</b>: sunflower around the head, gown with skirt, puffed
 *       shoulders and gloves.</li>
 * </ul>
 */
public class VanGoghLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "van_gogh"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/van_gogh.png");
    /**
     * Used only with the eyes render type, as a glowing second pass over the halo or the
     * sunflower.
     */
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/van_gogh_glow.png");

    /**
     * The hoop is split into this many spokes, each turned by TWO_PI / 22, about 0.286 rad or 16.4
     * degrees, from the one before.
     */
    public static final int STRIPES = 22;
    public static final int BARS = 12;

    // Stage-3 form.
    private final ModelPart halo;
    /**
     * The dress, hoop and suit legs are drawn opaque, while flare, bulb and bulbBase go through
     * the translucent pass at the end of render.
     */
    private final ModelPart dress;
    private final ModelPart flare;
    private final ModelPart suitArmRight;
    private final ModelPart suitArmLeft;
    private final ModelPart suitLegRight;
    private final ModelPart suitLegLeft;
    private final ModelPart sleeveRight;
    private final ModelPart sleeveLeft;
    private final ModelPart hoop;
    private final ModelPart bulb;
    private final ModelPart bulbBase;
    // God form.
    private final ModelPart sunflower;
    private final ModelPart gown;
    private final ModelPart gownSkirt;
    private final ModelPart puffRight;
    private final ModelPart puffLeft;
    private final ModelPart gloveRight;
    private final ModelPart gloveLeft;
    private final ModelPart parasol;

    /**
     * Each child name here must equal a name given in createLayer, or the lookup of that part
     * fails when the layer is built.
     */
    public VanGoghLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                        ModelPart root) {
        super(parent);
        this.halo = root.getChild("halo");
        this.dress = root.getChild("dress");
        this.flare = root.getChild("flare");
        this.suitArmRight = root.getChild("suit_arm_right");
        this.suitArmLeft = root.getChild("suit_arm_left");
        this.suitLegRight = root.getChild("suit_leg_right");
        this.suitLegLeft = root.getChild("suit_leg_left");
        this.sleeveRight = root.getChild("sleeve_right");
        this.sleeveLeft = root.getChild("sleeve_left");
        this.hoop = root.getChild("hoop");
        this.bulb = root.getChild("bulb");
        this.bulbBase = root.getChild("bulb_base");
        this.sunflower = root.getChild("sunflower");
        this.gown = root.getChild("gown");
        this.gownSkirt = root.getChild("gown_skirt");
        this.puffRight = root.getChild("puff_right");
        this.puffLeft = root.getChild("puff_left");
        this.gloveRight = root.getChild("glove_right");
        this.gloveLeft = root.getChild("glove_left");
        this.parasol = root.getChild("parasol");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 9x9 plate sits at z 4.6 to 5.6, just behind the back of the head box (which ends at
        // z 4). It spans y -16 to -7, so its centre is at y -11.5.
        PartDefinition halo = root.addOrReplaceChild("halo",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.5f, -16.0f, 4.6f, 9.0f, 9.0f, 1.0f),
                PartPose.ZERO);
        for (int i = 0; i < 5; i++) {
            // The five spikes fan out at -0.76, -0.38, 0, 0.38 and 0.76 rad. For example, i = 2
            // gives a = 0, and the spike is placed at (0, -15.5), straight above the plate's
            // centre, on a circle of radius 4.
            float a = (i - 2) * 0.38f;
            // The middle spike is 7 tall instead of 5. Each box grows toward negative y from its
            // pivot, and the z-rotation by a tilts it outward along the radius.
            halo.addOrReplaceChild("spike_" + i,
                    CubeListBuilder.create().texOffs(48, 0)
                            .addBox(-0.5f, -5 - (i == 2 ? 2 : 0), -0.25f, 1.0f, 5 + (i == 2 ? 2 : 0), 0.5f),
                    PartPose.offsetAndRotation(Mth.sin(a) * 4.0f, -11.5f - Mth.cos(a) * 4.0f, 5.2f,
                            0.0f, 0.0f, a));
        }

        // stage-3 form
        root.addOrReplaceChild("dress", CubeListBuilder.create().texOffs(192, 64)
                .addBox(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, new CubeDeformation(0.3f)), PartPose.ZERO);
        // The texture offsets are packed so that the boxes don't overlap. The dress's 8x12x4 box
        // uses u 192 to 216 (2*(4+8) = 24 wide), the arm's 4x12x4 uses 216 to 232, and the leg
        // starts at 232. A deformation of 0.3 grows each box past the limb it covers, so the suit
        // draws just outside the skin.
        root.addOrReplaceChild("suit_arm_right", CubeListBuilder.create().texOffs(216, 64)
                .addBox(-3.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, new CubeDeformation(0.3f)), PartPose.ZERO);
        root.addOrReplaceChild("suit_arm_left", CubeListBuilder.create().texOffs(216, 64)
                .addBox(-1.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, new CubeDeformation(0.3f)), PartPose.ZERO);
        root.addOrReplaceChild("suit_leg_right", CubeListBuilder.create().texOffs(232, 64)
                .addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, new CubeDeformation(0.3f)), PartPose.ZERO);
        root.addOrReplaceChild("suit_leg_left", CubeListBuilder.create().texOffs(232, 64)
                .addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, new CubeDeformation(0.3f)), PartPose.ZERO);
        // The three tiers step outward as they go down, from 9.6x5.6 at y 11 to 13.6x11 ending at
        // y 18, which gives a bell below the waist.
        root.addOrReplaceChild("flare", CubeListBuilder.create().texOffs(0, 96)
                .addBox(-4.8f, 11.0f, -2.8f, 9.6f, 2.0f, 5.6f)
                .texOffs(0, 96).addBox(-5.8f, 13.0f, -4.0f, 11.6f, 2.0f, 8.0f)
                .texOffs(0, 96).addBox(-6.8f, 15.0f, -5.5f, 13.6f, 3.0f, 11.0f), PartPose.ZERO);
        // The side sign mirrors the sleeve, and only the left one gets the bouquet.
        root.addOrReplaceChild("sleeve_right", sleeve(-1, false), PartPose.ZERO);
        root.addOrReplaceChild("sleeve_left", sleeve(1, true), PartPose.ZERO);
        // The empty hoop root sits 15.5 below the body pivot. The stripes hang from spokes, so
        // each spoke's y-rotation carries its stripe around the ring.
        PartDefinition hoop = root.addOrReplaceChild("hoop", CubeListBuilder.create(),
                PartPose.offset(0.0f, 15.5f, 0.0f));
        for (int i = 0; i < STRIPES; i++) {
            PartDefinition spoke = hoop.addOrReplaceChild("spoke_" + i, CubeListBuilder.create(),
                    PartPose.rotation(0.0f, i * Mth.TWO_PI / STRIPES, 0.0f));
            // Each stripe sits 7.5 out along -z before its spoke turns it. It is tilted 0.65 rad
            // about z so that the ring looks twisted, and even and odd indices take u 56 and 64 so
            // the colours alternate.
            spoke.addOrReplaceChild("stripe", CubeListBuilder.create()
                            .texOffs(i % 2 == 0 ? 56 : 64, 16)
                            .addBox(-1.0f, -3.0f, -0.4f, 2.0f, 6.0f, 0.8f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -7.5f, 0.0f, 0.0f, 0.65f));
        }
        // The widths go 11, 14, 15, 14, 11 from y 18.5 down to y 31, which swells and then narrows
        // into a bulb below the flare.
        root.addOrReplaceChild("bulb", CubeListBuilder.create().texOffs(0, 96)
                .addBox(-5.5f, 18.5f, -5.0f, 11.0f, 2.0f, 10.0f)
                .texOffs(0, 96).addBox(-7.0f, 20.5f, -6.5f, 14.0f, 3.0f, 13.0f)
                .texOffs(0, 96).addBox(-7.5f, 23.5f, -7.0f, 15.0f, 4.0f, 14.0f)
                .texOffs(0, 96).addBox(-7.0f, 27.5f, -6.5f, 14.0f, 2.0f, 13.0f)
                .texOffs(0, 96).addBox(-5.5f, 29.5f, -5.0f, 11.0f, 1.5f, 10.0f), PartPose.ZERO);
        // A 9x9 plate lies under the bulb at y 31, with one small tab reaching out on each of the
        // four sides.
        root.addOrReplaceChild("bulb_base", CubeListBuilder.create().texOffs(84, 96)
                .addBox(-4.5f, 31.0f, -4.5f, 9.0f, 1.5f, 9.0f)
                .texOffs(84, 96).addBox(-6.0f, 31.5f, -2.0f, 1.5f, 1.0f, 4.0f)
                .texOffs(84, 96).addBox(4.5f, 31.5f, -2.0f, 1.5f, 1.0f, 4.0f)
                .texOffs(84, 96).addBox(-2.0f, 31.5f, -6.0f, 4.0f, 1.0f, 1.5f)
                .texOffs(84, 96).addBox(-2.0f, 31.5f, 4.5f, 4.0f, 1.0f, 1.5f), PartPose.ZERO);

        // god form
        root.addOrReplaceChild("sunflower", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-10.0f, -15.0f, -4.9f, 20.0f, 20.0f, 0.0f)
                .texOffs(200, 100).addBox(-10.0f, -15.0f, -4.6f, 20.0f, 20.0f, 0.0f)
                .texOffs(40, 40).addBox(-4.5f, -9.5f, -5.6f, 9.0f, 9.0f, 1.0f)
                .texOffs(120, 24).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 2.0f, 2.0f), PartPose.ZERO);
        // The inflated body box is followed by a 9x2x5 band at the top and three 1x1x3 trims at
        // fixed points.
        root.addOrReplaceChild("gown", CubeListBuilder.create()
                .texOffs(64, 40).addBox(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, new CubeDeformation(0.3f))
                .texOffs(0, 16).addBox(-4.5f, -0.5f, -2.6f, 9.0f, 2.0f, 5.0f)
                .texOffs(120, 16).addBox(-5.2f, 7.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .texOffs(120, 16).addBox(4.2f, 9.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .texOffs(120, 16).addBox(-1.0f, 4.0f, -2.9f, 1.0f, 3.0f, 1.0f), PartPose.ZERO);
        // The skirt narrows from 8.4 to 6.8 wide down to y 27, then flares to 10 and 14 by y 31.
        root.addOrReplaceChild("gown_skirt", CubeListBuilder.create().texOffs(0, 64)
                .addBox(-4.2f, 12.0f, -2.4f, 8.4f, 6.0f, 4.8f)
                .texOffs(0, 64).addBox(-3.8f, 18.0f, -2.4f, 7.6f, 6.0f, 4.8f)
                .texOffs(0, 64).addBox(-3.4f, 24.0f, -2.4f, 6.8f, 3.0f, 4.8f)
                .texOffs(0, 64).addBox(-5.0f, 27.0f, -3.5f, 10.0f, 2.0f, 7.0f)
                .texOffs(0, 64).addBox(-7.0f, 29.0f, -5.0f, 14.0f, 2.0f, 10.0f)
                .texOffs(120, 16).addBox(-4.8f, 15.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .texOffs(120, 16).addBox(3.8f, 20.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .texOffs(120, 16).addBox(-0.5f, 22.0f, 2.2f, 1.0f, 3.0f, 1.0f), PartPose.ZERO);
        // The 7-wide puffs mirror each other: the right one spans x -4.5 to 2.5 and the left one
        // -2.5 to 4.5.
        root.addOrReplaceChild("puff_right", CubeListBuilder.create().texOffs(24, 16)
                .addBox(-4.5f, -3.0f, -3.0f, 7.0f, 5.0f, 6.0f), PartPose.ZERO);
        root.addOrReplaceChild("puff_left", CubeListBuilder.create().texOffs(24, 16)
                .addBox(-2.5f, -3.0f, -3.0f, 7.0f, 5.0f, 6.0f), PartPose.ZERO);
        // With 5 wide boxes, -3.5 gives x -3.5 to 1.5 and -1.5 gives -1.5 to 3.5. Each covers its
        // arm with half a unit to spare on both sides.
        root.addOrReplaceChild("glove_right", glove(-3.5f), PartPose.ZERO);
        root.addOrReplaceChild("glove_left", glove(-1.5f), PartPose.ZERO);
        PartDefinition parasol = root.addOrReplaceChild("parasol", CubeListBuilder.create()
                .texOffs(128, 0).addBox(-12.0f, -3.0f, -12.0f, 24.0f, 3.0f, 24.0f)
                .texOffs(128, 0).addBox(-7.0f, -6.0f, -7.0f, 14.0f, 3.0f, 14.0f)
                .texOffs(128, 0).addBox(-1.0f, -9.0f, -1.0f, 2.0f, 3.0f, 2.0f),
                PartPose.offsetAndRotation(4.0f, -12.0f, 12.0f, -0.90f, 0.35f, -0.25f));
        for (int i = 0; i < BARS; i++) {
            float a = i * Mth.TWO_PI / BARS;
            parasol.addOrReplaceChild("bar_" + i,
                    CubeListBuilder.create().texOffs(128, 32)
                            .addBox(-0.5f, 0.0f, -0.5f, 1.0f, 44.0f, 1.0f),
                    PartPose.offset(Mth.cos(a) * 11.5f, 0.0f, Mth.sin(a) * 11.5f));
        }
        // All the texOffs values above are given in pixels of this 256x128 sheet.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Puffed sleeve for one arm; {@code bouquet} adds a cluster of small blocks in front. */
    private static CubeListBuilder sleeve(int side, boolean bouquet) {
        // With side -1 for the right arm, cx is -1.5, and with side 1 for the left arm it is 1.5.
        // The main puff then covers y 4.5 to 11.5 around that centre.
        float cx = side * 1.5f;
        float y = 4.5f;
        CubeListBuilder b = CubeListBuilder.create()
                .texOffs(136, 32).addBox(cx - 3.5f, y, -3.5f, 7.0f, 7.0f, 7.0f)
                .texOffs(136, 32).addBox(cx - 3.0f, y - 0.5f, -3.0f, 6.0f, 8.0f, 6.0f)
                .texOffs(136, 32).addBox(cx - 4.0f, y + 0.5f, -3.0f, 8.0f, 6.0f, 6.0f)
                .texOffs(136, 32).addBox(cx - 3.0f, y + 0.5f, -4.0f, 6.0f, 6.0f, 8.0f)
                .texOffs(184, 32).addBox(cx + side * 4, y - 2.0f, -0.5f, 1.0f, 5.0f, 1.0f)
                .texOffs(184, 32).addBox(cx + side * 3.5f, y + 2.0f, 2.5f, 1.0f, 5.0f, 1.0f)
                .texOffs(184, 32).addBox(cx, y - 3.5f, 2.5f, 1.0f, 4.0f, 1.0f)
                .texOffs(96, 8).addBox(cx - 2.0f, y + 7.0f, -2.0f, 2.0f, 2.0f, 2.0f)
                .texOffs(96, 8).addBox(cx, y + 7.3f, -1.0f, 2.0f, 2.0f, 2.0f);
        // These boxes reach z -6.5 to -3, in front of the sleeve, and are stacked from y 7.5 to
        // 12.5.
        if (bouquet) {
            b.texOffs(96, 8).addBox(cx - 2.5f, y + 3.5f, -6.0f, 2.0f, 2.0f, 2.5f)
                    .texOffs(96, 8).addBox(cx - 0.5f, y + 3.0f, -6.5f, 2.0f, 2.0f, 3.0f)
                    .texOffs(96, 8).addBox(cx + 1.0f, y + 4.5f, -5.8f, 2.0f, 2.0f, 2.5f)
                    .texOffs(96, 8).addBox(cx - 1.5f, y + 5.5f, -6.2f, 2.0f, 2.0f, 2.5f)
                    .texOffs(96, 8).addBox(cx + 0.5f, y + 6.5f, -5.5f, 2.0f, 2.0f, 2.5f)
                    .texOffs(96, 8).addBox(cx - 1.0f, y + 7.5f, -5.0f, 2.0f, 2.0f, 2.5f);
        }
        return b;
    }

    /** God-form glove with three finger stubs below it. */
    private static CubeListBuilder glove(float x) {
        // The three 1x2x1 stubs sit at x+0.5, x+2 and x+3.5, from y 12 to 14, directly under the
        // glove, which ends at y 12.
        return CubeListBuilder.create()
                .texOffs(96, 16).addBox(x, 5.0f, -2.5f, 5.0f, 7.0f, 5.0f)
                .texOffs(120, 20).addBox(x + 0.5f, 12.0f, -2.0f, 1.0f, 2.0f, 1.0f)
                .texOffs(120, 20).addBox(x + 2.0f, 12.0f, -2.0f, 1.0f, 2.0f, 1.0f)
                .texOffs(120, 20).addBox(x + 3.5f, 12.0f, -2.0f, 1.0f, 2.0f, 1.0f);
    }

    /** True when the player is Van Gogh and currently flagged as in god form. */
    public static boolean isGod(AbstractClientPlayer player) {
        // The race check keeps a leftover god flag from applying to a player who is no longer Van
        // Gogh. VanGoghFormClientState also requires the player's level to equal the one its ids
        // were stored for.
        return VanGoghRace.isVanGogh(player) && VanGoghFormClientState.isGod(player);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // An invisible player or one who is not Van Gogh draws nothing from this layer.
        if (player.isInvisible() || !VanGoghRace.isVanGogh(player)) return;
        boolean god = isGod(player);
        // The god form skips the stage check, so it is drawn at any stage. Otherwise the outfit
        // needs stage 3 or higher.
        if (!god && VanGoghRace.stage(player) < 3) return;
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        int overlay = OverlayTexture.NO_OVERLAY;

        pose.pushPose();
        // The sunflower or halo is drawn twice under the head transform. The first pass uses the
        // cutout texture and the second the GLOW texture with the eyes render type, which overlays
        // the glowing parts.
        model.head.translateAndRotate(pose);
        if (god) {
            sunflower.render(pose, buffer, light, overlay);
            sunflower.render(pose, buffers.getBuffer(RenderType.eyes(GLOW)), light, overlay);
        } else {
            halo.render(pose, buffer, light, overlay);
            halo.render(pose, buffers.getBuffer(RenderType.eyes(GLOW)), light, overlay);
        }
        pose.popPose();

        buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Every push/pop pair starts from the layer's base pose, so one limb's transform never
        // carries over into the next.
        pose.pushPose();
        model.rightArm.translateAndRotate(pose);
        if (god) {
            puffRight.render(pose, buffer, light, overlay);
            gloveRight.render(pose, buffer, light, overlay);
        } else {
            suitArmRight.render(pose, buffer, light, overlay);
            sleeveRight.render(pose, buffer, light, overlay);
        }
        pose.popPose();
        pose.pushPose();
        model.leftArm.translateAndRotate(pose);
        if (god) {
            puffLeft.render(pose, buffer, light, overlay);
            gloveLeft.render(pose, buffer, light, overlay);
        } else {
            suitArmLeft.render(pose, buffer, light, overlay);
            sleeveLeft.render(pose, buffer, light, overlay);
        }
        pose.popPose();
        pose.pushPose();
        model.body.translateAndRotate(pose);
        if (god) {
            gown.render(pose, buffer, light, overlay);
            gownSkirt.render(pose, buffer, light, overlay);
        } else {
            dress.render(pose, buffer, light, overlay);
            hoop.render(pose, buffer, light, overlay);
        }
        pose.popPose();

        // Legs and the translucent skirt belong only to the stage-3 form. In god form the gown
        // skirt covers the legs, which VanGoghLookEvents hides.
        if (!god) {
            pose.pushPose();
            model.rightLeg.translateAndRotate(pose);
            suitLegRight.render(pose, buffer, light, overlay);
            pose.popPose();
            pose.pushPose();
            model.leftLeg.translateAndRotate(pose);
            suitLegLeft.render(pose, buffer, light, overlay);
            pose.popPose();
            // The see-through parts are drawn last through a translucent render type and use the
            // body transform again, so the flare and bulb follow the torso.
            VertexConsumer glass = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));
            pose.pushPose();
            model.body.translateAndRotate(pose);
            flare.render(pose, glass, light, overlay);
            bulb.render(pose, glass, light, overlay);
            bulbBase.render(pose, glass, light, overlay);
            pose.popPose();
        }
    }
}
