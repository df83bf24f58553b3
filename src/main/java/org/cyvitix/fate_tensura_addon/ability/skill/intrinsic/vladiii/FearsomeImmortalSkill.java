/*
 * Lets a dying entity survive by spending one of two charges, which are tracked as a list of
 * recharge game times in the skill instance's tag. onDeath calls consumeCharge first, and a
 * negative result lets the death proceed. Otherwise onDeath sets a cooldown, restores a quarter of
 * maximum health, grants mastery, messages a player, may burst fear on neighbours and refills a
 * fifth of maximum magicule. Charges return by elapsed time alone, because consumeCharge drops
 * recharge times that have passed each time it runs.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Fearsome Immortal (Intrinsic).
 *
 * <p>On death, spends a charge to survive at a quarter of maximum health and sets a
 * cooldown. There are two charges, each recharging 24000 ticks after it was spent; a death
 * with no charge left goes through. Each survival has a 20% chance to inflict fear on nearby
 * entities, and restores a fifth of maximum magicule.
 */
public class FearsomeImmortalSkill extends Skill {
    /**
     * Long array of game times at which spent charges come back; an absent array means both
     * charges are free.
     */
    private static final String PENDING_RECHARGES_KEY = "fate_fearsome_immortal_pending";
    private static final int MAX_CHARGES = 2;
    private static final int CHARGE_COOLDOWN_TICKS = 24000;
    private static final int MODE = 0;
    /**
     * 1200 is the value passed to setCoolDown for mode 0 on each survival. It is separate from the
     * 24000-tick recharge times kept in the tag.
     */
    private static final int CHARGE_COOLDOWN_SECONDS = 20 * 60;
    private static final double FEAR_BURST_CHANCE = 20.0D;
    private static final int FEAR_BURST_RADIUS = 8;
    private static final int FEAR_AMPLIFIER = 2;
    private static final int FEAR_DURATION_TICKS = 200;

    public FearsomeImmortalSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/intrinsic/fearsome_immortal.png"
        );
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.fearsome_immortal");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.fearsome_immortal.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource) {
        int chargesLeft = consumeCharge(instance, entity);
        // No charge was available. The stored recharge times are removed and the mode-0 cooldown
        // is zeroed before returning true, and health is left untouched.
        if (chargesLeft < 0) {
            instance.getOrCreateTag().remove(PENDING_RECHARGES_KEY);
            instance.setCoolDown(0, MODE);
            return true;
        }
        int cooldownSeconds = CHARGE_COOLDOWN_SECONDS;
        instance.setCoolDown(cooldownSeconds, MODE);
        // This sets health rather than healing, so a maximum of 20 gives exactly 5 whatever the
        // current value is.
        entity.setHealth((float) (entity.getMaxHealth() / 4.0D));
        instance.addMasteryPoint(entity);
        instance.markDirty();

        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(
                    Component.translatable("fate_tensura_addon.skill.fearsome_immortal.triggered", chargesLeft)
                            .withStyle(ChatFormatting.DARK_RED)
            );
        }

        // nextDouble is in [0,1), so scaling by 100 and testing below 20 succeeds 20% of the time.
        // The roll happens on every survival, including the one that spends the last charge.
        boolean fearTriggered = entity.getRandom().nextDouble() * 100.0D < FEAR_BURST_CHANCE;
        if (fearTriggered) {
            if (entity.level() instanceof ServerLevel level) {
                level.sendParticles(
                        ParticleTypes.SCULK_SOUL,
                        entity.getX(),
                        entity.getY() + entity.getBbHeight() * 0.5D,
                        entity.getZ(),
                        40,
                        entity.getBbWidth(),
                        entity.getBbHeight() * 0.5D,
                        entity.getBbWidth(),
                        0.05D
                );
                level.playSound(
                        null,
                        entity.getX(),
                        entity.getY(),
                        entity.getZ(),
                        SoundEvents.WARDEN_ROAR,
                        SoundSource.PLAYERS,
                        2.0F,
                        0.6F
                );
            }

            // The bounding box grows by 8 blocks on each side, and the filter keeps the survivor
            // from frightening itself. Each match gets fear at amplifier 2 (level 3) for 200
            // ticks.
            for (LivingEntity nearby : entity.level().getEntitiesOfClass(
                    LivingEntity.class,
                    entity.getBoundingBox().inflate(FEAR_BURST_RADIUS),
                    candidate -> candidate != entity
            )) {
                nearby.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                        FEAR_DURATION_TICKS,
                        FEAR_AMPLIFIER
                ));
            }
        }

        // Runs whether or not fear fired: a maximum of 10000 magicule gives 2000, added with the
        // NORMAL gain type.
        EnergyHelper.gainMagicule(entity, EnergyHelper.getMaxMagicule(entity) / 5.0D, EnergyHelper.GainType.NORMAL);
        return false;
    }

    /**
     * Spend one of the two death-charges. Drops recharges whose time has passed, and
     * schedules a recharge for the charge consumed now. With both charges recharging,
     * nothing is consumed.
     *
     * @return the charges remaining, 0 or 1 (negative when none were left)
     */
    private static int consumeCharge(ManasSkillInstance instance, LivingEntity entity) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();
        List<Long> pending = new ArrayList<>();
        // Keeps only recharge times still in the future, so a charge whose time has come is free
        // again. A time equal to now counts as recharged.
        for (long recharge : tag.getLongArray(PENDING_RECHARGES_KEY)) {
            if (recharge > now) pending.add(recharge);
        }
        // Both charges are still recharging, so the pruned list is written back and nothing new is
        // scheduled.
        if (pending.size() >= MAX_CHARGES) {
            tag.putLongArray(PENDING_RECHARGES_KEY, pending.stream().mapToLong(Long::longValue).toArray());
            return -1;
        }
        // Trace: an empty tag at time 1000 schedules 25000 and returns 1. A death at 2000
        // schedules 26000 and returns 0. A death at 3000 finds two pending and returns -1 above.
        // Once time 25000 has passed, the first charge is free again.
        pending.add(now + CHARGE_COOLDOWN_TICKS);
        tag.putLongArray(PENDING_RECHARGES_KEY, pending.stream().mapToLong(Long::longValue).toArray());
        return MAX_CHARGES - pending.size();
    }
}
