package org.cyvitix.fate_tensura_addon.client.emiyaassassin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;
import org.cyvitix.fate_tensura_addon.network.KiritsuguPayloads;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client wiring for the guns: the reload key, the dual-Calico off-trigger, the bullet and afterimage
 * renderers, and the GeckoLib item renderers with their arm poses.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class KiritsuguClient {

    /** Asks the server to reload while a gun is held in either hand. */
    public static final KeyMapping RELOAD_KEY = new KeyMapping(
            "key.fate_tensura_addon.reload", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, "key.categories.fate_tensura_addon");

    private KiritsuguClient() {}

    // ── The reload key ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        tickOffTrigger();
        // consumeClick drains every queued press. Each press while a gun is held sends one Reload.
        while (RELOAD_KEY.consumeClick()) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Continue, not return, so the remaining queued clicks are still drained.
            if (player == null) continue;
            ItemStack right = player.getMainHandItem();
            ItemStack left = player.getOffhandItem();
            if (right.getItem() instanceof GunItem || left.getItem() instanceof GunItem) {
                PacketDistributor.sendToServer(new KiritsuguPayloads.Reload());
            }
        }
    }

    /** Last off-trigger state sent to the server. */
    private static boolean offTrigger = false;

    /** With dual Calicos, holding the attack key (outside screens) is the off-hand trigger; changes are sent to the server. */
    private static void tickOffTrigger() {
        Minecraft mc = Minecraft.getInstance();
        // Opening a screen counts as releasing the trigger, so a release is sent even while the
        // key is still held.
        boolean pressed = mc.player != null && mc.screen == null
                && org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem.dual(mc.player)
                && mc.options.keyAttack.isDown();
        // Only changes are sent, so the server gets one packet on press and one on release, not
        // one per tick.
        if (pressed != offTrigger) {
            offTrigger = pressed;
            if (mc.getConnection() != null) {
                PacketDistributor.sendToServer(new KiritsuguPayloads.OffTrigger(pressed));
            }
        }
    }

    /** With dual Calicos the attack key is the off-trigger, so its normal attack and swing are cancelled. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (event.isAttack() && player != null
                && org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem.dual(player)) {
            // Cancelling stops the attack itself. Turning off the swing also stops the arm
            // animation.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** While a gun is being used (and not riding), movement input is multiplied by 5. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player.isUsingItem() && !player.isPassenger()
                && player.getUseItem().getItem() instanceof GunItem) {
            event.getInput().leftImpulse *= 5.0f;
            event.getInput().forwardImpulse *= 5.0f;
        }
    }

    // ── Registration ──────────────────────────────────────────────────────

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {

        private Setup() {}

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(RELOAD_KEY);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Bullets are not drawn.
            event.registerEntityRenderer(AllEntities.GUN_BULLET.get(), NoopRenderer::new);
            event.registerEntityRenderer(AllEntities.AFTERIMAGE.get(), AfterimageRenderer::new);
        }

        @SubscribeEvent
        public static void extensions(RegisterClientExtensionsEvent event) {
            // The Thompson and the revolver share the GeckoLib renderer, each pointed at its own model
            // files. Renderers are built lazily on first use.
            event.registerItem(new Aimed(() -> new GeoItemRenderer<>(model("thompson_contender")),
                    HumanoidModel.ArmPose.ITEM), KiritsuguItems.THOMPSON_CONTENDER.get());
            event.registerItem(new Aimed(() -> new GeoItemRenderer<>(model("ryouma_revolver")),
                    HumanoidModel.ArmPose.ITEM), RyoumaItems.REVOLVER.get());
            // The Calico M950: crossbow pose one-handed, ITEM pose when dual-wielded (see Aimed).
            event.registerItem(
                    new Aimed(CalicoRenderer::new, HumanoidModel.ArmPose.CROSSBOW_HOLD),
                    KiritsuguItems.CALICO_M950.get());
            // The Mystery Bisection: plain GeckoLib renderer with the default arm pose, built lazily.
            event.registerItem(new IClientItemExtensions() {
                private BlockEntityWithoutLevelRenderer renderer;
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built on the first request, not at registration, and is then
                    // reused.
                    if (renderer == null) renderer = new GeoItemRenderer<>(model("mystery_bisection"));
                    return renderer;
                }
            }, org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems.MYSTERY_BISECTION.get());
        }
    }

    /** Item extension with a lazily built renderer and a fixed arm pose (ITEM while dual-wielding Calicos). */
    private static final class Aimed implements IClientItemExtensions {
        @Nullable private final Supplier<BlockEntityWithoutLevelRenderer> factory;
        private final HumanoidModel.ArmPose pose;
        private BlockEntityWithoutLevelRenderer renderer;

        Aimed(@Nullable Supplier<BlockEntityWithoutLevelRenderer> factory, HumanoidModel.ArmPose pose) {
            this.factory = factory;
            this.pose = pose;
        }

        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // Dual Calicos use the plain ITEM pose instead of the configured one.
            if (org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem.dual(entity)) {
                return HumanoidModel.ArmPose.ITEM;
            }
            return pose;
        }

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            // Without a factory fall back to the default; otherwise build the renderer once.
            if (factory == null) return IClientItemExtensions.super.getCustomRenderer();
            // It is built once and the same instance is returned afterwards.
            if (renderer == null) renderer = factory.get();
            return renderer;
        }
    }

    /**
     * For example, "calico_m950" resolves to geo/item/calico_m950.geo.json,
     * textures/item/calico_m950_model.png and animations/item/calico_m950.animation.json in the
     * fate_tensura_addon namespace.
     */
    private static <T extends GeoAnimatable> GeoModel<T> model(String name) {
        return new GeoModel<>() {
            @Override public ResourceLocation getModelResource(T animatable) {
                return CalicoRenderer.id("geo/item/" + name + ".geo.json");
            }
            @Override public ResourceLocation getTextureResource(T animatable) {
                return CalicoRenderer.id("textures/item/" + name + "_model.png");
            }
            @Override public ResourceLocation getAnimationResource(T animatable) {
                return CalicoRenderer.id("animations/item/" + name + ".animation.json");
            }
        };
    }

    // ── The Calico M950 renderer ──────────────────────────────────────────

    /** GeckoLib renderer for the Calico M950 that slides and hides the {@code magazine} bone during reloads. */
    static final class CalicoRenderer extends GeoItemRenderer<CalicoItem> {

        private static final float OUT = 5.0f;       // magazine travel (model px)
        /**
         * R2 is √2/2, so the magazine's travel is split equally between X and Y and it slides out
         * diagonally. Full travel 5 gives about 3.54 px on each axis.
         */
        private static final float R2 = 0.70710677f;

        CalicoRenderer() {
            super(model("calico_m950"));
        }

        private static ResourceLocation id(String path) {
            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
        }

        @Override
        public void preRender(PoseStack pose, CalicoItem item, BakedGeoModel model, MultiBufferSource buffers,
                              @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                              int packedLight, int packedOverlay, int colour) {
            ItemStack stack = getCurrentItemStack();

            // Reload progress: 0–10 t magazine slides out, then hidden; for a reload (mode 2) it slides
            // back in over 16–26 t. Without a reload the magazine shows only if the stack has one.
            int mode = CalicoItem.reloadMode(stack);
            boolean showMag = CalicoItem.hasMagazine(stack);
            float t = 0, out = 0;
            ClientLevel level = Minecraft.getInstance().level;
            // Without a level the magazine state comes from the stack alone.
            if (mode != 0 && level != null) {
                // Ticks since the reload started, plus partialTick so the slide moves smoothly
                // between ticks.
                t = level.getGameTime() - CalicoItem.reloadAt(stack) + partialTick;
                if (mode == 3) {
                    // Mode 3: magazine starts at full travel and slides home over 10 t.
                    showMag = true;
                    // For example, t = 5 gives 2.5 px. From 10 t onward it stays at 0.
                    out = OUT * Math.max(0, 1 - t / 10);
                } else if (t < 10) {
                    showMag = true;
                    out = OUT * t / 10;
                } else if (mode == 2 && t >= 16) {              // reload: slide the new magazine home
                    showMag = true;
                    // For example, t = 21 gives 2.5 px. Between 10 and 16 t the magazine is hidden
                    // in every mode except 3.
                    out = OUT * Math.max(0, 1 - (t - 16) / 10);
                } else {
                    showMag = false;
                }
            }

            // These are effectively final copies so the lambda can read them.
            final boolean visible = showMag;
            final float x = out * R2;
            // A model without a magazine bone is drawn unchanged.
            model.getBone("magazine").ifPresent(bone -> {
                // Visibility and position are written every frame, even with no reload. Otherwise
                // the state from an earlier draw of this model would carry over.
                bone.setHidden(!visible);
                bone.setPosX(x);
                bone.setPosY(x);
            });

            // The bone edits come first so this frame is drawn with them.
            super.preRender(pose, item, model, buffers, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }
}
