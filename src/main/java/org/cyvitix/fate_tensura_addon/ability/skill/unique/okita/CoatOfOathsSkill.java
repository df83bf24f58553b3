package org.cyvitix.fate_tensura_addon.ability.skill.unique.okita;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.AbsoluteBladeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.OkitaRanks;
import org.cyvitix.fate_tensura_addon.network.OkitaPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Coat of Oaths: a toggled skill. While worn it drains energy on drain ticks, switches itself off
 * when the wearer runs out, and adds the {@link #relicBonus} to hits dealt with the blade.
 */
public class CoatOfOathsSkill extends EmiyaSkill {
    /** Energy the upkeep check asks for on each drain tick while the coat is worn. */
    public static final double DRAIN = 40.0;

    /**
     * Not toggled on or off here, so the cost, cooldown and mastery rules live wholly in the base
     * class and the handlers below.
     */
    public CoatOfOathsSkill() {
        super("coat_of_oaths", Skill.SkillType.UNIQUE);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Only the server plays the sound and particles, grants a mastery point and broadcasts, so
        // a client-side toggle changes none of them.
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                    entity.getX(), entity.getY(1.0), entity.getZ(), 30, 0.5, 0.7, 0.5, 0.02);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            sync(entity, true);
        }
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Clears the rank state with stage 0 and removes the effect before telling nearby players
        // the coat is off.
        apply(entity, false, 0);
        sync(entity, false);
    }

    /** Is the coat worn - the skill toggled on, full stop. */
    public static boolean worn(LivingEntity entity) {
        // An entity without the skill counts as not wearing the coat.
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.COAT_OF_OATHS.get())
                .map(ManasSkillInstance::isToggled).orElse(false);
    }

    /**
     * The per-tick body: pay the upkeep if asked, switch the coat off when the wearer is out of
     * energy, then apply and sync the resulting state.
     *
     * @param stage          passed through to the rank state below
     * @param drainThisTick  whether the upkeep (and its out-of-energy auto-off) is checked this tick
     */
    public static void tick(LivingEntity entity, int stage, boolean drainThisTick) {
        var skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance instance = skills.getSkill(NoblePhantasmFateSkill.COAT_OF_OATHS.get())
                .orElse(null);
        boolean worn = instance != null && instance.isToggled();
        // The out-of-energy switch-off is only checked on drain ticks, so between them a wearer
        // keeps the coat whatever their energy.
        if (worn && drainThisTick
                && EnergyHelper.isOutOfEnergy(entity, 0.0, DRAIN)) {
            instance.setToggled(false);
            instance.markDirty();
            message(entity, "fate_tensura_addon.skill.coat_of_oaths.out", ChatFormatting.DARK_AQUA);
            sync(entity, false);
            // Cleared here so the apply call below drops the rank state and the effect on the same
            // tick the coat switches off.
            worn = false;
        }
        apply(entity, worn, stage);
        // The on state is re-sent every tick while worn, but the off state only once, when the
        // coat is switched off.
        if (worn) {
            sync(entity, true);
        }
    }

    /** Send the state, on or off, to players within 96 blocks. */
    public static void sync(LivingEntity entity, boolean worn) {
        if (entity.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersNear(level, null,
                    entity.getX(), entity.getY(), entity.getZ(), 96.0,
                    new OkitaPayloads.Coat(entity.getId(), worn));
        }
    }

    private static void apply(LivingEntity entity, boolean worn, int stage) {
        OkitaRanks.set(entity, "coat", worn, true, stage);
        if (!worn) entity.removeEffect(AllEffects.COAT_OF_OATHS);
    }

    /** Flat damage added to blade hits: the square root of the owner's max magicule, divided by 8. */
    public static float relicBonus(LivingEntity owner) {
        // For example, a max magicule of 6400 gives sqrt 80, divided by 8, so 10 extra damage;
        // zero max magicule adds nothing.
        return (float) (Math.sqrt(EnergyHelper.getMaxMagicule(owner)) / 8.0);
    }

    // Only direct hits with the blade in the main hand get the bonus.
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Comparing the direct entity to the owner leaves out projectiles and other indirect hits.
        if (instance.isToggled() && source.getDirectEntity() == owner
                && AbsoluteBladeSkill.isBlade(owner.getMainHandItem())) {
            amount.set(amount.get() + relicBonus(owner));
        }
        // Returns true whether or not the bonus was added.
        return true;
    }
}
