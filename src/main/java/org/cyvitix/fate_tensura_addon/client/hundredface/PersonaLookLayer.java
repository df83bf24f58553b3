/*
 * Shows players in the persona form they wear, looked up by entity id through PersonaLooks on each
 * frame. The player's pose is copied onto a separate wide or slim body model. That body is drawn
 * with the form's skin, widened sideways by form.width, and then the form's parts go on top. The
 * body models and parts root are static and filled by the first instance, so render and renderArm
 * draw nothing until a layer has been built. renderArm reuses the same posing for the first-person
 * hand.
 */
package org.cyvitix.fate_tensura_addon.client.hundredface;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

import org.cyvitix.fate_tensura_addon.persona.PersonaForm;

/** Draws a player in the persona form they wear (see {@link PersonaLooks}): the form's skin on a body
 * of matching width, posed like the player, plus the form's parts. */
public class PersonaLookLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Body models the form poses and renders in, shared by all instances of the layer. */
    static PlayerModel<AbstractClientPlayer> wide;
    static PlayerModel<AbstractClientPlayer> slim;
    static ModelPart parts;

    public PersonaLookLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                            ModelPart wideRoot, ModelPart slimRoot, ModelPart partsRoot) {
        super(parent);
        // Only the first instance's roots are kept, so every player renderer shares one pair of
        // body models.
        if (wide == null) {
            wide = new PlayerModel<>(wideRoot, false);
        }
        if (slim == null) {
            slim = new PlayerModel<>(slimRoot, true);
        }
        if (parts == null) {
            parts = partsRoot;
        }
    }

    /** The matching-width body model, posed like the given one. */
    static PlayerModel<AbstractClientPlayer> pose(PlayerModel<AbstractClientPlayer> from, PersonaForm form) {
        // The form's slim flag picks the model, not the host's own skin width.
        PlayerModel<AbstractClientPlayer> body = form.slim ? slim : wide;
        from.copyPropertiesTo(body);
        // Each overlay takes the pose of the bone it covers, so hat, jacket, sleeves and pants
        // move with the copied pose.
        body.hat.copyFrom(body.head);
        body.jacket.copyFrom(body.body);
        body.rightSleeve.copyFrom(body.rightArm);
        body.leftSleeve.copyFrom(body.leftArm);
        body.rightPants.copyFrom(body.rightLeg);
        body.leftPants.copyFrom(body.leftLeg);
        // Every part, overlays included, is shown whatever a previous use of this shared model
        // left hidden.
        body.setAllVisible(true);
        return body;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // No entry means no form, and the player renders with only the host's normal look.
        PersonaForm form = PersonaLooks.of(player.getId());
        // wide is null only before any layer instance has been built.
        if (form == null || player.isInvisible() || wide == null) {
            return;
        }

        // Gives the hurt-flash overlay, so damage tints the form's body like the host.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
        PlayerModel<AbstractClientPlayer> body = pose(getParentModel(), form);

        pose.pushPose();

        // The form's own width, applied sideways only.
        pose.scale(form.width, 1.0F, form.width);

        // Drawn translucent in the form's skin over the host model, using the pose copied above.
        body.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(PersonaLooks.skin(form))),
                light, overlay);

        // Parts are drawn in the same widened space as the body, so they keep their place on it.
        PersonaLooks.renderParts(parts, form, body, pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(PersonaLooks.parts(form))), light, overlay,
                0xFFFFFFFF);

        // Undoes the sideways scale for the layers drawn after this one.
        pose.popPose();
    }

    /** Draws one arm and its sleeve in the form's skin, for the first-person hand. */
    static void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                          PlayerModel<AbstractClientPlayer> from, HumanoidArm arm, PersonaForm form) {
        // Before any layer instance exists there is no model to draw with, so the hand is left as
        // it is.
        if (wide == null) {
            return;
        }

        PlayerModel<AbstractClientPlayer> body = pose(from, form);
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(PersonaLooks.skin(form)));

        ModelPart armPart = arm == HumanoidArm.RIGHT ? body.rightArm : body.leftArm;
        ModelPart sleevePart = arm == HumanoidArm.RIGHT ? body.rightSleeve : body.leftSleeve;

        // Zeroing the pitch draws the arm straight, and the sleeve is copied afterwards so it
        // lines up with the straightened arm.
        armPart.xRot = 0.0F;
        sleevePart.copyFrom(armPart);

        armPart.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
        sleevePart.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
    }
}
