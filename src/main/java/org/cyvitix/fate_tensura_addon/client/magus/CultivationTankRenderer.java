package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.joml.Matrix4f;

/**
 * The inside of a cultivation tank, over the block's glass model: the nutrient fluid, which rises
 * as matter is absorbed, and the creature taking shape in it, which grows from a speck to nearly
 * the width of the tank over its grow time. A tank growing a homunculus shows a pale body; a
 * plain Experiment a dark red one.
 */
public class CultivationTankRenderer implements BlockEntityRenderer<CultivationTankBlockEntity> {

    /** Inner walls of the tank: the fluid keeps one pixel inside the glass. */
    private static final float MIN = 1F / 16F;
    private static final float MAX = 15F / 16F;

    public CultivationTankRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CultivationTankBlockEntity tank, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        float fill = tank.renderFill();
        float growth = Mth.clamp((float) tank.progress() / tank.renderGrowTicks(), 0F, 1F);
        // An empty tank with nothing growing draws nothing.
        if (fill <= 0F && growth <= 0F) return;
        float time = (tank.getLevel() == null ? 0 : tank.getLevel().getGameTime()) + partialTick;
        VertexConsumer c = buffers.getBuffer(FateRenderTypes.veil());

        if (fill > 0F) {
            // The surface rises from the floor to the top pixel as matter is absorbed.
            float top = MIN + (MAX - MIN) * fill;
            box(c, pose.last().pose(), MIN, MIN, MIN, MAX, top, MAX, 120, 210, 160, 110);
        }
        if (growth > 0F) {
            // From 0.08 to 0.6 of a block across. It floats at the middle of the tank, bobbing by
            // ±0.03, and turns slowly.
            float size = 0.08F + 0.52F * growth;
            float bob = Mth.sin(time * 0.05F) * 0.03F;
            pose.pushPose();
            pose.translate(0.5F, 0.5F + bob, 0.5F);
            pose.mulPose(Axis.YP.rotationDegrees(time * 0.5F));
            float h = size / 2F;
            if (tank.growsHomunculus()) {
                box(c, pose.last().pose(), -h, -h, -h, h, h, h, 235, 205, 190, 220);
            } else {
                box(c, pose.last().pose(), -h, -h, -h, h, h, h, 150, 40, 50, 220);
            }
            pose.popPose();
        }
    }

    /** The six faces of a box, each emitted in both windings so it shows from inside and out. */
    private static void box(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float x1, float y1,
                            float z1, int r, int g, int b, int a) {
        quad(c, m, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a);
        quad(c, m, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, r, g, b, a);
        quad(c, m, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a);
        quad(c, m, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a);
        quad(c, m, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a);
        quad(c, m, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a);
    }

    private static void quad(VertexConsumer c, Matrix4f m,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             int r, int g, int b, int a) {
        c.addVertex(m, ax, ay, az).setColor(r, g, b, a);
        c.addVertex(m, bx, by, bz).setColor(r, g, b, a);
        c.addVertex(m, cx, cy, cz).setColor(r, g, b, a);
        c.addVertex(m, dx, dy, dz).setColor(r, g, b, a);
        c.addVertex(m, dx, dy, dz).setColor(r, g, b, a);
        c.addVertex(m, cx, cy, cz).setColor(r, g, b, a);
        c.addVertex(m, bx, by, bz).setColor(r, g, b, a);
        c.addVertex(m, ax, ay, az).setColor(r, g, b, a);
    }
}
