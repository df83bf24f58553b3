/*
 * Casts a Greater-tier wind spell with a base cost of 1600. On the server, once the energy check
 * passes, it sets the cooldown to 12 and finds the point to strike within 40 blocks. It then
 * passes that point to TohsakaFx.storm, along with three values that grow with mastery and one
 * that also scales with potency. A sound plays at the struck point, and a mastery point is awarded
 * last.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;

/**
 * <b>Storm &mdash; Wind Blast at a Chosen Point</b>
 *
 * <p>Tohsaka Rin's wind-field spell: she strikes a chosen point with a storm.
 * Greater tier.
 */
public class StormSkill extends TohsakaMagecraft {

    public static final double RANGE = 40.0;

    public StormSkill() {
        super(MagecraftField.WIND, FateMagicTier.GREATER, 1600.0D);
    }

    /** The point struck: the entity focused on, else where the look ray within {@code range} hits a block or ends. */
    static Vec3 aimPoint(LivingEntity user, double range) {
        LivingEntity target = MagecraftHelper.lookTarget(user, range);
        if (target != null) {
            // Aims at mid-body: position() is at the feet, so half the bounding-box height is
            // added, e.g. +0.9 for a target 1.8 tall.
            return target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        }
        // With no focused entity, the look ray is traced from the eyes to the first colliding
        // block, ignoring fluids.
        Vec3 eye = user.getEyePosition();
        BlockHitResult hit = user.level().clip(new ClipContext(
                eye, eye.add(user.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
        // If no block is hit, the result is a miss whose location is the ray's end point, so a
        // point is returned either way.
        return hit.getLocation();
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity user, int castingMode) {
        if (!(user.level() instanceof ServerLevel level) || EnergyHelper.isOutOfEnergy(user, instance, castingMode)) {
            return;
        }
        instance.setCoolDown(12, castingMode);
        Vec3 at = aimPoint(user, RANGE);
        double m = mastery(instance);
        // Mastery runs 0..1, so the values go from 6.0, 100 and 14 × potency up to 8.0, 160 and 22
        // × potency. For example, mastery 0.5 gives 7.0, 130 and 18 × potency.
        TohsakaFx.storm(level, user, at, 6.0D + 2.0D * m, (int) (100 + 60 * m), (float) ((14.0D + 8.0D * m) * potency(user, castingMode)));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 2.0F, 0.5F);
        instance.addMasteryPoint(user);
    }
}
