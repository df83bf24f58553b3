package org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouDragonEntity;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.joml.Vector3f;

/**
 * <b>Like a Soaring Dragon</b>: Oryou, standing within {@link #NEAR} blocks, turns into a dragon
 * that carries Ryouma into the air. It costs {@link #COST} magicule (free in creative);
 * mastery lowers the cooldown from {@link #COOLDOWN} to {@link #COOLDOWN_MASTERED} seconds.
 */
public class SoaringDragonSkill extends EmiyaSkill {
    /**
     * A flat cost, not scaled by the bearer's capacity.
     */
    public static final double COST = 100000;
    public static final double NEAR = 32.0;
    public static final int COOLDOWN = 300, COOLDOWN_MASTERED = 200;

    /**
     * Kept only in memory; an entry is removed only through landed.
     */
    private static final java.util.Set<UUID> FLYING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public SoaringDragonSkill() {
        super("like_a_soaring_dragon", SkillType.UNIQUE);
    }

    public static boolean flying(LivingEntity ryouma) {
        return FLYING.contains(ryouma.getUUID());
    }

    /** Clears the flying state once the flight ends. */
    public static void landed(UUID ryouma) {
        if (ryouma != null) FLYING.remove(ryouma);
    }

    /** The damage source for the dragon's attacks: a mob attack by Ryouma himself. */
    public static DamageSource source(LivingEntity ryouma, OryouDragonEntity dragon) {
        // Damage is attributed to Ryouma as the attacker, not to the dragon.
        return ryouma.damageSources().mobAttack(ryouma);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Pressing the key while already flying does nothing.
        if (!(entity.level() instanceof ServerLevel sL) || instance.onCoolDown(mode) || flying(entity)) return;
        LivingEntity ryouma = entity;
        OryouEntity servant = OryouSkill.of(ryouma);
        // An orphaned Oryou cannot be used, even when she is within range.
        if (servant == null || servant.orphan() || servant.distanceTo(ryouma) > NEAR) {
            message(ryouma, "fate_tensura_addon.skill.like_a_soaring_dragon.no_oryou", ChatFormatting.RED);
            return;
        }
        // Creative players skip the energy check entirely.
        if (!(ryouma instanceof Player pl && pl.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(ryouma, 0, COST)) return;
        // Oryou dissolves and the dragon takes her place
        sL.sendParticles(new DustParticleOptions(new Vector3f(0.4f, 0.02f, 0.07f), 2.4f),
                servant.getX(), servant.getY(1.0), servant.getZ(), 80, 0.8, 1.2, 0.8, 0);
        // Once she is discarded, of() returns null, and the FLYING entry stops keep from summoning
        // a replacement mid-flight.
        servant.discard();
        OryouDragonEntity dragon = new OryouDragonEntity(AllEntities.ORYOU_DRAGON.get(), sL);
        dragon.carry(ryouma);
        sL.addFreshEntity(dragon);
        ryouma.startRiding(dragon, true);
        FLYING.add(ryouma.getUUID());
        sL.playSound(null, ryouma.getX(), ryouma.getY(), ryouma.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 3, 0.8f);
        // Mastery shortens the cooldown from 300 to 200 seconds.
        instance.setCoolDown(instance.isMastered(ryouma) ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(ryouma);
        instance.markDirty();
    }
}
