package org.cyvitix.fate_tensura_addon.client.daikokuten;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.DaikokutenRace;

/// Draws the Daikokuten skin and costume over players of the Daikokuten race, using a shared slim model posed
/// like the player's own.
public class DaikokutenCostumeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/servant/daikokuten.png");
    private static final ResourceLocation COSTUME = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/servant/daikokuten_hair.png");

    /// The bones the costume parts attach to; each part is looked up in the hair model as "daikokuten_" + bone.
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /// One shared slim model, posed before each use.
    static PlayerModel<AbstractClientPlayer> body;

    private final ModelPart[] costume = new ModelPart[BONES.length];

    public DaikokutenCostumeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                                  ModelPart slim, ModelPart hair) {
        super(parent);
        // Only the first layer built creates the shared model. Later layers, one per player skin
        // model, reuse it and ignore their own slim part.
        if (body == null) {
            body = new PlayerModel<>(slim, true);
        }
        for (int i = 0; i < BONES.length; i++) {
            var name = "daikokuten_" + BONES[i];
            // A bone with no matching part in the hair model keeps a null entry and is skipped
            // when rendering.
            if (hair.hasChild(name)) {
                costume[i] = hair.getChild(name);
            }
        }
    }

    public static boolean shows(AbstractClientPlayer player) {
        return DaikokutenRace.isDaikokuten(player);
    }

    /// Copies the given model's pose onto the shared model, aligns the outer layer parts with their bones and
    /// makes every part visible.
    static void pose(PlayerModel<AbstractClientPlayer> from) {
        from.copyPropertiesTo(body);
        body.hat.copyFrom(body.head);
        body.jacket.copyFrom(body.body);
        body.rightSleeve.copyFrom(body.rightArm);
        body.leftSleeve.copyFrom(body.leftArm);
        body.rightPants.copyFrom(body.rightLeg);
        body.leftPants.copyFrom(body.leftLeg);
        // Visibility is not part of the copied pose, so it is reset here rather than left from an
        // earlier use of the shared model.
        body.setAllVisible(true);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.isInvisible() || !shows(player)) {
            return;
        }
        // The overlay carries the hurt tint, so the costume reddens along with the player.
        var overlay = LivingEntityRenderer.getOverlayCoords(player, 0);

        // The Daikokuten skin over the player's body, then the costume parts on their bones.
        pose(getParentModel());
        body.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(SKIN)), light, overlay);

        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(COSTUME));
        // Index 1 is the body costume. Its skirt follows the legs, so the sway must come after
        // pose() has set them for this player.
        if (costume[1] != null) {
            ServantHairLayer.swaySkirt(costume[1], body.rightLeg, body.leftLeg);
        }
        for (int i = 0; i < BONES.length; i++) {
            if (costume[i] == null) {
                continue;
            }
            // Each part gets its own push and pop so one bone's transform never carries into the
            // next part.
            pose.pushPose();
            bone(i).translateAndRotate(pose);
            costume[i].render(pose, buffer, light, overlay);
            pose.popPose();
        }
    }

    /**
     * The order matches BONES. Any index past 4 falls to the left leg.
     */
    private static ModelPart bone(int i) {
        return switch (i) {
            case 0 -> body.head;
            case 1 -> body.body;
            case 2 -> body.rightArm;
            case 3 -> body.leftArm;
            case 4 -> body.rightLeg;
            default -> body.leftLeg;
        };
    }

    /// Renders the first-person arm and sleeve with the Daikokuten skin, with the arm's pitch reset and the
    /// sleeve aligned to it.
    static void renderArm(PoseStack pose, MultiBufferSource buffers, int light, PlayerModel<AbstractClientPlayer> from,
                          HumanoidArm arm) {
        // With no costume layer built yet there is no shared model to draw with.
        if (body == null) {
            return;
        }
        pose(from);
        var buffer = buffers.getBuffer(RenderType.entityTranslucent(SKIN));
        var armPart = arm == HumanoidArm.RIGHT ? body.rightArm : body.leftArm;
        var sleevePart = arm == HumanoidArm.RIGHT ? body.rightSleeve : body.leftSleeve;
        // This runs after pose(), so it overrides the copied pitch. The sleeve is copied
        // afterwards so it takes the reset pose too.
        armPart.xRot = 0;
        sleevePart.copyFrom(armPart);
        armPart.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
        sleevePart.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
    }
}
