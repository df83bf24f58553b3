/*
 * Turns a key press into a Lamenting Music cast. The unique skill cannot be toggled, and its press
 * hook passes the server player, the skill instance and the pressed mode on to
 * LamentingMusic.cast, which does the work.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.baobhan.LamentingMusic;

/**
 * <b>Lamenting Music</b>: pressing the skill on a server player casts
 * {@link LamentingMusic}. Cannot be toggled.
 */
public class LamentingMusicSkill extends EmiyaSkill {
    public LamentingMusicSkill() {
        super("lamenting_music", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and non-player casters stop here, so the cast runs only on the server
        // and only for players.
        if (!(entity instanceof ServerPlayer player)) return;
        LamentingMusic.cast(player, instance, mode);
    }
}
