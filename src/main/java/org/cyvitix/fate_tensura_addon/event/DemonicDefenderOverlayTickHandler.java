/*
 * After each living entity tick, runs the overlay tick for server players that hold either of two
 * skills, passing each skill instance they hold. The init method registers the listener.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.DemonicDefenderOfTheStateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Ticks the overlay of the Demonic Defender of the State and King's Territory
 * skills for server players.
 */
public final class DemonicDefenderOverlayTickHandler {

    private DemonicDefenderOverlayTickHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(DemonicDefenderOverlayTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // Client-side players and other entities are skipped.
        if (!(entity instanceof ServerPlayer player)) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        skills.getSkill(PersonalFateSkill.DEMONIC_DEFENDER_OF_THE_STATE.get())
                .ifPresent(skill -> DemonicDefenderOfTheStateSkill.tickOverlay(skill, player));
        // Both skills use the same tickOverlay method, so a player with both skills gets two calls
        // each tick, one for each instance.
        skills.getSkill(PersonalFateSkill.KINGS_TERRITORY.get())
                .ifPresent(skill -> DemonicDefenderOfTheStateSkill.tickOverlay(skill, player));
    }
}
