package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.magus.matou.BladeWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeWormSwarmEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Draws the swarm as a triangular formation of blade worms behind its heading. One shared
 * puppet worm is posed per slot and drawn with the worm's own renderer.
 */
public class BladeWormSwarmRenderer extends EntityRenderer<BladeWormSwarmEntity> {
    private static final float SPACING = 0.55F;
    /**
     * A single puppet worm is reused for every slot and every swarm.
     */
    private BladeWormEntity puppet;

    public BladeWormSwarmRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.6F;
    }

    @Override
    public void render(BladeWormSwarmEntity swarm, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The puppet is recreated when the swarm is in a different level, so it never points to an
        // old level.
        if (puppet == null || puppet.level() != swarm.level()) {
            puppet = AllEntities.BLADE_WORM.get().create(swarm.level());
        }
        // Entity creation can fail, and then nothing is drawn.
        if (puppet == null) return;
        EntityRenderer<? super BladeWormEntity> inner =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(puppet);

        float time = swarm.tickCount + partialTick;
        float heading = Mth.rotLerp(partialTick, swarm.headingO, swarm.heading);
        // Degrees per tick, wrapped; a change from 350 to 10 gives 20, not -340.
        float turnRate = Mth.wrapDegrees(swarm.heading - swarm.headingO);
        // Attack progress; rows strike one after another.
        float fire = swarm.getAttackAnim(partialTick);
        double rad = Math.toRadians(heading);
        double sinH = Math.sin(rad);
        double cosH = Math.cos(rad);
        // At least three worms are drawn even when the count is lower.
        int total = Math.max(3, swarm.count());

        for (int i = 0; i < total; i++) {
            // Triangular rows: row = floor((sqrt(8i+1)-1)/2), row r holds r+1 worms.
            int row = (int) Math.floor((Math.sqrt(8 * i + 1) - 1.0) / 2.0);
            int col = i - row * (row + 1) / 2;
            // Centres each row: row 2's columns 0, 1 and 2 sit at -1, 0 and +1 spacing.
            float lateral = (col - row / 2.0F) * SPACING;
            float forward = row * SPACING * 0.85F;
            // Odd rows and odd columns ride a little higher.
            float up = 0.35F + (row % 2 == 0 ? 0.0F : 0.18F) + (col % 2) * 0.1F;
            up += Mth.sin(time * 0.35F - forward * 2.2F) * 0.08F; // bobbing wave down the rows
            lateral += Mth.sin(time * 0.07F + i * 0.9F) * 0.06F  // slow sway
                    - turnRate * forward * 0.02F;                 // the curve fans them out
            forward -= total * SPACING * 0.3F;                    // centre the formation on the entity
            // Row r starts its strike once fire passes 0.12·r, and the strike lasts 0.6 of fire.
            float strike = Mth.clamp((fire - row * 0.12F) / 0.6F, 0.0F, 1.0F);
            // At 0 or 1 the worm is resting in its slot.
            if (strike > 0.0F && strike < 1.0F) {
                // A quick forward dart that returns to the slot.
                float dart = Mth.sin(strike * Mth.PI);
                forward -= dart * 0.7F;
                up -= dart * 0.15F;
                lateral *= 1.0F - dart * 0.3F;
            }
            // A positive forward offset points away from the facing direction (-sin, cos), so rows
            // trail behind; subtracting moves toward the heading.
            double x = lateral * cosH + forward * sinH;
            double z = lateral * sinH - forward * cosH;

            // The puppet is shared, so offset its tick count per slot to desync the animations.
            puppet.tickCount = swarm.tickCount + i * 3;
            puppet.setYRot(heading);
            puppet.yRotO = heading;
            // Old and current rotations are set equal so no interpolation carries over from the
            // previous slot.
            puppet.yHeadRot = puppet.yHeadRotO = puppet.yBodyRot = puppet.yBodyRotO = heading;
            puppet.hurtTime = swarm.hurtTime; // the swarm's hurt flash carries to every worm

            poseStack.pushPose();
            poseStack.translate(x, up, z);
            inner.render(puppet, heading, partialTick, poseStack, bufferSource, packedLight);
            poseStack.popPose();
        }
        // The swarm has no model of its own; the base call only adds the usual extras such as the
        // name tag.
        super.render(swarm, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BladeWormSwarmEntity swarm) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
