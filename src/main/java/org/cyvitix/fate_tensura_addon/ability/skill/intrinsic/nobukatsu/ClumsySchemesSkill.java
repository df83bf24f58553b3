/*
 * Periodic plotting for Nobukatsu's Nobbu, driven by the static tick that a caller runs for the
 * entity. Every 40 of the entity's ticks, on the server, with the skill held and toggled, each foe
 * inside a sphere gets a luck-adjusted percentage roll. A passing roll either spawns a rogue
 * Nobbu, if fewer than three already target the holder, or applies one of five random schemes.
 * Each period earns at most one mastery point, and only if some roll passed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Clumsy Schemes.
 *
 * While toggled, plots against foes near the holder. Each period every foe in
 * range may be hit by a random scheme; sometimes the scheme backfires and a
 * rogue Nobbu appears instead.
 */
public class ClumsySchemesSkill extends EmiyaSkill {
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second; EFFECT_TICKS of 100 is five
     * seconds.
     */
    public static final int PERIOD = 40;
    public static final int EFFECT_TICKS = 100;
    public static final int MAX_ROGUES = 3;

    public static final double RADIUS = 7;
    public static final double RADIUS_MASTERED = 10;
    /**
     * Percent chances per foe per period, compared against nextDouble() * 100.
     */
    public static final double CHANCE = 12;
    public static final double CHANCE_MASTERED = 18;
    /**
     * Percent chance that a scheme which has passed its roll backfires; mastery lowers it from 8
     * to 5.
     */
    public static final double ROGUE = 8;
    public static final double ROGUE_MASTERED = 5;

    public ClumsySchemesSkill() {
        super("clumsy_schemes", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public static void tick(LivingEntity nobbu) {
        // The modulo uses the entity's own tickCount, so different holders fire on different
        // ticks.
        if (!(nobbu.level() instanceof ServerLevel level) || nobbu.tickCount % PERIOD != 0) return;

        ManasSkillInstance instance = SkillAPI.getSkillsFrom(nobbu)
                .getSkill((ManasSkill) PersonalFateSkill.CLUMSY_SCHEMES.get()).orElse(null);
        if (instance == null || !instance.isToggled()) return;

        boolean mastered = instance.isMastered(nobbu);
        double radius = mastered ? RADIUS_MASTERED : RADIUS;
        // The base chance of 12, or 18 when mastered, goes through FateLuck.applyForSelf before
        // any roll.
        double chance = FateLuck.applyForSelf(nobbu, mastered ? CHANCE_MASTERED : CHANCE);

        boolean schemed = false;
        // The box query is narrowed by squared distance to a true sphere; Nobbu entities are never
        // targets, and ChachaAura.foe decides who is hostile.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, nobbu.getBoundingBox().inflate(radius),
                e -> e.distanceToSqr(nobbu) <= radius * radius && !(e instanceof NobbuEntity)
                        && ChachaAura.foe(nobbu, e))) {
            // With a chance of 12, a roll of 11.9 goes on to scheme and a roll of 12.0 skips the
            // foe.
            if (level.random.nextDouble() * 100 >= chance) continue;
            schemed = true;

            // Rogues are counted again on every backfire roll; once three exist, a backfire roll
            // falls through to an ordinary scheme.
            if (level.random.nextDouble() * 100 < (mastered ? ROGUE_MASTERED : ROGUE)
                    && rogues(level, nobbu) < MAX_ROGUES) {
                NobbuEntity.rogue(level, nobbu);
                message(nobbu, "fate_tensura_addon.skill.clumsy_schemes.backfire", ChatFormatting.RED);
            } else {
                scheme(level, nobbu, foe);
            }
        }

        // A single point per period, however many foes were schemed against.
        if (schemed) instance.addMasteryPoint(nobbu);
    }

    private static void scheme(ServerLevel level, LivingEntity nobbu, LivingEntity foe) {
        // nextInt(5) yields 0 to 4, and 4 lands on the default branch, blindness. Weakness uses
        // amplifier 1, which is level II.
        switch (level.random.nextInt(5)) {
            case 0 -> foe.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                    EFFECT_TICKS, 0), nobbu);
            case 1 -> stall(foe);
            case 2 -> foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 1), nobbu);
            case 3 -> NobbuEntity.bomber(level, nobbu, foe);
            default -> foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_TICKS, 0), nobbu);
        }
        level.sendParticles(ParticleTypes.SMOKE, foe.getX(), foe.getY(1.0) + 0.2, foe.getZ(), 6, 0.2, 0.1, 0.2, 0.01);
    }

    /** Pushes every cooldown on the victim up to at least 5. */
    private static void stall(LivingEntity foe) {
        // Works on a copy of each cooldown list. An empty list becomes [0] so that at least one
        // entry is stalled, and every entry is raised to at least 5, e.g. [0, 12] becomes [5, 12].
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(foe).getLearnedSkills()) {
            List<Integer> lengthened = new ArrayList<>(skill.getCooldownList());
            if (lengthened.isEmpty()) lengthened.add(0);
            lengthened.replaceAll(c -> Math.max(c, 5));
            skill.setCoolDownList(lengthened);
            skill.markDirty();
        }
        // The foe's whole skill storage is marked dirty after the per-skill marks, so the changed
        // cooldowns are saved and sent.
        SkillAPI.getSkillsFrom(foe).markDirty();
    }

    private static int rogues(ServerLevel level, LivingEntity nobbu) {
        // Counts Nobbu entities within 48 blocks whose victimId equals the holder's UUID; this
        // count enforces MAX_ROGUES.
        return level.getEntitiesOfClass(NobbuEntity.class, nobbu.getBoundingBox().inflate(48),
                n -> nobbu.getUUID().equals(n.victimId())).size();
    }
}
