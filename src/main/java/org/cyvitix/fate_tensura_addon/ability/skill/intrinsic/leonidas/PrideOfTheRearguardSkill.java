package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Enemy;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * <b>Pride of the Rearguard</b> — Leonidas only.
 * <ul>
 *   <li>Pressed, it sounds a horn: every hostile within
 *   {@link #tauntRadius} (16/20/24 by rank) is made to target Leonidas.</li>
 *   <li>Passively, each foe within {@value #SENSE} that targets him adds to his
 *   armor and toughness (rank-scaled), and nearby allies gain Spartan Pride.</li>
 *   <li>Each mastery rank adds 4 blocks to the taunt's reach and a little more
 *   to every foe's bonus. Mastery is also gained passively while foes target him.</li>
 * </ul>
 */
public class PrideOfTheRearguardSkill extends EmiyaSkill {

    public static final double COST = 2000.0;
    public static final double ALLY_RADIUS = 16.0;
    /** Fixed foe-sense radius, independent of the taunt's reach. */
    public static final double SENSE = 24.0;
    public static final int COOLDOWN = 20;
    public static final int MAX_FOES = 20;

    private static final ResourceLocation ARMOR = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "pride_of_the_rearguard");

    public PrideOfTheRearguardSkill() {
        super("pride_of_the_rearguard", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Cumulative mastery rank 0/1/2 from mastery progress 0.0–0.5–1.0. */
    public static int rank(ManasSkillInstance instance) {
        // The denominator is at least 1, so a zero max mastery cannot divide by zero. The fraction
        // is clamped to [0,1]. For example, 30 of 60 gives 0.5, which is rank 1.
        double frac = Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1.0, instance.getMaxMastery())));
        return frac >= 1.0 ? 2 : frac >= 0.5 ? 1 : 0;
    }

    /** The taunt's current drawing radius: 16 / 20 / 24 by mastery rank. */
    public static double tauntRadius(ManasSkillInstance instance) {
        // 16 + 4 × rank, so 16, 20 or 24.
        return ALLY_RADIUS + 4 * rank(instance);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Server side only. The cooldown is per mode.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;
        double r = tauntRadius(instance);
        int drawn = 0;
        // The cube from inflate is trimmed to a sphere of radius r. Friendly mobs are never drawn,
        // even if hostile.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, entity.getBoundingBox().inflate(r),
                m -> m.isAlive() && m != entity && m.distanceToSqr(entity) <= r * r
                        && !ArquebusVolley.isFriendly(entity, m) && hostile(m, entity))) {
            mob.setTarget(entity);
            // Brain-driven mobs read ATTACK_TARGET rather than setTarget alone. The memory is
            // written only where the brain registers it.
            if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
                mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, entity);
            }
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, mob.getX(), mob.getY(1.0) + 0.3, mob.getZ(),
                    1, 0, 0, 0, 0);
            drawn++;
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 1.5f, 1.1f);
        level.sendParticles(ParticleTypes.SONIC_BOOM, entity.getX(), entity.getY(1.0), entity.getZ(), 1, 0, 0, 0, 0);
        // drawn may be 0. The horn, cooldown and mastery still apply.
        message(entity, "fate_tensura_addon.skill.pride_of_the_rearguard.drawn", ChatFormatting.GOLD, drawn);
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    private static boolean hostile(Mob mob, LivingEntity leonidas) {
        // Any mob already targeting anything counts, not only ones targeting Leonidas.
        return mob instanceof Enemy || mob.getTarget() != null;
    }

    /** Passive aura — scales with foes in {@value #SENSE} targeting the hero: armor
     * bonus on the hero, and Spartan Pride for nearby allies. */
    public static void tick(LivingEntity leonidas) {
        if (!(leonidas.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(leonidas).getSkill(PersonalFateSkill.PRIDE_OF_THE_REARGUARD.get()).orElse(null);
        AttributeInstance armor = leonidas.getAttribute(Attributes.ARMOR);
        AttributeInstance toughness = leonidas.getAttribute(Attributes.ARMOR_TOUGHNESS);
        // Both attributes share the ARMOR id, so one id clears both bonuses.
        if (instance == null) { // skill lost: clean up
            if (armor != null) armor.removeModifier(ARMOR);
            if (toughness != null) toughness.removeModifier(ARMOR);
            return;
        }
        // Foes within SENSE that target the hero, capped at MAX_FOES.
        int foes = 0;
        // Box only, with no spherical trim. A foe anywhere in the inflated cube counts.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, leonidas.getBoundingBox().inflate(SENSE),
                m -> m.isAlive() && m.getTarget() == leonidas)) {
            // Capped at MAX_FOES, so the armor bonus tops out at 20 × 2.5 = 50 at rank 2.
            if (foes < MAX_FOES) foes++;
        }
        // Armor per foe: 1.5 base, +0.5 per rank; toughness gets half.
        double per = 1.5 + 0.5 * rank(instance);
        // The transient modifier is replaced every call, so the bonus tracks the current foe
        // count. With 0 foes it becomes 0 instead of keeping a stale value. For example, 4 foes at
        // rank 1 give 8 armor and 4 toughness.
        if (armor != null) armor.addOrUpdateTransientModifier(
                new AttributeModifier(ARMOR, foes * per, AttributeModifier.Operation.ADD_VALUE));
        if (toughness != null) toughness.addOrUpdateTransientModifier(
                new AttributeModifier(ARMOR, foes * per / 2.0, AttributeModifier.Operation.ADD_VALUE));
        // This comes after the modifier update, so the bonus is still zeroed when foes leave.
        if (foes == 0) return;
        // Ally amplifier grows with the number of foes and the rank.
        int amp = Math.max(0, (int) Math.round(foes * (0.5 + 0.25 * rank(instance))) - 1);
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                leonidas.getBoundingBox().inflate(ALLY_RADIUS),
                e -> e != leonidas && e.isAlive() && e.distanceToSqr(leonidas) <= ALLY_RADIUS * ALLY_RADIUS
                        && ArquebusVolley.isFriendly(leonidas, e))) {
            // 40 ticks, refreshed on each call while foes remain, so it lapses about 2 s after
            // they are gone.
            ally.addEffect(new MobEffectInstance(AllEffects.SPARTAN_PRIDE, 40, amp, true, false, true), leonidas);
        }
        // Mastery is ground passively while foes press in.
        if (leonidas.tickCount % 200 < 20) {
            // The condition holds for 20 of every 200 ticks. If tick runs every tick, this adds 20
            // points per 200 ticks, and only while foes > 0.
            instance.addMasteryPoint(leonidas);
            instance.markDirty();
        }
    }
}
