package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Insect Domination — binds a looked-at insect to the caster as its permanent owner
 * ({@code PERMANENT_OWNER} storage). The binding burns
 * <i>{@value #MP_PER_HEALTH} magicule per point of the target's max health</i>, and nothing
 * whose EP exceeds HALF the caster's max magicule can be bound. Spirit-beings, creatures with
 * Spiritual Attack Nullification and players are beyond it.
 */
public class InsectDominationSkill extends InsectMagecraft {
    public static final double RANGE = 16.0;
    /** Magicule burnt per point of the target's max health — the cost scales with the prize. */
    public static final double MP_PER_HEALTH = 20.0;

    @Override
    public double baseMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        return 0;                                          // the binding is metered per target below
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int mode) {
        // Only the server binds; on the client the cast returns before any lookup, cost or
        // message.
        if (!(caster.level() instanceof ServerLevel level)) return;

        LivingEntity target = MagecraftHelper.lookTarget(caster, RANGE);
        // Players are refused even when they carry the bugs trait or an arthropod type.
        if (target == null || !insect(target) || target instanceof Player) {
            MagecraftHelper.actionBar(caster, Component.translatable(
                    "fate_tensura_addon.magecraft.insect_domination.no_insect").withStyle(ChatFormatting.RED));
            return;
        }
        // A target already bound to this caster ends the cast silently, with no cost, cooldown or
        // mastery.
        if (ownInsect(caster, target)) return;             // already yours

        // spirit-beings and spiritual-attack-nullifying creatures are beyond domination
        if (FateTraits.has(target, FateTrait.SPIRIT)
                || SkillAPI.getSkillsFrom(target).getSkill(ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get()).isPresent()) {
            MagecraftHelper.actionBar(caster, Component.translatable(
                    "fate_tensura_addon.magecraft.insect_domination.immune", target.getDisplayName()).withStyle(ChatFormatting.RED));
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // the binding strength gate — the target's EP may be at most half your max magicule
        if (existence.getEP() > EnergyHelper.getMaxMagicule(caster) * 0.5) {
            MagecraftHelper.actionBar(caster, Component.translatable(
                    "fate_tensura_addon.magecraft.insect_domination.too_strong", target.getDisplayName()).withStyle(ChatFormatting.RED));
            return;
        }

        // Example: max health 8 at a cost multiplier of 1.0 gives 8 × 20 × 1.0 = 160 magicule; a
        // 1.5 multiplier makes it 240.
        double mpCost = target.getMaxHealth() * MP_PER_HEALTH * affinity(caster).costMultiplier;
        // Running out of energy returns before the owner is written, so nothing is bound and no
        // cooldown is set.
        if (EnergyHelper.isOutOfEnergy(caster, 0, mpCost)) return;

        // the binding — the same tie that binds your own bugs
        existence.setPermanentOwner(caster.getUUID());
        existence.markDirty();
        // tame needs a Player, so a non-player caster only sets PERMANENT_OWNER.
        if (target instanceof TamableAnimal tamable && caster instanceof Player p) tamable.tame(p);
        if (target instanceof Mob mob) {
            // The target is cleared before follow is set, so the mob does not keep chasing its old
            // target while following.
            mob.setTarget(null);                           // drop whatever it was attacking
            SubordinateHelper.setFollow(mob);
        }
        level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY(0.5), target.getZ(),
                20, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, target.blockPosition(), SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS, 1.0F, 0.5F);

        MagecraftHelper.actionBar(caster, Component.translatable(
                "fate_tensura_addon.magecraft.insect_domination.done", target.getDisplayName()).withStyle(ChatFormatting.GREEN));
        // Cooldown and mastery are reached only by a completed binding; every refusal above
        // returns first.
        instance.setCoolDown(2, mode);
        addMasteryPoint(instance, caster, 2.0);
    }
}
