/*
 * Static relation tests for Nobukatsu's skills. ally accepts the entity itself, team alliance or
 * subordinate links checked in both directions, or arquebus-volley friendliness checked from
 * Nobukatsu's side. isNobunaga accepts the Nobunaga servant entity, or any entity whose race is a
 * NobunagaRace.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.entity.servant.NobunagaServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.NobunagaRace;

/**
 * Ally checks for Nobukatsu's skills.
 */
public final class NobukatsuAllies {
    private NobukatsuAllies() {
    }

    public static boolean ally(LivingEntity nobukatsu, LivingEntity other) {
        if (other == nobukatsu) return true;
        return nobukatsu.isAlliedTo(other) || other.isAlliedTo(nobukatsu)
                || SubordinateHelper.isAlly(nobukatsu, other) || SubordinateHelper.isAlly(other, nobukatsu)
                || ArquebusVolley.isFriendly(nobukatsu, other);
    }

    public static boolean isNobunaga(LivingEntity entity) {
        if (entity instanceof NobunagaServantEntity) return true;
        // With no race present the value is null, and null instanceof is false.
        return RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null) instanceof NobunagaRace;
    }
}
