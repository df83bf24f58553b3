package org.cyvitix.fate_tensura_addon.client.matou;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.network.SymbiosisPayload;

/**
 * Symbiosis scythe arms, drawn behind an entity every frame after it renders: up to three jointed arms
 * (upper arm, forearm, blade) built as model parts in code.
 *
 * Slashes animate in: {@link #accept} records each strike as a game-time timestamp per slot, and that arm
 * folds and springs back over a few ticks.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class SymbiosisClient {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/symbiosis_scythe.png");

    /** Ticks one slash keeps folding its arm. */
    private static final int SLASH_TICKS = 8;

    /** Scythe count per entity id. */
    private static final Map<Integer, Integer> SCYTHES = new HashMap<>();
    /** Latest slash per slot, as game time. */
    private static final Map<Integer, long[]> SLASHED = new HashMap<>();

    /**
     * Baked once and shared by all entities and arms; child poses are overwritten before every
     * draw.
     */
    private static ModelPart arm;

    private SymbiosisClient() {}

    /**
     * A count of zero or less clears both maps. A slash index outside 0..2 is ignored while the
     * count is still stored.
     */
    public static void accept(SymbiosisPayload payload) {
        if (payload.scythes() <= 0) {
            SCYTHES.remove(payload.entity());
            SLASHED.remove(payload.entity());
            return;
        }
        SCYTHES.put(payload.entity(), payload.scythes());
        if (payload.slash() >= 0 && payload.slash() < 3 && Minecraft.getInstance().level != null) {
            // -100 marks a slot that never slashed; now + 100 is far past SLASH_TICKS, so strike
            // clamps to 1 and snap stays 0.
            SLASHED.computeIfAbsent(payload.entity(), k -> new long[] {-100, -100, -100})
                    [payload.slash()] = Minecraft.getInstance().level.getGameTime();
        }
    }

    private static ModelPart arm() {
        if (arm == null) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // Upper arm, forearm and blade, each hinged at the far end of the previous part.
            PartDefinition upper = root.addOrReplaceChild("upper", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-1.0F, -1.0F, -10.0F, 2.0F, 2.0F, 10.0F),
                    PartPose.ZERO);
            // The forearm hinge offset of -10 equals the upper box length along -Z, and the
            // blade's -8 equals the forearm length.
            PartDefinition fore = upper.addOrReplaceChild("fore", CubeListBuilder.create()
                    .texOffs(0, 12).addBox(-1.0F, -1.0F, -8.0F, 2.0F, 2.0F, 8.0F),
                    PartPose.offset(0.0F, 0.0F, -10.0F));
            fore.addOrReplaceChild("blade", CubeListBuilder.create()
                    .texOffs(0, 22).addBox(-0.5F, -2.0F, -12.0F, 1.0F, 4.0F, 12.0F),
                    PartPose.offset(0.0F, 0.0F, -8.0F));
            arm = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        }
        return arm;
    }

    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Integer count = SCYTHES.get(entity.getId());
        if (count == null || count <= 0 || entity.isInvisible() || Minecraft.getInstance().level == null) {
            return;
        }
        float partial = event.getPartialTick();
        float time = entity.tickCount + partial;
        long now = Minecraft.getInstance().level.getGameTime();
        // The fallback array is not stored, so entities without slashes leave SLASHED unchanged.
        long[] slashed = SLASHED.getOrDefault(entity.getId(), new long[] {-100, -100, -100});

        ModelPart root = arm();
        ModelPart upper = root.getChild("upper");
        ModelPart fore = upper.getChild("fore");
        ModelPart blade = fore.getChild("blade");

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Turns by the interpolated body yaw, so the arms follow the body rather than the head.
        pose.mulPose(Axis.YP.rotationDegrees(
                -Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot)));

        VertexConsumer buffer = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // In model units of 1/16 block, so 21 is about 1.31 blocks; crouching lowers it.
        float shoulder = entity.isCrouching() ? 18.0F : 21.0F;
        // Counts above 3 still draw three arms.
        for (int i = 0; i < Math.min(3, count); i++) {
            // One arm is centred; two sit at -1 and +1; three sit at -1, 0 and +1. The centre arm
            // is raised 2 units.
            float side = count == 1 ? 0.0F : count == 2 ? (i == 0 ? -1.0F : 1.0F) : i - 1;
            // Slash progress over SLASH_TICKS; snap rises and falls back to zero within it.
            float strike = Mth.clamp((now - slashed[i] + partial) / (float) SLASH_TICKS, 0.0F, 1.0F);
            float snap = strike < 1.0F ? Mth.sin(strike * Mth.PI) : 0.0F;
            // A 2.1 rad phase offset per arm keeps them from swaying in unison; the period is
            // about 90 ticks.
            float sway = Mth.sin(time * 0.07F + i * 2.1F);
            upper.setPos(side * 4.5F, shoulder + (side == 0 ? 2 : 0), -2.5F);
            // Side arms fan out around Y and tilt around Z.
            upper.setRotation(
                    (50.0F + sway * 4.0F) * Mth.DEG_TO_RAD,
                    side * 22.0F * Mth.DEG_TO_RAD,
                    side * 8.0F * Mth.DEG_TO_RAD);
            // Elbow and blade fold further during a slash.
            fore.setRotation((105.0F + sway * 3.0F + snap * 45.0F) * Mth.DEG_TO_RAD, 0.0F, 0.0F);
            blade.setRotation((70.0F + snap * 35.0F) * Mth.DEG_TO_RAD, 0.0F, 0.0F);
            root.render(pose, buffer, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
    }
}
