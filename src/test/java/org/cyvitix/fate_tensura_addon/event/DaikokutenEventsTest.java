/*
 * Checks that a player of the Daikokuten second-ascension race, which carries Meritorious Service,
 * gains only part of the mastery added to another skill. The race is set, Riding is learned and
 * fixed at a known mastery, and a gain is added through the skill instance so the add-on's
 * listener can scale it.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The listeners DaikokutenEvents.init() adds run once the add-on is constructed. */
class DaikokutenEventsTest {

    @Test
    void meritoriousServiceKeepsFourTenthsOfAnotherSkillsMasteryGain() {
        ServerPlayer player = Started.player("sl_daikoku", 10000, 64, 10000);
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.DAIKOKUTEN_SECOND_ASCENSION), false);
        var skills = SkillAPI.getSkillsFrom(player);
        assertTrue(skills.getSkill(PersonalFateSkill.MERITORIOUS_SERVICE.get()).isPresent(), "second ascension grants it");
        skills.learnSkill(IntrinsicFateSkill.RIDING.get());
        ManasSkillInstance riding = skills.getSkill(IntrinsicFateSkill.RIDING.get()).orElseThrow();
        // Starting at 10, an unscaled gain would reach 15, while the scaled gain gives 12.
        riding.setMastery(10);

        riding.addMasteryPoint(player, 5);

        // A gain of 5 keeps 5 × 0.4 = 2.
        assertEquals(12, riding.getMastery(), 1e-9);
    }
}
