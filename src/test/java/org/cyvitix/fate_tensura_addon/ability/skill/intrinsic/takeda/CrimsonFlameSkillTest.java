/*
 * Tests Crimson Flame as a toggle on a floating wielder at x 2000. Turning it on costs one DRAIN
 * and gives one mastery point; turning it off costs nothing. While it is lit, a player attack does
 * extra damage and sets the target on fire. The upkeep is checked one second (20 ticks) at a time:
 * each second takes another DRAIN, and when the pool can no longer pay, the flame goes out and
 * sends a message.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Crimson Flame: a toggle lit for magicule, fuelled once a second, going out when the fuel runs dry. */
class CrimsonFlameSkillTest {

    private static ServerPlayer wielder(String name, double z, double magicule) {
        ServerPlayer player = Started.player(name, 2000, 100, z);
        // No gravity keeps the wielder in place, since nothing is built beneath it.
        player.setNoGravity(true);
        EnergyHelper.setMaxMagicule(player, magicule);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.CRIMSON_FLAME.get()));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(PersonalFateSkill.CRIMSON_FLAME.get(), 0);
        return player;
    }

    private static ManasSkillInstance flame(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.CRIMSON_FLAME.get()).orElseThrow();
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    /** One second of server ticks, so the once-a-second upkeep runs exactly once. */
    private static void oneSecond() {
        // 20 server ticks make one second, so the upkeep runs exactly once per call.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
    }

    /** The flame's key (slot 0) pressed and let go. */
    private static void press(ServerPlayer player) {
        SkillKeys.press(player, 0);
        SkillKeys.release(player, 0);
    }

    @Test
    void pressLightsTheFlameWhoseHitsBurnAndPressPutsItOutForFree() {
        ServerPlayer wielder = wielder("flame_toggle", 40, 1000);
        ManasSkillInstance flame = flame(wielder);

        press(wielder);
        assertTrue(flame.isToggled());
        // Lighting costs one DRAIN and gives one mastery point.
        assertEquals(1000 - CrimsonFlameSkill.DRAIN, magicule(wielder), 1e-9);
        assertEquals(1, flame.getMastery(), 1e-9);

        // Lit: a direct blow gains 2 + 1.5 * log10(1000) = 6.5 and sets the target alight.
        ServerPlayer struck = Started.player("flame_struck", 2001, 100, 40);
        struck.hurt(wielder.damageSources().playerAttack(wielder), 4);
        // 20 - 4 - 6.5 = 9.5 health is left; the 1e-4 tolerance allows for float health.
        assertEquals(20 - 4 - 6.5, struck.getHealth(), 1e-4);
        assertTrue(struck.isOnFire());

        // The second press turns the flame off, and magicule stays where lighting left it.
        press(wielder);
        assertFalse(flame.isToggled());
        assertEquals(1000 - CrimsonFlameSkill.DRAIN, magicule(wielder), 1e-9);

        ServerPlayer spared = Started.player("flame_spared", 2001, 100, 42);
        spared.hurt(wielder.damageSources().playerAttack(wielder), 4);
        // Unlit, the same 4-damage blow leaves 20 - 4 = 16 health and sets no fire.
        assertEquals(16, spared.getHealth(), 1e-4);
        assertFalse(spared.isOnFire());
    }

    @Test
    void burningDrainsEverySecondAndGoesOutWhenTheMagiculeRunsShort() {
        // A pool of 150 gives a short, exact drain sequence.
        ServerPlayer wielder = wielder("flame_drain", 50, 150);
        ManasSkillInstance flame = flame(wielder);
        press(wielder);
        // 150 - 90 = 60 is what lighting costs.
        assertEquals(90, magicule(wielder), 1e-9);

        oneSecond();
        assertTrue(flame.isToggled());
        // After one second 90 - 60 = 30 is left and the flame stays lit.
        assertEquals(30, magicule(wielder), 1e-9);

        oneSecond();
        // At the next second 30 cannot pay the 60 upkeep, so the flame goes out and takes nothing.
        assertFalse(flame.isToggled());
        assertEquals(30, magicule(wielder), 1e-9);
        // The message is checked as an untranslated key prefix, since the test reads the raw key
        // rather than translated text.
        assertTrue(wielder.getReceivedMessages().stream()
                .anyMatch(m -> m.getString().startsWith("fate_tensura_addon.skill.crimson_flame.out")));

        // Out, the flame no longer draws.
        oneSecond();
        // A third second leaves 30, so an unlit flame draws no upkeep.
        assertEquals(30, magicule(wielder), 1e-9);
    }
}
