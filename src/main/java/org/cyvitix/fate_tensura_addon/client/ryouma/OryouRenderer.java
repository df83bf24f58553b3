/*
 * Renders Oryou on the slim player model, choosing her arm poses from her client-side move number
 * and tilting her body in proportion to how far she moved since the last tick. The render override
 * sets both arm poses on this renderer's one shared model, lets the parent draw, then puts them
 * back to empty. The lean is applied in setupRotations, which the parent's render calls while
 * drawing. Any other servant drawn by this renderer gets empty arm poses and only the lean.
 */
package org.cyvitix.fate_tensura_addon.client.ryouma;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;

/**
 * Oryou renderer: arm poses follow her current move, and she leans into
 * her movement.
 */
public class OryouRenderer extends ServantRenderer {

    /**
     * Cap, in degrees, on the lean that comes from horizontal speed alone; a fast fall can push
     * the total up to 88.
     */
    public static final float MAX_LEAN = 78f;

    public OryouRenderer(EntityRendererProvider.Context context) {
        // The true argument picks the slim-armed player model.
        super(context, true);
    }

    public static <T extends ServantEntity> EntityRenderer<T> create(EntityRendererProvider.Context context) {
        // Unchecked cast so one factory can be registered for any ServantEntity subtype.
        return (EntityRenderer<T>) new OryouRenderer(context);
    }

    @Override
    public void render(ServantEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        var model = getModel();
        if (entity instanceof OryouEntity oryou) {
            // Moves 1 and 2 raise a bow, move 4 depends on vertical motion, and any other value
            // leaves the arms empty.
            HumanoidModel.ArmPose arms = switch (oryou.clientMove()) {
                case 1, 2 -> HumanoidModel.ArmPose.BOW_AND_ARROW;
                // Throw pose while rising, bow pose while falling.
                case 4 -> entity.getDeltaMovement().y < 0 ? HumanoidModel.ArmPose.BOW_AND_ARROW
                        : HumanoidModel.ArmPose.THROW_SPEAR;
                default -> HumanoidModel.ArmPose.EMPTY;
            };
            model.rightArmPose = arms;
            model.leftArmPose = arms;
        }
        super.render(entity, yaw, partial, pose, buffers, light);
        // Reset after drawing, because the same model draws the next entity and would otherwise
        // keep this pose.
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
    }

    @Override
    protected void setupRotations(ServantEntity entity, PoseStack pose, float ageInTicks,
                                  float bodyRot, float partial, float scale) {
        super.setupRotations(entity, pose, ageInTicks, bodyRot, partial, scale);
        // Displacement since the previous tick, with no partial-tick smoothing, so it reads as
        // blocks per tick.
        Vec3 d = entity.position().subtract(entity.xo, entity.yo, entity.zo);
        // For example, 0.3 blocks per tick gives 33 degrees, and 0.8 gives 88, which is clamped to
        // 78.
        float lean = Mth.clamp((float) d.horizontalDistance() * 110f, 0f, MAX_LEAN);
        // Falling fast adds extra lean.
        if (d.y < -0.4) {
            // For example, 78 plus 25 is 103, capped to 88, and a straight drop with no horizontal
            // motion gives 25.
            lean = Math.min(88f, lean + 25f);
        }
        // Below one degree the tilt would not show, so standing still adds no transform.
        if (lean < 1f) {
            return;
        }
        // Translating up, rotating, then translating back makes the tilt pivot 0.9 times scale
        // above the origin instead of at the feet.
        pose.translate(0, 0.9 * scale, 0);
        pose.mulPose(Axis.XP.rotationDegrees(-lean));
        pose.translate(0, -0.9 * scale, 0);
    }
}
