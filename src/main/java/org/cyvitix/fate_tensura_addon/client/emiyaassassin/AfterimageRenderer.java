/*
 * Draws a fading afterimage of the entity's owner. render finds the owner by id, picks a skin and
 * a wide or slim model for a client player, a servant or any other living entity, poses the model
 * once through lunge, then draws it twice through echo with a translucent red tint. Age runs from
 * 0 to 1 over 12 ticks. Nothing is drawn once age reaches 1 or while the owner is not a loaded
 * living entity.
 */
package org.cyvitix.fate_tensura_addon.client.emiyaassassin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.AfterimageEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;

/** Two fading, tinted copies of the owner in a lunge pose, the second set further back. */
public class AfterimageRenderer extends EntityRenderer<AfterimageEntity> {

    /**
     * Both models are baked once and shared by every afterimage this renderer draws, so lunge
     * resets their parts on each frame.
     */
    private final PlayerModel<AbstractClientPlayer> wide;
    private final PlayerModel<AbstractClientPlayer> slim;

    public AfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.shadowRadius = 0;
    }

    @Override
    public void render(AfterimageEntity image, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        if (!(image.level().getEntity(image.ownerId()) instanceof LivingEntity owner)) return;
        // Example: at tickCount 6 with partialTick 0, age is 0.5. The near copy then gets alpha
        // 0.5, and the far one gets 0.225 at a back offset of 0.55.
        float age = (image.tickCount + partialTick) / 12.0f;
        if (age >= 1) return;
        ResourceLocation skin;
        PlayerModel<AbstractClientPlayer> model;
        if (owner instanceof AbstractClientPlayer player) {
            PlayerSkin skins = player.getSkin();
            skin = skins.texture();
            model = skins.model() == PlayerSkin.Model.SLIM ? slim : wide;
        } else if (owner instanceof ServantEntity servant) {
            skin = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/servant/" + servant.profile().id() + ".png");
            model = servant.profile().has(FateTrait.FEMALE) ? slim : wide;
        } else {
            skin = DefaultPlayerSkin.getDefaultTexture();
            model = wide;
        }
        // These flags change how the parts are placed, so they are cleared to draw an adult,
        // standing, unmounted figure.
        model.young = false;
        model.crouching = false;
        model.riding = false;
        // Pose the model once, then draw a near copy and a fainter one trailing behind.
        lunge(model, image.getXRot(), image.swing());
        echo(model, skin, image, pose, buffers, 1 - age, 0);
        // The far copy is 45% as opaque and slides from 0.35 to 0.75 along the facing axis as age
        // goes from 0 to 1, so it drifts off while fading.
        echo(model, skin, image, pose, buffers, (1 - age) * 0.45f, 0.35f + age * 0.4f);
        super.render(image, yaw, partialTick, pose, buffers, packedLight);
    }

    /** Strike pose: right arm raised forward (higher with more swing), left arm swept back, legs set in a step. */
    private static void lunge(PlayerModel<AbstractClientPlayer> model, float pitch, float swing) {
        for (ModelPart part : new ModelPart[] {
                model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg
        }) {
            // Resetting first makes the rotations below absolute rather than added to the pose
            // from the last frame.
            part.resetPose();
        }
        model.head.xRot = pitch * Mth.DEG_TO_RAD;
        model.body.yRot = -0.35f;
        // With swing 1 this gives -1.75 radians, lifting the arm further forward.
        model.rightArm.xRot = -1.45f - swing * 0.3f;
        model.rightArm.yRot = -0.25f;
        model.leftArm.xRot = 0.55f;
        model.leftArm.zRot = -0.2f;
        model.rightLeg.xRot = -0.55f;
        model.leftLeg.xRot = 0.6f;
        // The outer skin layers copy their base parts so sleeves, jacket, hat and pants follow the
        // pose.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
    }

    private static void echo(PlayerModel<AbstractClientPlayer> model, ResourceLocation skin, AfterimageEntity image,
                             PoseStack pose, MultiBufferSource buffers, float alpha, float back) {
        pose.pushPose();
        float yaw = image.getYRot();
        // The translate that follows runs along the rotated z axis, so the back offset follows the
        // afterimage's facing.
        pose.mulPose(Axis.YP.rotationDegrees(180 - yaw));
        pose.translate(0, 0, back);
        // The negative x and y scales turn the y-down model space upright, and the next translate
        // lifts the feet onto the entity's position.
        pose.scale(-0.9375f, -0.9375f, 0.9375f);
        pose.translate(0, -1.501f, 0);
        // At alpha 1 this is 170, and at 0.225 it truncates to 38.
        int a = Mth.clamp((int) (alpha * 170), 0, 255);
        int colour = FastColor.ARGB32.color(a, 255, 120, 130);   // red tint
        // Full-bright light keeps the echo's colour the same whatever the world lighting is.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, colour);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(AfterimageEntity entity) {
        // The real skin is chosen in render, so this texture is only handed to the base renderer.
        return DefaultPlayerSkin.getDefaultTexture();
    }
}
