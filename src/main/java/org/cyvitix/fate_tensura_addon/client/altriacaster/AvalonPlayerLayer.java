/*
 * Draws the Avalon mesh on players who are visible and for whom AltriaCasterRace.avalon holds. The
 * constructor collects up to six pieces from the baked root, each named altria_avalon_ plus a bone
 * name. Render applies each vanilla bone's transform before drawing its piece, so the pieces
 * follow the player's animated skeleton. The BONES order and the cases in bone must stay in step.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;

/**
 * The Avalon mesh on players with Avalon: each piece hangs on the vanilla
 * bone that moves it, so the player skeleton drives the animation.
 */
public class AvalonPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final String LOOK = "altria_avalon";
    /**
     * Position matters: the piece found for BONES[i] is drawn on the bone that bone(i) returns, so
     * reordering this array without changing the switch attaches pieces to the wrong limbs.
     */
    private static final String[] BONES = { "head", "body", "right_arm", "left_arm", "right_leg", "left_leg" };
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/servant/altria_avalon_hair.png");
    /**
     * An entry stays null when the root has no child with that name, and render skips those
     * pieces.
     */
    private final ModelPart[] parts = new ModelPart[BONES.length];

    public AvalonPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ModelPart root) {
        super(parent);
        for (int i = 0; i < BONES.length; i++) {
            String name = "altria_avalon_" + BONES[i];
            // Checking first lets the mesh define only some pieces without failing when the layer
            // is built.
            if (root.hasChild(name)) {
                parts[i] = root.getChild(name);
            }
        }
    }

    /** The player model bone that carries piece {@code i}. */
    private ModelPart bone(int i) {
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Indices 0 to 4 map one by one, and every other index falls to the left leg, which is
        // correct here only because BONES has six entries.
        return switch (i) {
            case 0 -> model.head;
            case 1 -> model.body;
            case 2 -> model.rightArm;
            case 3 -> model.leftArm;
            case 4 -> model.rightLeg;
            default -> model.leftLeg;
        };
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Invisible players and players without Avalon get nothing drawn, and no buffer is
        // requested.
        if (player.isInvisible() || !AltriaCasterRace.avalon(player)) {
            return;
        }
        // A single cutout buffer serves all pieces, and no-cull draws the back faces of the mesh
        // as well.
        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // A whiteness of 0 keeps only the hurt or death red tint that the vanilla helper derives
        // from the player's state.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);
        for (int i = 0; i < BONES.length; i++) {
            if (parts[i] != null) {
                // Push and pop scope each bone's transform to its own piece, so the next piece
                // starts from the layer's base pose instead of stacking on the previous bone.
                pose.pushPose();
                bone(i).translateAndRotate(pose);
                parts[i].render(pose, buffer, light, overlay);
                pose.popPose();
            }
        }
    }
}
