/*
 * Draws a GeckoLib bow item whose string and arrow bones follow how far a player is drawing it.
 * renderByItem works out the draw power for the stack being rendered and stores it in the static
 * pull field, then hands off to the GeckoLib renderer. During that call the model's
 * setCustomAnimations reads pull to bend the string bones and slide the arrow. Because pull is
 * static, it is shared by every instance of this renderer, so it has to be written right before
 * each super call.
 */
package org.cyvitix.fate_tensura_addon.client.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class TreasureBowRenderer<T extends BowItem & GeoItem> extends GeoItemRenderer<T> {
    /**
     * name selects the model, texture and animation files. draw converts pull into a bone offset.
     * tip is divided into both the angle and the stretch, so it must not be zero.
     */
    public TreasureBowRenderer(String name, float draw, float tip) {
        super(new GeoModel<T>() {
            private static ResourceLocation id(String path) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
            }

            @Override
            public ResourceLocation getModelResource(T animatable) {
                return id("geo/item/" + name + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return id("textures/item/" + name + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return id("animations/item/" + name + ".animation.json");
            }

            @Override
            public void setCustomAnimations(T animatable, long instanceId,
                                            AnimationState<T> animationState) {
                // Bend the string halves toward the drawn point and slide the arrow back with the pull.
                float d = pull * draw;
                // For example, pull 1, draw 3 and tip 4 give d = 3, an angle of atan2(3, 4) ≈ 0.64
                // rad and a stretch of 5 / 4 = 1.25, so each string half becomes the hypotenuse
                // reaching the drawn point.
                float angle = (float) Math.atan2(d, tip);
                float stretch = (float) Math.sqrt(d * d + tip * tip) / tip;
                // Bones are looked up by name on every frame, and any bone the model lacks comes
                // back null and is skipped.
                GeoBone top = getAnimationProcessor().getBone("string_top");
                GeoBone bottom = getAnimationProcessor().getBone("string_bottom");
                GeoBone arrow = getAnimationProcessor().getBone("arrow");
                if (top != null) {
                    top.setRotZ(angle);
                    top.setScaleY(stretch);
                }
                if (bottom != null) {
                    // The bottom half rotates by the opposite angle, so both halves meet at the
                    // same pulled point.
                    bottom.setRotZ(-angle);
                    bottom.setScaleY(stretch);
                }
                if (arrow != null) {
                    // The arrow stays hidden until the bow is drawn, then moves back by the same
                    // offset d as the string.
                    arrow.setHidden(pull <= 0f);
                    arrow.setPosX(-d);
                }
            }
        });
    }

    /**
     * Draw power of the stack being rendered right now, which stays at 0 when no player is drawing
     * it.
     */
    private static float pull;

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Must be set before super, because the model callback reads it during that call.
        pull = drawOf(stack);
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
    }

    private static float drawOf(ItemStack stack) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return 0f;
        }
        // The first player in list order who is using this exact stack, or an equal item with the
        // same components, sets the draw.
        for (var player : level.players()) {
            if (player.isUsingItem()
                    && (player.getUseItem() == stack
                            || ItemStack.isSameItemSameComponents(player.getUseItem(), stack))) {
                // The vanilla curve is capped at 1. For example, 10 ticks gives f = 0.5 and (0.25
                // + 1) / 3 ≈ 0.42.
                return BowItem.getPowerForTime(player.getTicksUsingItem());
            }
        }
        return 0f;
    }
}
