package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A held radiant burst: every evil living entity within {@link #RADIUS} blocks is struck with
 * {@link TensuraDamageTypes#HOLY_DAMAGE} every half second and pushed away. Costs
 * {@link #COST_PER_SECOND} (halved once mastered) and stops when the caster runs out of energy.
 * Cooldown {@link #COOLDOWN} (2 once mastered).
 */
public class AntiEvilSkill extends ArjunaSkill {
    /** Base radius (blocks). */
    public static final double RADIUS = 20.0D;
    /** Magicule cost (halved once mastered). */
    public static final double COST_PER_SECOND = 10000.0D;
    /** Base cooldown. */
    public static final int COOLDOWN = 5;

    /**
     * Pale blue dust at size 2.0, built once and shared by every shell particle instead of per
     * tick.
     */
    private static final DustParticleOptions LIGHT =
            new DustParticleOptions(new Vector3f(0.6F, 0.85F, 1.0F), 2.0F);

    /** Holy damage per pulse. */
    public static final float DAMAGE = 40.0F;

    public AntiEvilSkill() {
        super("anti_evil", Skill.SkillType.INTRINSIC);
    }

    /** Halved once mastered. */
    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance instance, int slotId) {
        // Example: 10000 magicules unmastered, 5000 once mastered.
        return instance.isMastered(livingEntity) ? COST_PER_SECOND / 2.0D : COST_PER_SECOND;
    }

    /** Runs the release (and its cooldown) when the hold is interrupted. */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity,
                                                       int ticksHeld, int slotId) {
        // Always true, so an interrupted hold still reaches onRelease and the cooldown is always
        // applied.
        return true;
    }

    /**
     * Returning false ends the hold. The energy check runs only on multiples of 20 ticks,
     * including tick 0. The heldTicks > 0 guard keeps tick 0 from granting mastery, since 0 is a
     * multiple of any hold interval.
     */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int slotId) {
        // The client side keeps the hold alive but does nothing; all effects run on the server
        // only.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        // Upkeep: stop when out of energy.
        if (heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, slotId)) return false;

        // Mastery tick.
        if (heldTicks % TensuraSkill.BASE_CONFIG.Mastery.masteryHoldTick == 0 && heldTicks > 0)
            instance.addMasteryPoint(entity);

        // Audio: charge at start, hum while held.
        if (heldTicks == 1)
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.HAKI_START.get(),
                    TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        else if (heldTicks >= 40 && heldTicks % 20 == 0)
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.HAKI_LOOP.get(),
                    TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);

        // Held particles: a pulsing shell of light plus soul flames at the caster.
        if (heldTicks % 3 == 0) {
            // Cycles 0 to 7, advancing every 3 ticks, so one grow cycle of the shell takes 24
            // ticks.
            final double phase = (heldTicks / 3) % 8;
            // Example: phase 0 gives 7 blocks (0.35 × 20) and phase 7 gives the full 20 blocks.
            final double r = RADIUS * (0.35D + 0.65D * (phase / 7.0D));
            for (int i = 0; i < 40; i++) {
                final double th = entity.getRandom().nextDouble() * Math.PI * 2.0D;
                // acos(2u − 1) spreads points evenly over the sphere instead of bunching them at
                // the poles.
                final double ph = Math.acos(2.0D * entity.getRandom().nextDouble() - 1.0D);
                // Indices 0, 3, …, 39 use END_ROD (14 of 40). The vertical offset is halved, so
                // the shell is a flattened ellipsoid.
                level.sendParticles(
                        i % 3 == 0 ? ParticleTypes.END_ROD : LIGHT,
                        entity.getX() + r * Math.sin(ph) * Math.cos(th),
                        entity.getY(0.5D) + r * Math.cos(ph) * 0.5D,
                        entity.getZ() + r * Math.sin(ph) * Math.sin(th), 1, 0, 0, 0, 0);
            }
            // Drawn on the same 3-tick cadence as the shell.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    entity.getX(), entity.getY(0.5D), entity.getZ(), 4, 0.4D, 0.6D, 0.4D, 0.02D);
        }

        // 10 ticks at 20 ticks per second. Everything below runs only on pulse ticks.
        if (heldTicks % 10 != 0) return true; // damage pulse cadence (every half second)

        // The box is a cube. The distance test in the filter trims it to a sphere of RADIUS.
        final AABB area = entity.getBoundingBox().inflate(RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != entity && e.isAlive() && e.distanceTo(entity) <= RADIUS && ArjunaGod.isEvil(e))) {
            // Clears the post-hit immunity window so every pulse lands, even on a target struck
            // moments before.
            target.invulnerableTime = 0;
            target.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.HOLY_DAMAGE, entity,
                    new AbilitySlot(this, slotId)), DAMAGE);
            // Horizontal only. A target straight above or below the caster normalizes to a zero
            // vector and gets only the 0.1 lift.
            final Vec3 push = target.position().subtract(entity.position()).multiply(1, 0, 1).normalize().scale(0.4D);
            target.push(push.x, 0.1D, push.z);
            // Flags the velocity change so it is synced to the client.
            target.hurtMarked = true;
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(0.5D), target.getZ(), 6, 0.3D, 0.5D, 0.3D, 0.03D);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int cast, int slotId) {
        // Example: 5 unmastered, 2 mastered.
        instance.setCoolDown(instance.isMastered(entity) ? 2 : COOLDOWN, slotId);
        instance.markDirty();
    }
}
