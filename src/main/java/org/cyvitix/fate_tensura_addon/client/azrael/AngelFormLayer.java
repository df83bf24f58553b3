/*
 * Renders Azrael's angel form in place of the player model when shown holds. A low-priority
 * pre-render event hides the vanilla parts and scales the pose by HEIGHT. The layer then draws the
 * form's parts anchored to the hidden vanilla parts, and the post event restores visibility and
 * pops the scale. The static form root is shared by the layer, the events and first-person arm
 * rendering. It is set when Setup adds a layer to each player renderer, and shown stays false
 * before then.
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;

/**
 * Azrael's angel form: the {@linkplain AngelFormModel form model} is drawn
 * over the player's own limbs, in a cutout pass and a full-bright glowing
 * pass, while the vanilla parts are hidden and the player is scaled up to
 * {@link #HEIGHT}. First person draws the form's arm in place of the
 * vanilla one.
 */
public class AngelFormLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/azrael_angel_form.png");
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/azrael_angel_form_glow.png");

    /**
     * 1 / 0.75 ≈ 1.333, so a 1.8-block player is drawn about 2.4 blocks tall.
     */
    public static final float HEIGHT = 1.0F / 0.75F;
    /**
     * Baked root of AngelFormModel.LAYER. It must have head, body (with a cape child), right_arm,
     * left_arm, right_leg and left_leg. Each new layer overwrites it.
     */
    private static ModelPart form;

    public AngelFormLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          ModelPart form) {
        super(parent);
        AngelFormLayer.form = form;
    }

    /**
     * Requires the form to be baked, AzraelRace.angelLast to be true, and AzraelFxClient to hold
     * no form entry for this player's id.
     */
    public static boolean shown(AbstractClientPlayer player) {
        return form != null && AzraelRace.angelLast(player)
                && AzraelFxClient.form(player.getId()) == null;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (!shown(player) || player.isInvisible()) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        ModelPart cape = form.getChild("body").getChild("cape");
        // Adds a 0.08 rad base, up to 0.5 rad from walking (limbSwingAmount capped at 1), and a
        // ±0.04 sway. Standing still at a sway of zero gives 0.08, and full stride gives 0.58.
        // Both passes then see this pose.
        cape.xRot = 0.08F + Math.min(1.0F, limbSwingAmount) * 0.5F + Mth.sin(ageInTicks * 0.07F) * 0.04F;
        cape.zRot = Mth.sin(ageInTicks * 0.05F) * 0.03F;
        // The cutout pass takes the hurt tint from getOverlayCoords. The glow pass uses no overlay
        // and full-bright packed light 0xF000F0.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);
        pose.pushPose();
        draw(model, pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, overlay);
        draw(model, pose, buffers.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /**
     * parts and names are paired by index, so both arrays must keep the same order.
     */
    private static void draw(PlayerModel<AbstractClientPlayer> model, PoseStack pose, VertexConsumer buffer,
                             int light, int overlay) {
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        String[] names = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        for (int i = 0; i < parts.length; i++) {
            pose.pushPose();
            // Hiding a vanilla part only skips rendering it; setupAnim still poses it, so the form
            // follows the player's animation.
            parts[i].translateAndRotate(pose);
            form.getChild(names[i]).render(pose, buffer, light, overlay);
            pose.popPose();
        }
    }

    /**
     * Toggles the base parts and their outer-layer parts (hat, jacket, sleeves, pants) together.
     */
    private static void visible(PlayerModel<AbstractClientPlayer> m, boolean v) {
        m.head.visible = v;
        m.hat.visible = v;
        m.body.visible = v;
        m.jacket.visible = v;
        m.rightArm.visible = v;
        m.leftArm.visible = v;
        m.rightSleeve.visible = v;
        m.leftSleeve.visible = v;
        m.rightLeg.visible = v;
        m.leftLeg.visible = v;
        m.rightPants.visible = v;
        m.leftPants.visible = v;
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Events {

        /**
         * Records whether pre pushed a pose, so post pops only in that case. It is a single flag
         * shared by all players, so each Pre is expected to reach its Post before the next Pre.
         */
        private static boolean scaled;

        /** Hide the vanilla model parts and scale the player up to the form's height. */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void pre(RenderPlayerEvent.Pre event) {
            // A cancelled render, a non-client player or a hidden form gets no hiding and no push,
            // and scaled stays false.
            if (event.isCanceled() || !(event.getEntity() instanceof AbstractClientPlayer player)
                    || !shown(player)) return;
            @SuppressWarnings("unchecked")
            PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
            visible(model, false);
            event.getPoseStack().pushPose();
            // Scales about the pose origin at the entity's feet, so the player grows upward.
            event.getPoseStack().scale(HEIGHT, HEIGHT, HEIGHT);
            scaled = true;
        }

        /** Show the vanilla model parts again and undo the scaling. */
        @SubscribeEvent
        public static void post(RenderPlayerEvent.Post event) {
            @SuppressWarnings("unchecked")
            PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
            // Visibility is restored unconditionally because the renderer's model is shared by
            // every player drawn with it. Otherwise a hidden angel would leave the next player
            // invisible.
            visible(model, true);
            if (scaled) {
                event.getPoseStack().popPose();
                scaled = false;
            }
        }

        @SubscribeEvent
        public static void arm(RenderArmEvent event) {
            AbstractClientPlayer player = event.getPlayer();
            if (!shown(player)) return;
            // The renderer's model supplies the arm anchor; other renderers leave the vanilla arm
            // in place.
            if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) return;
            // Cancelling the event stops the vanilla first-person arm from being drawn.
            event.setCanceled(true);
            boolean right = event.getArm() == HumanoidArm.RIGHT;
            ModelPart arm = right ? renderer.getModel().rightArm : renderer.getModel().leftArm;
            // Together with xRot = 0 this keeps the arm straight. Otherwise the arm would inherit
            // a swing pose from third-person rendering.
            arm.resetPose(); // no leftover swing pose
            arm.xRot = 0.0F;
            PoseStack pose = event.getPoseStack();
            pose.pushPose();
            arm.translateAndRotate(pose);
            form.getChild(right ? "right_arm" : "left_arm").render(pose,
                    event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                    event.getPackedLight(), OverlayTexture.NO_OVERLAY);
            // The glow pass uses full-bright light instead of the event's packed light, as render
            // does.
            form.getChild(right ? "right_arm" : "left_arm").render(pose,
                    event.getMultiBufferSource().getBuffer(RenderType.eyes(GLOW)),
                    0xF000F0, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {

        @SubscribeEvent
        public static void definitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // This registration is what lets bakeLayer in layers find AngelFormModel.LAYER.
            event.registerLayerDefinition(AngelFormModel.LAYER, AngelFormModel::create);
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Adds one layer to each skin type's renderer, each with its own baked form. Because
            // form is static, the last bake is the one every renderer draws.
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new AngelFormLayer(renderer, event.getEntityModels().bakeLayer(AngelFormModel.LAYER)));
                }
            }
        }
    }
}
