/*
 * Renders a beast with the GeckoLib model named by its kind's id, so one renderer is built per
 * kind. The constructor fixes the model and the shadow from the kind. Each frame, render wraps the
 * inherited GeckoLib render in a pushed, scaled pose, and getRenderType swaps in translucent
 * drawing.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.beast.BeastEntity;
import org.cyvitix.fate_tensura_addon.magus.beast.BeastKind;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** A beast is its own GeckoLib model, scaled by its kind and by the entity's size factor. */
public class BeastRenderer extends GeoEntityRenderer<BeastEntity> {
    /**
     * Supplies the model id and the base scale, and is shared by every entity drawn through this
     * instance.
     */
    private final BeastKind kind;

    public BeastRenderer(EntityRendererProvider.Context context, BeastKind kind) {
        super(context, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", kind.id())));
        this.kind = kind;
        // Only the kind's scale reaches the shadow, not the per-entity size factor; a kind scale
        // of 2 gives a radius of 0.8.
        this.shadowRadius = 0.4F * kind.scale();
    }

    @Override
    public void render(BeastEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Both scales multiply, so a kind scale of 1.5 and a size factor of 0.5 give s = 0.75 on
        // all three axes.
        float s = kind.scale() * entity.sizeFactor();
        // Pushing and popping around the scaled render keeps the scale from leaking into whatever
        // is drawn after this entity.
        poseStack.pushPose();
        poseStack.scale(s, s, s);
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /** Translucent, so texture alpha shows through. */
    @Override
    public RenderType getRenderType(BeastEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityTranslucent(texture);
    }
}
