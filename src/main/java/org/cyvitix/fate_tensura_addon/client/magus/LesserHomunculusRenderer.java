/*
 * Builds humanoid mob renderers for several homunculus entity kinds from one class. Each static
 * factory and the public constructor pick a texture prefix, a scale and a slim or wide body, and
 * all of them end in the four-argument constructor, which bakes the player model and its armor
 * layers. At draw time the texture is chosen by entity type and outfit, and the pose is scaled by
 * the stored scale, capped while the entity is docked.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.GreaterHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.HomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;

/**
 * Renders homunculi on a slim or wide player model with armor layers. Lesser homunculi
 * are scaled down.
 */
public class LesserHomunculusRenderer extends HumanoidMobRenderer<LesserHomunculusEntity, PlayerModel<LesserHomunculusEntity>> {

    /**
     * Start of the texture path used for entities that are neither grail vessels nor Jubstacheit.
     */
    private final String prefix;
    /**
     * Uniform render scale; it also sets the shadow radius in the constructor.
     */
    private final float scale;

    /**
     * Used for lesser homunculi: slim body at 0.9 scale.
     */
    public LesserHomunculusRenderer(EntityRendererProvider.Context context) {
        this(context, "lesser_", 0.9F);
    }

    /**
     * Defaults to the slim arm model.
     */
    private LesserHomunculusRenderer(EntityRendererProvider.Context context, String prefix, float scale) {
        this(context, prefix, scale, true);
    }

    private LesserHomunculusRenderer(EntityRendererProvider.Context context, String prefix, float scale, boolean slim) {
        // Shadow radius is 0.4 scaled relative to 0.9, so scale 0.9 gives 0.4 and scale 1.0 gives
        // about 0.444.
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.4F * scale / 0.9F);
        this.prefix = prefix;
        this.scale = scale;
        // Inner and outer armor models use the same slim or wide choice as the body, so armor
        // matches the arm width.
        addLayer((RenderLayer) new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
    }

    /**
     * The raw cast hands the same renderer back under this factory's entity type; full size with a
     * slim body.
     */
    public static EntityRenderer<HomunculusEntity> full(EntityRendererProvider.Context context) {
        return (EntityRenderer) new LesserHomunculusRenderer(context, "homunculus_", 1.0F);
    }

    /**
     * Same setup as the full homunculus, so both share the "homunculus_" texture set.
     */
    public static EntityRenderer<GreaterHomunculusEntity> greater(EntityRendererProvider.Context context) {
        return (EntityRenderer) new LesserHomunculusRenderer(context, "homunculus_", 1.0F);
    }

    /**
     * The only factory that uses the wide player model.
     */
    public static EntityRenderer<JubstacheitEntity> jubstacheit(EntityRendererProvider.Context context) {
        return (EntityRenderer) new LesserHomunculusRenderer(context, "jubstacheit", 1.0F, false);
    }

    public static EntityRenderer<GrailVesselEntity> vessel(EntityRendererProvider.Context context) {
        return (EntityRenderer) new LesserHomunculusRenderer(context, "grail_vessel", 1.0F);
    }

    /**
     * Type checks run before the prefix path, so grail vessels and Jubstacheit each get one fixed
     * texture whatever their outfit.
     */
    @Override
    public ResourceLocation getTextureLocation(LesserHomunculusEntity entity) {
        if (entity instanceof GrailVesselEntity) {
            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/homunculus/grail_vessel.png");
        }
        if (entity instanceof JubstacheitEntity) {
            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/homunculus/jubstacheit.png");
        }
        // For example, prefix "lesser_" with an outfit value of 2 gives
        // textures/entity/homunculus/lesser_2.png.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/homunculus/" + this.prefix + entity.outfit() + ".png");
    }

    @Override
    protected void scale(LesserHomunculusEntity entity, PoseStack pose, float partialTick) {
        // Docking caps the scale at 0.78: a full-size 1.0 homunculus and a lesser 0.9 one both
        // draw at 0.78, while smaller scales stay as they are.
        float s = entity.isDocked() ? Math.min(this.scale, 0.78F) : this.scale;
        pose.scale(s, s, s);
    }
}
