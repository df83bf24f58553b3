/*
 * Raises a Haunted Land three blocks ahead of the caster on a server-side press that is off
 * cooldown. With shift held, the press instead fades the caster's own territory by UUID, and this
 * method charges nothing and sets no cooldown for that. A raise is tried only if HauntedLand.fits
 * accepts the spot. Sounds, the cooldown and mastery follow only a raise that passes the energy
 * check.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.territory.HauntedLand;

/**
 * Raises a {@link HauntedLand} territory in front of the caster; shift-press fades the caster's own.
 */
public class HauntedLandTerritorySkill extends EmiyaSkill {
    public static final double COST = 5_000;
    public static final int COOLDOWN = 10;

    public HauntedLandTerritorySkill() {
        super("haunted_land_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance skillInstance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses return at once, so territory, cost and cooldown are all handled on
        // the server.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // This gate also blocks fading while the raise is cooling down.
        if (skillInstance.onCoolDown(mode)) {
            return;
        }
        if (entity.isShiftKeyDown()) {
            HauntedLand.fade(level.getServer(), entity.getUUID());
            message(entity, "fate_tensura_addon.skill.haunted_land_territory_creation.faded",
                    ChatFormatting.GRAY);
            return;
        }
        // raised three blocks ahead of the caster, across their facing
        var facing = entity.getDirection();
        var at = entity.blockPosition().relative(facing, 3);
        // For example, facing north places the anchor three blocks north, and clockwise from north
        // is east, so the axis is X, across the line of sight.
        var axis = facing.getClockWise().getAxis();
        if (!HauntedLand.fits(level, at, axis)) {
            message(entity, "fate_tensura_addon.skill.haunted_land_territory_creation.no_room",
                    ChatFormatting.GRAY);
            return;
        }
        // The cost check runs after the room check, so a blocked spot takes no mana.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) {
            return;
        }
        HauntedLand.raise(level, entity, at, axis);
        level.playSound(null, at, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.playSound(null, at, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.5F, 0.6F);
        message(entity, "fate_tensura_addon.skill.haunted_land_territory_creation.raised",
                ChatFormatting.DARK_PURPLE);
        // Set only after a successful raise; a failed press can be retried at once.
        skillInstance.setCoolDown(COOLDOWN, mode);
        skillInstance.addMasteryPoint(entity);
        skillInstance.markDirty();
    }
}
