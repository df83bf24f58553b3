/*
 * Keeps per-entity client state keyed by entity id: blood stain counts and the game time at which
 * each lunge ends. Packet handlers fill it, the render code reads it, and logging out clears it.
 * Input counts the ticks that attack is held with the bone sword, plays a cue at 15, and sends a
 * charge to the server on release. While charging it swallows attack clicks on blocks, and it sets
 * renderingLunge around each living entity's render. Setup registers a GeckoLib item renderer that
 * pitches the sword during a lunge and shows one of two tips, and it registers the Limiter armour
 * models and the stain layer on player renderers.
 */
package org.cyvitix.fate_tensura_addon.client.mori;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsuItem;
import org.cyvitix.fate_tensura_addon.network.MoriPayloads;
import org.cyvitix.fate_tensura_addon.registry.mori.MoriItems;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client half of the bone sword: charge input, lunge pose, blood stain layer and the
 * Limiter armour model hookup.
 */
public final class MoriClient {
    /**
     * Maps entity id to stain count. Entities without an entry count as 0.
     */
    private static final Map<Integer, Integer> STAINS = new HashMap<>();
    /**
     * Five graded textures, blood_1 to blood_5.
     */
    private static final ResourceLocation[] GRADES = new ResourceLocation[5];

    static {
        // Array index 0..4 maps to file suffix 1..5.
        for (int grade = 0; grade < 5; grade++) {
            GRADES[grade] = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/mori/blood_" + (grade + 1) + ".png");
        }
    }

    private MoriClient() {
    }

    public static void accept(MoriPayloads.Stains packet) {
        // A count of zero or less removes the entry, so the map holds only stained entities.
        if (packet.count() <= 0) {
            STAINS.remove(packet.id());
        } else {
            STAINS.put(packet.id(), packet.count());
        }
    }

    public static int stains(Entity entity) {
        return STAINS.getOrDefault(entity.getId(), 0);
    }

    /**
     * Maps entity id to the game time at which that entity's lunge ends.
     */
    private static final Map<Integer, Long> LUNGES = new HashMap<>();

    /** Pitch the sword is turned to while lunging. */
    public static final float LUNGE_PITCH = -90;

    /** How far the item is pushed forward during a first-person lunge. */
    public static final float FIRST_PERSON_REACH = 1.5f;

    /** True only while a lunge is rendering this body — see the render hooks below. */
    static boolean renderingLunge;

    public static boolean renderingLunge() {
        return renderingLunge;
    }

    public static void lunge(MoriPayloads.Lunge packet) {
        ClientLevel level = Minecraft.getInstance().level;
        // End time is now plus ticks. For example, at time 1000 with 8 ticks the entity counts as
        // lunging while the game time is under 1008. If no level is loaded, the packet is dropped.
        if (level != null) LUNGES.put(packet.id(), level.getGameTime() + packet.ticks());
    }

    public static boolean lunging(Entity entity) {
        Long until = LUNGES.get(entity.getId());
        // Expired entries are not removed; they stay until overwritten or until logout.
        return until != null && entity.level().getGameTime() < until;
    }

    /** True if the main hand holds the bone sword. */
    private static boolean wielding(LocalPlayer player) {
        return player.getMainHandItem().getItem() instanceof NingenMukotsuItem;
    }

    /**
     * Game-bus: charging with the bone sword. Holding attack for 15 ticks arms a charge, which is
     * sent to the server on release.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class Input {
        private Input() {
        }

        /**
         * Consecutive client ticks with attack held under the conditions below; reset to 0 on
         * release.
         */
        private static int held;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            if (player == null || mc.level == null) return;

            // Opening a screen or switching away from the sword counts as a release.
            boolean down = mc.options.keyAttack.isDown() && mc.screen == null && wielding(player);
            if (down) {
                // Keeps counting past 15; the cue plays only at exactly 15, so it sounds once per
                // hold.
                held++;
                // Audible cue once the charge is armed.
                if (held == 15) {
                    player.playSound(SoundEvents.TRIDENT_RETURN, 0.8f, 0.7f);
                }
            } else {
                // A release after 15 or more ticks sends one charge packet. Shorter holds send
                // nothing.
                if (held >= 15) {
                    PacketDistributor.sendToServer(new MoriPayloads.Charge(true));
                }
                held = 0;
            }
        }

        /** Marks whether the entity about to be rendered is lunging. */
        @SubscribeEvent
        public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
            // Set per entity just before it renders and read by the item renderer's third-person
            // check. Post clears it, so later items not held by a living entity never see it set.
            renderingLunge = lunging(event.getEntity());
        }

        @SubscribeEvent
        public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
            renderingLunge = false;
        }

        /** Entity ids and game times belong to the world being left, so both maps are emptied. */
        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            LUNGES.clear();
            STAINS.clear();
        }

        /**
         * While charging, an attack click aimed at a block is swallowed: no swing, and any block
         * breaking in progress is stopped.
         */
        @SubscribeEvent
        public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
            Minecraft mc = Minecraft.getInstance();
            // Acts only while the hold counter is running, the click is an attack and the player
            // holds the sword.
            if (!event.isAttack() || held == 0 || mc.player == null || !wielding(mc.player)) {
                return;
            }
            // Clicks on entities or on empty air pass through unchanged.
            if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                event.setCanceled(true);
                event.setSwingHand(false);
                if (mc.gameMode != null) mc.gameMode.stopDestroyBlock();
            }
        }
    }

    /** Blood overlay on players, its texture graded by the stain count. */
    public static class StainLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
        public StainLayer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource source, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            int count = stains(entity);
            // Nothing is drawn for unstained or invisible entities.
            if (count <= 0 || entity.isInvisible()) return;

            // Grade is min(4, (count − 1) / 2): counts 1–2 give blood_1, 3–4 blood_2, 5–6 blood_3,
            // 7–8 blood_4 and 9 or more blood_5.
            ResourceLocation texture = GRADES[Math.min(4, (count - 1) / 2)];
            // Redraws the parent model in its current pose with the translucent stain texture. The
            // overlay comes from the entity, so its hurt tint still applies.
            getParentModel().renderToBuffer(pose, source.getBuffer(RenderType.entityTranslucent(texture)),
                    light, LivingEntityRenderer.getOverlayCoords(entity, 0));
        }
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {
        }

        /** Registers the bone sword's item renderer and the Limiter armour model. */
        @SubscribeEvent
        public static void extensions(RegisterClientExtensionsEvent event) {
            event.registerItem(new IClientItemExtensions() {
                // Created on the first getCustomRenderer() call and reused after that.
                private BlockEntityWithoutLevelRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) {
                        renderer = new GeoItemRenderer<NingenMukotsuItem>(
                                new DefaultedItemGeoModel(ResourceLocation.fromNamespaceAndPath(
                                        "fate_tensura_addon", "ningen_mukotsu"))) {

                            /**
                             * While lunging, the sword is pitched to {@link #LUNGE_PITCH} in the hand;
                             * in first person it is also pushed forward by {@link #FIRST_PERSON_REACH}.
                             */
                            @Override
                            public void renderByItem(ItemStack stack, ItemDisplayContext transform,
                                                     PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
                                // Third-person hands rely on the flag set in onRenderPre for the
                                // entity holding the sword.
                                boolean third = renderingLunge
                                        && (transform == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                                        || transform == ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
                                LocalPlayer self = Minecraft.getInstance().player;
                                // First person checks the local player's lunge directly rather
                                // than the flag.
                                boolean first = transform.firstPerson() && self != null && lunging(self);
                                if (third || first) {
                                    pose.pushPose();
                                    if (first) {
                                        // The reach shift along −z happens before the rotation, so
                                        // it moves the item in the hand's frame.
                                        pose.translate(0.0f, 0.0f, -FIRST_PERSON_REACH);
                                    }
                                    // Rotate about the centre of the item's unit box.
                                    pose.translate(0.5f, 0.51f, 0.5f);
                                    // Turns the item about the x axis by LUNGE_PITCH (−90°).
                                    pose.mulPose(Axis.XP.rotationDegrees(LUNGE_PITCH));
                                    pose.translate(-0.5f, -0.51f, -0.5f);
                                    super.renderByItem(stack, transform, pose, buffer, light, overlay);
                                    pose.popPose();
                                    // Returns so the item is not drawn a second time by the call
                                    // below.
                                    return;
                                }
                                super.renderByItem(stack, transform, pose, buffer, light, overlay);
                            }

                            // Shows only the tip matching the item's cross state.
                            @Override
                            public void renderRecursively(PoseStack pose, NingenMukotsuItem animatable,
                                                          GeoBone bone, RenderType type, MultiBufferSource buffer,
                                                          VertexConsumer consumer, boolean isReRender,
                                                          float partialTick, int light, int overlay, int colour) {
                                // The cross state is read from the stack being rendered each time
                                // a bone is drawn, so exactly one of the two tips is visible.
                                boolean cross = NingenMukotsuItem.cross(getCurrentItemStack());
                                if (bone.getName().equals("tip_thrust")) bone.setHidden(cross);
                                if (bone.getName().equals("tip_cross")) bone.setHidden(!cross);
                                super.renderRecursively(pose, animatable, bone, type, buffer, consumer,
                                        isReRender, partialTick, light, overlay, colour);
                            }
                        };
                    }
                    return renderer;
                }
            }, MoriItems.NINGEN_MUKOTSU.get());

            event.registerItem(new IClientItemExtensions() {
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                              EquipmentSlot slot, HumanoidModel<?> original) {
                    // The legs slot gets the inner model; helmet, chestplate and boots share the
                    // outer one. The original model is ignored.
                    return LimiterArmorModel.get(slot == EquipmentSlot.LEGS);
                }
            }, MoriItems.LIMITER_HELMET.get(), MoriItems.LIMITER_CHESTPLATE.get(),
                    MoriItems.LIMITER_LEGGINGS.get(), MoriItems.LIMITER_BOOTS.get());
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Each player skin model has its own renderer, and each one gets its own stain layer.
            for (PlayerSkin.Model model : event.getSkins()) {
                if (event.getSkin(model) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new StainLayer<>(renderer));
                }
            }
        }
    }

}
