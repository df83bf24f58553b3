/*
 * Press-only skill that flips WinterStorm for a server player. WinterStorm.toggle supplies the
 * message key, and WinterStorm.active, read after the flip, picks the colour. Only turning the
 * storm on plays the sound and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.morgan.WinterStorm;

public class FromTheEndOfTheWorldSkill extends EmiyaSkill {

    public FromTheEndOfTheWorldSkill() {
        super("from_the_end_of_the_world", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer queen)) return;
        String key = WinterStorm.toggle(queen);
        boolean up = WinterStorm.active(queen.getUUID());
        // The two long literals are fixed arguments of the translated message, sent the same way
        // whether the storm went up or down.
        message(queen, key, up ? ChatFormatting.AQUA : ChatFormatting.DARK_AQUA,
                500000L, 20000L);
        // Because mastery is granted only on activation, each off-then-on cycle earns one point.
        if (up) {
            queen.serverLevel().playSound(null, queen.blockPosition(),
                    SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 2f, 0.5f);
            instance.addMasteryPoint(queen);
            instance.markDirty();
        }
    }
}
