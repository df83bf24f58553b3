package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Magic Resistance cuts incoming magic by the percent its rank gives against the spell's tier. */
class MagicResistanceSkillTest {

    private static ServerPlayer resistant(String name, double z, FateClassSkillRank rank) {
        ServerPlayer player = Started.player(name, 2000, 100, z);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(IntrinsicFateSkill.MAGIC_RESISTANCE.get(rank).get()));
        return player;
    }

    /** A fresh hit of 10, past the invulnerability left by any earlier one. */
    private static float lost(ServerPlayer target, DamageSource source) {
        target.invulnerableTime = 0;
        float before = target.getHealth();
        target.hurt(source, 10);
        return before - target.getHealth();
    }

    @Test
    void rankCResistsSixtyPercentOfLesserMagicAndNothingOfABlow() {
        ServerPlayer caster = Started.player("mr_caster_c", 2002, 100, 60);
        ServerPlayer target = resistant("mr_target_c", 60, FateClassSkillRank.C);

        // Tensura magic with no spell behind it counts as Lesser: rank C keeps 40% of it.
        DamageSource magic = TensuraDamageTypes.getEntityDamageSource(Started.level(), TensuraDamageTypes.MAGIC_GENERIC, caster);
        assertEquals(4, lost(target, magic), 1e-4);
        // A plain blow is not magic and lands in full.
        assertEquals(10, lost(target, caster.damageSources().playerAttack(caster)), 1e-4);
    }

    @Test
    void aMagecraftHitIsResistedAtTheSpellsOwnTier() {
        ServerPlayer caster = Started.player("mr_caster_a", 2002, 100, 70);
        assertTrue(SkillAPI.getSkillsFrom(caster).learnSkill(MagecraftSkills.FIXIERUNG_EILE.get()));
        ManasSkillInstance spell = SkillAPI.getSkillsFrom(caster).getSkill(MagecraftSkills.FIXIERUNG_EILE.get()).orElseThrow();
        ServerPlayer target = resistant("mr_target_a", 70, FateClassSkillRank.A);

        // Fixierung Eile is a Medium spell: rank A resists 60% of it (all of a Lesser one).
        DamageSource cast = MagecraftHelper.source(spell, caster, null, TensuraDamageTypes.MAGIC_GENERIC, 0);
        assertEquals(4, lost(target, cast), 1e-4);
        DamageSource lesser = TensuraDamageTypes.getEntityDamageSource(Started.level(), TensuraDamageTypes.MAGIC_GENERIC, caster);
        assertEquals(0, lost(target, lesser), 1e-4);
    }
}
