/*
 * Registers client-side rendering for this package's entities and items. The wicker man gets a
 * GeckoLib renderer, and the thorn spike gets an empty one. Two spears get lazily built GeckoLib
 * item renderers, which tilt the spear while MoriClient reports a lunge. These renderers also hide
 * the head bone whenever GaeBolgStreak says so, passing that bone's pose to GaeBolgStreak instead.
 * Four armour items get their body model from CurruidArmorModel.
 */
package org.cyvitix.fate_tensura_addon.client.cuchulainn;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.client.mori.MoriClient;
import org.cyvitix.fate_tensura_addon.entity.cuchulainn.WickerManEntity;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Loaded only on the client and subscribed to the mod bus, where both registration events handled
 * below are posted.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CuClient {

    private CuClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // GeckoLib's defaulted model finds geometry, texture and animation from the one id
        // fate_tensura_addon:wicker_man, and the auto-glowing layer adds an emissive pass over the
        // base render.
        event.registerEntityRenderer(AllEntities.WICKER_MAN.get(), context -> {
            GeoEntityRenderer<WickerManEntity> renderer = new GeoEntityRenderer<>(
                    context,
                    new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wicker_man")));
            renderer.addRenderLayer(new AutoGlowingGeoLayer<>(renderer));
            return renderer;
        });
        // The rune thorn spike has no renderer class; a no-op renderer gives its type one.
        event.registerEntityRenderer(AllEntities.THORN_SPIKE.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Each spear gets its own extension object, so each keeps a separate cached renderer and
        // model id.
        event.registerItem(spear("gae_bolg"), CuItems.GAE_BOLG.get());
        event.registerItem(spear("gae_bolg_alter"), CuItems.GAE_BOLG_ALTER.get());
        // One extension serves all four armour items; it ignores entity, stack and original model
        // and chooses only by slot, so only the leggings receive the inner-layer model.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return CurruidArmorModel.get(slot == EquipmentSlot.LEGS);
            }
        }, CuItems.CURRUID_HELMET.get(), CuItems.CURRUID_CHESTPLATE.get(), CuItems.CURRUID_LEGGINGS.get(), CuItems.CURRUID_BOOTS.get());
    }

    /**
     * Each call creates a new extension whose renderer field belongs to that extension alone.
     */
    private static IClientItemExtensions spear(String id) {
        return new IClientItemExtensions() {
            private GeoItemRenderer<GaeBolgItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request rather than at registration, then reused for every later
                // call.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id))) {
                        // Written in preRender and read in renderRecursively during the same item
                        // render.
                        private boolean firstPerson;

                        @Override
                        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
                            // The third-person tilt needs MoriClient.renderingLunge() and a
                            // third-person hand context, while the first-person tilt needs a
                            // first-person context and a lunging local player. Because the two
                            // context checks exclude each other, at most one flag is true.
                            boolean third = MoriClient.renderingLunge() && (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
                            var self = Minecraft.getInstance().player;
                            boolean first = context.firstPerson() && self != null && MoriClient.lunging(self);
                            // No lunge applies, so GeckoLib renders the item without any extra
                            // transform.
                            if (!third && !first) {
                                super.renderByItem(stack, context, pose, buffers, light, overlay);
                                return;
                            }
                            // Translate, rotate, translate back turns the item about the point
                            // (0.5, 0.51, 0.5) instead of the origin. For example, a first-person
                            // lunge tips it -35 degrees about X and a third-person one -90. The
                            // push/pop pair stops the rotation from leaking into later draws.
                            pose.pushPose();
                            pose.translate(0.5F, 0.51F, 0.5F);
                            pose.mulPose(Axis.XP.rotationDegrees(first ? -35.0F : -90.0F));
                            pose.translate(-0.5F, -0.51F, -0.5F);
                            super.renderByItem(stack, context, pose, buffers, light, overlay);
                            pose.popPose();
                        }

                        @Override
                        public void renderRecursively(PoseStack pose, GaeBolgItem item, GeoBone bone, RenderType renderType, MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender, float partialTick, int light, int overlay, int colour) {
                            // Visibility is set on every pass, so a head hidden in one frame
                            // reappears once headless returns false.
                            if (bone.getName().equals("head")) {
                                boolean gone = GaeBolgStreak.headless(firstPerson);
                                bone.setHidden(gone);
                                if (gone) {
                                    // Passes the pose matrix at this bone to GaeBolgStreak, along
                                    // with the perspective flag and 236 for the alter item or 246
                                    // otherwise.
                                    GaeBolgStreak.anchor(firstPerson, pose.last().pose(), item.alter ? 236.0F : 246.0F);
                                }
                            }
                            super.renderRecursively(pose, item, bone, renderType, buffers, buffer, isReRender, partialTick, light, overlay, colour);
                        }

                        @Override
                        public void preRender(PoseStack pose, GaeBolgItem item, BakedGeoModel model, MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender, float partialTick, int light, int overlay, int colour) {
                            // A null renderPerspective counts as not first person.
                            firstPerson = this.renderPerspective != null && this.renderPerspective.firstPerson();
                            super.preRender(pose, item, model, buffers, buffer, isReRender, partialTick, light, overlay, colour);
                        }
                    };
                }
                return renderer;
            }
        };
    }
}
