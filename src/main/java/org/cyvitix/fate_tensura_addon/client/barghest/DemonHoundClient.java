/*
 * Replaces how players in Barghest form 2 are drawn, using an animated GeckoLib hound model, and
 * hides the local player's first-person hand in that form. Setup builds one shared HoundRenderer
 * when the renderer layers event fires. Events cancels the vanilla player render and draws through
 * that renderer, and does nothing while the shared field is still null. Hound supplies two
 * animation controllers: one picks idle, walk or run from movement, and the other plays a claw or
 * bite while the entity is swinging.
 */
package org.cyvitix.fate_tensura_addon.client.barghest;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;

import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class DemonHoundClient {
    private DemonHoundClient() {
    }

    /**
     * Builds a resource location in the mod's namespace for the hound's model, texture and
     * animation files.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /**
     * The movement animations loop while selected; BITE and CLAW use thenPlay and run once per
     * trigger.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.demon_hound.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.demon_hound.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.demon_hound.run");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.demon_hound.bite");
    private static final RawAnimation CLAW = RawAnimation.begin().thenPlay("animation.demon_hound.claw");

    /**
     * Static so that the Events handlers can reach the instance Setup builds; it stays null until
     * AddLayers has fired.
     */
    private static HoundRenderer renderer;


    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // AddLayers supplies the EntityRendererProvider.Context the constructor needs; if the
            // event fires again, a new renderer replaces the old one.
            renderer = new HoundRenderer(event.getContext());
        }
    }


    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            if (renderer == null || !(event.getEntity() instanceof AbstractClientPlayer player)) return;
            // form 2 is the demon hound
            if (player.isInvisible() || BarghestForm.of(player) != 2) return;
            // Cancelling stops the vanilla player model from being drawn, so only the hound
            // appears.
            event.setCanceled(true);
            PoseStack poseStack = event.getPoseStack();
            // Blends last tick's yaw with the current one by partial tick so the body turns
            // smoothly between ticks; rotLerp takes the short way across the ±180 wrap.
            float yaw = Mth.rotLerp(event.getPartialTick(), player.yRotO, player.getYRot());
            renderer.render(player, yaw, event.getPartialTick(), poseStack,
                    event.getMultiBufferSource(), event.getPackedLight());
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Only the local player's form matters here, because the hand render belongs to the
            // first-person view.
            if (player != null && BarghestForm.of(player) == 2)
                event.setCanceled(true);
        }
    }

    public static final class Hound implements GeoReplacedEntity {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        @Override
        public EntityType<?> getReplacingEntityType() {
            // Tells GeckoLib which entity type this animatable stands in for, here the player.
            return EntityType.PLAYER;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // Blends over 4 ticks between idle, walk and run. While moving, playback speed is limb
            // swing × 1.6 clamped to 0.6–1.8. For example, a swing of 0.5 plays at 0.8, and a
            // swing of 1.125 or more hits the 1.8 cap.
            controllers.add(new AnimationController<>(this, "move", 4, state -> {
                if (!state.isMoving()) {
                    state.setControllerSpeed(1f);
                    return state.setAndContinue(IDLE);
                }
                Object data = state.getData(DataTickets.ENTITY);
                // If the render data holds no living entity, sprint is false and WALK is used.
                boolean sprint = data instanceof LivingEntity e && e.isSprinting();
                state.setControllerSpeed(Mth.clamp(state.getLimbSwingAmount() * 1.6f, 0.6f, 1.8f));
                return state.setAndContinue(sprint ? RUN : WALK);
            }));
            controllers.add(new AnimationController<>(this, "attack", 1, state -> {
                Object data = state.getData(DataTickets.ENTITY);
                // While the entity is not swinging, the controller is reset, so the next swing
                // starts its attack from the first frame.
                if (!(data instanceof LivingEntity e) || !e.swinging) {
                    state.getController().forceAnimationReset();
                    return PlayState.STOP;
                }
                // Chooses between attacks by entity id plus a counter that steps every 12 ticks.
                // For example, id 7 at tick 24 gives (7 + 2) % 3 = 0, so CLAW; at tick 36 it gives
                // 1, so BITE. About one window in three is a claw.
                return state.setAndContinue((e.getId() + e.tickCount / 12) % 3 == 0 ? CLAW : BITE);
            }));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }
    }


    public static final class HoundRenderer extends GeoReplacedEntityRenderer<AbstractClientPlayer, Hound> {
        public HoundRenderer(EntityRendererProvider.Context context) {
            super(context, new GeoModel<Hound>() {
                @Override
                public ResourceLocation getModelResource(Hound animatable) {
                    return id("geo/entity/demon_hound.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(Hound animatable) {
                    return id("textures/entity/demon_hound.png");
                }

                @Override
                public ResourceLocation getAnimationResource(Hound animatable) {
                    return id("animations/entity/demon_hound.animation.json");
                }
            }, new Hound());
            // Emissive layer that draws the hound's glowmask texture at full brightness.
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
            // Shadow drawn with a one-block radius.
            this.shadowRadius = 1f;
        }
    }
}
