/*
 * Registers client extensions for TohsakaItems.JEWEL_SWORD whose custom renderer is a GeckoLib
 * item renderer, built on first request and reused afterwards. The base pass draws only the solid
 * bones with a cutout render type, using the dormant texture unless the stack is lit at the
 * current client game time. A render layer then draws the same model again with only the blade
 * bone visible in a translucent type, and unhides everything afterwards. A glowing layer runs only
 * while the stack is lit. Bone visibility is mutable state on the shared baked model, so preRender
 * and the crystal layer must set it in this order on every frame.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.item.magus.JewelSwordZelretchItem;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Registers the sword's GeckoLib item renderer: a dormant texture while unlit,
 * a translucent blade pass, and a glow layer while lit.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class JewelSwordClientSetup {

    /**
     * Replaces the model's default texture while the stack is not lit.
     */
    private static final ResourceLocation DORMANT = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/item/jewel_sword_zelretch_dormant.png");

    private JewelSwordClientSetup() {}

    /** Whether the stack is lit at the current client game time. */
    static boolean lit(ItemStack stack) {
        // Without a client level there is no game time to test, so the sword renders unlit, for
        // instance in a screen drawn before a world loads.
        Level level = Minecraft.getInstance().level;
        return stack != null && level != null
                && JewelSwordZelretchItem.lit(stack, level.getGameTime());
    }

    /** The non-blade bones, hidden during the crystal pass. */
    private static final String[] SOLID = {"pommel", "grip", "guard", "core"};

    /**
     * Shows only the blade when {@code crystal} is true, otherwise only the
     * solid bones.
     */
    private static void crystal(BakedGeoModel model, boolean crystal) {
        // getBone returns an Optional, so a bone name missing from the model is skipped without
        // error.
        model.getBone("blade").ifPresent(b -> b.setHidden(!crystal));
        for (String name : SOLID) {
            model.getBone(name).ifPresent(b -> b.setHidden(crystal));
        }
    }

    /** Unhides every bone again after the crystal pass. */
    private static void showAll(BakedGeoModel model) {
        // Unlike crystal(model, false), this also unhides the blade, leaving the shared model
        // fully visible for whatever renders it next.
        model.getBone("blade").ifPresent(b -> b.setHidden(false));
        for (String name : SOLID) {
            model.getBone(name).ifPresent(b -> b.setHidden(false));
        }
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // One renderer per extension instance, created lazily because it is only requested
            // once rendering begins.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    GeoItemRenderer<JewelSwordZelretchItem> r = new GeoItemRenderer<>(
                            new DefaultedItemGeoModel<JewelSwordZelretchItem>(
                                    ResourceLocation.fromNamespaceAndPath(
                                            "fate_tensura_addon", "jewel_sword_zelretch"))) {
                        // currentItemStack is the stack being rendered right now. The crystal
                        // layer also fetches its texture through this method, so the blade
                        // likewise uses the dormant texture when unlit.
                        @Override
                        public ResourceLocation getTextureLocation(JewelSwordZelretchItem animatable) {
                            // The dormant texture while the sword is not lit.
                            return lit(this.currentItemStack)
                                    ? super.getTextureLocation(animatable) : DORMANT;
                        }

                        @Override
                        public RenderType getRenderType(JewelSwordZelretchItem animatable,
                                                        ResourceLocation texture,
                                                        MultiBufferSource bufferSource,
                                                        float partialTick) {
                            // The base pass ignores the texture's alpha blending and draws the
                            // solid bones as cutout without back-face culling.
                            return RenderType.entityCutoutNoCull(texture);
                        }

                        @Override
                        public void preRender(PoseStack poseStack, JewelSwordZelretchItem animatable,
                                              BakedGeoModel model, MultiBufferSource bufferSource,
                                              VertexConsumer buffer, boolean isReRender, float partialTick,
                                              int packedLight, int packedOverlay, int colour) {
                            super.preRender(poseStack, animatable, model, bufferSource, buffer,
                                    isReRender, partialTick, packedLight, packedOverlay, colour);
                            // Only the first pass hides the blade. When isReRender is true, as for
                            // the crystal layer's reRender, the bones keep the blade-only layout
                            // set just before.
                            if (!isReRender) {
                                crystal(model, false);
                            }
                        }
                    };

                    // The crystal pass: the blade alone, translucent.
                    r.addRenderLayer(new GeoRenderLayer<JewelSwordZelretchItem>(r) {
                        @Override
                        public void render(PoseStack poseStack, JewelSwordZelretchItem animatable,
                                           BakedGeoModel bakedModel, RenderType renderType,
                                           MultiBufferSource bufferSource, VertexConsumer buffer,
                                           float partialTick, int packedLight, int packedOverlay) {
                            // The texture comes from the renderer's override, so the blade follows
                            // the same lit or dormant choice.
                            RenderType layerType = RenderType.entityTranslucent(
                                    r.getTextureLocation(animatable));
                            // This order matters: blade-only before the re-render, then showAll
                            // afterwards; otherwise the solid bones would be drawn translucent or
                            // stay hidden on the next frame.
                            crystal(bakedModel, true);
                            r.reRender(bakedModel, poseStack, bufferSource, animatable, layerType,
                                    bufferSource.getBuffer(layerType), partialTick,
                                    packedLight, packedOverlay, 0xFFFFFFFF);
                            showAll(bakedModel);
                        }
                    });

                    // The glow layer, only while the sword is lit.
                    r.addRenderLayer(new AutoGlowingGeoLayer<JewelSwordZelretchItem>(r) {
                        @Override
                        public void render(PoseStack poseStack, JewelSwordZelretchItem animatable,
                                           BakedGeoModel bakedModel, RenderType renderType,
                                           MultiBufferSource bufferSource, VertexConsumer buffer,
                                           float partialTick, int packedLight, int packedOverlay) {
                            // Checks the same stack the base pass used, so the glow appears and
                            // disappears together with the lit texture.
                            if (lit(r.getCurrentItemStack())) {
                                super.render(poseStack, animatable, bakedModel, renderType,
                                        bufferSource, buffer, partialTick, packedLight, packedOverlay);
                            }
                        }
                    });

                    // Cached so later calls return the same renderer and its layers are added only
                    // once.
                    renderer = r;
                }
                return renderer;
            }
        }, TohsakaItems.JEWEL_SWORD.get());
    }
}
