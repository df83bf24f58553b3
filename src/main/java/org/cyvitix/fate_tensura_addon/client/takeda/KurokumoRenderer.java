/*
 * Draws the Kurokumo in one of two forms, chosen each frame by isCar(): a horse scaled 1.3 with
 * armor barding, or the box-built car model at its defined size. One renderer instance serves
 * every Kurokumo, so render() swaps the model and shadow size before the base renderer draws. The
 * scale, texture and barding methods each check the same flag. The Barding layer and tex() are
 * also used by the fiery cavalry renderer.
 */
package org.cyvitix.fate_tensura_addon.client.takeda;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;

public class KurokumoRenderer extends MobRenderer<KurokumoEntity, EntityModel<KurokumoEntity>> {

    private static final ResourceLocation HORSE = tex("kurokumo");
    private static final ResourceLocation ARMOR = tex("kurokumo_armor");
    private static final ResourceLocation CAR = tex("kurokumo_car");
    private final EntityModel<KurokumoEntity> horse;
    private final EntityModel<KurokumoEntity> car;

    public KurokumoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HorseModel<>(ctx.bakeLayer(ModelLayers.HORSE)), 1.2F);
        // Kept so that render() can switch back to the horse after drawing a car.
        this.horse = this.model;
        // Baked straight from its own layer definition rather than through the context.
        this.car = new KurokumoCarModel(KurokumoCarModel.create().bakeRoot());
        addLayer(new Barding<>(this, new HorseModel<>(ctx.bakeLayer(ModelLayers.HORSE_ARMOR)), ARMOR));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/takeda/" + name + ".png");
    }

    public static final float SCALE = 1.3F;

    @Override
    public void render(KurokumoEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // The base renderer draws whatever model and shadow radius are set when it is called, so
        // both must be set for this entity before super.render.
        this.model = entity.isCar() ? car : horse;
        this.shadowRadius = entity.isCar() ? 1.4F : 1.2F;
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    protected void scale(KurokumoEntity entity, PoseStack poseStack, float partialTicks) {
        // The car model is drawn at its defined size.
        if (!entity.isCar()) {
            poseStack.scale(SCALE, SCALE, SCALE);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(KurokumoEntity entity) {
        return entity.isCar() ? CAR : HORSE;
    }

    static class Barding<T extends AbstractHorse> extends RenderLayer<T, EntityModel<T>> {
        private final HorseModel<T> armour;
        private final ResourceLocation texture;

        Barding(RenderLayerParent<T, EntityModel<T>> parent, HorseModel<T> armour,
                ResourceLocation texture) {
            super(parent);
            this.armour = armour;
            this.texture = texture;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                           float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                           float headPitch) {
            // The armour is a horse mesh and would not fit the car.
            if (entity instanceof KurokumoEntity k && k.isCar()) {
                return; // the car form wears no barding
            }
            // Copying the parent model's flags and running the same pose steps keeps the armour
            // moving with the horse beneath it.
            getParentModel().copyPropertiesTo(armour);
            armour.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTicks);
            armour.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            armour.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)),
                    light, OverlayTexture.NO_OVERLAY);
        }
    }
}
