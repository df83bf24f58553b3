/*
 * Riding works as a toggle through onPressed. If the caster is already riding a spinning wheel, it
 * dismounts and discards the wheel; otherwise it checks cooldown and energy and calls summon.
 * summon creates a wheel at the rider's position and facing, records the rider as its owner, adds
 * it to the level and mounts the rider, with sound and thread particles. has reports whether an
 * entity holds this skill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Riding — summon a spinning wheel to ride.
 */
public class HabetrotRidingSkill extends EmiyaSkill {
    /**
     * Energy per summon, skipped for creative-mode players.
     */
    public static final double COST = 1000;

    public HabetrotRidingSkill() {
        super("habetrot_riding", Skill.SkillType.INTRINSIC);
    }

    /**
     * Only tests whether SkillAPI lists the skill for the entity; mastery and cooldown are not
     * considered.
     */
    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.HABETROT_RIDING.get()).isPresent();
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyCode, int skillMode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // pressing again dismisses the wheel
        if (entity.getVehicle() instanceof SpinningWheelEntity wheel) {
            entity.stopRiding();
            wheel.discard();
            return;
        }
        if (instance.onCoolDown(skillMode)) return;
        if (!(entity instanceof Player p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        summon(level, entity);
        // A short cooldown so a summon cannot be repeated at once.
        instance.setCoolDown(3, skillMode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        message(entity, "fate_tensura_addon.skill.habetrot_riding.called", ChatFormatting.LIGHT_PURPLE);
    }

    public static SpinningWheelEntity summon(ServerLevel level, LivingEntity rider) {
        // The rider leaves any current vehicle first, so they can mount the new wheel.
        if (rider.isPassenger()) rider.stopRiding();
        SpinningWheelEntity wheel = (SpinningWheelEntity) ((EntityType) AllEntities.SPINNING_WHEEL.get()).create(level);
        // Entity creation can return null, in which case nothing is placed or mounted and the
        // caller gets null.
        if (wheel == null) return null;
        // The wheel takes the rider's yaw with pitch 0, so it faces the way the rider looked but
        // stays level.
        wheel.moveTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0);
        wheel.setYBodyRot(rider.getYRot());
        wheel.setOwnerUUID(rider.getUUID());
        // The wheel is added to the level before mounting, so the rider boards an entity that is
        // already in the world.
        level.addFreshEntity(wheel);
        // The true flag forces the mount.
        rider.startRiding(wheel, true);
        level.playSound(null, wheel.getX(), wheel.getY(), wheel.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 1.3f);
        // thread particles around the new wheel
        LuckySpinningSkill.thread(level, wheel);
        return wheel;
    }
}
