package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * <b>Fairy Bloodsucking</b> — held on a living (not undead) target in reach. Each pulse:
 *
 * <ul>
 *   <li><b>Lifesteal.</b> The target is hurt and the caster healed by the same amount.</li>
 *   <li><b>Energy stealing.</b> Magicules are drained from the target
 *       ({@link EnergyHelper.DrainType#MAGICULE}).</li>
 * </ul>
 *
 * <p>Mastery makes both stronger.</p>
 */
public class FairyBloodsuckingSkill extends EmiyaSkill {
    /** Drink range (blocks). */
    public static final double RANGE = 4.0;
    /** Health per pulse. */
    public static final float HP_PER_PULSE = 10.0F;
    /** Health per pulse once the art is mastered. */
    public static final float HP_PER_PULSE_MASTERED = 14.0F;
    /** Magic points seized per pulse (on top of damage). */
    public static final double MP_PER_PULSE = 300.0;
    /** Magic seized per pulse once mastered. */
    public static final double MP_PER_PULSE_MASTERED = 400.0;
    /** Ticks between pulses. */
    public static final int PULSE = 10;
    /** A mastery point every N held ticks. */
    public static final int MASTERY_EVERY = 60;

    /** Colour of the streams drawn from target to caster. */
    private static final Vector3f BLOOD = new Vector3f(0.75F, 0.02F, 0.12F);

    public FairyBloodsuckingSkill() {
        super("fairy_bloodsucking", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only server-side players drink. Anything else returns false at once.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return false;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, RANGE, false);
        // Without a suitable target the hold simply goes on.
        if (target == null || !target.isAlive()) return true;
        // The target must carry the LIVING trait and must not carry UNDEAD.
        if (!FateTraits.has(target, FateTrait.LIVING) || FateTraits.has(target, FateTrait.UNDEAD)) return true;

        // Mastery is read before this tick's point may be added.
        boolean mastered = instance.isMastered(player);
        // Points accrue only while a valid target is held. A heldTicks of 0 also counts.
        if (heldTicks % MASTERY_EVERY == 0) instance.addMasteryPoint(player);
        // One pulse every 10 ticks is two per second: 20 HP and 600 MP per second, or 28 HP and
        // 800 MP when mastered.
        if (heldTicks % PULSE != 0) return true;

        DamageSource source = createSource(instance, player, TensuraDamageTypes.BLOOD_DRAIN, 0);
        drink(level, player, target, source, mastered);
        // Since 20 is a multiple of PULSE, the sound plays on every other pulse, once a second.
        if (heldTicks % 20 == 0)
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 0.6F, 0.7F);
        return true;
    }

    /**
     * One sip — lifesteal, magicule drain and the crimson line. A target sworn with the Fairy
     * Knight's geas is left alone.
     */
    public static void drink(ServerLevel level, LivingEntity caster, LivingEntity target, DamageSource source, boolean mastered) {
        // The sworn check sits here so every caller of drink respects it, not just onHeld.
        if (FairyKnightSkill.sworn(caster, target)) return;
        // Clear invulnerability frames so every pulse lands.
        float hp = mastered ? HP_PER_PULSE_MASTERED : HP_PER_PULSE;
        target.invulnerableTime = 0;
        // The caster heals by the full nominal amount, not the damage left after reductions, and
        // only if hurt reports true.
        if (target.hurt(source, hp)) caster.heal(hp);
        // The drain runs even when the hurt call was rejected.
        EnergyHelper.drainEnergy(target, caster, mastered ? MP_PER_PULSE_MASTERED : MP_PER_PULSE,
                false, EnergyHelper.DrainType.MAGICULE, EnergyHelper.GainType.NORMAL);
        // A stream of crimson light from the target to the caster.
        Vec3 from = target.position().add(0, target.getBbHeight() * 0.6, 0);
        Vec3 to = caster.position().add(0, caster.getBbHeight() * 0.75, 0);
        for (int i = 0; i < 18; i++) {
            // Each pulse scatters 18 particles at random points along the line from target to
            // caster.
            double t = level.random.nextDouble();
            Vec3 p = from.lerp(to, t);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BLOOD, 0.3F),
                    p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0);
        }
    }
}
