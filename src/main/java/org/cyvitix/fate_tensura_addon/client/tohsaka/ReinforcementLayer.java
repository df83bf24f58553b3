/*
 * Draws a glowing, pulsing overlay on chosen groups of a humanoid model for a limited time. accept
 * stores a mask and an expiry game time per entity id in a static map that every instance of the
 * layer shares. render looks that entry up, and removes it without drawing once it has expired.
 * Otherwise render saves part visibility, shows only the masked groups, draws the model once with
 * the overlay texture, and then restores visibility. Entries leave the map only when render finds
 * them expired.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The reinforcement overlay: a pulsing glowing texture drawn over the body parts
 * selected by a bitmask (1 head, 2 body, 4 arms, 8 legs). It is shown for the
 * number of ticks given to {@link #accept} and fades out over its last second.
 */
public class ReinforcementLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/reinforcement_overlay.png");

    /**
     * The mask holds the part bits, and until is the absolute game time when the overlay ends.
     */
    private record Shown(int mask, long until) {}

    /**
     * Entries are keyed by entity id, so an entry applies to whichever entity renders with that
     * id.
     */
    private static final Map<Integer, Shown> SHOWN = new HashMap<>();

    public ReinforcementLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /**
     * Ticks counts from the current client game time; a later call for the same id replaces the
     * earlier entry. If there is no client level, the call does nothing.
     */
    public static void accept(int entityId, int mask, int ticks) {
        if (Minecraft.getInstance().level == null) return;
        SHOWN.put(entityId, new Shown(mask, Minecraft.getInstance().level.getGameTime() + ticks));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        Shown shown = SHOWN.get(entity.getId());
        if (shown == null) return;
        // Left is the number of ticks remaining, measured against the entity's own level time.
        long left = shown.until() - entity.level().getGameTime();
        if (left <= 0) {
            SHOWN.remove(entity.getId());
            return;
        }
        M model = getParentModel();
        // Save the parts' visibility, draw only the masked groups, then restore
        // it for the following layers.
        List<ModelPart> parts = List.of(model.head, model.hat, model.body, model.rightArm,
                model.leftArm, model.rightLeg, model.leftLeg);
        // Visibility is copied before the mask changes it, because later layers and the next frame
        // depend on the model's own settings.
        boolean[] was = new boolean[parts.size()];
        for (int i = 0; i < parts.size(); i++) was[i] = parts.get(i).visible;

        int m = shown.mask();
        // The hat piece follows the head bit, so the overlay covers the head's outer layer too.
        model.head.visible = model.hat.visible = (m & 1) != 0;
        model.body.visible = (m & 2) != 0;
        model.rightArm.visible = model.leftArm.visible = (m & 4) != 0;
        model.rightLeg.visible = model.leftLeg.visible = (m & 8) != 0;

        // PlayerModel also draws its second-layer pieces (jacket / sleeves /
        // pants); they are hidden for this pass and restored afterwards.
        boolean[] outer = null;
        // Only PlayerModel has the jacket, sleeve and pants pieces, so other humanoid models skip
        // this step.
        if (model instanceof PlayerModel<?> player) {
            List<ModelPart> layer = List.of(player.jacket, player.leftSleeve, player.rightSleeve,
                    player.leftPants, player.rightPants);
            outer = new boolean[layer.size()];
            for (int i = 0; i < layer.size(); i++) {
                outer[i] = layer.get(i).visible;
                layer.get(i).visible = false;
            }
        }

        // Pulse moves between 0.2 and 1.0, with a period of about 42 ticks.
        float pulse = 0.6f + 0.4f * Mth.sin((entity.tickCount + partialTick) * 0.15f);
        // Fade is 1 until the last 20 ticks, then falls in a straight line; with 10 ticks left it
        // is 0.5.
        float fade = Math.min(1f, left / 20f);
        // For example, a pulse of 1 with 10 ticks left gives (int)(255*0.5) = 127.
        int alpha = (int) (255 * pulse * fade);
        // The eyes render type with full-bright light makes the overlay glow even in darkness.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.eyes(TEXTURE)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, (alpha << 24) | 0xFFFFFF);

        // Restoring every saved flag undoes the mask, whatever the visibility was before.
        for (int i = 0; i < parts.size(); i++) parts.get(i).visible = was[i];
        if (outer != null) {
            PlayerModel<?> player = (PlayerModel<?>) model;
            List<ModelPart> layer = List.of(player.jacket, player.leftSleeve, player.rightSleeve,
                    player.leftPants, player.rightPants);
            for (int i = 0; i < layer.size(); i++) layer.get(i).visible = outer[i];
        }
    }
}
