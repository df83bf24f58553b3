package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.client.aozaki.MagicBulletClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.StarbowClient;
import org.cyvitix.fate_tensura_addon.client.barghest.TransformClient;
import org.cyvitix.fate_tensura_addon.client.mori.MoriClient;
import org.cyvitix.fate_tensura_addon.client.tristan.TristanClient;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.ContenderItem;
import org.cyvitix.fate_tensura_addon.item.ryouma.RevolverItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raises the arms holding a gun and applies the arm and leg poses of active
 * animated skills at the end of the player model's setupAnim.
 */
@Mixin(PlayerModel.class)
public abstract class MixinPlayerModelPistolAim<T extends LivingEntity> {

    /**
     * Injecting at TAIL lets these poses override whatever setupAnim set earlier. Later blocks
     * below overwrite earlier ones when they touch the same arm.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void fate$aimPistols(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                 float netHeadYaw, float headPitch, CallbackInfo ci) {
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Map the main/off hand items onto the model's right/left arms.
        boolean rightMain = entity.getMainArm() == HumanoidArm.RIGHT;
        ItemStack right = rightMain ? entity.getMainHandItem() : entity.getOffhandItem();
        ItemStack left = rightMain ? entity.getOffhandItem() : entity.getMainHandItem();
        // Calico dual-wielding raises both arms; a revolver only raises a player's arm.
        boolean dual = CalicoItem.dual(entity);
        if (right.getItem() instanceof ContenderItem
                || (right.getItem() instanceof RevolverItem && entity instanceof Player) || dual) {
            aim(model.rightArm, model, -0.1F);
        }
        if (left.getItem() instanceof ContenderItem
                || (left.getItem() instanceof RevolverItem && entity instanceof Player) || dual) {
            aim(model.leftArm, model, 0.1F);
        }

        // Magic Bullet aims the main arm.
        if (MagicBulletClient.aiming(entity)) {
            aim(rightMain ? model.rightArm : model.leftArm, model, 0F);
        }

        // A lunge points the main arm along the head's direction.
        if (MoriClient.lunging(entity)) {
            ModelPart arm = rightMain ? model.rightArm : model.leftArm;
            arm.xRot = (float) (-Math.PI / 2f) + model.head.xRot;
            arm.yRot = model.head.yRot;
            arm.zRot = 0F;
        }

        // While playing, one arm bows across the body and the other plays with a
        // small rhythmic flick.
        if (TristanClient.playing(entity)) {
            // This is true when the used hand sits on the model's right arm. For example, a
            // left-handed entity using its main hand gives (true == false) = false, so the left
            // arm bows.
            boolean bowRight = (entity.getUsedItemHand() == InteractionHand.MAIN_HAND) == rightMain;
            ModelPart bow = bowRight ? model.rightArm : model.leftArm;
            ModelPart hand = bowRight ? model.leftArm : model.rightArm;
            float side = bowRight ? 1F : -1F;
            bow.xRot = -1.30F + model.head.xRot * 0.25F;
            bow.yRot = model.head.yRot * 0.30F - 0.45F * side;
            bow.zRot = 0F;
            // sin(ageInTicks × π/2) repeats every 4 ticks and swings the arm by up to ±0.12
            // radians.
            float flick = (float) Math.sin(ageInTicks * Math.PI / 2.0) * 0.12F;
            hand.xRot = -1.75F + model.head.xRot * 0.25F + flick;
            hand.yRot = model.head.yRot * 0.30F + 0.35F * side;
            hand.zRot = 0F;
        }

        // Kneeling Starbow pose: both arms aimed, legs bent.
        if (StarbowClient.kneeling(entity)) {
            aim(rightMain ? model.rightArm : model.leftArm, model, 0F);
            aim(rightMain ? model.leftArm : model.rightArm, model, rightMain ? -0.45F : 0.45F);
            model.rightLeg.xRot = -1.45F;
            model.rightLeg.yRot = 0.15F;
            model.leftLeg.xRot = 1.0F;
            model.leftLeg.yRot = -0.1F;
            // The pants layer is copied so it follows the re-posed legs.
            model.rightPants.copyFrom(model.rightLeg);
            model.leftPants.copyFrom(model.leftLeg);
        }

        // This runs after every other pose so it can override them, and before the sleeve copy so
        // its arm changes carry over to the sleeves.
        TransformClient.pose(entity, model, ageInTicks);

        // Keep the sleeves on the (possibly re-posed) arms.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    private static void aim(ModelPart arm, PlayerModel<?> model, float inward) {
        // -π/2 on xRot points the arm forward, following head pitch. The attack swing adds more
        // lift; at attackTime 0.5 that is an extra -0.3 radians.
        arm.xRot = (float) (-Math.PI / 2f) + model.head.xRot - model.attackTime * 0.6F;
        arm.yRot = model.head.yRot + inward;
        arm.zRot = 0F;
    }
}
