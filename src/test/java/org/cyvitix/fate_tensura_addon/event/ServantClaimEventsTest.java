package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.servant.ServantClaims;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A player's servant family is claimed on login and given up on the 200-tick update. */
class ServantClaimEventsTest {

    @Test
    void loginClaimsTheServantFamilyAndTheTickUpdateReleasesItAfterAChange() {
        var server = Started.server();
        ManasRace consortYu = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_BASE);
        ManasRace ascended = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_FIRST_ASCENSION);
        UUID someoneElse = UUID.randomUUID();
        ServerPlayer holder = new ServerPlayer(server, Started.level(), new GameProfile(UUID.randomUUID(), "consortYuHolder"));
        holder.moveTo(5000, 64, 5900, 0, 0);
        RaceAPI.getRaceFrom(holder).setRace(consortYu, false);
        assertFalse(ServantClaims.takenByOther(server, ascended, someoneElse));

        server.getPlayerList().placeNewPlayer(holder);
        // The claim covers the whole family, every ascension included, for everyone but the holder.
        assertTrue(ServantClaims.takenByOther(server, ascended, someoneElse));
        assertFalse(ServantClaims.takenByOther(server, ascended, holder.getUUID()));

        // Leaving for a magus race shows up on the next tick whose count is a multiple of 200.
        RaceAPI.getRaceFrom(holder).setRace(RaceAPI.getRaceRegistry().get(AllRaces.MAGUS_FAMILY), false);
        assertTrue(ServantClaims.takenByOther(server, consortYu, someoneElse));
        do server.tickServer(() -> true); while (holder.tickCount % 200 != 0);
        assertFalse(ServantClaims.takenByOther(server, consortYu, someoneElse));
    }
}
