package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaData;
import org.cyvitix.fate_tensura_addon.event.KillRecordHandler;
import org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Shared "what counts as an enemy to an Arjuna god servant" logic: players count only
 * with a kill record; other beings count with a kill record or when hostile. Saints and
 * passive entity types are never treated as evil.
 */
public final class ArjunaGod {
    /**
     * Static helpers only; never instantiated.
     */
    private ArjunaGod() {}

    /** A target an Arjuna god servant will attack and draw Mahapralaya onto. */
    public static boolean isEvil(LivingEntity target) {
        // A saint is never treated as evil (player or mob).
        if (FateTraits.has(target, FateTrait.SAINT)) return false;
        // Non-player entity types listed as passive are never evil.
        if (!(target instanceof Player)
                && MahapralayaData.isPassive(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType())))
            return false;
        // Players count only with a real kill record.
        if (target instanceof Player) return KillRecordHandler.hasKilled(target);
        // Checked before the hostility tests, so a non-player with a kill record counts as evil
        // even while calm or untargeted.
        if (KillRecordHandler.hasKilled(target)) return true;
        // Hostility for everything else.
        if (target instanceof NeutralMob angry) return angry.isAngry();
        // Comes after the NeutralMob test, so a neutral mob that also implements Enemy counts only
        // while angry.
        if (target instanceof Enemy) return true;                // zombies, vanilla foes
        // Any other mob counts while it has any target at all, not only while targeting the
        // servant.
        if (target instanceof Mob mob && mob.getTarget() != null) return true;
        return false; // innocent wilderness (animals/villagers) is left alone
    }

    /** True if {@code entity} is on the Berserker (battle god) path. */
    public static boolean isGodPath(LivingEntity entity) {
        // A null race (not an Arjuna servant) is never on the god path.
        ArjunaRace race = ArjunaRace.of(entity);
        return race != null && race.path() == ArjunaRace.Path.BERSERKER;
    }

    /** True if {@code entity} is under Lamplight of the Soul. */
    public static boolean isHuman(LivingEntity entity) {
        return entity.hasEffect(AllEffects.LAMPLIGHT_OF_THE_SOUL);
    }

    /** True on the god path while holding Mad Enhancement EX. */
    public static boolean onlyFightsEvil(LivingEntity entity) {
        // Only the EX rank of Mad Enhancement qualifies; holding a lower rank returns false.
        return isGodPath(entity)
                && SkillAPI.getSkillsFrom(entity).getSkill(IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.EX).get()).isPresent();
    }
}
