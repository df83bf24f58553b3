// Stand-in for Tensura's ResetScrollItem: scrolls that take back a player's race, or everything Tensura gave.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

public class ResetScrollItem extends Item {
    public ResetScrollItem(Properties properties) {
        super(properties);
    }

    /** The player loses its race (and its race's modifiers) and may choose again. */
    public static void resetRace(ServerPlayer player) {
        RaceAPI.getRaceFrom(player).resetRace();
    }

    /** Race, skills and energy maxima all go. */
    public static void resetEverything(ServerPlayer player) {
        resetRace(player);
        var skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) skills.forgetSkill(instance);
        EnergyHelper.setMaxMagicule(player, 0);
        EnergyHelper.setMaxAura(player, 0);
        TensuraStorages.getExistenceFrom(player).markDirty();
    }
}
