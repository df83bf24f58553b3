/*
 * Supplies the GeckoLib model for spike entities. Geometry and animation come from one fixed id
 * under the entity/misc subtype, while the texture is asked of each entity. It is drawn
 * translucent, and on every animation pass the spike bone is turned to the entity's yaw and pitch.
 */
package org.cyvitix.fate_tensura_addon.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class KazikliBeySpikeModel<T extends KazikliBeySpikeEntity> extends DefaultedEntityGeoModel<T> {
    public KazikliBeySpikeModel() {
        // The false flag turns off the library's automatic head rotation, so only the bone
        // rotation set below orients the model.
        super(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kazikli_bey_spike"), false);
    }

    @Override
    protected String subtype() {
        // Makes the asset lookups use the entity/misc folder instead of the default entity folder.
        return "entity/misc";
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return animatable.getTexture();
    }

    @Override
    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        GeoBone spike = getAnimationProcessor().getBone("spike");
        if (spike != null) {
            // The angles are converted from degrees to radians. For example, a yaw of 90 becomes
            // about 1.571 on the bone's X axis, and the pitch is negated before it goes on Y.
            spike.setRotX(animatable.getYaw() * Mth.PI / 180f);
            spike.setRotY(-animatable.getPitch() * Mth.PI / 180f);
        }
    }
}
