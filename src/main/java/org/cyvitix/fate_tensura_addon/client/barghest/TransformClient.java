/*
 * Records, per entity id, the client game time at which a transform pull packet arrived, and then
 * overrides that entity's arm and head rotations while the pull plays. accept stores the start
 * time and pose reads it. pose works out the elapsed ticks and removes the entry once past 65, so
 * the pose ends without any further packet. PULLING is a concurrent map that both methods read and
 * write.
 */
package org.cyvitix.fate_tensura_addon.client.barghest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.network.BarghestPayloads;

/** Client-side arm pose for the barghest transform pull. */
public final class TransformClient {
    /** Game time at which each owner's pull started, keyed by entity id. */
    private static final Map<Integer, Long> PULLING = new ConcurrentHashMap<>();

    private TransformClient() {}

    /**
     * Starts the pull at the current level time. A second packet for the same owner restarts it,
     * and packets that arrive with no level loaded are dropped.
     */
    public static void accept(BarghestPayloads.Transform payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        PULLING.put(payload.ownerId(), level.getGameTime());
    }

    /** Poses the arms and head while a pull is running; clears it after 65 ticks. */
    public static void pose(LivingEntity player, PlayerModel<?> model, float ageInTicks) {
        Long start = PULLING.get(player.getId());
        if (start == null) return;

        // Elapsed whole ticks plus the fractional part of ageInTicks, so the motion is smooth
        // between ticks. For example, 10 ticks elapsed with ageInTicks 123.4 gives t = 10.4.
        float t = player.level().getGameTime() - start + (ageInTicks - (int) ageInTicks);
        if (t > 65) {
            PULLING.remove(player.getId());
            return;
        }

        boolean rightMain = player.getMainArm() == HumanoidArm.RIGHT;
        ModelPart grip = rightMain ? model.rightArm : model.leftArm;
        ModelPart brace = rightMain ? model.leftArm : model.rightArm;
        float side = rightMain ? 1F : -1F;

        // At t = 7.5 reach is 0.5, so each rotation is halfway from its incoming value to the grab
        // target. From tick 15 the target is held.
        if (t < 40) {
            // Reach up over 15 ticks, shaking after tick 20.
            float reach = Mth.clamp(t / 15F, 0F, 1F);
            float shake = t > 20 ? Mth.sin(t * 2.7F) * 0.06F : 0F;

            // Shake is added to the grip arm's x and z rotation only, and side mirrors the yaw and
            // roll targets so the main arm always grips.
            grip.xRot = Mth.lerp(reach, grip.xRot, -2.75F) + shake;
            grip.yRot = Mth.lerp(reach, grip.yRot, -0.25F * side);
            grip.zRot = Mth.lerp(reach, grip.zRot, 0.55F * side) + shake;

            brace.xRot = Mth.lerp(reach, brace.xRot, -2.3F);
            brace.yRot = Mth.lerp(reach, brace.yRot, 0.4F * side);
            brace.zRot = Mth.lerp(reach, brace.zRot, -0.35F * side);

            // The head tilts with the grab.
            model.head.xRot = Mth.lerp(reach, model.head.xRot, 0.35F) + shake * 0.5F;
            // The hat part copies the head, so the outer layer tilts along with it.
            model.hat.copyFrom(model.head);
        } else {
            // Blend into the release pose over four ticks.
            float f = Mth.clamp((t - 40) / 4F, 0F, 1F);
            // The release blends between fixed grab and release angles, not from the incoming
            // pose. At t = 42, f = 0.5. From tick 44 to 65 the release pose is held.
            grip.xRot = Mth.lerp(f, -2.75F, -3.0F);
            grip.yRot = Mth.lerp(f, -0.25F * side, 0);
            grip.zRot = Mth.lerp(f, 0.55F * side, -0.45F * side);
            brace.xRot = Mth.lerp(f, -2.3F, -0.4F);
            brace.zRot = Mth.lerp(f, -0.35F * side, 0.25F * side);
            model.head.xRot = Mth.lerp(f, 0.35F, -0.45F);
            model.hat.copyFrom(model.head);
        }
    }
}
