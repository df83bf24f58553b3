/*
 * Draws a second pass of the mouse's player model with an outfit texture over the base skin. A job
 * number from 1 to 5 picks a named outfit from a lookup table. With no such job, a positive finish
 * number picks a numbered finale outfit. Otherwise, or while the mouse is invisible, nothing is
 * drawn.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;

/** Redraws the mouse's player model with the outfit texture for its current job, or its finale outfit. */
public class MouseOutfitLayer extends RenderLayer<DaikokuMouseEntity, PlayerModel<DaikokuMouseEntity>> {
    /**
     * Indexed by job number. Slot 0 is empty because job 0 is excluded before this table is read;
     * for example job 2 gives "smith".
     */
    private static final String[] JOBS = {null, "nurse", "smith", "bath", "farmer", "treasurer"};

    public MouseOutfitLayer(RenderLayerParent<DaikokuMouseEntity, PlayerModel<DaikokuMouseEntity>> parent) {
        super(parent);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/daikoku_mouse/outfit_" + name + ".png");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, DaikokuMouseEntity mouse,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (mouse.isInvisible()) return;
        int job = mouse.job();
        // Example: job 0 with finish 3 gives "finish_3", which loads outfit_finish_3.png. A job
        // outside 1 to 5 also falls through to the finish check.
        String suit = job > 0 && job < JOBS.length ? JOBS[job]
                : mouse.finish() > 0 ? "finish_" + mouse.finish() : null;
        if (suit == null) return;
        // The overlay carries the living-entity hurt tint, and the opaque white colour leaves the
        // texture untinted.
        getParentModel().renderToBuffer(pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(texture(suit))),
                light, LivingEntityRenderer.getOverlayCoords(mouse, 0), 0xFFFFFFFF);
    }
}
