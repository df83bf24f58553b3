/*
 * Press-only skill that starts the MelusineDragon change for a server player at COST energy.
 * MelusineDragon.form gates it: only form 0 lets the change begin. After it starts, the press
 * earns a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;

public class RayHorizonSkill extends EmiyaSkill {

    public static final double COST = 20_000;

    public RayHorizonSkill() {
        super("ray_horizon", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        int form = MelusineDragon.form(player);
        // Form 1 gets the "changing" notice and any other nonzero form gets "already"; neither
        // path charges energy.
        if (form != 0) { // already in progress, or already taken
            message(player, form == 1 ? "fate_tensura_addon.melusine.dragon.changing"
                    : "fate_tensura_addon.melusine.dragon.already", ChatFormatting.GRAY);
            return;
        }
        // Creative players skip the cost. begin runs only after the energy check has passed.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        MelusineDragon.begin(player);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
