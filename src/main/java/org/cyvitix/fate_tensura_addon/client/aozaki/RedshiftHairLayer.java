package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The redshift hair, drawn as boxes on the player's head and body while
 * {@link RedshiftClient} reports it as grown.
 */
public class RedshiftHairLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation HAIR = tex("redshift_hair_box");
    private static final ResourceLocation GLOW = tex("redshift_hair_glow");

    private final ModelPart crown;
    private final ModelPart locks;
    private final ModelPart back;

    public RedshiftHairLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The crown sits slightly outside the head.
        root.addOrReplaceChild("crown",
                CubeListBuilder.create()
                        .texOffs(32, 16)
                        .addBox(-4F, -8F, -4F, 8, 8, 8, new CubeDeformation(0.6F)),
                PartPose.ZERO);

        // Two locks either side of the face and a block over the back of the head.
        root.addOrReplaceChild("locks",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-5F, -7F, -4.4F, 1, 12, 2)
                        .texOffs(8, 0)
                        .addBox(4F, -7F, -4.4F, 1, 12, 2)
                        .texOffs(16, 0)
                        .addBox(-4.5F, -8.5F, 3F, 9, 11, 2),
                PartPose.ZERO);

        // A long thin panel down the back, with a narrower tip below it.
        root.addOrReplaceChild("back",
                CubeListBuilder.create()
                        .texOffs(0, 16)
                        .addBox(-4.5F, 0F, 2.4F, 9, 19, 1)
                        .texOffs(40, 0)
                        .addBox(-3.5F, 19F, 2.4F, 7, 2, 1),
                PartPose.ZERO);

        // Texture offsets above are laid out on a 64x64 sheet. All parts use a zero pose; their
        // placement comes from the head and body transforms applied at render time.
        ModelPart baked = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        crown = baked.getChild("crown");
        locks = baked.getChild("locks");
        back = baked.getChild("back");
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/aozaki/" + name + ".png");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float swing, float amount, float pt, float age, float headYaw, float headPitch) {
        // How far the hair has grown on this player - 0 while it is not shown.
        float grow = RedshiftClient.grown(player, pt);
        // Invisible players show no hair even while it is grown.
        if (grow <= 0 || player.isInvisible()) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        int overlay = OverlayTexture.NO_OVERLAY;

        // Base pass: crown (only without a helmet) and locks on the head, the
        // back panel on the body, stretched downward as the hair grows.
        VertexConsumer base = buffers.getBuffer(RenderType.entityCutoutNoCull(HAIR));
        // The back panel starts at the body's top (y 0), so scaling y stretches it down from the
        // shoulders: at 0.5 the full 21 px reaches 10.5. The scale is set before both passes, so
        // base and glow match.
        back.yScale = grow;
        pose.pushPose();
        // Follows the head's current animated position and rotation, so the hair turns with it.
        model.head.translateAndRotate(pose);
        // A helmet hides only the crown; the locks are still drawn.
        if (player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            crown.render(pose, base, light, overlay);
        }
        locks.render(pose, base, light, overlay);
        pose.popPose();

        pose.pushPose();
        model.body.translateAndRotate(pose);
        back.render(pose, base, light, overlay);
        pose.popPose();

        // Emissive pass over the locks and the back panel.
        VertexConsumer glow = buffers.getBuffer(RenderType.eyes(GLOW));
        pose.pushPose();
        model.head.translateAndRotate(pose);
        locks.render(pose, glow, light, overlay);
        pose.popPose();
        pose.pushPose();
        model.body.translateAndRotate(pose);
        back.render(pose, glow, light, overlay);
        pose.popPose();
    }
}
