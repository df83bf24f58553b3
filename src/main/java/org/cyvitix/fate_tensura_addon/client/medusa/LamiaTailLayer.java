package org.cyvitix.fate_tensura_addon.client.medusa;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The player's lamia tail: a chain of nested segments tapering toward the tip, attached to the body
 * and swaying with movement. Skipped for invisible players.
 */
public class LamiaTailLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lamia_tail"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/lamia_tail.png");

    // Per-segment width/length, from the root to the tip.
    private static final float[] WIDTHS = {8, 7.5f, 7, 6.5f, 6, 5.5f, 5, 4.5f, 4, 3.5f, 3, 2.5f, 2, 1.5f};
    /**
     * Must have the same length as WIDTHS, because SEGMENTS is taken from WIDTHS.
     */
    private static final float[] LENGTHS = {7, 6, 6, 6, 6, 6, 6, 5.5f, 5.5f, 5, 5, 4.5f, 4, 4};
    private static final int SEGMENTS = WIDTHS.length;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];
    private final ModelPart root;
    private static final float WAVE_STEP = 0.8F;

    public LamiaTailLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          ModelPart root) {
        super(parent);
        this.root = root;
        ModelPart part = root;
        // Each segment is the child of the previous one, so rotations build up toward the tip. The
        // names must match createLayer().
        for (int i = 0; i < SEGMENTS; i++) segments[i] = part = part.getChild("segment" + i);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parent = mesh.getRoot();
        for (int i = 0; i < SEGMENTS; i++) {
            float width = WIDTHS[i];
            float depth = i == 0 ? 5 : width; // the root segment is flatter front to back
            float bend = i == 0 ? 11.0f : LENGTHS[i - 1] - 0.5f; // root hangs from the torso; others overlap their parent slightly
            parent = parent.addOrReplaceChild("segment" + i, CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-width / 2, 0, -depth / 2, width, LENGTHS[i], depth), PartPose.offset(0, bend, 0));
        }
        // Texture size is 64x32. Every segment samples from the same offset (0, 0).
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // While skipped, Motion is not advanced. The clamp on dt in advance() stops a jump when
        // rendering resumes.
        if (player.isInvisible() || !LamiaFormClientState.isLamia(player)) return;
        // The first render starts at the current age, so its first dt is zero.
        Motion motion = MOTION.computeIfAbsent(player.getId(), id -> new Motion(ageInTicks));
        // The target is capped at 1. For example, a limb swing of 0.4 gives 0.6.
        motion.advance(ageInTicks, Math.min(1.0f, limbSwingAmount * 1.5f));
        float wag = 0.22f + 0.33f * motion.move; // idle sway plus a stronger weave with movement
        for (int i = 0; i < SEGMENTS; i++) {
            ModelPart segment = segments[i];
            segment.xRot = switch (i) {
                case 0 -> 0.05f - getParentModel().body.xRot; // cancel the body lean
                // The next two joints bend the tail backwards.
                case 1 -> 0.8f;
                case 2 -> 0.72f;
                // With 14 segments, the curl applies to segments 12 and 13.
                default -> (i >= SEGMENTS - 2 ? -0.18f : 0.0f) // the last segments curl back slightly
                        + 0.02f * Mth.sin(motion.phase * 0.7f - i * 0.55f); // small ripple along the tail
            };
            // spread is 0 at segment 2 and 11/12, about 0.92, at the last segment. Segments 0 to 2
            // get no zRot anyway.
            float spread = (i - 2) / (float) (SEGMENTS - 2); // grows toward the tip
            segment.yRot = 0.0f;
            // The phase falls back by WAVE_STEP per segment, so the sway travels toward the tip.
            segment.zRot = i < 3 ? 0 : wag * (0.6f + 0.7f * spread) * Mth.sin(motion.phase - i * WAVE_STEP);
        }
        poseStack.pushPose();
        // Follow the torso lean so the tail stays attached when crouching/swimming.
        getParentModel().body.translateAndRotate(poseStack);
        root.render(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light,
                LivingEntityRenderer.getOverlayCoords(player, 0.0f));
        poseStack.popPose();
    }

    /** Per-player smoothed animation state of the tail. */
    private static final class Motion {
        float phase, move, lastAge;
        Motion(float age) { lastAge = age; }

        void advance(float age, float targetMove) {
            // dt is clamped to 0..5 ticks, so a reset age or a long gap between renders cannot
            // jump the animation.
            float dt = Mth.clamp(age - lastAge, 0, 5);
            lastAge = age;
            // Eases toward the target. At dt 1, move closes 15% of the gap per tick.
            move += (targetMove - move) * Math.min(1.0f, dt * 0.15f); // glide between idle and moving
            phase += dt * (0.1f + 0.32f * move); // per tick; idle barely moves
            // 2000π is a whole number of 2π turns, so the wrap leaves every sine unchanged while
            // keeping phase small enough for float precision.
            if (phase > (float) (Math.PI * 2000)) phase -= (float) (Math.PI * 2000);
        }
    }

    /**
     * One entry per player id. Entries are never removed one by one, only all at once by
     * clearMotion().
     */
    private static final Map<Integer, Motion> MOTION = new HashMap<>();

    public static void clearMotion() {
        MOTION.clear();
    }
}
