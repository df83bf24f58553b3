/*
 * Opens the Kingdom for a server player who has a Burrow and stands inside it. Having no Burrow
 * and being outside it each get their own red message.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Kingdom;

/** Kingdom of Mice — press while inside your own Burrow to open the
 *  {@link Kingdom}. */
public class KingdomOfMiceSkill extends DaikokutenSkill {

    public KingdomOfMiceSkill() {
        super("kingdom_of_mice", Skill.SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int slot, int args) {
        if (!(entity instanceof ServerPlayer player)) return;
        // The Burrow lookup comes first, so a player with no Burrow sees no_burrow rather than the
        // outside message.
        if (Burrows.of(player.getServer(), player.getUUID()) == null) {
            message(player, "fate_tensura_addon.kingdom.no_burrow", ChatFormatting.RED);
            return;
        }
        if (!Burrows.inside(player, player.getUUID())) {
            message(player, "fate_tensura_addon.kingdom.outside", ChatFormatting.RED);
            return;
        }
        Kingdom.open(player);
    }
}
