/*
 * Wires up client rendering for two assets. The Babalon serpent gets a GeckoLib entity renderer
 * with an auto-glow layer, and the beast crown item gets a GeckoLib armor renderer. Both get their
 * model, texture and animation files from the shared model helper. The crown renderer is created
 * lazily on first use and then reused. While it walks the bone tree, it hides each numbered crown
 * bone whose number exceeds the count stored on the worn stack.
 */
package org.cyvitix.fate_tensura_addon.client.nero;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.BabalonSerpentEntity;
import org.cyvitix.fate_tensura_addon.item.BeastCrownItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NeroClientSetup {

    private NeroClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The factory runs whenever the entity renderers are built and returns a fresh renderer
        // each time.
        event.registerEntityRenderer(AllEntities.BABALON_SERPENT.get(), context -> {
            GeoEntityRenderer<BabalonSerpentEntity> renderer =
                    new GeoEntityRenderer<>(context, model("babalon_serpent", "entity"));
            // The glow layer draws the emissive parts of the serpent's texture on top of the base
            // render.
            renderer.addRenderLayer(new AutoGlowingGeoLayer<>(renderer));
            return renderer;
        });
    }

    /** Crown bones are hidden unless the crown counter has reached them. */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // A single renderer per registered extension instance is kept here and shared by every
            // entity and slot that asks for this item's armor model.
            private GeoArmorRenderer<BeastCrownItem> renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // The first call creates the renderer, and later calls reuse it; it is never
                // rebuilt.
                if (renderer == null) {
                    renderer = new GeoArmorRenderer<>(
                            model("beast_crown", "armor")) {
                        @Override
                        public void renderRecursively(PoseStack poseStack, BeastCrownItem animatable,
                                                      GeoBone bone, RenderType renderType,
                                                      MultiBufferSource bufferSource, VertexConsumer buffer,
                                                      boolean isReRender, float partialTick, int packedLight,
                                                      int packedOverlay, int colour) {
                            String name = bone.getName();
                            if (name.startsWith("crown_")) {
                                // Bones named "crown_" must end in an integer, or parseInt throws.
                                // For example, with crowns() returning 2, crown_1 and crown_2 stay
                                // visible and crown_3 is hidden.
                                int tier = Integer.parseInt(name.substring("crown_".length()));
                                // The hidden flag is set before calling super, so it takes effect
                                // on this render pass. It is also reset every frame, so the crown
                                // updates as the count changes.
                                bone.setHidden(tier > BeastCrownItem.crowns(getCurrentStack()));
                            }
                            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                                    buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
                        }
                    };
                }
                // The shared renderer must be re-primed with the current entity, stack and slot
                // before it is returned, because its state carries over from the previous caller.
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        }, Fate_tensura_addon.BEAST_CROWN.get());
    }

    /**
     * All resource locations here use the mod's namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** Model, texture and animation paths are all derived from one name and folder. */
    private static <T extends GeoAnimatable> GeoModel<T> model(String name, String folder) {
        // An anonymous model is returned, and it ignores the animatable, so every instance shares
        // the same three files.
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) {
                // For example, name "beast_crown" with folder "armor" resolves to
                // geo/armor/beast_crown.geo.json.
                return id("geo/" + folder + "/" + name + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return id("textures/" + folder + "/" + name + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return id("animations/" + folder + "/" + name + ".animation.json");
            }
        };
    }
}
