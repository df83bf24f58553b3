/*
 * When pressed by a server-side player, opens the screen for modifying their personas; the skill
 * has no costs and does no per-tick work of its own, because all of that comes from the base
 * class.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.persona.Personas;

/**
 * Opens the self-modification screen of the holder's personas when pressed.
 */
public class HundredFaceSelfModificationSkill extends HundredFaceSkill {
    public HundredFaceSelfModificationSkill() {
        super("hundred_face_self_modification", SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Non-player holders and client-side calls do nothing.
        if (entity instanceof ServerPlayer player) Personas.openSelfModification(player);
    }
}
