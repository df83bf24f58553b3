/*
 * Runs a one-shot area ability on the server, and only while the caster holds the Corrupted Grail
 * item. After the grail check and the `isOutOfEnergy` check against `COST`, it collects every
 * living entity in a sphere of `RADIUS` around the caster, skipping the caster, dead entities,
 * spectators and anything the inherited `isFriend` accepts. Each target gets the `AUREA_POCULUM`
 * effect. A target is then either handed to `MedusaDomination.dominate` or damaged for half its
 * current health. Cooldown, mastery and the closing particles and sounds run even when no target
 * is found, and the final message carries the count of dominated targets.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.MedusaDomination;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.joml.Vector3f;

/**
 * [Aurea Poculum] — работает, только пока в руке Оскверненный Грааль.
 * Накладывает эффект [Aurea Poculum] на всех не-союзников в радиусе; слабых (не игроков)
 * подчиняет, остальным наносит урон в половину текущего здоровья.
 */
public class AureaPoculumSkill extends NeroSkill {
    /** Стоимость активации. */
    public static final double COST = 50000;
    /** Радиус действия, блоки. */
    public static final double RADIUS = 32;
    /** Доля максимального EP владельца, ниже которой цель считается «слабой» и подчиняется. */
    public static final double DOMINATE_FRACTION = 0.25;
    /** Длительность эффекта на целях, тики (60 с). */
    public static final int BOOST_TICKS = 1200;
    /** Длительность подчинения, тики. */
    public static final int DOMINATION_TICKS = 7200;
    /** Перезарядка в секундах (7 мин). */
    public static final int COOLDOWN_SECONDS = 420;

    public AureaPoculumSkill() {
        super("aurea_poculum", Skill.SkillType.INTRINSIC);
    }

    /** Держит ли сущность Оскверненный Грааль в одной из рук. */
    private static boolean holdsGrail(LivingEntity self) {
        // Checks both `InteractionHand` values, main hand and off hand, and stops at the first
        // match, so the grail counts in either hand.
        for (InteractionHand hand : InteractionHand.values()) {
            if (self.getItemInHand(hand).is(Fate_tensura_addon.CORRUPTED_GRAIL.get())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity self, ServerLevel level, int mode) {
        // Without the grail the method sends a gray message and returns before the energy check,
        // so no cooldown is set and no mastery is gained.
        if (!holdsGrail(self)) {
            message(self, "fate_tensura_addon.skill.aurea_poculum.no_grail", ChatFormatting.GRAY);
            return;
        }

        // When the energy check reports true, the method returns before any target, cooldown or
        // mastery step runs.
        if (EnergyHelper.isOutOfEnergy(self, 0, COST)) {
            return;
        }

        // The caster's max EP is read once, so the weakness threshold stays fixed for the whole
        // loop. With 1,000,000 max EP, targets under 250,000 max EP count as weak.
        double ownEP = EnergyHelper.getMaxEP(self);
        int dominated = 0;
        // Inflating the bounding box by 32 gives a cube. The `distanceToSqr` check against 32 * 32
        // = 1024 then trims it to a sphere, so an entity 30 blocks out along two axes (squared
        // distance 1800) is left out.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                self.getBoundingBox().inflate(RADIUS),
                e -> e != self && e.isAlive() && !e.isSpectator()
                        && e.distanceToSqr(self) <= RADIUS * RADIUS && !isFriend(self, e));

        for (LivingEntity target : targets) {
            // The effect lasts 1200 ticks at amplifier 0 with the caster as source. It is added
            // before the dominate-or-damage choice, so every target gets it, including players and
            // targets that are then hurt.
            target.addEffect(new MobEffectInstance(AllEffects.AUREA_POCULUM,
                    BOOST_TICKS, 0, false, true, true), self);
            // The comparison is strict, so a target with exactly a quarter of the caster's max EP
            // is not weak.
            boolean weak = EnergyHelper.getMaxEP(target) < ownEP * DOMINATE_FRACTION;
            // Players are never dominated. Because `&&` short-circuits, `dominate` is only called
            // for weak non-players, and if it returns false the target falls through to the damage
            // branch instead.
            if (weak && !(target instanceof Player)
                    && MedusaDomination.dominate(self, target, DOMINATION_TICKS, this)) {
                dominated++;
                // Hearts appear only when domination succeeds and are placed 0.3 blocks above the
                // target's head.
                level.sendParticles(ParticleTypes.HEART,
                        target.getX(), target.getY() + target.getBbHeight() + 0.3, target.getZ(),
                        3, 0.3, 0.2, 0.3, 0.0);
            } else {
                // Resetting `invulnerableTime` keeps a recent hit's invulnerability window from
                // swallowing this damage.
                target.invulnerableTime = 0;
                // Damage is half the target's health at this moment, for example 40 health gives a
                // 20-point darkness-elemental ability hit attributed to the caster.
                target.hurt(TensuraDamageHelper.getAbilityDamageSource(
                        TensuraDamageTypes.DARKNESS_ELEMENTAL, self, new AbilitySlot(this, 0)), target.getHealth() * .5f);
            }
            // Визуал над каждой целью.
            level.sendParticles(new DustParticleOptions(
                            new Vector3f(0.9f, 0.7f, 0.1f), 1.2f),
                    target.getX(), target.getY() + 1.0, target.getZ(),
                    15, 0.4, 0.6, 0.4, 0.0);
        }

        // The cooldown is set to the raw 420 seconds for the activated mode, without the inherited
        // `cooldown(...)` helper that the other skills here pass through.
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(self);
        instance.markDirty();

        // Визуал: золотое поле вокруг владельца.
        level.sendParticles(new DustParticleOptions(new Vector3f(0.95f, 0.75f, 0.15f), 2.0f),
                self.getX(), self.getY() + 1.5, self.getZ(), 200, RADIUS / 3, 1.5, RADIUS / 3, 0.0);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.0f, 0.1f), 1.6f),
                self.getX(), self.getY() + 2.0, self.getZ(), 60, 0.6, 0.6, 0.6, 0.0);
        level.playSound(null, self.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 0.6f);
        level.playSound(null, self.blockPosition(), SoundEvents.WITCH_DRINK, SoundSource.PLAYERS, 1.5f, 0.7f);
        // The dominated count is passed as the message argument, so the reported number excludes
        // damaged targets.
        message(self, "fate_tensura_addon.skill.aurea_poculum.used", ChatFormatting.GOLD, dominated);
    }
}
