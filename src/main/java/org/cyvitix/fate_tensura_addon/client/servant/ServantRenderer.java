/*
 * Draws ServantEntity mobs with the player model, slim or wide, and stacks armor, hair, dragon
 * form, stain and Hassan layers on top. Every part of the setup that depends on the arm shape,
 * such as the body model, the armor models and the Hassan layer's flag, follows the one slim
 * argument. While a Hassan servant is drawn, its skinned right arm and sleeve are hidden, then
 * shown again after. The texture path is built from the servant's look string. The slim and wide
 * factories give the two variants for renderer registration.
 */
package org.cyvitix.fate_tensura_addon.client.servant;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.client.hassan.HassanLayer;
import org.cyvitix.fate_tensura_addon.client.melusine.DragonFormLayer;
import org.cyvitix.fate_tensura_addon.client.mori.MoriClient;
import org.cyvitix.fate_tensura_addon.entity.servant.HassanServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;

/**
 * Renderer for player-shaped servants; the texture is chosen by the
 * servant's look.
 */
public class ServantRenderer extends HumanoidMobRenderer<ServantEntity, PlayerModel<ServantEntity>> {

    public ServantRenderer(EntityRendererProvider.Context context, boolean slim) {
        // The last argument, 0.5, is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim),
                0.5f);
        // The inner and outer armor models use the slim or wide bake layers so armor fits the
        // matching arms.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
        addLayer(new ServantHairLayer(this, context.bakeLayer(ServantHairLayer.LAYER)));
        addLayer(new DragonFormLayer<>(this));
        addLayer(new MoriClient.StainLayer<>(this));
        // The first function returns 4 for Hassan servants and -1 for every other servant; the
        // second always returns the slim flag fixed at construction.
        addLayer(new HassanLayer<>(this,
                context.bakeLayer(HassanLayer.LAYER),
                e -> e instanceof HassanServantEntity ? 4 : -1,
                e -> slim));
    }

    @Override
    public void render(ServantEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Hassan servants hide the skinned right arm.
        boolean shaytan = entity instanceof HassanServantEntity;
        // Hidden before the parent draws, so the body and every layer drawn in this call see the
        // arm hidden.
        getModel().rightArm.visible = !shaytan;
        getModel().rightSleeve.visible = !shaytan;
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Restored on every call, because the model is reused for the next servant, which may not
        // be a Hassan.
        getModel().rightArm.visible = true;
        getModel().rightSleeve.visible = true;
    }

    /**
     * Unchecked casts let each factory serve as a provider for any ServantEntity subtype.
     */
    public static <T extends ServantEntity> EntityRenderer<T> slim(EntityRendererProvider.Context context) {
        return (EntityRenderer<T>) new ServantRenderer(context, true);
    }

    public static <T extends ServantEntity> EntityRenderer<T> wide(EntityRendererProvider.Context context) {
        return (EntityRenderer<T>) new ServantRenderer(context, false);
    }

    @Override
    public ResourceLocation getTextureLocation(ServantEntity entity) {
        // A look of x resolves to textures/entity/servant/x.png in the mod's namespace.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/servant/" + entity.look() + ".png");
    }
}
