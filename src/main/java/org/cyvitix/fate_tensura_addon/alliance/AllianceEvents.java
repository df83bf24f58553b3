/*
 * Makes sure every server-side player knows Pact of Alliance: after each player tick, on ticks
 * whose count is a multiple of 100, the player's skill storage is checked and the skill is learned
 * if it is absent.
 */
package org.cyvitix.fate_tensura_addon.alliance;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Every player gets Pact of Alliance. It is learned onto the skill storage rather than granted, and re-checked every
 * 100 ticks.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class AllianceEvents {
    private AllianceEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side players are skipped, and the modulo limits the lookup to once per 100 ticks,
        // so a player without the skill gets it back within that window.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 0)
            return;

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        if (skills.getSkill((ManasSkill) PersonalFateSkill.PACT_OF_ALLIANCE.get()).isEmpty()) {
            skills.learnSkill((ManasSkill) PersonalFateSkill.PACT_OF_ALLIANCE.get());
            skills.markDirty();
        }
    }
}
