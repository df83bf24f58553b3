package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Crimson Flame — a toggled fire skill. While it burns, strikes dealt directly by the wielder deal
 * extra damage and set the target alight, flames circle the wielder, and nearby attackers are
 * scorched in answer. It goes out when the wielder runs out of energy during the drain tick.
 */
public class CrimsonFlameSkill extends EmiyaSkill {
    /** Energy needed to light the flame and to keep it burning on each drain tick. */
    public static final double DRAIN = 60D;
    /** How close an attacker must be for the burning reprisal to flare. */
    public static final double REACH = 8D;

    public CrimsonFlameSkill() {
        super("crimson_flame", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Flips the flame on or off; lighting it needs enough energy. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // lit is the state after this press.
        boolean lit = !instance.isToggled();
        // Energy is needed only to light the flame; putting it out always succeeds.
        if (lit && EnergyHelper.isOutOfEnergy(entity, 0D, DRAIN)) return;   // can't light it without energy
        // The toggle is set before onToggleOn, so on() already reports the flame as burning there.
        instance.setToggled(lit);
        instance.markDirty();
        if (lit) onToggleOn(instance, entity);
        else level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    /** Sound, particle burst and mastery when the flame is lit. */
    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1F, 0.6F);
        level.sendParticles(AllParticles.CRIMSON_FLAME.get(), entity.getX(), entity.getY(0.5D), entity.getZ(),
                40, 0.5D, 0.8D, 0.5D, 0.05D);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    // === burning state ===

    public static ManasSkillInstance on(LivingEntity entity) {
        // Returns the instance only while toggled, otherwise null. The static helpers use this as
        // the "is burning" test.
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.CRIMSON_FLAME.get())
                .filter(ManasSkillInstance::isToggled).orElse(null);
    }

    /** Per-tick burn: when draining and out of energy, the flame goes out. */
    public static void tick(LivingEntity entity, boolean drain) {
        // The caller's drain flag decides which ticks charge energy. This method only ever puts
        // the flame out.
        ManasSkillInstance skill = on(entity);
        if (skill == null) return;
        if (drain && EnergyHelper.isOutOfEnergy(entity, 0D, DRAIN)) {
            skill.setToggled(false);
            skill.markDirty();
            message(entity, "fate_tensura_addon.skill.crimson_flame.out", ChatFormatting.RED);
        }
    }

    /** Flames circling the wielder plus a slow stream of embers while the flame burns. */
    public static void particles(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || on(entity) == null) return;
        // The angle advances 0.35 rad per tick. The three flames sit 2π/3 apart on a 0.7-block
        // circle.
        double t = entity.tickCount * 0.35D;
        for (int k = 0; k < 3; k++) {
            double a = t + k * Math.PI * 2 / 3;
            // Height climbs 0.1 per tick and wraps at 2 blocks, once every 20 ticks. Each flame is
            // offset by 0.6.
            double y = (entity.tickCount * 0.1D + k * 0.6D) % 2.0D;
            level.sendParticles(AllParticles.CRIMSON_FLAME.get(), entity.getX() + Math.cos(a) * 0.7D,
                    entity.getY() + y, entity.getZ() + Math.sin(a) * 0.7D, 1, 0D, 0D, 0D, 0D);
        }
        level.sendParticles(AllParticles.CRIMSON_EMBER.get(), entity.getX(), entity.getY(0.4D), entity.getZ(),
                1, 0.35D, 0.5D, 0.35D, 0.01D);
    }

    /** Extra damage a strike deals while burning, scaling with the wielder's maximum magicule. */
    public static float bonus(LivingEntity wielder, boolean mastered) {
        // The floor of 10 keeps log10 at 1 or more, so the bonus is at least 3.5. With max
        // magicule 10,000: 2 + 1.5·4 = 8, or 12 when mastered.
        double magicule = Math.max(10D, EnergyHelper.getMaxMagicule(wielder));
        double flat = 2D + 1.5D * Math.log10(magicule);
        return (float) (flat * (mastered ? 1.5D : 1D));
    }

    /** Every direct strike while burning deals bonus damage and sets the target alight. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Projectile hits have the projectile as the direct entity, so they get no bonus.
        // Returning true never cancels the hit.
        if (!instance.isToggled() || source.getDirectEntity() != entity) return true;
        damage.set(damage.get() + bonus(entity, instance.isMastered(entity)));
        target.igniteForSeconds(4F);
        return true;
    }

    /** Keeps the reprisal damage from triggering another reprisal. */
    private static boolean answering;

    /**
     * The wielder is struck — scorch the attacker with fire damage if it is within {@link #REACH}.
     */
    public static void retaliate(LivingEntity wielder, LivingEntity attacker, float dealt) {
        ManasSkillInstance skill = on(wielder);
        if (skill == null || answering) return;
        // Compared squared to avoid a root: REACH 8 gives 64. Self-inflicted damage never answers.
        if (attacker == wielder || attacker.distanceToSqr(wielder) > REACH * REACH) return;
        // With 20 damage taken: 6 + 20·0.25 = 11, or 6 + 20·0.4 = 14 when mastered.
        float scorch = 6F + dealt * (skill.isMastered(wielder) ? 0.4F : 0.25F);
        answering = true;
        try {
            attacker.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, wielder,
                    new AbilitySlot(PersonalFateSkill.CRIMSON_FLAME.get(), 0)), scorch);
        } finally {
            answering = false;
        }
        // The attacker is set alight whether or not the hurt call landed.
        attacker.igniteForSeconds(3F);
        if (wielder.level() instanceof ServerLevel level) {
            level.sendParticles(AllParticles.CRIMSON_FLAME.get(), attacker.getX(), attacker.getY(0.5D),
                    attacker.getZ(), 15, 0.3D, 0.5D, 0.3D, 0.04D);
        }
    }
}
