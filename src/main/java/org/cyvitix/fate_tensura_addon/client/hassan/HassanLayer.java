/*
 * Draws extra model parts over a host using the player model. The hood and mask follow the head.
 * The right arm gets either a wrap that matches the body width or, from stage 4 on, the Shaytan
 * arm with a glow pass and the right-hand item. Stage and body width come from the two functions
 * passed to the constructor, so the layer keeps no per-entity state. createLayer builds the mesh,
 * and the constructor fetches its children by the same five names, so the two must agree.
 */
package org.cyvitix.fate_tensura_addon.client.hassan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The Hassan look: a hood and mask on the head, and on the right arm either a wrap sized to the
 * body or, from stage 4 on, the Shaytan arm with its glow and the item held in the right hand.
 */
public class HassanLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    /** The layer's definition, registered on the client bus. */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hassan"), "main");

    /**
     * Base texture for every part; each texOffs in createLayer indexes into this 128 by 64 sheet.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/hassan.png");
    /**
     * Drawn over the Shaytan only, with the eyes render type, which ignores world lighting so the
     * glow stays bright in the dark.
     */
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/hassan_glow.png");

    /**
     * Each part is defined at PartPose.ZERO and placed at render time by moving onto the host's
     * head or right arm.
     */
    private final ModelPart hood;
    private final ModelPart mask;
    private final ModelPart wrapWide;
    private final ModelPart wrapSlim;
    private final ModelPart shaytan;

    /**
     * Gives the wearer's stage: a negative value hides the whole layer, and 4 or more swaps the
     * wrap for the Shaytan.
     */
    private final ToIntFunction<T> stage;

    /**
     * Chooses wrapSlim over wrapWide; it only matters below stage 4.
     */
    private final Predicate<T> slimBody;

    /**
     * root must be baked from createLayer's definition, or the lookups below find no child by
     * these names.
     */
    public HassanLayer(RenderLayerParent<T, PlayerModel<T>> parent, ModelPart root,
                       ToIntFunction<T> stage, Predicate<T> slimBody) {
        super(parent);

        this.stage = stage;
        this.slimBody = slimBody;

        hood = root.getChild("hood");
        mask = root.getChild("mask");
        wrapWide = root.getChild("wrap_wide");
        wrapSlim = root.getChild("wrap_slim");
        shaytan = root.getChild("shaytan");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The hood is the stock head box, scaled a touch out, held by the head so it turns with it.
        root.addOrReplaceChild("hood", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.6F))
                        .texOffs(32, 0)
                        .addBox(-3.5F, -6.0F, 4.4F, 7.0F, 7.0F, 1.0F),
                PartPose.ZERO);

        // The mask, in front of the face.
        root.addOrReplaceChild("mask", CubeListBuilder.create()
                        .texOffs(48, 0)
                        .addBox(-3.5F, -8.2F, -5.2F, 7.0F, 3.0F, 1.0F)
                        .texOffs(64, 0)
                        .addBox(-4.0F, -5.4F, -5.8F, 8.0F, 1.0F, 1.0F)
                        .texOffs(64, 4)
                        .addBox(-4.0F, -4.4F, -5.2F, 8.0F, 2.0F, 1.0F)
                        .texOffs(84, 0)
                        .addBox(-4.4F, -2.6F, -5.5F, 2.0F, 1.0F, 1.0F)
                        .texOffs(84, 0)
                        .addBox(2.4F, -2.6F, -5.5F, 2.0F, 1.0F, 1.0F)
                        .texOffs(84, 4)
                        .addBox(-3.5F, -2.4F, -5.2F, 7.0F, 1.0F, 1.0F)
                        .texOffs(100, 0)
                        .addBox(-3.0F, -1.4F, -5.1F, 6.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // The right-arm wraps, one per body width.
        root.addOrReplaceChild("wrap_wide", CubeListBuilder.create()
                        .texOffs(0, 16)
                        .addBox(-4.0F, -2.8F, -3.0F, 6.0F, 14.0F, 6.0F),
                PartPose.ZERO);
        // Spans x −3.5 to 1.5, against the wide wrap's −4 to 2, so it fits the narrower slim arm.
        root.addOrReplaceChild("wrap_slim", CubeListBuilder.create()
                        .texOffs(24, 16)
                        .addBox(-3.5F, -2.8F, -3.0F, 5.0F, 14.0F, 6.0F),
                PartPose.ZERO);

        // The Shaytan arm, hanging from the right shoulder.
        root.addOrReplaceChild("shaytan", CubeListBuilder.create()
                        .texOffs(48, 16)
                        .addBox(-2.5F, -2.5F, -2.0F, 4.0F, 8.0F, 4.0F)
                        .texOffs(64, 16)
                        .addBox(-2.0F, 5.5F, -1.5F, 3.0F, 9.0F, 3.0F)
                        .texOffs(76, 16)
                        .addBox(-1.5F, 14.5F, -2.0F, 2.0F, 3.0F, 4.0F)
                        .texOffs(88, 16)
                        .addBox(-1.0F, 17.5F, -1.9F, 1.0F, 3.0F, 1.0F)
                        .texOffs(88, 16)
                        .addBox(-1.0F, 17.5F, -0.85F, 1.0F, 3.0F, 1.0F)
                        .texOffs(88, 16)
                        .addBox(-1.0F, 17.5F, 0.2F, 1.0F, 3.0F, 1.0F)
                        .texOffs(88, 16)
                        .addBox(-1.0F, 17.5F, 1.25F, 1.0F, 3.0F, 1.0F)
                        .texOffs(92, 16)
                        .addBox(-1.0F, 20.5F, -1.9F, 1.0F, 1.0F, 1.0F)
                        .texOffs(92, 16)
                        .addBox(-1.0F, 20.5F, -0.85F, 1.0F, 1.0F, 1.0F)
                        .texOffs(92, 16)
                        .addBox(-1.0F, 20.5F, 0.2F, 1.0F, 1.0F, 1.0F)
                        .texOffs(92, 16)
                        .addBox(-1.0F, 20.5F, 1.25F, 1.0F, 1.0F, 1.0F)
                        .texOffs(88, 16)
                        .addBox(-1.3F, 15.0F, -3.0F, 1.0F, 3.0F, 1.0F),
                PartPose.ZERO);

        // The 128 by 64 size must match the texture file, or the UV offsets above land on the
        // wrong pixels.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float bob, float yRot, float xRot) {
        // Read once, so the head and arm passes below see the same stage.
        int stage = this.stage.applyAsInt(player);
        // A negative stage means the wearer has no Hassan look this frame.
        if (stage < 0) {
            return;
        }

        // An invisible wearer is only drawn for viewers allowed to see through it.
        LocalPlayer viewer = Minecraft.getInstance().player;
        // With no local player there is nobody to test against, so an invisible wearer is skipped;
        // a visible wearer always passes.
        if (player.isInvisible() && (viewer == null || player.isInvisibleTo(viewer))) {
            return;
        }

        // Drawn faint and translucent when the wearer is invisible.
        boolean faint = player.isInvisible();
        // Alpha 0x26 is 38 of 255, about 15% opacity; white leaves the texture colours as they
        // are.
        int colour = faint ? 0x26FFFFFF : 0xFFFFFFFF;
        // The faint alpha only shows in a blending render type, so the type switches along with
        // the colour.
        VertexConsumer buffer = buffers.getBuffer(faint
                ? RenderType.itemEntityTranslucentCull(TEXTURE)
                : RenderType.entityCutoutNoCull(TEXTURE));

        boolean slim = slimBody.test(player);

        // The hood and mask hang off the host's head.
        pose.pushPose();
        // Applies the head's pivot and rotation, so parts defined at zero turn and tilt with it.
        getParentModel().head.translateAndRotate(pose);

        hood.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, colour);
        mask.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, colour);

        // Restores the untransformed pose before moving onto the arm.
        pose.popPose();

        // The right arm: the Shaytan from stage 4, the wrap before.
        pose.pushPose();
        getParentModel().rightArm.translateAndRotate(pose);

        if (stage >= 4) {
            shaytan.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, colour);

            if (!faint) {
                // No colour is passed, so the glow uses the default opaque tint; it is left out
                // when faint so it doesn't stay bright on a see-through body.
                shaytan.render(pose, buffers.getBuffer(RenderType.eyes(GLOW)), light, OverlayTexture.NO_OVERLAY);
            }

            // The item in the right hand, placed at the end of the Shaytan.
            ItemStack held = player.getMainArm() == HumanoidArm.RIGHT
                    ? player.getMainHandItem() : player.getOffhandItem();

            // An empty hand draws nothing, so no extra push or pop is needed.
            if (!held.isEmpty()) {
                pose.pushPose();

                // The turns and the shift place the item at the Shaytan's end. The offsets are 1,
                // 2 and 17 model pixels, in sixteenths of a block.
                pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
                pose.mulPose(Axis.YP.rotationDegrees(180.0F));
                pose.translate(-0.0625F, 0.125F, -1.0625F);

                // The item uses its own render types from buffers, so the faint colour above does
                // not apply to it.
                Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                        .renderItem(player, held, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                                false, pose, buffers, light);

                pose.popPose();
            }
        } else {
            // The wrap sized to the host's arm width.
            (slim ? wrapSlim : wrapWide).render(pose, buffer, light, OverlayTexture.NO_OVERLAY, colour);
        }

        // Matches the push before the arm, leaving the caller's pose stack as it found it.
        pose.popPose();
    }
}
