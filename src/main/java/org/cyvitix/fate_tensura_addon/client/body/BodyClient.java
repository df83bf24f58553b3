/*
 * Client side of the body feature. Three key presses and an inventory-screen button become
 * numbered Action packets sent to the server. The latest Look payload is stored per entity id, and
 * that Look drives the face and trinket overlays. accept fills LOOKS; the player render layer, the
 * first-person arm hook and BodyScreen (through look) read from it, and logout clears it. Whether
 * a trinket texture exists is cached in EXISTS. The nested Setup class does the mod-bus
 * registration: the keys, an arm-pose override for two items, the menu screen, and the overlay
 * layer on every player renderer.
 */
package org.cyvitix.fate_tensura_addon.client.body;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.BodyPayloads;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;
import org.lwjgl.glfw.GLFW;

/**
 * Subscribed on the game event bus for the client only, so the tick, screen, logout and arm-render
 * handlers below receive their events.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class BodyClient {
    private static final String CATEGORY = "key.categories.fate_tensura_addon";

    /**
     * The default keys are K, O and J. They take effect only once Setup.keys has registered these
     * mappings.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.fate_tensura_addon.body",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping GLASSES = new KeyMapping("key.fate_tensura_addon.glasses",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);
    public static final KeyMapping GRIP = new KeyMapping("key.fate_tensura_addon.spirit_grip",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    /** Latest look received for each entity id. */
    private static final Map<Integer, BodyPayloads.Look> LOOKS = new HashMap<>();

    private BodyClient() {}

    /**
     * Replaces any earlier look for the same entity id.
     */
    public static void accept(BodyPayloads.Look look) {
        LOOKS.put(look.entity(), look);
    }

    public static BodyPayloads.Look look(int entity) {
        return LOOKS.get(entity);
    }

    /**
     * Action codes sent from this class: 0 from OPEN and the inventory button, 1 from GLASSES, 2
     * from GRIP. BodyScreen sends 10 plus the eye index on the same payload.
     */
    private static void send(int action) {
        PacketDistributor.sendToServer(new BodyPayloads.Action(action));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout keeps looks from one server from being drawn after joining another.
        LOOKS.clear();
    }

    /** Sends an action to the server for each key press. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Each loop drains every press buffered since the last tick, so several presses each send
        // an action. OPEN presses made while a screen is open are still consumed, so they do not
        // fire later.
        while (OPEN.consumeClick()) {
            // Only opens when no other screen is showing.
            if (mc.screen == null) send(0);
        }
        while (GLASSES.consumeClick()) send(1);
        while (GRIP.consumeClick()) send(2);
    }

    /** Adds a button to the inventory screen that opens the body menu. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the player inventory screen gets the button.
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;

        // Placed 128 px right of the inventory's left edge and 22 px above the vertical centre.
        // Pressing it closes the inventory first, then asks the server to open the body menu with
        // action 0.
        Button button = new Button(screen.getGuiLeft() + 128, screen.height / 2 - 22, 20, 18,
                Component.literal("✦"), b -> {
            Minecraft.getInstance().setScreen(null);
            send(0);
        }, s -> Component.translatable("fate_tensura_addon.body.title")) {
            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
                // Follow the inventory's left edge every frame.
                setX(screen.getGuiLeft() + 128);
                super.renderWidget(g, mouseX, mouseY, partial);
            }
        };
        button.setTooltip(Tooltip.create(Component.translatable("fate_tensura_addon.body.title")));
        event.addListener(button);
    }

    // Overlays drawn over the player model.

    private static ResourceLocation texture(String itemId, String suffix) {
        // Maps an item id ns:name to ns:textures/entity/body/name plus the suffix and .png.
        // ResourceLocation.parse throws on a malformed id.
        ResourceLocation id = ResourceLocation.parse(itemId);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "textures/entity/body/" + id.getPath() + suffix + ".png");
    }

    /** Draws the part with a cutout texture, scaled about its pivot. */
    static void over(ModelPart part, ResourceLocation texture, float scale, PoseStack pose,
                     MultiBufferSource buffers, int light) {
        over(part, RenderType.entityCutoutNoCull(texture), scale, pose, buffers, light);
    }

    /** Draws the part with the given render type, scaled about its pivot. */
    static void over(ModelPart part, RenderType type, float scale, PoseStack pose,
                     MultiBufferSource buffers, int light) {
        // The part may be hidden; show it for this draw only.
        boolean visible = part.visible;
        // The previous visibility is restored after the draw, so the model's own rendering of this
        // part is unaffected.
        part.visible = true;
        pose.pushPose();
        // Scale about the part's pivot.
        pose.translate(part.x / 16, part.y / 16, part.z / 16);
        pose.scale(scale, scale, scale);
        pose.translate(-part.x / 16, -part.y / 16, -part.z / 16);
        part.render(pose, buffers.getBuffer(type), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        part.visible = visible;
    }

    /** Caches whether a texture exists in the resource manager. */
    private static final Map<ResourceLocation, Boolean> EXISTS = new HashMap<>();

    /** Textures of the worn trinkets that have one. */
    private static List<ResourceLocation> handWear(BodyPayloads.Look look) {
        List<ResourceLocation> out = new ArrayList<>();
        // trinkets is a comma-separated list of item ids. Empty entries, such as the one between
        // two adjacent commas, are skipped, and any id whose texture does not exist is left out.
        for (String id : look.trinkets().split(",")) {
            if (id.isEmpty()) continue;
            ResourceLocation tex = texture(id, "");
            if (EXISTS.computeIfAbsent(tex, t ->
                    Minecraft.getInstance().getResourceManager().getResource(t).isPresent())) out.add(tex);
        }
        return out;
    }

    /** Set while the hand is being drawn from inside {@link #onRenderArm}. */
    private static boolean drawingArm;

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // Drawing the hand ourselves fires this event again.
        if (drawingArm) return;

        AbstractClientPlayer player = event.getPlayer();
        BodyPayloads.Look look = LOOKS.get(player.getId());
        if (look == null) return;

        // With no textured trinket the event is left alone, and the arm is drawn as usual.
        List<ResourceLocation> wear = handWear(look);
        if (wear.isEmpty()) return;

        if (Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
                instanceof PlayerRenderer renderer) {
            boolean right = event.getArm() == HumanoidArm.RIGHT;
            // Cancelling stops the default arm draw, so the arm is drawn once by the renderer call
            // below and the overlays go on top of it.
            event.setCanceled(true);
            // The flag is reset in finally, so an exception while drawing cannot leave every later
            // arm event ignored.
            drawingArm = true;
            try {
                if (right) renderer.renderRightHand(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), player);
                else renderer.renderLeftHand(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), player);
            } finally {
                drawingArm = false;
            }

            // Paint the worn textures over the sleeve, posed like the arm.
            PlayerModel<AbstractClientPlayer> model = renderer.getModel();
            ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
            // The sleeve takes the rotation the arm received during the hand render just above, so
            // the overlay lines up with the arm that was drawn.
            sleeve.copyFrom(right ? model.rightArm : model.leftArm);
            for (ResourceLocation tex : wear) over(sleeve, tex, 1.06F,
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        }
    }

    /** Draws the face and hand-wear overlays on the player model. */
    private static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        /**
         * Called for each player drawn by a renderer that has this layer. Players without a look,
         * and invisible players, get nothing.
         */
        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            BodyPayloads.Look look = LOOKS.get(player.getId());
            if (look == null || player.isInvisible()) return;
            PlayerModel<AbstractClientPlayer> model = getParentModel();

            // An empty face id means no face overlay. Otherwise the suffix _raised is used when
            // raised is set, so ns:mask becomes ns:textures/entity/body/mask_raised.png.
            if (!look.face().isEmpty()) {
                // Face over the hat layer, slightly enlarged.
                over(model.hat, RenderType.entityTranslucent(
                                texture(look.face(), look.raised() ? "_raised" : "")), 1.01F,
                        pose, buffers, light);
            }
            // Each trinket texture goes on both sleeves here, whereas the first-person path draws
            // only the arm being rendered.
            for (ResourceLocation tex : handWear(look)) {
                over(model.rightSleeve, tex, 1.06F, pose, buffers, light);
                over(model.leftSleeve, tex, 1.06F, pose, buffers, light);
            }
        }
    }

    /**
     * Listens on the mod bus, where the registration events fire.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(OPEN);
            event.register(GLASSES);
            event.register(GRIP);
        }

        @SubscribeEvent
        public static void items(RegisterClientExtensionsEvent event) {
            // Holding either case reports the EMPTY arm pose, so the holder's arms are posed as if
            // the hand were empty.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
                                                        ItemStack stack) {
                    return HumanoidModel.ArmPose.EMPTY;
                }
            }, AozakiItems.PUPPET_CASE.get(), AozakiItems.PROJECTOR_CASE.get());
        }

        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent event) {
            // Binds the BODY menu type to BodyScreen, so opening that menu on the client shows
            // this screen.
            event.register(AllMenus.BODY.get(),
                    (menu, inventory, title) -> new BodyScreen(menu, inventory, title));
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Adds the layer to the renderer of every player skin model, so both body shapes get
            // the overlays.
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new Layer(renderer));
                }
            }
        }
    }
}
