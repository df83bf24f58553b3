/*
 * Renders pseudo angels with GeckoLib using the default entity asset paths under the mod
 * namespace, drawn translucent. On each animation pass it hides every instrument bone except one,
 * so a given angel always holds the same instrument.
 */
package org.cyvitix.fate_tensura_addon.client.mozart;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/** Shows one instrument per angel, chosen by its entity id. */
public class PseudoAngelModel extends DefaultedEntityGeoModel<PseudoAngelEntity> {

    /**
     * The order matters because the entity id indexes this array, and each entry must match a bone
     * name in the model.
     */
    private static final String[] INSTRUMENTS = {"harp", "trumpet", "violin", "flute"};

    public PseudoAngelModel() {
        super(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "pseudo_angel"), false);
    }

    @Override
    public RenderType getRenderType(PseudoAngelEntity animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public void setCustomAnimations(PseudoAngelEntity animatable, long instanceId,
                                    AnimationState<PseudoAngelEntity> animationState) {
        // floorMod keeps the index in 0..3 even for a negative id; for example, id 7 gives 7 mod 4
        // = 3, which selects "violin".
        int active = Math.floorMod(animatable.getId(), INSTRUMENTS.length);
        for (int i = 0; i < INSTRUMENTS.length; i++) {
            GeoBone bone = getAnimationProcessor().getBone(INSTRUMENTS[i]);
            // A model lacking one of these bones is tolerated; that instrument is simply skipped.
            if (bone != null) {
                bone.setHidden(i != active);
            }
        }
    }
}
