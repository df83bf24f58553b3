/*
 * Sets up client rendering for the Karna items in two mod-bus steps. Client setup registers an
 * "awakened" item property for Vasavi Shakti. Extension registration gives each of the four
 * Kavacha pieces a GeckoLib armour renderer with fixed resource paths, and gives Vasavi Shakti a
 * custom item renderer. That item renderer swaps its geometry through a static flag set just
 * before each draw. Each renderer is created only when it is first requested.
 */
package org.cyvitix.fate_tensura_addon.client.karna;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.KavachaArmorItem;
import org.cyvitix.fate_tensura_addon.item.VasaviShaktiItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Client renderers for the Karna gear (Vasavi Shakti, Kavacha). */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KarnaItemRenderers {
    private KarnaItemRenderers() {
    }

    /**
     * Every resource path used here is placed in the fate_tensura_addon namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** A {@link GeoModel} with fixed model, texture and animation resource paths. */
    private static <T extends Item & GeoItem> GeoModel<T> model(String geo, String texture, String animation) {
        // The paths are captured once and returned for every animatable, so all items built with
        // this model use the same files.
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) {
                return id(geo);
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return id(texture);
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return id(animation);
            }
        };
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Registration is deferred with enqueueWork so it runs on the main thread. The predicate
        // yields 1.0 for an awakened stack and 0.0 otherwise, and item model overrides can match
        // on that value.
        event.enqueueWork(() -> ItemProperties.register(
                Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get(),
                id("awakened"),
                (stack, level, entity, seed) -> VasaviShaktiItem.isAwakened(stack) ? 1.0F : 0.0F));
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Each piece gets its own extension instance, and so its own renderer.
        for (Item part : new Item[]{
                Fate_tensura_addon.KAVACHA_HEAD_ITEM.get(),
                Fate_tensura_addon.KAVACHA_CHEST_ITEM.get(),
                Fate_tensura_addon.KAVACHA_LEGS_ITEM.get(),
                Fate_tensura_addon.KAVACHA_FEET_ITEM.get()}) {
            event.registerItem(new IClientItemExtensions() {
                private GeoArmorRenderer<KavachaArmorItem> renderer;

                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                              EquipmentSlot slot, HumanoidModel<?> original) {
                    // The renderer is built on the first request and reused for every later call
                    // on this piece.
                    if (this.renderer == null) {
                        this.renderer = new GeoArmorRenderer<>(
                                model("geo/armor/kavacha.geo.json", "textures/armor/kavacha.png",
                                        "animations/armor/kavacha.animation.json"));
                    }
                    // Called on every request, so the shared renderer is set up for the current
                    // wearer, stack and slot before it is returned in place of the vanilla
                    // humanoid model.
                    this.renderer.prepForRender(entity, stack, slot, original);
                    return this.renderer;
                }
            }, part);
        }

        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first use and the same instance is returned
                // afterwards.
                if (this.renderer == null) {
                    this.renderer = new VasaviRenderer();
                }
                return this.renderer;
            }
        }, Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get());
    }

    /** Vasavi Shakti: swap to the awakened model while the rendered stack is awakened. */
    private static final class VasaviRenderer extends GeoItemRenderer<VasaviShaktiItem> {
        /**
         * Set by renderByItem and read by getModelResource. Being static, it is shared by every
         * VasaviRenderer and only holds the value for the stack being drawn at that moment.
         */
        private static boolean awakened;

        VasaviRenderer() {
            super(new GeoModel<VasaviShaktiItem>() {
                @Override
                public ResourceLocation getModelResource(VasaviShaktiItem animatable) {
                    // The flag is read when the model is looked up, so the geometry follows
                    // whichever stack set it last.
                    return id(awakened ? "geo/weapon/vasavi_shakti_awakened.geo.json"
                            : "geo/weapon/vasavi_shakti.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(VasaviShaktiItem animatable) {
                    return id("textures/item/vasavi_shakti_model.png");
                }

                @Override
                public ResourceLocation getAnimationResource(VasaviShaktiItem animatable) {
                    return id("animations/weapon/vasavi_shakti.animation.json");
                }
            });
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                 MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
            // This must come before the super call, because the model path is resolved during that
            // render. Otherwise the previous stack's state would pick the geometry.
            awakened = VasaviShaktiItem.isAwakened(stack);
            super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }
}
