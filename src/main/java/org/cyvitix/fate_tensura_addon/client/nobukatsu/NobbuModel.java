package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuVariant;

/**
 * The slim player model reshaped into a big-headed, short-bodied figure by
 * rescaling and repositioning the player's own parts.
 */
public class NobbuModel extends PlayerModel<NobbuEntity> {

    /** Scale applied to the head and hat on every axis. */
    public static final float HEAD = 1.9F;
    // Per-part scales for the body, arms and legs.
    private static final float BODY_W = 1.3F, BODY_H = 0.62F, BODY_D = 1.15F;
    private static final float ARM_W = 1.15F, ARM_H = 0.6F;
    private static final float LEG_W = 1.3F, LEG_H = 0.5F;
    /**
     * Shared by the default head height and the body, so the two stay aligned.
     */
    private static final float DROP = 10.559999F;

    // Head heights for the bomber and haniwa variants.
    private static final float BOMB_TOP = 6.0F;
    private static final float HANIWA_TOP = 9.0F;

    public NobbuModel(ModelPart root) {
        // true selects the slim arm layout, matching the slim player layer the renderer bakes.
        super(root, true);
    }

    @Override
    public void setupAnim(NobbuEntity entity, float limbSwing,
                          float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // PlayerModel's animation still applies; the gear is drawn separately
        // by the renderer's layer.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Runs after super.setupAnim, so the positions and scales below override whatever it set.
        NobbuVariant variant = entity.variant();
        boolean bomber = variant == NobbuVariant.BOMBER;
        boolean haniwa = variant == NobbuVariant.HANIWA;

        // Reassigned on every call, so a variant change takes effect on the next frame.
        head.xScale = head.yScale = head.zScale = HEAD;
        hat.xScale = hat.yScale = hat.zScale = HEAD;
        // Haniwa wins over bomber. Every other variant keeps the head level with the body top.
        head.y = hat.y = haniwa ? HANIWA_TOP : (bomber ? BOMB_TOP : DROP);
        body.y = DROP;
        body.xScale = BODY_W;
        body.yScale = BODY_H;
        body.zScale = BODY_D;
        for (ModelPart limb : new ModelPart[]{rightArm, leftArm}) {
            limb.xScale = ARM_W;
            limb.yScale = ARM_H;
            limb.zScale = ARM_W;
            limb.y = 11.759999F;
        }
        rightArm.x = -6.2F;
        leftArm.x = 6.2F;
        for (ModelPart leg : new ModelPart[]{rightLeg, leftLeg}) {
            leg.xScale = LEG_W;
            leg.yScale = LEG_H;
            leg.zScale = LEG_W;
            leg.y = 18.0F;
        }
        rightLeg.x = -2.4699998F;
        leftLeg.x = 2.4699998F;
        // UFO and sensha riders keep their legs still.
        if (variant == NobbuVariant.UFO || variant == NobbuVariant.SENSHA) {
            // Cancels only the leg swing super.setupAnim applied. Other leg rotations are left as
            // set.
            leftLeg.xRot = rightLeg.xRot = 0.0F;
        }
        // The overlays copied their parts in super.setupAnim, before the reshape, so they copy again.
        jacket.copyFrom(body);
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
        rightPants.copyFrom(rightLeg);
        leftPants.copyFrom(leftLeg);
        // Bomber and haniwa show only the head; the rest of the player body is hidden.
        for (ModelPart part : new ModelPart[]{body, rightArm, leftArm,
                rightLeg, leftLeg, jacket, rightSleeve, leftSleeve,
                rightPants, leftPants}) {
            // Also reset every call, so a variant that is neither bomber nor haniwa shows the body
            // again. Head and hat are never hidden here.
            part.visible = !bomber && !haniwa;
        }
    }
}
