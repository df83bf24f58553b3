/*
 * Renders mobs that implement PersonaBody by handing each frame to one of two HumanoidMobRenderer
 * bodies. The slim or wide body is chosen by the form's slim flag or, with no form, by female().
 * Both bodies use texture() for their skin, carry armour layers of the matching width, and draw
 * the form's parts through a Parts layer. They share one baked parts root. A worn form also widens
 * the body sideways in the body's scale hook.
 */
package org.cyvitix.fate_tensura_addon.client.hundredface;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.persona.PersonaBody;
import org.cyvitix.fate_tensura_addon.persona.PersonaForm;

/**
 * Renders persona mobs (see {@link org.cyvitix.fate_tensura_addon.persona.PersonaBody}): in their form's
 * skin and width when they wear one, otherwise in the stock male or female template.
 */
public class PersonaRenderer<T extends Mob & PersonaBody> extends EntityRenderer<T> {
    /**
     * Template skins used only while the mob wears no form; female() picks between them.
     */
    private static final ResourceLocation MALE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/persona/persona_male.png");
    private static final ResourceLocation FEMALE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/persona/persona_female.png");

    /** One body renderer per stock width, both sharing the parts model. */
    private final Body<T> wide;
    private final Body<T> slim;

    public PersonaRenderer(EntityRendererProvider.Context context) {
        super(context);

        // Baked once here and handed to both bodies, so they share one parts root.
        ModelPart parts = context.bakeLayer(PersonaParts.LAYER);
        this.wide = new Body<>(context, false, parts);
        this.slim = new Body<>(context, true, parts);

        // Set on this outer renderer because it is the one registered for the entity types, and so
        // the one read for the shadow.
        this.shadowRadius = 0.5F;
    }

    /** Whether the body is drawn slim: the form's width when it wears one, otherwise by sex. */
    private static boolean slim(PersonaBody persona) {
        // For example, with no form and female() true the result is true, so the slim body and
        // FEMALE skin are used; a form's slim flag overrides the mob's sex.
        PersonaForm form = persona.form();
        return form != null ? form.slim : persona.female();
    }

    /** The form's skin, or the stock template when there is no form. */
    static ResourceLocation texture(PersonaBody persona) {
        PersonaForm form = persona.form();
        return form != null ? PersonaLooks.skin(form) : persona.female() ? FEMALE : MALE;
    }

    /**
     * All drawing, layers included, happens in the chosen body.
     */
    @Override
    public void render(T persona, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        (slim(persona) ? slim : wide).render(persona, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Returns the same texture the bodies draw with, so anything asking this renderer agrees with
     * what is shown.
     */
    @Override
    public ResourceLocation getTextureLocation(T persona) {
        return texture(persona);
    }

    /**
     * A full humanoid mob renderer on a player model of one width, used only through
     * PersonaRenderer.
     */
    private static class Body<T extends Mob & PersonaBody> extends HumanoidMobRenderer<T, PlayerModel<T>> {
        Body(EntityRendererProvider.Context context, boolean slim, ModelPart parts) {
            // The 0.5 is this body's own shadow radius.
            super(context, new PlayerModel<>(context.bakeLayer(slim
                    ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);

            // Armour, with the player armour models of the matching width.
            this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidArmorModel<>(context.bakeLayer(slim
                            ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidArmorModel<>(context.bakeLayer(slim
                            ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                    context.getModelManager()));

            // Added after the armour layer, so parts are drawn after the armour.
            this.addLayer(new Parts<>(this, parts));
        }

        @Override
        public ResourceLocation getTextureLocation(T persona) {
            return PersonaRenderer.texture(persona);
        }

        /**
         * For example, a form width of 1.2 makes the body 20% wider and deeper while its height
         * stays the same; with no form nothing is scaled.
         */
        @Override
        protected void scale(T persona, PoseStack pose, float partialTick) {
            // A form sets its own width, applied sideways only.
            PersonaForm form = persona.form();
            if (form != null) {
                pose.scale(form.width, 1.0F, form.width);
            }
        }
    }

    /** The form's parts, drawn on the posed body. */
    private static class Parts<T extends Mob & PersonaBody> extends RenderLayer<T, PlayerModel<T>> {
        /**
         * Parts root shared with the other body, from PersonaParts.LAYER.
         */
        private final ModelPart root;

        Parts(Body<T> parent, ModelPart root) {
            super(parent);
            this.root = root;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T persona,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            PersonaForm form = persona.form();
            // Invisible mobs get no parts.
            if (form == null || persona.isInvisible()) {
                return;
            }
            // getParentModel is the body model the renderer has already posed this frame, so each
            // part follows its bone.
            PersonaLooks.renderParts(root, form, getParentModel(), pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(PersonaLooks.parts(form))),
                    light, LivingEntityRenderer.getOverlayCoords(persona, 0.0F), 0xFFFFFFFF);
        }
    }
}
