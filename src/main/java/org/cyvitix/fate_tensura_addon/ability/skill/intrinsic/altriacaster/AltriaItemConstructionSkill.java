/*
 * Turns a key press on the server into a payload that tells the presser's client to open the
 * construction screen. The payload carries whether the skill is mastered for that player.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/** Opens the item construction screen on the client; whether the skill is
 *  mastered is sent along. */
public class AltriaItemConstructionSkill extends EmiyaSkill {

    /**
     * Registers through EmiyaSkill under the id altria_item_construction as an intrinsic skill.
     */
    public AltriaItemConstructionSkill() {
        super("altria_item_construction", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false; // a press-and-open skill, not a held state
    }

    @Override
    public void onPressed(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity,
                          int keyNumber, int mode) {
        // Only a server-side player can be sent a payload, so any other holder gets nothing.
        // Mastery is read at the moment of the press.
        if (entity instanceof ServerPlayer player)
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads.OpenConstruction(
                            instance.isMastered(player)));
    }
}
