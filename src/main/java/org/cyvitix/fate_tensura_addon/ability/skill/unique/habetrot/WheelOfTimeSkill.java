/*
 * Finds the living non-ally the caster looks at within 96 blocks and, on the server, launches a
 * Black Barrel entity at it, then starts a cooldown and awards a mastery point. A press checks the
 * cooldown, an active barrel, a target and energy in that order, and stops at the first that
 * fails. The static cast does no checks and is what sets damage and unspool time. Mastery raises
 * damage from 1500 to 2000 and unspool time from 30 to 45, and cuts the cooldown from 900 to 600.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.entity.habetrot.BlackBarrelEntity;
import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Wheel of Time: fires a Black Barrel at the living non-ally the caster looks at.
 */
public class WheelOfTimeSkill extends EmiyaSkill {

    /**
     * Energy amount passed to the energy check before each press-driven cast.
     */
    public static final double COST = 150_000d;
    public static final int COOLDOWN = 900;
    public static final int COOLDOWN_MASTERED = 600;
    public static final int UNSPOOL = 30;
    public static final int UNSPOOL_MASTERED = 45;
    public static final float DAMAGE = 1500f;
    public static final float DAMAGE_MASTERED = 2000f;

    public WheelOfTimeSkill() {
        super("wheel_of_time", SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance skill, LivingEntity entity) {
        // Never toggleable; the skill acts only on a press.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance skill, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Skips the press while BlackBarrelEntity.firing reports the caster, so a second barrel is
        // not launched alongside one already reported.
        if (skill.onCoolDown(mode) || BlackBarrelEntity.firing(entity)) return;
        LivingEntity target = looked(entity, 96);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.wheel_of_time.no_target", ChatFormatting.GRAY);
            return;
        }
        // Creative players (instabuild) skip the energy check. Anyone else stops here when
        // EnergyHelper.isOutOfEnergy reports a shortfall for COST.
        if ((!(entity instanceof Player player) || !player.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;
        // Read before addMasteryPoint, so this cast's damage and cooldown follow the state held
        // before the point is added.
        boolean mastered = skill.isMastered(entity);
        cast(level, entity, target, mastered);
        skill.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
        skill.addMasteryPoint(entity);
        skill.markDirty();
    }

    /** Fires the barrel at the target, without cost or cooldown checks. */
    public static void cast(ServerLevel level, LivingEntity owner, LivingEntity target, boolean mastered) {
        // A caster riding a spinning wheel is dismounted and the wheel removed before the barrel
        // spawns.
        if (owner.getVehicle() instanceof SpinningWheelEntity wheel) {
            owner.stopRiding();
            wheel.discard();
        }
        BlackBarrelEntity.spawn(level, owner, target,
                mastered ? DAMAGE_MASTERED : DAMAGE, mastered ? UNSPOOL_MASTERED : UNSPOOL);
        level.playSound(null, owner.blockPosition(), AllSounds.HABETROT_NP.get(), SoundSource.PLAYERS, 4f, 1f);
        message(owner, "fate_tensura_addon.skill.wheel_of_time.cast", ChatFormatting.LIGHT_PURPLE);
    }

    /** The living non-ally the caster looks at within range, or null. */
    public static LivingEntity looked(LivingEntity owner, double range) {
        Vec3 eye = owner.getEyePosition();
        Vec3 end = eye.add(owner.getLookAngle().scale(range));
        // The search box spans eye to end, widened by 1.5 to catch bodies beside the ray. The last
        // argument is a squared distance cap, e.g. 96 gives 9216.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(owner, eye, end,
                new AABB(eye, end).inflate(1.5),
                e -> e instanceof LivingEntity living && living != owner && living.isAlive()
                        && !NobukatsuAllies.ally(owner, living),
                range * range);
        // A miss, or a hit on a non-living entity, gives null, which onPressed reports as no
        // target.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

}
