/*
 * A pressed skill that runs only on the server and calls FoulWeather.raise centred on the user
 * within a fixed radius, passing larger arguments once the skill is mastered. It cannot be toggled
 * and asks 50000 magicules per use. After a raise it shows a dark-aqua action-bar message, starts
 * the cooldown and earns a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.barghest.FoulWeather;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Foul Weather — raises foul weather over the surrounding area, longer and
 * stronger once mastered.
 */
public class FoulWeatherSkill extends EmiyaSkill {

    /**
     * Radius passed to every raise; it does not change with mastery.
     */
    public static final double RADIUS = 32.0D;

    public FoulWeatherSkill() {
        super("foul_weather", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // A flat cost that ignores mode and mastery.
        return 50000D;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The press stops early on the client, during cooldown, or when the energy check fails, so
        // nothing below runs in those cases.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (instance.onCoolDown(mode)) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        boolean mastered = instance.isMastered(entity);
        // Mastery switches all three numeric arguments together: 3600 becomes 6000, 20 becomes 30
        // and 0.01 becomes 0.015.
        FoulWeather.raise(level, entity, RADIUS, mastered ? 6000 : 3600, mastered ? 30.0F : 20.0F,
                mastered ? 0.015F : 0.01F);

        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.skill.foul_weather.on")
                .withStyle(ChatFormatting.DARK_AQUA));
        // The cooldown is 30 seconds, and it is set only after a raise has gone through.
        instance.setCoolDown(30, mode);
        instance.addMasteryPoint(entity);
        // Flags the instance after both the cooldown and the mastery point have been changed.
        instance.markDirty();
    }
}
