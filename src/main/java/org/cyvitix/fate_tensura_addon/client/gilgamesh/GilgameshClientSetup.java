/*
 * Attaches client-side rendering to the Gilgamesh items. During client setup it gives seven
 * shields the vanilla "blocking" item property, and during client-extension registration it gives
 * each item a GeckoLib renderer: armor renderers for the four golden armor pieces and Hades' cap,
 * a generic held-item renderer for most items, and a TreasureBowRenderer for two bows. The helpers
 * id, model, held and bow turn one short name into every asset path under the mod namespace, so
 * each string here must match the file names on disk. Each extension object holds its own
 * renderer, built the first time it is asked for and reused after that.
 */
package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.item.gilgamesh.GoldenArmorItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.HadesCapItem;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client-side bindings for Gilgamesh's items: GeckoLib armor and held models, the
 * vanilla "blocking" property for the shields, and the treasure-bow renderer.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GilgameshClientSetup {

    /**
     * Holds only static event handlers and helpers, so it is never instantiated.
     */
    private GilgameshClientSetup() {
    }

    /**
     * Every asset path below is resolved inside the mod's own namespace; for example
     * "geo/item/ea_model.geo.json" becomes fate_tensura_addon:geo/item/ea_model.geo.json.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** GeckoLib model built from the given geo, texture and animation paths. */
    private static <T extends GeoItem> GeoModel<T> model(String geo, String texture, String animation) {
        // Each resource method ignores its animatable argument and returns the same location, so
        // every item or armor piece drawn through one model reads identical geo, texture and
        // animation files.
        return new GeoModel<T>() {
            @Override
            public ResourceLocation getModelResource(T t) {
                return id(geo);
            }

            @Override
            public ResourceLocation getTextureResource(T t) {
                return id(texture);
            }

            @Override
            public ResourceLocation getAnimationResource(T t) {
                return id(animation);
            }
        };
    }

    /**
     * The name expands into three paths: "ea_model" gives geo/item/ea_model.geo.json,
     * textures/item/ea_model.png and animations/item/ea_model.animation.json. Each call returns a
     * new extension with its own renderer field, so two items registered through separate calls
     * never share a renderer, even when they pass the same name.
     */
    private static <T extends Item & GeoItem> IClientItemExtensions held(String name) {
        return new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first call rather than during registration, and
                // the same object is returned on every later call.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(model(
                            "geo/item/" + name + ".geo.json",
                            "textures/item/" + name + ".png",
                            "animations/item/" + name + ".animation.json"));
                }
                return renderer;
            }
        };
    }

    /**
     * Follows the same lazy pattern as held but builds a TreasureBowRenderer, passing the name and
     * both x values through unchanged. The bound requires an item that is both a BowItem and a
     * GeoItem.
     */
    private static <T extends BowItem & GeoItem> IClientItemExtensions bow(String name, float idleX, float drawnX) {
        return new IClientItemExtensions() {
            private TreasureBowRenderer<T> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new TreasureBowRenderer<>(name, idleX, drawnX);
                }
                return renderer;
            }
        };
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // ItemProperties registration is deferred through enqueueWork, which runs the lambda on
        // the main thread after the parallel setup phase.
        event.enqueueWork(() -> {
            // The "blocking" property is 1 while the entity is using this very shield stack.
            for (Item shield : new Item[]{
                    MagusBlocks.GOD_SHIELD.get(), MagusBlocks.MIRROR_SHIELD.get(), MagusBlocks.BARRIER_SHIELD.get(),
                    MagusBlocks.TREASURY_SHIELD_THORNS.get(), MagusBlocks.TREASURY_SHIELD_FLAME.get(),
                    MagusBlocks.TREASURY_SHIELD_FROST.get(), MagusBlocks.TREASURY_SHIELD_BASTION.get()}) {
                // The property reads 1 only when the entity exists, is using an item, and that
                // item is this exact stack object. A null entity, such as a stack drawn in a menu,
                // reads 0. A second shield in the other hand also reads 0 while the first shield
                // is the one in use.
                ItemProperties.register(shield, ResourceLocation.withDefaultNamespace("blocking"),
                        (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                                && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }
        });
    }

    @SubscribeEvent
    public static void register(RegisterClientExtensionsEvent event) {
        // Golden armor: four pieces sharing one model, one animation file.
        for (Item piece : new Item[]{
                MagusBlocks.GOLDEN_ARMOR_HELMET.get(), MagusBlocks.GOLDEN_ARMOR_CHESTPLATE.get(),
                MagusBlocks.GOLDEN_ARMOR_LEGGINGS.get(), MagusBlocks.GOLDEN_ARMOR_BOOTS.get()}) {
            // The registration sits inside the loop, so each of the four pieces gets its own
            // extension and its own GeoArmorRenderer, all reading the single golden_armor model,
            // texture and animation.
            event.registerItem(new IClientItemExtensions() {
                private GeoArmorRenderer<GoldenArmorItem> renderer;

                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                              EquipmentSlot slot, HumanoidModel<?> original) {
                    if (renderer == null) {
                        renderer = new GeoArmorRenderer<>(model(
                                "geo/armor/golden_armor.geo.json",
                                "textures/armor/golden_armor.png",
                                "animations/armor/golden_armor.animation.json"));
                    }
                    // Because the renderer is reused, it is loaded with the current entity, stack,
                    // slot and base model on every call before it is handed back as the armor
                    // model.
                    renderer.prepForRender(entity, stack, slot, original);
                    return renderer;
                }
            }, piece);
        }

        // Nothing here checks the names; each one only has to match the asset files under
        // geo/item, textures/item and animations/item.
        event.registerItem(held("enkidu_chains_model"), MagusBlocks.ENKIDU_CHAINS.get());
        event.registerItem(held("ea_model"), MagusBlocks.EA.get());
        event.registerItem(held("retrieval_treasure_model"), MagusBlocks.RETRIEVAL_TREASURE.get());
        event.registerItem(held("levitation_treasure_model"), MagusBlocks.LEVITATION_TREASURE.get());
        event.registerItem(held("arrow_amulet_model"), MagusBlocks.ARROW_AMULET.get());

        event.registerItem(held("dingir_tablet_model"), MagusBlocks.DINGIR_TABLET.get());
        event.registerItem(held("tablet_of_destinies_model"), MagusBlocks.TABLET_OF_DESTINIES.get());
        event.registerItem(held("poison_taster_model"), MagusBlocks.POISON_TASTER.get());
        event.registerItem(held("warding_ring_model"), MagusBlocks.WARDING_RING.get());
        event.registerItem(held("viewing_lens_model"), MagusBlocks.VIEWING_LENS.get());

        event.registerItem(held("herb_of_immortality_model"), MagusBlocks.HERB_OF_IMMORTALITY.get());
        event.registerItem(held("potion_of_youth_model"), MagusBlocks.POTION_OF_YOUTH.get());
        event.registerItem(held("invisibility_potion_model"), MagusBlocks.INVISIBILITY_POTION.get());
        event.registerItem(held("table_cloth_model"), MagusBlocks.TABLE_CLOTH.get());
        event.registerItem(held("replicating_meat_model"), MagusBlocks.REPLICATING_MEAT.get());
        event.registerItem(held("automatic_cooker_model"), MagusBlocks.AUTOMATIC_COOKER.get());
        event.registerItem(held("curtain_of_night_model"), MagusBlocks.CURTAIN_OF_NIGHT.get());
        event.registerItem(held("grail_of_uruk_model"), MagusBlocks.GRAIL_OF_URUK.get());

        // Every Vimana piece shares one model.
        event.registerItem(held("vimana_model"), MagusBlocks.VIMANA.get());
        // The held call is inside the loop, so every Vimana piece gets a separate extension and
        // renderer, yet all of them read vimana_piece_model's three files.
        for (DeferredItem<Item> piece : MagusBlocks.VIMANA_PIECES) {
            event.registerItem(held("vimana_piece_model"), piece.get());
        }

        event.registerItem(held("bullworker_model"), MagusBlocks.BULLWORKER.get());
        event.registerItem(held("fortune_gloves_model"), MagusBlocks.FORTUNE_GLOVES.get());
        event.registerItem(held("bottle_of_reason_model"), MagusBlocks.BOTTLE_OF_REASON.get());
        event.registerItem(held("hydra_flesh_model"), MagusBlocks.HYDRA_FLESH.get());
        event.registerItem(held("hydra_skin_model"), MagusBlocks.HYDRA_SKIN.get());
        event.registerItem(held("hydra_blood_model"), MagusBlocks.HYDRA_BLOOD.get());
        event.registerItem(held("hydra_venom_model"), MagusBlocks.HYDRA_VENOM.get());
        event.registerItem(held("hydra_antivenom_model"), MagusBlocks.HYDRA_ANTIVENOM.get());
        event.registerItem(held("staff_of_flame_model"), MagusBlocks.STAFF_OF_FLAME.get());
        event.registerItem(held("staff_of_thunder_model"), MagusBlocks.STAFF_OF_THUNDER.get());
        event.registerItem(held("staff_of_gale_model"), MagusBlocks.STAFF_OF_GALE.get());
        event.registerItem(held("harpe_model"), MagusBlocks.HARPE.get());
        event.registerItem(held("erosion_model"), MagusBlocks.EROSION.get());
        event.registerItem(held("dainsleif_model"), MagusBlocks.DAINSLEIF.get());
        event.registerItem(held("vajra_model"), MagusBlocks.VAJRA.get());
        event.registerItem(held("homing_weapon_model"), MagusBlocks.HOMING_WEAPON.get());

        // Bows.
        event.registerItem(bow("utu_duranki_model", 4.5F, 7.0F), MagusBlocks.UTU_DURANKI.get());
        // The two floats go to TreasureBowRenderer as idleX and drawnX: 5.0 and 9.0 here, against
        // 4.5 and 7.0 for Utu Duranki above.
        event.registerItem(bow("true_nine_lives_model", 5.0F, 9.0F), MagusBlocks.TRUE_NINE_LIVES.get());

        event.registerItem(held("durandal_model"), MagusBlocks.DURANDAL.get());
        event.registerItem(held("gae_bolg_prototype_model"), MagusBlocks.GAE_BOLG_PROTOTYPE.get());
        event.registerItem(held("gram_model"), MagusBlocks.GRAM.get());
        event.registerItem(held("halberd_model"), MagusBlocks.HALBERD.get());
        event.registerItem(held("ig_alima_model"), MagusBlocks.IG_ALIMA.get());
        event.registerItem(held("merodach_model"), MagusBlocks.MERODACH.get());
        event.registerItem(held("sul_sagana_model"), MagusBlocks.SUL_SAGANA.get());
        event.registerItem(held("unknown_scythe_model"), MagusBlocks.UNKNOWN_SCYTHE.get());
        event.registerItem(held("unknown_drill_lance_model"), MagusBlocks.UNKNOWN_DRILL_LANCE.get());
        event.registerItem(held("unknown_golden_axe_model"), MagusBlocks.UNKNOWN_GOLDEN_AXE.get());
        event.registerItem(held("unknown_golden_sword_model"), MagusBlocks.UNKNOWN_GOLDEN_SWORD.get());
        event.registerItem(held("unknown_greatsword_model"), MagusBlocks.UNKNOWN_GREATSWORD.get());
        event.registerItem(held("unknown_invisible_sword_model"), MagusBlocks.UNKNOWN_INVISIBLE_SWORD.get());
        event.registerItem(held("unknown_labrys_model"), MagusBlocks.UNKNOWN_LABRYS.get());
        event.registerItem(held("unknown_lance_model"), MagusBlocks.UNKNOWN_LANCE.get());
        event.registerItem(held("unknown_large_hammer_model"), MagusBlocks.UNKNOWN_LARGE_HAMMER.get());
        event.registerItem(held("unknown_mountain_piercer_model"), MagusBlocks.UNKNOWN_MOUNTAIN_PIERCER.get());
        event.registerItem(held("unknown_ice_sword_model"), MagusBlocks.UNKNOWN_ICE_SWORD.get());
        event.registerItem(held("unknown_three_edged_sword_model"), MagusBlocks.UNKNOWN_THREE_EDGED_SWORD.get());

        // Shields.
        event.registerItem(held("god_shield_model"), MagusBlocks.GOD_SHIELD.get());
        event.registerItem(held("mirror_shield_model"), MagusBlocks.MIRROR_SHIELD.get());
        event.registerItem(held("barrier_shield_model"), MagusBlocks.BARRIER_SHIELD.get());
        event.registerItem(held("treasury_shield_thorns_model"), MagusBlocks.TREASURY_SHIELD_THORNS.get());
        event.registerItem(held("treasury_shield_flame_model"), MagusBlocks.TREASURY_SHIELD_FLAME.get());
        event.registerItem(held("treasury_shield_frost_model"), MagusBlocks.TREASURY_SHIELD_FROST.get());
        event.registerItem(held("treasury_shield_bastion_model"), MagusBlocks.TREASURY_SHIELD_BASTION.get());

        event.registerItem(held("homing_sword_model"), MagusBlocks.HOMING_SWORD.get());
        event.registerItem(held("homing_axe_model"), MagusBlocks.HOMING_AXE.get());

        event.registerItem(held("golden_sword_undead_model"), MagusBlocks.GOLDEN_SWORD_UNDEAD.get());
        event.registerItem(held("golden_sword_arthropod_model"), MagusBlocks.GOLDEN_SWORD_ARTHROPOD.get());
        event.registerItem(held("golden_sword_dragon_model"), MagusBlocks.GOLDEN_SWORD_DRAGON.get());
        event.registerItem(held("golden_sword_demon_model"), MagusBlocks.GOLDEN_SWORD_DEMON.get());
        event.registerItem(held("golden_sword_giant_model"), MagusBlocks.GOLDEN_SWORD_GIANT.get());

        event.registerItem(held("autodefensors_model"), MagusBlocks.AUTODEFENSORS.get());

        // Hades' cap as GeckoLib armor.
        event.registerItem(new IClientItemExtensions() {
            // Follows the same pattern as the golden armor, with a renderer typed on HadesCapItem
            // and built from the hades_cap assets on first use.
            private GeoArmorRenderer<HadesCapItem> renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (renderer == null) {
                    renderer = new GeoArmorRenderer<>(model(
                            "geo/armor/hades_cap.geo.json",
                            "textures/armor/hades_cap.png",
                            "animations/armor/hades_cap.animation.json"));
                }
                // Reloads the reused renderer with this call's entity, stack, slot and base model
                // before returning it.
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        }, MagusBlocks.HADES_CAP.get());
    }
}
