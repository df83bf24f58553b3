/*
 * One-shot buff for Nobukatsu's allies. On a server-side press that is off cooldown and backed by
 * enough energy, every living ally within 12 blocks, other than the user, is blessed. A Nobunaga,
 * by entity class or race, gets the 60-second Demon King's Sacrifice and a ready Papiyas, while
 * the others get the 30-second Sacrifice. A sound, a count message, the cooldown and a mastery
 * point follow even when nobody was in range. At hit time, crit maps whichever effect the attacker
 * carries to a chance and a damage multiplier.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Collections;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga.PapiyasSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.NobunagaServantEntity;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Into the Heavens.
 *
 * Blesses every nearby ally with Sacrifice; Nobunaga instead receives Demon
 * King's Sacrifice and a ready Papiyas.
 */
public class IntoTheHeavensSkill extends EmiyaSkill {
    /**
     * Energy amount passed to EnergyHelper.isOutOfEnergy, which decides whether the press goes
     * ahead.
     */
    public static final double COST = 2000;
    public static final double RADIUS = 12;
    public static final double CRIT = 25;
    public static final double DEMON_CRIT = 50;
    public static final float CRIT_MULTIPLIER = 1.5f;
    public static final float DEMON_MULTIPLIER = 2.0f;
    /**
     * 600 ticks is 30 seconds and 1200 ticks is 60 seconds.
     */
    public static final int DURATION = 600;
    public static final int DEMON_DURATION = 1200;
    /**
     * Passed to setCoolDown for the pressed key mode; mastery halves it to 30.
     */
    public static final int COOLDOWN = 60;

    public IntoTheHeavensSkill() {
        super("into_the_heavens", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int keyMode) {
        // Unlike NeroSkill, a press on cooldown returns silently.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(keyMode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        int blessed = 0;
        boolean reachedNobunaga = false;

        // The e != entity test is needed because NobukatsuAllies.ally returns true for the user
        // itself.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && e.distanceToSqr(entity) <= RADIUS * RADIUS
                        && NobukatsuAllies.ally(entity, e))) {
            // Counts Nobunaga too; the total becomes the message's argument.
            blessed++;
            if (NobukatsuAllies.isNobunaga(ally)) {
                reachedNobunaga = true;
                // The flags are ambient false, visible particles and a shown icon.
                ally.addEffect(new MobEffectInstance(AllEffects.DEMON_KINGS_SACRIFICE, DEMON_DURATION, 0, false, true, true), entity);
                readyPapiyas(ally);
                level.sendParticles(ParticleTypes.FLAME, ally.getX(), ally.getY(0.6), ally.getZ(), 30, 0.4, 0.6, 0.4, 0.04);
            } else {
                ally.addEffect(new MobEffectInstance(AllEffects.SACRIFICE, DURATION, 0, false, true, true), entity);
            }
            level.sendParticles(ParticleTypes.CRIT, ally.getX(), ally.getY(1.0), ally.getZ(), 14, 0.3, 0.4, 0.3, 0.2);
        }

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.4f);
        // The gold "sister" message is used when any Nobunaga was reached, and the yellow "used"
        // message otherwise.
        message(entity, reachedNobunaga
                        ? "fate_tensura_addon.skill.into_the_heavens.sister"
                        : "fate_tensura_addon.skill.into_the_heavens.used",
                reachedNobunaga ? ChatFormatting.GOLD : ChatFormatting.YELLOW, blessed);

        // The cooldown and mastery are applied even when blessed is 0.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, keyMode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Grants Papiyas for free and clears all of its cooldowns. */
    private static void readyPapiyas(LivingEntity nobunaga) {
        PapiyasSkill.grantFree(nobunaga);
        SkillAPI.getSkillsFrom(nobunaga).getSkill((ManasSkill) NoblePhantasmFateSkill.PAPIYAS.get())
                .ifPresent(papiyas -> {
                    // Resets Papiyas' cooldown list to zeros of the same length, with at least one
                    // entry: three entries give [0, 0, 0], and an empty list gives [0].
                    papiyas.setCoolDownList(new ArrayList<>(Collections.nCopies(Math.max(1, papiyas.getCooldownList().size()), 0)));
                    papiyas.markDirty();
                });

        // An NPC Nobunaga also gets its own entity-side readying on top of the skill reset.
        if (nobunaga instanceof NobunagaServantEntity npc) npc.readyPapiyas();
    }

    /** Critical overrides read at hit time: {@code {chance, multiplier}} for an attacker the blessing has touched. */
    public static float[] crit(LivingEntity attacker) {
        // Demon King's Sacrifice is checked first, so an attacker with both effects gets 50 and
        // 2.0. Without either effect the result is null, which callers must handle.
        if (attacker.hasEffect(AllEffects.DEMON_KINGS_SACRIFICE)) {
            return new float[]{(float) DEMON_CRIT, DEMON_MULTIPLIER};
        }
        if (attacker.hasEffect(AllEffects.SACRIFICE)) {
            return new float[]{(float) CRIT, CRIT_MULTIPLIER};
        }
        return null;
    }
}
