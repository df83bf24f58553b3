package org.cyvitix.fate_tensura_addon.ability.magecraft.healing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/**
 * Heal: a channelled Lesser magecraft that lands on the one looked at (MagecraftHelper.healTarget),
 * else on the caster. For a player without magic circuits it costs 200 × 2.5 = 500 magicule and,
 * after its own 2 s, gets the base cooldown scaled by 1.25: ceil(2 × 1.25) = 3 s.
 */
class HealingMagecraftSkillTest {

    /** A caster at z, looking along +z (yaw 0), with the given magicule. */
    private static ServerPlayer caster(String name, double z, double magicule) {
        ServerPlayer player = Started.player(name, 2000, 100, z);
        player.setYRot(0);
        player.setXRot(0);
        EnergyHelper.setMaxMagicule(player, Math.max(magicule, 1));
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(MagecraftSkills.HEAL_MAGECRAFT.get()));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(MagecraftSkills.HEAL_MAGECRAFT.get(), 0);
        return player;
    }

    /** Holds the key (slot 0) for the full casting time, the server ticking, then lets go: the cast fires on release. */
    private static ManasSkillInstance castHeal(ServerPlayer caster) {
        ManasSkillInstance heal = SkillAPI.getSkillsFrom(caster).getSkill(MagecraftSkills.HEAL_MAGECRAFT.get()).orElseThrow();
        int castTime = MagecraftSkills.HEAL_MAGECRAFT.get().castTime(heal, caster, 0);
        assertTrue(castTime > 0, "a player channels Heal");
        SkillKeys.press(caster, 0);
        for (int i = 0; i < castTime; i++) Started.server().tickServer(() -> true);
        SkillKeys.release(caster, 0);
        return heal;
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void healLandsOnTheWoundedOneLookedAtForItsCost() {
        ServerPlayer caster = caster("heal_caster", 80, 1000);
        caster.setHealth(10);
        ServerPlayer wounded = Started.player("heal_wounded", 2000, 100, 83);
        wounded.setHealth(5);

        ManasSkillInstance heal = castHeal(caster);

        assertEquals(13, wounded.getHealth(), 1e-4);   // 8 at no mastery
        assertEquals(10, caster.getHealth(), 1e-4);
        assertEquals(500, magicule(caster), 1e-9);
        assertEquals(3, heal.getCoolDown(0));
        // A non-magus masters at the NON_MAGUS speed: one point counts as 0.2.
        assertEquals(0.2, heal.getMastery(), 1e-9);
    }

    @Test
    void withNobodyInSightTheCasterHealsThemself() {
        ServerPlayer caster = caster("heal_self", 90, 1000);
        caster.setHealth(10);
        // Behind the caster, so not looked at.
        ServerPlayer behind = Started.player("heal_behind", 2000, 100, 87);
        behind.setHealth(5);

        castHeal(caster);

        assertEquals(18, caster.getHealth(), 1e-4);
        assertEquals(5, behind.getHealth(), 1e-4);
    }

    @Test
    void withoutTheMagiculeNothingIsHealedSpentOrCooledDown() {
        ServerPlayer caster = caster("heal_poor", 100, 499);
        ServerPlayer wounded = Started.player("heal_unhelped", 2000, 100, 103);
        wounded.setHealth(5);

        ManasSkillInstance heal = castHeal(caster);

        assertEquals(5, wounded.getHealth(), 1e-4);
        assertEquals(499, magicule(caster), 1e-9);
        assertEquals(0, heal.getCoolDown(0));
        assertEquals(0, heal.getMastery(), 1e-9);
    }
}
