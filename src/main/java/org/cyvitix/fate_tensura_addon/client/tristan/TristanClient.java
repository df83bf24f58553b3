/*
 * Sets up client rendering for the two Failnaught items, each with a lazily built GeckoLib item
 * renderer over its own model. A RenderLivingEvent.Pre listener sets the static renderingPlay flag
 * for the entity about to render, and a Post listener clears it. The hand renderer reads the flag,
 * so it only sees true during that entity's render pass. While true, third-person hand renders
 * undo the rest rotation, shift and tilt the model, then draw it.
 */
package org.cyvitix.fate_tensura_addon.client.tristan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.tristan.TristanItems;
import org.joml.Quaternionf;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client setup for Failnaught: GeckoLib item renderers for both models, and a
 * different third-person pose while the rendered entity is using the item.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TristanClient {
    private TristanClient() {
    }

    /** Rest rotation of the held item in degrees (X, Y, Z), undone while playing. */
    private static final float[] REST = {90f, 0f, -12f};
    private static final float LIFT = 6f;
    /** Tilt around X applied while playing, in degrees. */
    private static final float TILT = 30f;

    /** True while the living entity currently being rendered is using a Failnaught. */
    private static boolean renderingPlay;

    /**
     * True only while the entity is actively using an item whose type is FailnaughtItem.
     */
    public static boolean playing(LivingEntity entity) {
        return entity.isUsingItem() && entity.getUseItem().getItem() instanceof FailnaughtItem;
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // The flag is set before each living entity renders and cleared afterwards.
        NeoForge.EVENT_BUS.addListener((RenderLivingEvent.Pre<?, ?> e) -> renderingPlay = playing(e.getEntity()));
        // Clearing after each entity keeps item renders outside an entity pass from seeing a stale
        // true.
        NeoForge.EVENT_BUS.addListener((RenderLivingEvent.Post<?, ?> e) -> renderingPlay = false);
        // Both items share the same renderer logic and differ only in the model name.
        event.registerItem(extension("failnaught"), TristanItems.FAILNAUGHT.get());
        event.registerItem(extension("fetch_failnaught"), BaobhanItems.FETCH_FAILNAUGHT.get());
    }

    private static IClientItemExtensions extension(String model) {
        return new IClientItemExtensions() {
            // Built on the first request and reused for every later render of this item.
            private GeoItemRenderer<FailnaughtItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new GeoItemRenderer<FailnaughtItem>(new DefaultedItemGeoModel<>(
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", model))) {
                        @Override
                        public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                                                 MultiBufferSource bufferSource,
                                                 int packedLight, int packedOverlay) {
                            // Only third-person hand contexts can get the play pose. First person,
                            // GUI and ground renders always take the default path.
                            boolean mainHand = transformType == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
                            boolean offHand = transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
                            // The flag comes from the entity being rendered, so the renderer needs
                            // no reference to the holder.
                            if (renderingPlay && (mainHand || offHand)) {
                                poseStack.pushPose();
                                // rotate about the model's pivot
                                poseStack.translate(0.5f, 0.51f, 0.5f);
                                // undo the rest rotation; Y and Z are mirrored for the left hand
                                poseStack.mulPose(new Quaternionf()
                                        .rotationXYZ(REST[0] * Mth.DEG_TO_RAD,
                                                REST[1] * Mth.DEG_TO_RAD * (mainHand ? 1 : -1),
                                                REST[2] * Mth.DEG_TO_RAD * (mainHand ? 1 : -1)).invert());
                                // Applied after the inverse rotation, so this shift runs along the
                                // de-rotated Z axis rather than the hand's.
                                poseStack.translate(0f, 0f, -2.34375f);

                                // The X tilt is applied before the quarter turn about Z, and
                                // swapping them would give a different orientation.
                                poseStack.mulPose(Axis.XP.rotationDegrees(TILT));
                                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
                                // Undoes the pivot shift so the rotations happen about the pivot
                                // while the model keeps its usual origin.
                                poseStack.translate(-0.5f, -0.51f, -0.5f);
                                super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight,
                                        packedOverlay);
                                // Restores the caller's pose so these transforms do not carry into
                                // later rendering.
                                poseStack.popPose();
                                return;
                            }
                            // The default path, used for every other context and whenever the flag
                            // is false.
                            super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight,
                                    packedOverlay);
                        }
                    };
                }
                return renderer;
            }
        };
    }
}
