/*
 * Sets a player's race to an Aozaki of line NONE at tier 0, then to an ILLEGITIMATE one at tier 1.
 * It runs one second of server ticks so the once-a-second reconcile can act. The player's
 * FamilyTierSkill set must then hold only the medium research mystery tier.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Once a second an Aozaki's tier skills are reconciled with its line and tier (AozakiEvents.syncTiers). */
class AozakiEventsTest {

    /**
     * Collects the ids of every learned skill that is a FamilyTierSkill; other skills are skipped,
     * and a set makes order irrelevant.
     */
    private static Set<ResourceLocation> tiers(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(i -> i.getSkill() instanceof FamilyTierSkill)
                .map(ManasSkillInstance::getSkillId).collect(Collectors.toSet());
    }

    @Test
    void anIllegitimateAozakiEndsUpWithItsResearchTierOnly() {
        ServerPlayer player = Started.player("sl_aozaki", 10100, 64, 10000);
        // The first setRace passes false and the second true; the race left in place is the
        // illegitimate tier-1 Aozaki.
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.aozaki(0, AozakiPath.NONE)), false);
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.aozaki(1, AozakiPath.ILLEGITIMATE)), true);

        // Twenty ticks make one second, enough for one reconcile pass.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);

        // Set equality means no other tier skill may remain.
        assertEquals(Set.of(MagecraftSkills.RESEARCH_MYSTERY_MEDIUM.getId()), tiers(player));
    }
}
