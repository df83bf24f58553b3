package org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Dazzling Castle of the Sun: one castle per caster at a time. */
class DazzlingCastleSkillTest {

    /** The caster joins the server at the given spot with the castle in her first slot and the MP for it. */
    private static ServerPlayer join(MinecraftServer server, UUID id, double x, double z) {
        ServerPlayer chacha = new ServerPlayer(server, server.overworld(), new GameProfile(id, "dc_chacha"));
        chacha.moveTo(x, 100, z, 0, 0);
        chacha.setNoGravity(true);
        server.getPlayerList().placeNewPlayer(chacha);
        assertTrue(SkillAPI.getSkillsFrom(chacha).learnSkill(NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get()));
        TensuraStorages.getAbilityFrom(chacha).setAbilityInActivePreset(NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get(), 0);
        EnergyHelper.setMaxMagicule(chacha, 200_000);
        TensuraStorages.getExistenceFrom(chacha).setMagicule(200_000);
        return chacha;
    }

    @Test
    void aCastleLeftBurningWhenTheWorldClosedDoesNotBarTheNextWorld() {
        MinecraftServer next = Started.server();
        UUID id = UUID.randomUUID();
        // A world of its own, closed while her castle burns.
        MinecraftServer closed = new MinecraftServer();
        closed.addLevel(Level.OVERWORLD, new ServerLevel(closed, Level.OVERWORLD));
        ServerPlayer there = join(closed, id, 0.5, 0.5);
        SkillKeys.press(there, 0);
        SkillKeys.release(there, 0);
        assertNotNull(NeroTheaters.get(closed.overworld()).ofOwner(id, NeroTheaters.Kind.OSAKA), "her castle rises");
        closed.halt(false);

        ServerPlayer chacha = join(next, id, -160_000.5, 160_000.5);
        SkillKeys.press(chacha, 0);
        SkillKeys.release(chacha, 0);
        assertNotNull(NeroTheaters.get(next.overworld()).ofOwner(id, NeroTheaters.Kind.OSAKA), "she casts in the next world");
        // With her gone the run ends on the next tick and takes the castle down.
        next.getPlayerList().remove(chacha);
        next.tickServer(() -> true);
    }
}
