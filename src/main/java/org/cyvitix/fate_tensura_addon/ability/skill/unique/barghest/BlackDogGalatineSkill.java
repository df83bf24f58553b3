package org.cyvitix.fate_tensura_addon.ability.skill.unique.barghest;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.barghest.PredatoryHorns;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;

/**
 * <b>Black Dog Galatine</b>: melee hits with the Black Dog Galatine item add a
 * magicule-scaled bonus and trigger a Predatory Horns eruption. Pressing the
 * skill begins Predatory Horns; once mastered it begins in its stronger form
 * with a shorter cooldown.
 *
 * @see PredatoryHorns
 */
public class BlackDogGalatineSkill extends EmiyaSkill {
    /** Magicule cost checked before beginning Predatory Horns. */
    public static final double COST = 100_000.0;

    public BlackDogGalatineSkill() {
        super("black_dog_galatine", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        // Cooldown is checked before the horn and magicule checks, so a press during cooldown does
        // nothing else.
        if (instance.onCoolDown(mode)) return;
        // The owner needs COST magicules available, and Predatory Horns must report that it can
        // begin.
        if (!PredatoryHorns.canBegin(entity) || EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;
        boolean mastered = instance.isMastered(entity);
        PredatoryHorns.begin(serverLevel, entity, mastered);
        // Mastery shortens the cooldown from 1,200 to 900. It is set only for the pressed mode.
        instance.setCoolDown(mastered ? 900 : 1_200, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // A hit counts only when the owner is the direct entity of a player or mob attack.
        // Projectiles and indirect damage do not count.
        boolean melee = source.getDirectEntity() == owner
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK));
        if (melee && owner.getMainHandItem().is(BarghestItems.BLACK_DOG_GALATINE.get())) {
            // The bonus is sqrt(max magicules) / 4, so 40,000 max magicules adds 200 / 4 = 50.
            amount.set(amount.get() + (float) (Math.sqrt(EnergyHelper.getMaxMagicule(owner)) / 4.0));
            PredatoryHorns.erupt(owner, target);
        }
        return true;
    }
}
