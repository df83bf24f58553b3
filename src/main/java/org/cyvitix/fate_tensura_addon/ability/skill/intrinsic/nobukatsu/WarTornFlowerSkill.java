package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Nobukatsu's toggled aura. Non-allied mobs within the radius (24, or 32 once mastered)
 * that are hunting one of his allies, and idle hostiles that can see him, are turned
 * toward Nobukatsu instead. Allied mobs are not affected. When he dies
 * ({@link #onDeath}), every nearby ally within 16 blocks is healed for a % of their
 * max HP (50%, 75% mastered).
 */
public class WarTornFlowerSkill extends EmiyaSkill {

    public static final double RADIUS = 24.0;
    public static final double RADIUS_MASTERED = 32.0;
    /** Radius of the healing on death. */
    public static final double HEAL_RADIUS = 16.0;
    /** % of max HP restored to nearby allies on death — see {@link #HEAL_MASTERED}. */
    public static final double HEAL = 50.0;
    public static final double HEAL_MASTERED = 75.0;

    /** Crimson petal burst on death. */
    private static final DustParticleOptions PETAL = new DustParticleOptions(new Vector3f(0.86f, 0.08f, 0.12f), 1.2f);

    public WarTornFlowerSkill() {
        super("war_torn_flower", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Draws nearby hostiles onto Nobukatsu while the skill is toggled on. */
    public static void tick(LivingEntity nobukatsu) {
        // Targeting, particles and mastery run only on the server; on the client the method does
        // nothing.
        if (!(nobukatsu.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(nobukatsu)
                .getSkill((ManasSkill) PersonalFateSkill.WAR_TORN_FLOWER.get()).orElse(null);
        if (instance == null || !instance.isToggled()) return;
        // Creative and spectator players never pull mobs, even with the skill toggled on.
        if (nobukatsu instanceof Player p && (p.isCreative() || p.isSpectator())) return;

        double rad = instance.isMastered(nobukatsu) ? RADIUS_MASTERED : RADIUS;
        // The inflated box is a cube, so the squared-distance filter trims it to a sphere. For
        // example, 24 gives 576 and 32 gives 1024.
        double radSq = rad * rad;
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, nobukatsu.getBoundingBox().inflate(rad),
                m -> m.isAlive() && m.distanceToSqr(nobukatsu) <= radSq && !NobukatsuAllies.ally(nobukatsu, m));
        int drawn = 0;
        for (Mob mob : mobs) {
            LivingEntity current = mob.getTarget();
            // Mobs already on him are skipped and not counted in drawn, so only newly redirected
            // mobs earn mastery.
            if (current == nobukatsu) continue;
            // Mobs hunting an ally are always drawn; idle mobs only if hostile and
            // they can actually see him.
            boolean hunting = current != null && NobukatsuAllies.ally(nobukatsu, current);
            if (!hunting && !(mob instanceof Enemy && current == null && mob.hasLineOfSight(nobukatsu))) continue;
            mob.setTarget(nobukatsu);
            // Brain-based mobs re-target from their ATTACK_TARGET memory, so pin that
            // memory too.
            if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
                mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, nobukatsu);
            }
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    mob.getX(), mob.getY(1.0) + 0.3, mob.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            drawn++;
        }

        // Mastery needs at least one mob redirected on a tick where tickCount is a multiple of
        // 100. Redirects on other ticks earn nothing, so the cap is one point per 100 ticks.
        if (drawn > 0 && nobukatsu.tickCount % 100 == 0) {
            instance.addMasteryPoint(nobukatsu);
        }
    }

    /**
     * Death burst: heal every nearby ally for a % of their max HP, with a crimson
     * petal bloom.
     */
    public static void onDeath(LivingEntity nobukatsu) {
        if (!(nobukatsu.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(nobukatsu)
                .getSkill((ManasSkill) PersonalFateSkill.WAR_TORN_FLOWER.get()).orElse(null);
        // Unlike tick, this does not check isToggled, so the heal fires whenever the skill is
        // known.
        if (instance == null) return;

        // For example, a mastered skill gives 75 / 100 = 0.75, so an ally with 20 max HP gets 15
        // health.
        double pct = (instance.isMastered(nobukatsu) ? HEAL_MASTERED : HEAL) / 100.0;
        List<LivingEntity> allies = level.getEntitiesOfClass(LivingEntity.class,
                nobukatsu.getBoundingBox().inflate(HEAL_RADIUS), e ->
                        e != nobukatsu && e.isAlive()
                                && e.distanceToSqr(nobukatsu) <= HEAL_RADIUS * HEAL_RADIUS
                                && NobukatsuAllies.ally(nobukatsu, e));
        for (LivingEntity ally : allies) {
            float max = ally.getMaxHealth();
            // The heal scales with max HP, not missing HP, so a nearly full ally gets the same
            // amount, limited by their max health.
            ally.heal((float) (max * pct));
            level.sendParticles(ParticleTypes.HEART,
                    ally.getX(), ally.getY(1.0) + 0.3, ally.getZ(), 4, 0.3, 0.2, 0.3, 0.0);
        }

        // Crimson blossoms bursting from Nobukatsu.
        level.sendParticles(PETAL,
                nobukatsu.getX(), nobukatsu.getY(0.6), nobukatsu.getZ(),
                60, 1.2, 0.8, 1.2, 0.05);
        // A null player sends the sound to every nearby player, including any player holding the
        // skill.
        level.playSound(null, nobukatsu.blockPosition(),
                SoundEvents.CHERRY_LEAVES_BREAK, SoundSource.PLAYERS, 1.5f, 0.7f);
    }
}
