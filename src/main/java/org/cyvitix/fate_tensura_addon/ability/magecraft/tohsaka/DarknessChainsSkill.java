/*
 * A curse that also counts as darkness and sealing. cast needs a looked-at target in range and
 * enough energy before it sets a cooldown of 12. It then gathers non-allied living entities around
 * the target, up to six victims in total. Each victim gets bound, darkness and wither under the
 * caster's magic tier, plus a seal effect and a hexagram glyph.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class DarknessChainsSkill extends TohsakaMagecraft {
    public DarknessChainsSkill() {
        super(MagecraftField.CURSE, FateMagicTier.GREATER, 1800.0);
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        // These fields are counted alongside CURSE, which the constructor passes.
        return Set.of(MagecraftField.DARKNESS, MagecraftField.SEALING);
    }

    public static final double RANGE = 24.0;
    public static final double SPREAD = 5.0;
    /**
     * The cap includes the main target, so at most five extra entities are bound.
     */
    public static final int MAX_BOUND = 6;

    /** Binds, blinds and withers the looked-at target and nearby non-allies. */
    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int currentCooldown) {
        if (!(caster.level() instanceof ServerLevel level)) return;

        LivingEntity target = MagecraftHelper.lookTarget(caster, RANGE);
        // With no target, nothing happens and neither energy nor cooldown is touched.
        if (target == null) return;
        if (EnergyHelper.isOutOfEnergy(caster, instance, currentCooldown)) return;
        instance.setCoolDown(12, currentCooldown);

        // Binds whatever is bunched up around the victim as well.
        int duration = (int) (120 + 80 * mastery(instance));
        List<LivingEntity> bound = new ArrayList<>();
        bound.add(target);
        // The search box is the target's box grown by SPREAD on each side. It excludes the caster,
        // the target (already added), dead entities and the caster's allies.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(SPREAD), en -> en != caster && en != target
                        && en.isAlive() && !en.isAlliedTo(caster))) {
            // Which extras fill the cap follows the order in which the level returns them.
            if (bound.size() >= MAX_BOUND) break;
            bound.add(e);
        }

        // The tier is computed once and shared by every victim's effects.
        FateMagicTier tier = magicTier(caster, currentCooldown);
        for (LivingEntity e : bound) {
            Magecraft.applyingAs(tier, () -> {
                e.addEffect(new MobEffectInstance(AllEffects.BOUND, duration, 0, false, true, true), caster);
                e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration, 0, false, true, true), caster);
                e.addEffect(new MobEffectInstance(MobEffects.WITHER, duration, 0, false, true, true), caster);
            });
            // The seal visual appears only on victims that actually hold BOUND after the attempt.
            if (e.hasEffect(AllEffects.BOUND)) TohsakaFx.darkSeal(level, e, duration);
            // A hexagram glyph at the feet.
            level.sendParticles(AllParticles.HEXAGRAM.get(), e.getX(), e.getY() + 0.05, e.getZ(),
                    1, 0, 0, 0, 0);
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.4f, 0.5f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.6f, 1.6f);
        instance.addMasteryPoint(caster);
    }
}
