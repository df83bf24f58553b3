/*
 * Summons a flock of wire birds around the caster, replacing any birds the caster already owns.
 * After the server-side and energy checks it sets a 20-tick cooldown and unravels the old flock.
 * It derives per-bird damage from mastery and potency, plus optional Zahre bonus damage when both
 * skills are mastered. It spawns 6 or 10 birds, each with its own index, then plays sounds and
 * adds mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * Each cast spends 1500 magicules; this spell also reports a learning difficulty of 1.5.
 */
public class EngelLiedSkill extends Magecraft {

    /** Birds summoned per cast before mastery. */
    public static final int BIRDS = 6;
    /** Birds summoned per cast once mastered. */
    public static final int BIRDS_MASTERED = 10;
    /** Lifetime of each bird in ticks. */
    public static final int LIFETIME_TICKS = 1200;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public double learningDifficulty() {
        return 1.5;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 1500;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // If energy runs out, the cast returns before the cooldown is set or the old flock is
        // touched.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        instance.setCoolDown(20, mode);
        // Recasting unravels the previous flock.
        WireFamiliarEntity.owned(level, entity, AllEntities.WIRE_BIRD.get()).forEach(WireFamiliarEntity::unravel);

        // Mastery of this skill controls both the bird count and whether the Zahre bonus is
        // applied.
        boolean mastered = instance.isMastered(entity);
        // With both this and Zahre mastered, every bird carries extra Zahre damage.
        float zahre = mastered && SkillAPI.getSkillsFrom(entity)
                .getSkill(MagecraftSkills.ZAHRE.get())
                .map(z -> z.isMastered(entity)).orElse(false)
                ? (float) (ZahreSkill.damage(1.0) * 0.4F * potency(entity)) : 0;
        // Bird damage grows with mastery.
        double fraction = Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
        // Base damage runs from 3 to 5 before potency; at full mastery with potency 1.0 each bird
        // deals 5.
        float damage = (float) ((3.0 + 2.0 * fraction) * potency(entity));
        // The count switches from BIRDS to BIRDS_MASTERED only when this skill is mastered.
        int count = mastered ? BIRDS_MASTERED : BIRDS;
        // Each bird gets its own index within the flock.
        for (int i = 0; i < count; i++) {
            // Every bird shares the same lifetime, damage and Zahre bonus; only the index i
            // differs.
            WireFamiliarEntity.summon(level, AllEntities.WIRE_BIRD.get(), entity,
                    LIFETIME_TICKS, damage, zahre, i, instance);
        }

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PARROT_FLY,
                SoundSource.PLAYERS, 1.2F, 1.5F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1f, 1.2F);
        // Mastery is gained once per cast, not once per bird.
        instance.addMasteryPoint(entity);
    }
}
