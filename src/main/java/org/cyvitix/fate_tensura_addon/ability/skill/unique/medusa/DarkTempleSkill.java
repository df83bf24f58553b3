package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Dark Temple — one of Medusa's unique skills. Casting tries to put every
 * unfriendly [Mob]/[Player] within {@value #RADIUS} blocks under Mind Control
 * through {@link MedusaDomination}. Enemies and players are hit at a base
 * {@value #HOSTILE_CHANCE_PERCENT}% chance, others always; mind-control
 * immunity, spiritual attack resistance/nullification and FateLuck adjust it.
 *
 * Mastery: a larger radius and a halved cooldown.
 */
public class DarkTempleSkill extends Skill {
    public static final double COST = 10_000;
    public static final int COOLDOWN_SECONDS = 40;
    public static final int DURATION_SECONDS = 60;
    public static final double RADIUS = 24;
    /** Radius once the skill is mastered. */
    public static final double MASTERED_RADIUS = 40;
    public static final double HOSTILE_CHANCE_PERCENT = 20;
    /** Multiplier on the chance when the target has spiritual attack resistance toggled. */
    public static final double RESISTED_FACTOR = 0.5D;

    private static final DustParticleOptions DARK = new DustParticleOptions(new Vector3f(0.35F, 0.10F, 0.45F), 2.0F);

    public DarkTempleSkill() {
        super(SkillType.UNIQUE);
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance manasSkillInstance, LivingEntity livingEntity, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity livingEntity, int keyNumber, int mode) {
        // Runs only on the server, and a skill still on cooldown does nothing. The energy check
        // comes after both, so neither a client call nor a cast during cooldown reaches it.
        if (!(livingEntity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        // When energy runs out, the method returns before any cooldown or mastery point is set.
        if (EnergyHelper.isOutOfEnergy(livingEntity, instance, mode)) return;

        //Mastered: the temple is vaster — the reach grows to the Mastered figure.
        boolean mastered = instance.isMastered(livingEntity);
        double radius = mastered ? MASTERED_RADIUS : RADIUS;
        int dominated = 0;
        // The inflated box is a cube. The squared-distance test below trims it to a sphere and
        // avoids a square root, e.g. radius 24 allows up to 576.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                livingEntity.getBoundingBox().inflate(radius),
                foe -> foe != livingEntity && foe.isAlive() && (foe instanceof Mob || foe instanceof Player)
                        && !ArquebusVolley.isFriendly(livingEntity, foe)
                        && foe.distanceToSqr(livingEntity) <= radius * radius)) {
            double chance = chanceAgainst(livingEntity, target, level);
            // The roll falls in [0, 100), and the target is skipped when the roll is at least the
            // chance. At 20, a roll of 37.5 skips and 12 dominates. A chance of 0 always skips,
            // and 100 or more never rolls.
            if (chance < 100 && livingEntity.getRandom().nextDouble() * 100 >= chance) continue;
            // 1200 ticks is 60 seconds at 20 ticks per second. Only a target whose Mind Control
            // actually took is counted and marked.
            if (MedusaDomination.dominate(livingEntity, target, 1200, this)) {
                dominated++;
                level.sendParticles(DARK, target.getX(), target.getY(0.8), target.getZ(), 10, 0.3, 0.4, 0.3, 0);
            }
        }
        //The temple itself: a dark ring at the edge of the radius.
        for (int i = 0; i < 64; i++) {
            // 6.2831855F is 2π as a float, so the 64 points sit 2π/64 apart, about 5.6 degrees.
            double angle = 6.2831855F * i / 64.0F;
            level.sendParticles(DARK, livingEntity.getX() + Math.cos(angle) * radius,
                    livingEntity.getY() + 0.3, livingEntity.getZ() + Math.sin(angle) * radius,
                    2, 0.2, 0.4, 0.2, 0);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, livingEntity.getX(), livingEntity.getY(0.6), livingEntity.getZ(),
                40, 1.5, 1.0, 1.5, 0.05);
        level.playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 1.0F, 0.7F);
        // The count is shown even when it is zero.
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.dark_temple.dominated",
                    dominated).withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        //Mastered: the temple returns quicker.
        instance.setCoolDown(mastered ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, mode);
        // A mastery point is earned on every cast that got this far, whether or not anything was
        // dominated.
        instance.addMasteryPoint(livingEntity);
        instance.markDirty();
    }

    /**
     * Chance in percent to dominate the target: zero if it cannot be mind
     * controlled or has spiritual attack nullification, halved by spiritual
     * attack resistance, with FateLuck applied last for both sides.
     */
    public static double chanceAgainst(LivingEntity medusa, LivingEntity target, ServerLevel level) {
        // Nullification and mind-control immunity return 0 before FateLuck is applied, so luck
        // cannot raise these cases.
        if (!CharmSkill.canMindControl(target, level)) return 0;
        if (SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get())) return 0;
        // Enemies and players start at 20, and any other mob starts at 100.
        double value = target instanceof Enemy || target instanceof Player ? HOSTILE_CHANCE_PERCENT : 100;
        // With resistance toggled, a hostile target's 20 becomes 10 before luck is applied.
        if (SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get())) value *= RESISTED_FACTOR;
        // The caster's FateLuck is applied first, then the target's FateLuck works against the
        // result.
        return FateLuck.applyAgainst(target, FateLuck.applyForSelf(medusa, value));
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/dark_temple.png");
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.dark_temple");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.dark_temple.description");
    }
}
