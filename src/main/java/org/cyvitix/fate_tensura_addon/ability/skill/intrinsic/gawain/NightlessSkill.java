package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Nightless — toggled. While on, Gawain is a shining sun: Numeral of the Saint blesses him at any
 * hour, nearby undead burn and magicule drains. The upkeep runs in {@link SunBlessing#tick}; a
 * forced night in the dimension puts the sun out and keeps it from being lit.
 */
public class NightlessSkill extends EmiyaSkill {
    public NightlessSkill() {
        super("nightless", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Lights the sun and tells nearby clients, unless night is forced here. */
    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (SunBlessing.nightForced(level)) {
            // The toggle is undone at once; it has to be lit again once day returns.
            instance.setToggled(false);
            instance.markDirty();
            message(entity, "fate_tensura_addon.skill.nightless.forced_night", ChatFormatting.DARK_AQUA);
            return;
        }
        SunBlessing.sync(level, entity, true);
        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 2.6, entity.getZ(),
                30, 0.5, 0.3, 0.5, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
        message(entity, "fate_tensura_addon.skill.nightless.on", ChatFormatting.GOLD);
    }

    /** Puts the sun out for nearby clients. */
    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        SunBlessing.sync(level, entity, false);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
    }
}
