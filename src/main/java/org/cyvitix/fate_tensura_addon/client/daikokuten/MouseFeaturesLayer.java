package org.cyvitix.fate_tensura_addon.client.daikokuten;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/// Draws mouse ears on the head and a segmented tail on the body of a humanoid model.
public class MouseFeaturesLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mouse_features"), "main");

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/daikoku_mouse/parts.png");

    private final ModelPart ear;
    private final ModelPart segment;
    private final Function<T, Look> look;

    /// @param ears scale of the ears
    /// @param tail number of tail segments; zero or less draws nothing at all
    public record Look(float ears, int tail) {}

    public MouseFeaturesLayer(RenderLayerParent<T, M> parent, ModelPart root, Function<T, Look> look) {
        super(parent);
        // The root must hold the "ear" and "tail" children built in createLayer.
        this.ear = root.getChild("ear");
        this.segment = root.getChild("tail");
        this.look = look;
    }

    public static LayerDefinition createLayer() {
        var mesh = new MeshDefinition();
        var root = mesh.getRoot();

        // One rounded ear shape, drawn on both sides of the head.
        var ear = CubeListBuilder.create();
        // The outline's rows run 3, 5, 6, 6, 6, 5 and 3 pixels wide, from 1 to 7 pixels above the
        // pivot.
        ear.texOffs(0, 0).addBox(-1.5F, -1.0F, -0.5F, 3.0F, 1.0F, 1.0F);
        ear.texOffs(0, 0).addBox(-2.5F, -2.0F, -0.5F, 5.0F, 1.0F, 1.0F);
        for (int i = 0; i < 3; i++) {
            ear.texOffs(0, 0).addBox(-3.0F, -3.0F - i, -0.5F, 6.0F, 1.0F, 1.0F);
        }
        ear.texOffs(0, 0).addBox(-2.5F, -6.0F, -0.5F, 5.0F, 1.0F, 1.0F);
        ear.texOffs(0, 0).addBox(-1.5F, -7.0F, -0.5F, 3.0F, 1.0F, 1.0F);

        // The thin inner ear panel in front of the outer shape.
        ear.texOffs(16, 0).addBox(-1.0F, -2.0F, -0.8F, 2.0F, 1.0F, 0.4F);
        for (int i = 0; i < 3; i++) {
            ear.texOffs(16, 0).addBox(-2.0F, -3.0F - i, -0.8F, 4.0F, 1.0F, 0.4F);
        }
        ear.texOffs(16, 0).addBox(-1.0F, -6.0F, -0.8F, 2.0F, 1.0F, 0.4F);
        root.addOrReplaceChild("ear", ear, PartPose.ZERO);

        // One tail segment; the tail is drawn as a chain of these.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F), PartPose.ZERO);
        // A 32 by 16 texture: outer ear at (0, 0), inner panel at (16, 0), tail at (0, 8).
        return LayerDefinition.create(mesh, 32, 16);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        if (entity.isInvisible()) {
            return;
        }
        var look = this.look.apply(entity);
        // A null Look means the entity has no mouse features.
        if (look == null || look.tail() <= 0) {
            return;
        }
        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0);
        var model = getParentModel();

        // The ears twitch during some 40-tick windows, offset by the entity id.
        float twitch = Mth.sin(ageInTicks * 0.9F)
                * (((int) (ageInTicks / 40.0F) + entity.getId()) % 5 == 0 ? 0.12F : 0.0F);
        // side is only -1 or 1, giving one ear on each side, mirrored.
        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            // 3 pixels either side of the head's centre, just below the top of the 8-pixel head at
            // -0.5.
            pose.translate(side * 3.0F / 16.0F, -0.475F, 0);
            // Each ear tilts outward by 0.5 radians, plus the twitch. The twitch window opens when
            // (ticks / 40 + id) % 5 is 0; for example, tick 80 with id 3 gives (2 + 3) % 5 = 0.
            pose.mulPose(Axis.ZP.rotation(side * (0.5F + twitch)));
            // The scale comes after the move, so larger ears grow from the same base point.
            pose.scale(look.ears(), look.ears(), look.ears());
            ear.render(pose, buffer, light, overlay);
            pose.popPose();
        }

        // Then the tail, swaying over time and with the walk.
        pose.pushPose();
        model.body.translateAndRotate(pose);
        // 10.5 pixels down and 2 pixels back from the body pivot.
        pose.translate(0, 0.65625F, 0.125F);
        float sway = Mth.sin(ageInTicks * 0.12F) * 0.18F
                + Mth.sin(limbSwing * 0.6F) * limbSwingAmount * 0.35F;
        // There is no push or pop per segment, so each rotation and step builds on the previous
        // one and forms a curling chain.
        for (int i = 0; i < look.tail(); i++) {
            // t runs from 0 at the base to 1 at the tip, for example i / 5 with six segments. The
            // max guards a one-segment tail against dividing by zero.
            float t = (float) i / Math.max(1, look.tail() - 1);
            // the first segment bends sharply, the rest curl a little more towards the tip
            pose.mulPose(Axis.XP.rotation(i == 0 ? -1.0F : 0.16F + 0.08F * t));
            // The sway grows along the tail, from 0.5 times at the base to 1.5 times at the tip.
            pose.mulPose(Axis.YP.rotation(sway * (0.5F + t)));
            segment.render(pose, buffer, light, overlay);
            // The step is shorter than the 3-pixel (0.1875) segment, so neighbours overlap and no
            // gaps open at the bends.
            pose.translate(0, 0, 0.175F);
        }
        pose.popPose();
    }
}
