package org.cyvitix.fate_tensura_addon.client.melusine;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Melusine Dragon form: draws bones from {@code melusine_dragon.geo.json} (wings, tail, arm and
 * leg pieces) attached to the matching player-model parts, with wings and tail animated per frame.
 */
public class DragonFormLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {

    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "geo/entity/melusine_dragon.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/melusine_dragon.png");
    /**
     * Per-segment rest pitch in radians for tail0 to tail5. The loop reads indexes 0 to 5, so both
     * arrays need at least six entries.
     */
    private static final float[] TAIL_GROUND = {0.35F, 0.2F, 0.05F, -0.12F, -0.22F, -0.25F};
    private static final float[] TAIL_ALOFT = {0.15F, 0.08F, 0.03F, -0.02F, -0.05F, -0.05F};

    /**
     * Bone rotations, cleared and refilled on each render call.
     */
    private final Map<String, Vector3f> rot = new HashMap<>();

    public DragonFormLayer(RenderLayerParent<T, PlayerModel<T>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isInvisible() || !MelusineDragon.winged(player)) return;
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        if (model == null) return;
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);
        PlayerModel<T> parts = getParentModel();
        // Anything other than a client player is treated as slim, so the wide stretch is applied
        // only for client players with wide skins.
        boolean slimArms = !(player instanceof AbstractClientPlayer p)
                || p.getSkin().model() == PlayerSkin.Model.SLIM;

        // Wings spread in the air, fold on the ground, and sit halfway while changing form.
        boolean airborne = (player instanceof Player flyer && flyer.getAbilities().flying)
                || (!player.onGround() && !player.isInWater());
        boolean changing = MelusineDragon.changing(player);
        // blend is 0 on the ground and 1 in the air; changing form forces 0.5 whether airborne or
        // not.
        float blend = changing ? 0.5F : (airborne ? 1.0F : 0.0F);
        float spd = airborne ? 0.32F : 0.06F;
        // In the air the flap stays within ±0.35 rad at 0.32 rad per tick. On the ground it is a
        // slight ±0.04 rad at 0.06.
        float flap = airborne ? Mth.sin(ageInTicks * spd) * 0.35F : Mth.sin(ageInTicks * spd) * 0.04F;
        // Wing yaw goes from -1.15 rad (folded) to -0.2 rad (spread). While changing form it is
        // -0.675 plus the flap.
        float wingR = Mth.lerp(blend, -1.15F, -0.2F) + flap;
        float foldL = Mth.lerp(blend, 0F, 0.12F);
        float foldB = Mth.lerp(blend, 0.15F, 0.30F);
        rot.clear();
        rot.put("wing_r", new Vector3f(0, wingR, foldL));
        // The left wing mirrors the right by negating both yaw and fold.
        rot.put("wing_l", new Vector3f(0, -wingR, -foldL));
        rot.put("wing_r_block", new Vector3f(0, 0, foldB));
        rot.put("wing_l_block", new Vector3f(0, 0, -foldB));
        for (int i = 0; i < 6; i++) {
            float tail = airborne ? TAIL_ALOFT[i] : TAIL_GROUND[i];
            // Each segment lags the previous one by 0.7 rad; sway stays within ±0.16 rad.
            float sway = Mth.sin(ageInTicks * 0.1F - i * 0.7F) * 0.16F;
            // Tail keeps its rest pitch per segment and wags side to side.
            rot.put("tail" + i, new Vector3f(tail, sway, 0));
        }

        // Wings pivot off the torso.
        draw(model, "wing_r", parts.body, pose, buffer, light, overlay, 0);
        draw(model, "wing_l", parts.body, pose, buffer, light, overlay, 0);
        // Tail pivots off the torso.
        draw(model, "tail0", parts.body, pose, buffer, light, overlay, 0);
        // Arm pieces follow the player arms.
        draw(model, "arm_r", parts.rightArm, pose, buffer, light, overlay, slimArms ? 0 : 1);
        // The left arm uses -1, so the wide-skin shift goes the opposite way from the right arm.
        draw(model, "arm_l", parts.leftArm, pose, buffer, light, overlay, slimArms ? 0 : -1);
        // Leg pieces follow the legs.
        draw(model, "leg_r", parts.rightLeg, pose, buffer, light, overlay, 0);
        draw(model, "leg_l", parts.leftLeg, pose, buffer, light, overlay, 0);
    }

    /**
     * wide = 0 draws the bone as authored; +1/-1 shifts it to that side and stretches it for
     * wide-arm skins.
     */
    private void draw(BakedGeoModel model, String name, ModelPart part, PoseStack pose,
                      VertexConsumer buffer, int light, int overlay, int wide) {
        GeoBone bone = model.getBone(name).orElse(null);
        // A hidden player part also hides the piece attached to it.
        if (bone == null || !part.visible) return;
        pose.pushPose();
        // The part's own transform comes first so the bone moves and turns with that part.
        part.translateAndRotate(pose);
        // A half turn about Z flips X and Y, turning the bone over to fit the model part's axes.
        pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
        if (wide != 0) {
            // Bones are sized for slim arms; stretch them to 4/3 width for wide arms.
            pose.translate(wide / 3.0F / 16.0F, 0, 0);
            pose.scale(4.0F / 3.0F, 1, 1);
        }
        GeoBones.draw(bone, pose, buffer, light, overlay, rot);
        pose.popPose();
    }
}
