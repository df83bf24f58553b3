package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.block.morgan.NorwichMirrorBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.NorwichMirrorBlockEntity;
import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.joml.Matrix4f;

/**
 * The Norwich mirror's glass: an upright sheet of water standing over the block, across its facing,
 * where the mirror catches its owner's projectiles (the catching volume in {@code Norwich}: 4.8
 * blocks wide and 6.8 tall, centred 4.5 blocks above the base). Asleep, the water is faint and
 * barely stirs; once the ritual has woken the mirror it is clearer and ripples run out from its
 * centre, in the colours of the lake it hangs.
 */
public class NorwichMirrorRenderer implements BlockEntityRenderer<NorwichMirrorBlockEntity> {

    /** Half the sheet's width and height, in blocks. */
    private static final float HALF_W = 2.4F, HALF_H = 3.4F;
    /** Height of the sheet's centre above the block's base. */
    private static final float CENTRE = 4.5F;
    /** Cells across and up the sheet; each carries its own ripple alpha at its corners. */
    private static final int COLS = 12, ROWS = 17;

    @Override
    public void render(NorwichMirrorBlockEntity mirror, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = mirror.getBlockState();
        // The block here may no longer be a mirror, and then nothing is drawn.
        if (!(state.getBlock() instanceof NorwichMirrorBlock)) return;
        Direction facing = state.getValue(NorwichMirrorBlock.FACING);
        boolean awake = state.getValue(NorwichMirrorBlock.AWAKE);
        // Without a level there is no clock, and the water stands still.
        float time = mirror.getLevel() == null ? 0F : mirror.getLevel().getGameTime() + partialTick;

        pose.pushPose();
        pose.translate(0.5, CENTRE, 0.5);
        // Turned to the facing about the block centre, so a mirror facing along Z spans X and one
        // facing along X spans Z, as the catching volume does.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        Matrix4f m = pose.last().pose();
        VertexConsumer water = buffers.getBuffer(FateRenderTypes.veil());
        for (int i = 0; i < COLS; i++) {
            for (int j = 0; j < ROWS; j++) {
                cell(water, m, i, j, time, awake);
            }
        }
        pose.popPose();
    }

    /**
     * One cell of the sheet in the local XY plane, emitted in both windings so the glass shows from
     * either side (the veil type culls back faces).
     */
    private static void cell(VertexConsumer c, Matrix4f m, int i, int j, float time, boolean awake) {
        float x0 = -HALF_W + 2 * HALF_W * i / COLS, x1 = -HALF_W + 2 * HALF_W * (i + 1) / COLS;
        float y0 = -HALF_H + 2 * HALF_H * j / ROWS, y1 = -HALF_H + 2 * HALF_H * (j + 1) / ROWS;
        int a00 = alpha(x0, y0, time, awake), a10 = alpha(x1, y0, time, awake);
        int a11 = alpha(x1, y1, time, awake), a01 = alpha(x0, y1, time, awake);
        c.addVertex(m, x0, y0, 0).setColor(102, 217, 255, a00);
        c.addVertex(m, x1, y0, 0).setColor(102, 217, 255, a10);
        c.addVertex(m, x1, y1, 0).setColor(102, 217, 255, a11);
        c.addVertex(m, x0, y1, 0).setColor(102, 217, 255, a01);
        c.addVertex(m, x0, y1, 0).setColor(60, 150, 230, a01);
        c.addVertex(m, x1, y1, 0).setColor(60, 150, 230, a11);
        c.addVertex(m, x1, y0, 0).setColor(60, 150, 230, a10);
        c.addVertex(m, x0, y0, 0).setColor(60, 150, 230, a00);
    }

    /**
     * The water's alpha at a point of the sheet, 0 to 255. The sheet is thickest in the middle and
     * clears toward its edges; a ripple runs outward from the centre, swinging the alpha by up to
     * 25% awake (a ring every 4 blocks, one every 40 ticks) and by 5% asleep, much more slowly.
     */
    private static int alpha(float x, float y, float time, boolean awake) {
        // 0 at the centre, 1 at the edges: the larger of the two normalised offsets, so the fade
        // follows the sheet's rectangle.
        float edge = Math.max(Math.abs(x) / HALF_W, Math.abs(y) / HALF_H);
        float body = 1F - edge * edge;
        float d = (float) Math.sqrt(x * x + y * y);
        float ripple = awake
                ? 1F + 0.25F * (float) Math.sin(d * 1.6 - time * 0.16)
                : 1F + 0.05F * (float) Math.sin(d * 1.6 - time * 0.04);
        float a = (awake ? 0.5F : 0.2F) * body * ripple;
        return (int) (Math.max(0F, Math.min(1F, a)) * 255);
    }

    @Override
    public boolean shouldRenderOffScreen(NorwichMirrorBlockEntity mirror) {
        // The glass stands far above and to the sides of the block itself.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(NorwichMirrorBlockEntity mirror) {
        // Covers the sheet in either facing: 2.4 blocks to each side of the block and up to 7.9
        // above its base.
        return new AABB(mirror.getBlockPos()).inflate(2.0, 0.0, 2.0).expandTowards(0.0, 7.0, 0.0);
    }
}
