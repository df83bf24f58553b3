/*
 * Renders a ParallelSelfEntity as a player, choosing the slim or wide model each frame from the
 * skin of the player named in the entity's look tag. The outer renderer builds two Body renderers
 * once and passes each render call to the one that matches the skin. Body draws the player model
 * with an armour layer and a Sheen layer, squashed vertically while the entity is young. Every
 * texture lookup in the three classes goes through the shared skin method, so they all follow the
 * same fallback order.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity;

/**
 * Renders a parallel self with the skin of the player it copies, using the slim
 * or wide body to match that skin. The body grows in over its first ticks.
 */
public class ParallelSelfRenderer extends EntityRenderer<ParallelSelfEntity> {

    /**
     * Both bodies are built once in the constructor, so the model layers are baked only once and
     * not on each frame.
     */
    private final Body wide;
    private final Body slim;

    public ParallelSelfRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wide = new Body(context, false);
        this.slim = new Body(context, true);
        this.shadowRadius = 0.5f;
    }

    /**
     * Looks up a skin in three steps. With no "Id" UUID in the look tag, it returns the default
     * skin derived from the entity's own UUID. Otherwise it uses the skin from the current
     * connection's player list when that player is listed there. Failing that, it asks the skin
     * manager for a profile built from the stored Id and Name. The result is not cached, so each
     * call repeats the lookup.
     */
    static PlayerSkin skin(ParallelSelfEntity self) {
        CompoundTag look = self.look();
        if (!look.hasUUID("Id")) return DefaultPlayerSkin.get(self.getUUID());
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Without a connection, the player-list step is skipped and the skin manager is used.
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(look.getUUID("Id"));
        if (info != null) return info.getSkin();
        return Minecraft.getInstance().getSkinManager()
                .getInsecureSkin(new GameProfile(look.getUUID("Id"), look.getString("Name")));
    }

    /**
     * The body is chosen on every frame, so a change to the copied player's skin switches between
     * the slim and wide model without rebuilding anything.
     */
    @Override
    public void render(ParallelSelfEntity self, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        (skin(self).model() == PlayerSkin.Model.SLIM ? slim : wide)
                .render(self, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ParallelSelfEntity self) {
        // Rendering itself is delegated to the skin-matched body renderer.
        return skin(self).texture();
    }

    /**
     * Vanilla player model with armor layer, in the slim or wide variant.
     */
    private static class Body extends HumanoidMobRenderer<ParallelSelfEntity, PlayerModel<ParallelSelfEntity>> {

        /**
         * The slim flag picks both the baked model layer and the PlayerModel's slim-arm mode, so
         * the arm width matches the skin.
         */
        Body(EntityRendererProvider.Context context, boolean slim) {
            super(context, new PlayerModel<>(context.bakeLayer(
                    slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5f);
            // The armour models come from the inner and outer armour layers of the same variant,
            // so armour fits the arm width.
            this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(context.bakeLayer(
                        slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(
                        slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
            // Layers draw in the order they are added, so the sheen is drawn after the armour.
            this.addLayer(new Sheen(this));
        }

        @Override
        public ResourceLocation getTextureLocation(ParallelSelfEntity self) {
            // This matches the outer renderer's texture, since both call skin.
            return skin(self).texture();
        }

        @Override
        public void render(ParallelSelfEntity self, float yaw, float partialTicks, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // The body grows in vertically over its first 12 ticks.
            float arrive = Mth.clamp((self.tickCount + partialTicks) / 12f, 0f, 1f);
            // Push and pop keep the squash inside this body's render and leave the caller's pose
            // as it was.
            pose.pushPose();
            // Only Y is scaled about the entity's origin at its feet, so the body grows upward.
            pose.scale(1f, 0.2f + 0.8f * arrive, 1f);
            super.render(self, yaw, partialTicks, pose, buffers, light);
            pose.popPose();
        }
    }

    /**
     * A faint, full-bright, hue-drifting shell drawn slightly larger than the body.
     */
    private static class Sheen extends RenderLayer<ParallelSelfEntity, PlayerModel<ParallelSelfEntity>> {

        Sheen(Body parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, ParallelSelfEntity self,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // The hue moves 0.01 per tick, so it cycles every 100 ticks. The entity id offsets it
            // by 0.13 per id, so several copies drawn together get different colours.
            int tint = Mth.hsvToRgb((ageInTicks * 0.01f + self.getId() * 0.13f) % 1f, 0.6f, 1f);
            // Alpha swings between 20 and 60 out of 255, which keeps the shell faint.
            int alpha = 40 + (int) (20f * Mth.sin(ageInTicks * 0.1f));
            pose.pushPose();
            // The shell is scaled 3% wider and 2% taller so it sits just outside the body and
            // armour.
            pose.scale(1.03f, 1.02f, 1.03f);
            // The parent model is reused in the pose the body renderer has already set, and
            // full-bright light lets the shell glow regardless of the light around it.
            getParentModel().renderToBuffer(pose,
                    buffers.getBuffer(RenderType.entityTranslucentEmissive(skin(self).texture())),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, (alpha << 24) | tint);
            pose.popPose();
        }
    }
}
