/*
 * Three head injections on LivingEntity take over riding for a Mob when
 * RidingSkill.isGenericMountActive holds for that mob and its rider. getRiddenInput builds the
 * travel vector from the player's input. tickRidden turns the mount to face as the player does,
 * then lets the stock tick continue. getRiddenSpeed returns the mount's own movement-speed
 * attribute. Entities that aren't mobs, or mounts without the skill active, keep the stock
 * behaviour.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityGenericRiddenInput {

    @Inject(method = "getRiddenInput", at = @At("HEAD"), cancellable = true)
    private void fate$genericRiddenInput(Player player, Vec3 input, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Mob mount && RidingSkill.isGenericMountActive(mount, player)) {
            // The X component is half of xxa. The Z component is zza, cut to a quarter when zero
            // or negative; for example, zza of -1 gives -0.25.
            float forward = player.xxa * 0.5f;
            float strafe = player.zza;
            if (strafe <= 0.0f) strafe *= 0.25f;
            cir.setReturnValue(new Vec3(forward, 0.0, strafe));
        }
    }

    @Inject(method = "tickRidden", at = @At("HEAD"))
    private void fate$genericTickRidden(Player player, Vec3 travelVector, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Mob mount && RidingSkill.isGenericMountActive(mount, player)) {
            // Pitch is half the player's and yaw is copied from the player. Head, body and
            // previous yaw all take that same yaw.
            Vec2 rot = new Vec2(player.getXRot() * 0.5f, player.getYRot());
            self.setYRot(rot.y);
            self.setXRot(rot.x);
            float yRot = self.getYRot();
            self.yHeadRot = yRot;
            self.yBodyRot = yRot;
            self.yRotO = yRot;
        }
    }

    @Inject(method = "getRiddenSpeed", at = @At("HEAD"), cancellable = true)
    private void fate$genericRiddenSpeed(Player player, CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Mob mount && RidingSkill.isGenericMountActive(mount, player)) {
            cir.setReturnValue((float) self.getAttributeValue(Attributes.MOVEMENT_SPEED));
        }
    }
}
