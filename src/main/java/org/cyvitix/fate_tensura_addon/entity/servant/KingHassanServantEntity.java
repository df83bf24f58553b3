/*
 * Drives a summoned assassin servant that fights with a fixed sword and shield, keeps a fixed
 * skill set learned, and stays under presence concealment unless it was recently revealed. All
 * timing is kept as absolute game-time ticks in the long fields: attacking or casting pushes
 * revealedUntil forward, and raising or lowering the shield sets shieldUntil and shieldRest. Each
 * server aiStep reads these deadlines to refresh concealment, drop the shield and fire the bell
 * and noble phantasm skills when their cooldowns have passed. Being hit can also raise the shield
 * by chance.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.AzraelNpSkill;
import org.cyvitix.fate_tensura_addon.event.AzraelEvents;
import org.cyvitix.fate_tensura_addon.item.azrael.ShieldOfFateItem;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

public class KingHassanServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "king_hassan", ServantProfile.ServantClass.ASSASSIN,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.HASSAN, FateTrait.EVIL),
            560.0, 18.0, 12.0, 0.30,
            3_000, 600_000.0, 120.0
    );
    private static final int CONCEALMENT_LEVEL = 2;
    private static final int BELL_COOLDOWN = 1800;
    private static final int NP_COOLDOWN = 12000;
    private static final int REVEAL_TICKS = 100;
    /**
     * These deadlines start at zero, so the bell, the noble phantasm and the shield are usable on
     * the first eligible tick after spawning.
     */
    private long bellReady;
    private long npReady;
    private long revealedUntil;
    private long shieldUntil;
    private long shieldRest;

    public KingHassanServantEntity(EntityType<? extends KingHassanServantEntity> type, Level level) {
        super(type, level);
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override public ServantProfile profile() { return PROFILE; }

    /**
     * The gear is set before super.summonedBy, so the hand items are already in place when the
     * base setup runs. Skills are topped up afterwards.
     */
    @Override public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(AzraelItems.AZRAEL_SWORD.get()));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(AzraelItems.SHIELD_OF_FATE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Natural spawns go through the summoning path with no summoner and no war, so they get
        // the same gear and skills.
        summonedBy(null, null);
        return result;
    }

    /**
     * Learns only the skills that are missing, so repeat calls are harmless. It runs on summon and
     * again every 100 ticks to restore any skill that was removed.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT_A.get(),
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.NATURAL_BODY.get(), PersonalFateSkill.ABYSS_OF_DEATH.get(),
                PersonalFateSkill.PROTECTION_OF_FATE.get(), PersonalFateSkill.EVENING_BELL_DUST.get(),
                PersonalFateSkill.AT_THE_BOUNDARY.get(), NoblePhantasmFateSkill.AZRAEL_NP.get()}) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
    }

    private void conceal(boolean on) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        if (!on) {
            if (hasEffect(effect)) removeEffect(effect);
            return;
        }
        MobEffectInstance current = getEffect(effect);
        // aiStep calls this every tick, so the effect is reapplied only when it is missing, has
        // under 40 ticks left or has the wrong level. For example, 39 ticks remaining resets it to
        // 140, and concealment never lapses while it is wanted.
        if (current == null || current.getDuration() < 40 || current.getAmplifier() != CONCEALMENT_LEVEL) {
            addEffect(new MobEffectInstance(effect, 140, CONCEALMENT_LEVEL, false, false, true));
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Any melee swing reveals the servant for 100 ticks: an attack at tick 1000 keeps
        // concealment off until tick 1100.
        revealedUntil = level().getGameTime() + REVEAL_TICKS;
        conceal(false);
        lowerShield();
        return super.doHurtTarget(target);
    }

    private boolean hasShield() {
        return getOffhandItem().getItem() instanceof ShieldOfFateItem;
    }

    private void raiseShield(long now, int ticks) {
        // The shield is raised only if the off-hand holds the Shield of Fate, no other item is in
        // use and the rest period set by lowerShield has ended.
        if (!hasShield() || isUsingItem() || now < shieldRest) return;
        startUsingItem(InteractionHand.OFF_HAND);
        shieldUntil = now + ticks;
    }

    private void lowerShield() {
        if (isUsingItem() && getUsedItemHand() == InteractionHand.OFF_HAND) {
            stopUsingItem();
            // Enforces a 30-tick pause before the shield can go up again.
            shieldRest = level().getGameTime() + 30;
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the server, a hit from some other entity gives a 40% chance to raise the shield for
        // 30 ticks. This happens only when the servant is not already blocking, and it runs before
        // the damage is passed to super.hurt.
        if (!level().isClientSide() && !isBlocking() && source.getEntity() != null
                && source.getEntity() != this && getRandom().nextFloat() < 0.40F) {
            raiseShield(level().getGameTime(), 30);
        }
        return super.hurt(source, amount);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client-side and dead instances skip all of the logic below.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        AzraelEvents.tick(this);
        long now = level.getGameTime();
        if (tickCount % 100 == 0) keepSkills();
        LivingEntity target = getTarget();
        // Sitting on order also drops concealment, not just being revealed.
        conceal(now >= revealedUntil && !isOrderedToSit());
        // Ends a shield raise once its timed window runs out.
        if (isUsingItem() && now >= shieldUntil) lowerShield();
        if (target == null || !target.isAlive() || isOrderedToSit()) return;
        double reach = distanceTo(target);
        // Up close (5 blocks or less) there is a 1-in-25 chance per tick to block. Against a
        // ranged mob more than 8 blocks away the chance is 1-in-15. Each raise lasts 25 to 44
        // ticks.
        if ((reach <= 5.0 && getRandom().nextInt(25) == 0)
                || (reach > 8.0 && target instanceof RangedAttackMob && getRandom().nextInt(15) == 0)) {
            raiseShield(now, 25 + getRandom().nextInt(20));
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        if (now >= bellReady && distanceTo(target) <= 16.0) {
            ManasSkillInstance bell = skills.getSkill(PersonalFateSkill.EVENING_BELL_DUST.get()).orElse(null);
            if (bell != null) bell.getSkill().onPressed(bell, this, 0, 0);
            // The cooldown is set even when the bell skill is absent, so a missing skill is not
            // retried every tick.
            bellReady = now + BELL_COOLDOWN;
        }
        if (now >= npReady && worthy(target) && distanceTo(target) <= 24.0 && hasLineOfSight(target)) {
            ManasSkillInstance np = skills.getSkill(NoblePhantasmFateSkill.AZRAEL_NP.get()).orElse(null);
            if (np != null && !EnergyHelper.isOutOfEnergy(this, 0.0, 75000.0)) {
                // Casting reveals the servant for 400 ticks and lowers the shield before the
                // phantasm begins.
                revealedUntil = now + 400;
                conceal(false);
                lowerShield();
                AzraelNpSkill.begin(np, this, target, level);
            }
            // A failed energy check or a missing skill still spends the 12000-tick cooldown.
            npReady = now + NP_COOLDOWN;
        }
    }

    /**
     * A target qualifies if it is a servant entity, has the servant trait, is a player, has 200 or
     * more max health, or has at least 80,000 EP. For example, a mob with 150 max health but
     * 90,000 EP qualifies.
     */
    private boolean worthy(LivingEntity target) {
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        return servant || target instanceof Player || target.getMaxHealth() >= 200.0 || ep >= 80_000.0;
    }
}
