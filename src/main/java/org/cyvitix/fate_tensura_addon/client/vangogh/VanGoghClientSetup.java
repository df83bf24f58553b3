/*
 * Registers client rendering on the mod event bus. It registers the Van Gogh layer definition and
 * attaches that layer to each player renderer, binds a renderer to the art display block entity,
 * gives the art caster entity a renderer that draws nothing, and builds a GeckoLib renderer for
 * flower spirits. The flower spirit's model and texture switch on isSunflower, and non-sunflower
 * spirits have their flower block drawn on the "flower" bone. id and model turn names into
 * resource locations under the mod namespace.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.entity.FlowerSpiritEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

@SuppressWarnings("unchecked")
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VanGoghClientSetup {
    private VanGoghClientSetup() {
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** GeckoLib model whose resources follow the geo/textures/animations folder layout. */
    static <T extends GeoAnimatable> GeoModel<T> model(String name, String folder) {
        // For model("x", "entity") the paths resolve to geo/entity/x.geo.json,
        // textures/entity/x.png and animations/entity/x.animation.json.
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) {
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

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // bakeLayer in addLayers needs this definition to be registered.
        event.registerLayerDefinition(VanGoghLayer.LAYER, VanGoghLayer::createLayer);
    }

    /** Adds the Van Gogh layer to the player renderer of every skin model. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Skin renderers that are not PlayerRenderer are left without the layer.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new VanGoghLayer(renderer, event.getEntityModels().bakeLayer(VanGoghLayer.LAYER)));
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(AllBlocks.ART_DISPLAY_BLOCK_ENTITY.get(), ArtDisplayRenderer::new);
        event.registerEntityRenderer(AllEntities.ART_CASTER.get(), NoopRenderer::new);

        event.registerEntityRenderer(AllEntities.FLOWER_SPIRIT.get(), context -> {
            GeoEntityRenderer<FlowerSpiritEntity> renderer = new GeoEntityRenderer<>(context,
                    new GeoModel<FlowerSpiritEntity>() {
                        // Chosen per entity on each lookup, so the two spirit variants use
                        // different model and texture files but share one animation file.
                        private String name(FlowerSpiritEntity spirit) {
                            return spirit.isSunflower() ? "sunflower_spirit" : "flower_spirit";
                        }

                        @Override
                        public ResourceLocation getModelResource(FlowerSpiritEntity spirit) {
                            return id("geo/entity/" + name(spirit) + ".geo.json");
                        }

                        @Override
                        public ResourceLocation getTextureResource(FlowerSpiritEntity spirit) {
                            return id("textures/entity/" + name(spirit) + ".png");
                        }

                        @Override
                        public ResourceLocation getAnimationResource(FlowerSpiritEntity spirit) {
                            return id("animations/entity/flower_spirit.animation.json");
                        }
                    });
            // Non-sunflower spirits show their flower block on the "flower" bone.
            renderer.addRenderLayer(new BlockAndItemGeoLayer<>(renderer, (bone, spirit) -> null,
                    (bone, spirit) -> "flower".equals(bone.getName()) && !spirit.isSunflower()
                                      ? flowerState(spirit) : null));
            return renderer;
        });
    }

    /**
     * Block state for the spirit's flower item, or null if it is not a block item.
     * Double plants show their upper half.
     */
    private static BlockState flowerState(FlowerSpiritEntity spirit) {
        // Returning null when the item is not a block item makes the layer draw nothing for that
        // bone.
        if (!(spirit.getFlower().getItem() instanceof BlockItem blockItem)) return null;

        BlockState state = blockItem.getBlock().defaultBlockState();
        if (state.getBlock() instanceof DoublePlantBlock) {
            // For double plants the upper half is used in place of the default state.
            state = state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
        }
        return state;
    }
}
