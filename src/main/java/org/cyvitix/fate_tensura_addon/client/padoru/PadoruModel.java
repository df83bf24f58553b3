/*
 * A player model reshaped into a chibi figure, with an oversized head, squat body and limbs, and
 * moved pivots, plus an optional singing sway. setupAnim runs the normal player animation first
 * and then overwrites scales and pivots through chibi. PadoruMissileRenderer calls chibi and sing
 * directly without setupAnim.
 */
package org.cyvitix.fate_tensura_addon.client.padoru;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;

public class PadoruModel<T extends LivingEntity> extends PlayerModel<T> {
	/** Scale ratios relative to the default player model; DROP is the lowered head and body pivot. */
	public static final float HEAD = 1.75F;
	private static final float BODY_W = 1.3F, BODY_H = .62F, BODY_D = 1.15F, ARM_W = 1.15F, ARM_H = .6F, LEG_W = 1.3F, LEG_H = .5F, DROP = 10.559999F;
	public PadoruModel(ModelPart root) {
		super(root,true);
	}
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		super.setupAnim(entity,limbSwing,limbSwingAmount,ageInTicks,netHeadYaw,headPitch);
		// This runs after super so that its pivots and scales are the ones used, not those set by
		// the vanilla animation.
		chibi();
		if (entity instanceof PadoruEntity padoru && padoru.singing()>0) sing(ageInTicks);
	}
	public void chibi(){
		head.xScale=head.yScale=head.zScale=hat.xScale=hat.yScale=hat.zScale=HEAD;
		head.y=hat.y=body.y=DROP;
		body.xScale=BODY_W; body.yScale=BODY_H; body.zScale=BODY_D;
		for(ModelPart m:new ModelPart[]{leftArm,rightArm}) {m.xScale=ARM_W;m.yScale=ARM_H;m.y=11.759999F;}
		for(ModelPart m:new ModelPart[]{leftLeg,rightLeg}) {m.xScale=LEG_W;m.yScale=LEG_H;m.y=18.0F;}
		// Arms and legs are pushed outward and lowered to sit on the shortened, widened body.
		leftArm.x=6.2F;rightArm.x=-6.2F;leftLeg.x=2.4699998F;rightLeg.x=-2.4699998F;
	}
	/**
	 * s spans -1..1 with a period of about 14 ticks (2π/0.45). Both arms are raised near 2.6 rad
	 * and shifted by the same s, so they sway together. For example, s=1 gives right 2.9 and left
	 * -2.3, with the head tilted by 0.18 and the body by 0.06.
	 */
	public void sing(float age){float s=Mth.sin(age*.45F);leftArm.xRot=rightArm.xRot=0;leftArm.yRot=rightArm.yRot=0;rightArm.zRot=2.6F+s*.3F;leftArm.zRot=-2.6F+s*.3F;head.zRot=hat.zRot=s*.18F;body.zRot=s*.06F;}
}
