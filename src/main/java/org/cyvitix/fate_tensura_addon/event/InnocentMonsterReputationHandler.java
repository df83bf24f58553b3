/*
 * When a server player who has learned Innocent Monster interacts with a living entity, lowers
 * that player's reputation with the target's entity type to -50 if it is still 0. The annotation
 * subscribes the static handler to the NeoForge event bus. Reputation is read and written through
 * the player's Tensura data.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.InnocentMonsterSkill;

/**
 * Innocent Monster: starts with a reputation of -50 toward every entity type.
 * When the player interacts with a mob whose reputation is still 0,
 * it's set to -50. Types with any other reputation keep it unchanged.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class InnocentMonsterReputationHandler {
    private InnocentMonsterReputationHandler() {}

    /**
     * HIGHEST priority runs this before lower-priority listeners of the same event, so they
     * already see the lowered reputation.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof LivingEntity)) return;

        boolean hasSkill = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof InnocentMonsterSkill);
        if (!hasSkill) return;

        ITensuraPlayer tensuraPlayer = TensuraStorages.getPlayerDataFrom(player);
        if (tensuraPlayer == null) return;

        EntityType<?> type = event.getTarget().getType();
        // Reputation is stored per entity type, not per mob, so one interaction changes it for
        // every entity of that type. Nonzero values, positive or negative, are kept, but a value
        // that later returns to 0 is set to -50 again on the next interaction.
        if (tensuraPlayer.getReputation(type) == 0) {
            tensuraPlayer.setReputation(type, -50);
        }
    }
}
