package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;

public class SimulacrumRenderer extends LivingEntityRenderer<SimulacrumEntity, PlayerModel<SimulacrumEntity>> {

    private static final ResourceLocation DOLL = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/aozaki/simulacrum.png");

    /**
     * Runs after the super constructor, so this is the wide Doll passed to it; kept here because
     * render() swaps this.model between the two.
     */
    private final PlayerModel<SimulacrumEntity> wide = this.model;
    private final PlayerModel<SimulacrumEntity> slim;

    public SimulacrumRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Doll(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        this.slim = new Doll(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);

        // The owner's skin over the corpse, then armour and held items.
        this.addLayer(new Likeness(this));
        this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), ctx.getModelManager()));
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
    }

    /**
     * Linear 0..1 between the two ages, clamped at both ends; ramp(80, 30, 130) is 0.5.
     */
    private static float ramp(float age, int from, int to) {
        return Mth.clamp((age - from) / (float) (to - from), 0.0f, 1.0f);
    }

    // How much of the original's skin shows: fully until age 30, fading out to nothing by 130.
    static float likeness(float age) {
        return 1.0f - ramp(age, 30, 130);
    }

    /**
     * Player model posed either as a seated doll or, once the body is a corpse, as a figure that sags and
     * falls apart over time.
     */
    private static final class Doll extends PlayerModel<SimulacrumEntity> {
        Doll(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void setupAnim(SimulacrumEntity e, float swing, float swingAmount, float age, float yaw, float pitch) {
            // Limb swing is zeroed as well: a doll does not take steps.
            super.setupAnim(e, 0.0f, 0.0f, age, yaw, pitch);

            // The corpse phases follow on from each other: the sag starts at 130, when the
            // likeness is gone, then the arms go from 170 to 182 and the head from 185 to 197.
            if (e.corpse()) {
                float sag = ramp(age, 130, 170);   // she loses the composure and goes limp
                float arms = ramp(age, 170, 182);  // the arms drop where they hang
                float off = ramp(age, 185, 197);   // the head comes off last
                this.head.xRot = 0.6f * sag + 1.4f * off;
                this.head.yRot = 0.3f * sag;
                // Model units are pixels with y pointing down, so at off = 1 the head has dropped
                // 20 and moved 4 forward.
                this.head.y = 20.0f * off;
                this.head.z = -4.0f * off;
                this.rightArm.zRot = 0.2f * sag;
                this.leftArm.zRot = -0.2f * sag;
                this.rightArm.xRot = -1.5f * arms;
                this.leftArm.xRot = -1.5f * arms;
                // The 2.0 base keeps the arms at their usual pivot height until they start to
                // drop.
                this.rightArm.y = 2.0f + 20.0f * arms;
                this.leftArm.y = 2.0f + 20.0f * arms;
                this.rightArm.z = -3.0f * arms;
                this.leftArm.z = 2.0f * arms;
                this.body.xRot = 0.15f * sag;
            } else {
                // Fixed seated pose: head bowed, legs forward, arms reaching out.
                this.head.xRot = 0.75f;
                this.head.yRot = 0.0f;
                this.head.z = 0.0f;
                this.rightLeg.xRot = -1.85f;
                this.leftLeg.xRot = -1.85f;
                this.rightLeg.yRot = 0.12f;
                this.leftLeg.yRot = -0.12f;
                this.rightArm.xRot = -1.35f;
                this.leftArm.xRot = -1.35f;
                this.rightArm.yRot = -0.45f;
                this.leftArm.yRot = 0.45f;
                this.rightArm.zRot = 0.0f;
                this.leftArm.zRot = 0.0f;
            }

            // The outer layers are copied again after the overrides above; otherwise hat, jacket,
            // sleeves and pants would stay in the pose super gave them.
            this.hat.copyFrom(this.head);
            this.jacket.copyFrom(this.body);
            this.rightSleeve.copyFrom(this.rightArm);
            this.leftSleeve.copyFrom(this.leftArm);
            this.rightPants.copyFrom(this.rightLeg);
            this.leftPants.copyFrom(this.leftLeg);
        }
    }

    /**
     * Re-dresses the corpse in the owner's own skin: the same model and pose as the body under it, drawn
     * translucent with the current likeness as alpha.
     */
    private static final class Likeness extends RenderLayer<SimulacrumEntity, PlayerModel<SimulacrumEntity>> {
        Likeness(RenderLayerParent<SimulacrumEntity, PlayerModel<SimulacrumEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, SimulacrumEntity e,
                           float swing, float swingAmount, float partial, float age, float yaw, float pitch) {
            // A seated doll shows only the doll texture; the skin is drawn over corpses alone.
            if (!e.corpse()) {
                return;
            }
            float visibility = likeness(age);
            // Below 1% alpha the pass would not be visible, so it is skipped.
            if (visibility <= 0.01f) {
                return;
            }
            pose.pushPose();
            pose.scale(1.01f, 1.01f, 1.01f); // just outside the body underneath, no z-fighting
            var consumer = buffers.getBuffer(RenderType.entityTranslucent(skin(e).texture()));
            // White RGB leaves the skin's colours as they are; only alpha carries the likeness.
            int tint = FastColor.ARGB32.colorFromFloat(visibility, 1.0f, 1.0f, 1.0f);
            // The parent model is whichever of wide or slim render() chose this frame, already
            // posed by setupAnim.
            this.getParentModel().renderToBuffer(pose, consumer, light,
                    LivingEntityRenderer.getOverlayCoords(e, 0.0f), tint);
            pose.popPose();
        }
    }

    /**
     * Uses the owner's skin from the player list when connected and listed. Otherwise it uses a
     * default skin keyed by the owner's UUID, or by the entity's own UUID when there is no owner.
     */
    private static PlayerSkin skin(SimulacrumEntity e) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null :
                e.owner().map(connection::getPlayerInfo).orElse(null);
        return info != null ? info.getSkin()
                : DefaultPlayerSkin.get(e.owner().orElse(e.getUUID()));
    }

    @Override
    public void render(SimulacrumEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light) {
        // A corpse takes the owner's arm width so the likeness skin fits the model.
        this.model = e.corpse() && skin(e).model() == PlayerSkin.Model.SLIM ? this.slim : this.wide;
        super.render(e, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SimulacrumEntity e) {
        // Always the doll texture, corpse or not; the likeness layer draws the skin on top.
        return DOLL;
    }

    /**
     * While not a corpse, the doll is lowered and tilted back into its seated lean.
     */
    @Override
    protected void setupRotations(SimulacrumEntity e, PoseStack pose, float bob, float yaw, float partial,
                                  float scale) {
        super.setupRotations(e, pose, bob, yaw, partial, scale);
        if (!e.corpse()) {
            // Pivots the tilt at 0.13 up, then lowers by 0.75. This comes after the super call, so
            // the lean follows the entity's facing.
            pose.translate(0.0, 0.13, 0.0);
            pose.mulPose(Axis.XP.rotationDegrees(-22.0f));
            pose.translate(0.0, -0.75, 0.0);
        }
    }

    @Override
    protected boolean shouldShowName(SimulacrumEntity e) {
        // No name tag is ever drawn.
        return false;
    }
}
