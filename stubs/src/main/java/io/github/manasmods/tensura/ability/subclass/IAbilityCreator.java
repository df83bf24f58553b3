// Stand-in for Tensura's IAbilityCreator: a skill that lets its holder create a skill from a list.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public interface IAbilityCreator {
    /** Seconds before the creator can be used again. */
    int getCreationCooldown(ManasSkillInstance instance, Player player);

    /** Seconds the created skill lasts. */
    int getCreatedSkillTimer(ManasSkillInstance instance, Player player);

    void onGainingCreatingMastery(ManasSkillInstance instance, Player player);

    void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance created);

    /** Opens the host's creation screen listing the choices; the stand-in has no screens, so nothing opens. */
    default void openSkillCreationMenu(ManasSkillInstance instance, ServerPlayer player, int mode, List<ResourceLocation> choices) {
    }
}
