/*
 * Registers the client-side rendering for Arjuna on the mod event bus: a baked model layer that is
 * attached to every player renderer, a GeckoLib renderer for the arrow entity, and a lazily built
 * GeckoLib item renderer for the bow. Each frame, the bow renderer finds which player in the
 * client level is using that exact stack. It turns the ticks spent drawing into seconds and maps
 * them to a pull stage, then hides every pose bone except the one for that stage. The arrow
 * renderer orients the model from interpolated yaw and pitch and enlarges missiles.
 */
package org.cyvitix.fate_tensura_addon.client.arjuna;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;
import org.cyvitix.fate_tensura_addon.item.AgniGandivaItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client wiring for Arjuna: GeckoLib item/entity renderers, the bow's pull-stage bones,
 * and the god-state player layer.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArjunaClientSetup {

    /**
     * Order matters because the array is indexed by pull stage plus one: -1 (not drawn) picks
     * idle, and 0, 1 and 2 pick pull_0 to pull_2.
     */
    private static final String[] PULL_BONES = {"idle", "pull_0", "pull_1", "pull_2"};

    private ArjunaClientSetup() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /**
     * Builds a model that returns the same three fixed resource locations for every animatable;
     * both the bow and the arrow renderers use it.
     */
    private static <T extends GeoAnimatable>
            GeoModel<T> model(String geo, String texture, String animation) {
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) { return id(geo); }

            @Override
            public ResourceLocation getTextureResource(T animatable) { return id(texture); }

            @Override
            public ResourceLocation getAnimationResource(T animatable) { return id(animation); }
        };
    }

    // -------------------------------------------------------------------- layer + renderers

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The definition must be registered here so that addLayers can later bake it under the
        // same key.
        event.registerLayerDefinition(ArjunaGodLayer.LAYER, ArjunaGodLayer::createLayer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Visits every player skin model so that the god layer appears whichever skin model a
        // player uses.
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Any renderer that is not a PlayerRenderer is skipped.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new ArjunaGodLayer(
                        renderer, event.getEntityModels().bakeLayer(ArjunaGodLayer.LAYER)));
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AllEntities.AGNI_ARROW.get(), AgniArrowRenderer::new);
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request and then reused, so this extension hands out a single
                // BowRenderer.
                if (renderer == null) renderer = new BowRenderer();
                return renderer;
            }
        }, Fate_tensura_addon.AGNI_GANDIVA_ITEM.get());
    }

    /** -1 when nobody is drawing the stack, otherwise the pull stage 0..2. */
    private static int pullStage(ItemStack stack) {
        LivingEntity user = user(stack);
        if (user == null) return -1; // not being drawn: the idle pose
        // Use duration minus remaining ticks gives the ticks drawn so far, and dividing by 20
        // gives seconds: 12 ticks is 0.6 (stage 0), 15 ticks is 0.75 (stage 1), and 18 ticks is
        // 0.9 (stage 2).
        float charge = (stack.getUseDuration(user) - user.getUseItemRemainingTicks()) / 20f;
        return charge >= 0.9f ? 2 : charge >= 0.65f ? 1 : 0;
    }

    private static @Nullable LivingEntity user(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        for (var player : mc.level.players()) {
            // Matches by reference, so an equal but distinct stack is not treated as being drawn
            // and renders in the idle pose.
            if (player.isUsingItem() && player.getUseItem() == stack) return player;
        }
        return null;
    }

    /** Shows exactly one pull bone per frame. */
    static class BowRenderer extends GeoItemRenderer<AgniGandivaItem> {

        BowRenderer() {
            super(model("geo/item/agni_gandiva.geo.json",
                    "textures/item/agni_gandiva_model.png",
                    "animations/item/agni_gandiva.animation.json"));
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }

        @Override
        public void preRender(PoseStack poseStack, AgniGandivaItem animatable, BakedGeoModel model,
                              MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                              boolean isReRendering, float partialTick, int packedLight,
                              int packedOverlay, int colour) {
            // pullStage returns a value from -1 to 2, so the +1 always lands inside the four-entry
            // array.
            String shown = PULL_BONES[pullStage(getCurrentItemStack()) + 1];
            for (String bone : PULL_BONES) {
                // Leaves exactly the chosen bone visible; a bone the model lacks is skipped by
                // ifPresent.
                model.getBone(bone).ifPresent(b -> b.setHidden(!bone.equals(shown)));
            }
            // Visibility is set before the base preRender, so the frame is drawn with this pose.
            super.preRender(poseStack, animatable, model, bufferSource, buffer,
                    isReRendering, partialTick, packedLight, packedOverlay, colour);
        }
    }

    static class AgniArrowRenderer extends GeoEntityRenderer<AgniArrowEntity> {

        AgniArrowRenderer(EntityRendererProvider.Context context) {
            super(context, model("geo/entity/agni_arrow.geo.json",
                    "textures/entity/agni_arrow.png",
                    "animations/entity/agni_arrow.animation.json"));
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }

        @Override
        protected void applyRotations(AgniArrowEntity entity, PoseStack poseStack, float ageInTicks,
                                      float rotationYaw, float partialTick, float nativeScale) {
            // Replaces the base rotations entirely, because super is not called. Yaw and pitch are
            // interpolated between the previous and current tick by partialTick, which keeps
            // movement smooth between ticks.
            poseStack.mulPose(Axis.YP.rotationDegrees(
                    Mth.lerp(partialTick, entity.yRotO, entity.getYRot()) - 90f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(
                    Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
            // Missiles are drawn 1.8 times larger on every axis.
            if (entity.isMissile()) poseStack.scale(1.8f, 1.8f, 1.8f);
        }

        @Override
        public ResourceLocation getTextureLocation(AgniArrowEntity entity) {
            // Returns the same texture the model uses, whatever the entity's state.
            return id("textures/entity/agni_arrow.png");
        }
    }
}
