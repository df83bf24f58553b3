package org.cyvitix.fate_tensura_addon.client.matou;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

import org.cyvitix.fate_tensura_addon.network.CommandSealsPayload;

/**
 * Client rendering of Command Seals: the seal glyphs are drawn as a translucent overlay on the real right arm
 * part, so they follow its pose, and superior seals as a faint pulsing texture over the outer body layers.
 *
 * In first person, {@link RenderArmEvent} is cancelled for the right hand, the hand is re-rendered through
 * {@code PlayerRenderer#renderRightHand} and the glyphs are then drawn over the same arm part.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class CommandSealsClient {
    /**
     * Entity id to seal count, kept between 1 and 3 by accept; players without an entry have no
     * seals.
     */
    private static final Map<Integer, Integer> SEALS = new HashMap<>();
    private static final Map<Integer, Integer> SUPERIOR = new HashMap<>();

    private CommandSealsClient() {}

    /**
     * A count of zero or less removes the entry. Seals are capped at 3 because MARKS holds three
     * glyphs. Superior counts are stored uncapped and clamped only when drawn.
     */
    public static void accept(CommandSealsPayload payload) {
        if (payload.seals() <= 0) {
            SEALS.remove(payload.entity());
        } else {
            SEALS.put(payload.entity(), Math.min(3, payload.seals()));
        }
        if (payload.superior() <= 0) {
            SUPERIOR.remove(payload.entity());
        } else {
            SUPERIOR.put(payload.entity(), payload.superior());
        }
    }

    private static int seals(AbstractClientPlayer player) {
        return SEALS.getOrDefault(player.getId(), 0);
    }

    /** Draws the glyph for the seal count, translucent, on a slightly enlarged copy of the arm part. */
    private static void mark(ModelPart arm, PoseStack pose, MultiBufferSource buffers, int light, int seals) {
        // Enlarged by 2% across and 1% along the arm so the glyph surface sits just outside the
        // arm's own faces instead of fighting them in depth.
        float x = arm.xScale * 1.02F;
        float y = arm.yScale * 1.01F;
        float z = arm.zScale * 1.02F;
        float ox = arm.xScale;
        float oy = arm.yScale;
        float oz = arm.zScale;
        arm.xScale = x;
        arm.yScale = y;
        arm.zScale = z;
        // seals must be 1..3 here: 1 picks command_seals_1, 3 picks command_seals_3.
        arm.render(pose, buffers.getBuffer(RenderType.entityTranslucent(MARKS[seals - 1])), light,
                OverlayTexture.NO_OVERLAY);
        // The part belongs to the renderer's shared model, so the scale is put back, or the arm
        // would stay enlarged on later frames.
        arm.xScale = ox;
        arm.yScale = oy;
        arm.zScale = oz;
    }

    /** Number of superior-seal texture stages; higher counts use the last one. */
    private static final int SUPERIOR_SPOTS = 9;

    private static final ResourceLocation[] SUPERIOR_WIDE = superior("wide");
    private static final ResourceLocation[] SUPERIOR_SLIM = superior("slim");

    /**
     * One path per stage, 1-based, e.g. superior("slim")[0] is command_seals_superior_slim_1.png.
     */
    private static ResourceLocation[] superior(String model) {
        ResourceLocation[] list = new ResourceLocation[SUPERIOR_SPOTS];
        for (int i = 0; i < SUPERIOR_SPOTS; i++) {
            list[i] = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/command_seals_superior_" + model + "_" + (i + 1) + ".png");
        }
        return list;
    }

    /**
     * Re-renders a part, forced visible and slightly enlarged, with the given texture and a pulsing alpha,
     * then restores its visibility and scale.
     */
    private static void faint(ModelPart part, ResourceLocation texture, PoseStack pose,
                              MultiBufferSource buffers, int light, float ageInTicks) {
        // Visibility is saved and the part forced visible so the overlay draws even when the
        // renderer has hidden that outer layer.
        boolean visible = part.visible;
        float ox = part.xScale;
        float oy = part.yScale;
        float oz = part.zScale;
        part.visible = true;
        part.xScale = ox * 1.01F;
        part.yScale = oy * 1.005F;
        part.zScale = oz * 1.01F;
        // Alpha swings between 80 and 180 over about 78.5 ticks (2π / 0.08). At ageInTicks 0 it is
        // 130, giving colour 0x82FFFFFF; white RGB leaves the texture colours unchanged.
        int alpha = (int) (130 + 50 * Math.sin(ageInTicks * 0.08F));
        part.render(pose, buffers.getBuffer(RenderType.entityTranslucent(texture)), light,
                OverlayTexture.NO_OVERLAY, (alpha << 24) | 0xFFFFFF);
        part.visible = visible;
        part.xScale = ox;
        part.yScale = oy;
        part.zScale = oz;
    }

    private static final ResourceLocation[] MARKS = {
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/command_seals_1.png"),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/command_seals_2.png"),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/command_seals_3.png")
    };

    /** AddLayers is a mod-bus event, which the game bus this class is registered on refuses. */
    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            CommandSealsClient.onAddLayers(event);
        }
    }

    /**
     * Every player skin model gets its own layer, so wide and slim renderers both draw the seals.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new Layer(renderer));
            }
        }
    }

    private static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            if (player.isInvisible()) {
                return;
            }
            int seals = CommandSealsClient.seals(player);
            if (seals > 0) {
                // Layers run after the body is posed, so the arm part already holds this frame's
                // pose.
                mark(getParentModel().rightArm, pose, buffers, light, seals);
            }

            // Superior seals: one texture stage per count, drawn faintly over the outer layers of the body.
            int superior = SUPERIOR.getOrDefault(player.getId(), 0);
            if (superior <= 0) {
                return;
            }
            PlayerModel<AbstractClientPlayer> model = getParentModel();
            boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
            // Slim skins use the slim texture set. Counts map to stages as 1 → stage 1 and 12 →
            // stage 9.
            ResourceLocation texture = (slim ? SUPERIOR_SLIM : SUPERIOR_WIDE)[Math.min(superior, SUPERIOR_SPOTS) - 1];
            for (ModelPart part : new ModelPart[] {
                    model.hat, model.jacket,
                    model.leftSleeve, model.rightSleeve,
                    model.leftPants, model.rightPants }) {
                faint(part, texture, pose, buffers, light, ageInTicks);
            }
        }
    }

    /** Set while the hand is re-rendered here, so the nested arm event is left alone. */
    private static boolean drawingArm;

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // The hand drawn below must not be intercepted by this handler again.
        if (drawingArm) {
            return;
        }
        AbstractClientPlayer player = event.getPlayer();
        int seals = seals(player);
        // The left arm and players without seals keep the normal hand rendering.
        if (seals <= 0 || event.getArm() != HumanoidArm.RIGHT) {
            return;
        }
        // Without a PlayerRenderer the event stays uncancelled, so the normal hand still draws.
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
                instanceof PlayerRenderer renderer)) {
            return;
        }
        // Cancelling stops the normal hand from being drawn a second time on top of this one.
        event.setCanceled(true);

        // Render the hand ourselves, then draw the glyphs over the same right arm part.
        drawingArm = true;
        // finally clears the flag even if rendering throws; a stuck flag would make every later
        // arm event skip the glyphs.
        try {
            renderer.renderRightHand(event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), player);
        } finally {
            drawingArm = false;
        }
        // renderRightHand leaves rightArm posed for first person, so the glyph is drawn with the
        // same pose stack and light.
        mark(renderer.getModel().rightArm, event.getPoseStack(), event.getMultiBufferSource(),
                event.getPackedLight(), seals);
    }
}
