/*
 * Drives an Archer servant's combat and support behaviour on the server, using a set of tick
 * countdowns. Every summon or natural spawn equips Failnaught and tops up a fixed skill list, and
 * that check repeats every 100 ticks. Each AI step runs the harp check whether or not the servant
 * is fighting. In a fight, Painful Lament takes priority and ends the tick, then admonishment
 * runs, then the bow volley cycle in play. A volley and an active binding never overlap, because
 * play releases the bow while a binding holds.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.AdmonishmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan.HarpOfHealingSkill;
import org.cyvitix.fate_tensura_addon.event.TristanEvents;
import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;
import org.cyvitix.fate_tensura_addon.item.tristan.PainfulLament;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.tristan.TristanItems;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Tristan, an Archer servant. He fights with Failnaught in volleys, binds Painful Lament onto
 * sturdy targets, admonishes humanoid foes at close range and plays the harp when allies nearby
 * are hurt or suffer harmful mental effects.
 */
public class TristanServantEntity extends ServantEntity {

    /**
     * The same profile is returned by profile() for every instance.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "tristan", ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE, FateTrait.ROUND_TABLE_KNIGHT),
            300.0, 9.0, 5.0, 0.31, 2000.0, 200_000.0, 110.0);

    /** Base volley size; a volley lasts four times this many ticks. */
    private static final int VOLLEY = 8;
    /** Minimum ticks of rest between volleys. */
    private static final int REST = 30;

    /**
     * Ticks left in the current volley; zero means resting while nextVolley counts down.
     */
    private int volleyLeft;
    /**
     * These countdowns drop only on ticks where their check is reached, so they can fall below
     * zero and then fire on the first tick the remaining conditions hold.
     */
    private int nextVolley = 20;
    private int nextHarp = 100;
    private int nextAdmonish = 200;
    private int nextLament = 400;

    public TristanServantEntity(EntityType<? extends TristanServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance keeps the main-hand bow from dropping from this entity.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override public ServantProfile profile() { return PROFILE; }

    @Override
    public void summonedBy(@Nullable Player owner, @Nullable UUID pact, double affinity) {
        // Failnaught is equipped before the superclass summon logic runs, and keepSkills
        // afterwards restores the skills and bow whatever that logic did.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TristanItems.FAILNAUGHT.get()));
        super.summonedBy(owner, pact, affinity);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData group = super.finalizeSpawn(level, difficulty, reason, data);
        // Naturally spawned instances take the same summon path, with no owner or pact.
        summonedBy(null, null);
        return group;
    }

    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.SONOROUS_PRAISE.get(),
                PersonalFateSkill.UNBLESSED_BIRTH.get(),
                PersonalFateSkill.ADMONISHMENT.get(),
                PersonalFateSkill.REVERSAL.get(),
                NoblePhantasmFateSkill.FAILNAUGHT.get(),
                NoblePhantasmFateSkill.PAINFUL_LAMENT.get()}) {
            // Only missing skills are learned, so repeated calls leave learned ones untouched.
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Re-equips the bow if the main hand holds anything else, including nothing.
        if (!(this.getMainHandItem().getItem() instanceof FailnaughtItem))
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TristanItems.FAILNAUGHT.get()));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All behaviour is server-side and stops once the entity is dead.
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        // Both periods are multiples of 20, so the skill check (remainder 0) and the event hook
        // (remainder 7) never run on the same tick.
        if (tickCount % 100 == 0) keepSkills();
        if (tickCount % 20 == 7) TristanEvents.tick(this);

        LivingEntity target = getTarget();
        boolean fighting = target != null && target.isAlive() && !isOrderedToSit() && getBehaviour() != 1;

        // Plays the harp whenever someone nearby is badly hurt or under a harmful mental effect.
        if (--nextHarp <= 0 && troubled()) {
            HarpOfHealingSkill.play(this, true);
            // The 800-tick cooldown starts only after a play; until then troubled() is polled
            // every tick.
            nextHarp = 800;
        }
        if (!fighting) {
            // Releasing the bow here keeps a drawn volley from lingering once there is no valid
            // target.
            stopPlaying();
            return;
        }

        double range = this.distanceTo(target);
        boolean seen = hasLineOfSight(target);
        // Painful Lament on a sturdy target in sight, unless a binding is already active.
        if (--nextLament <= 0 && target.getHealth() > 80f && range <= 48 && seen
                && !PainfulLament.binding(this)) {
            this.lookAt(target, 360f, 360f);
            PainfulLament.bind(server, this, target, true);
            // The cooldown is 2400 plus 0 to 1199, so 2400 to 3599 ticks; returning skips
            // admonishment and the volley on this tick.
            nextLament = 2400 + random.nextInt(1200);
            return;
        }
        // Admonishes humanoid targets at close range.
        if (--nextAdmonish <= 0 && range <= 16 && seen && AdmonishmentSkill.humanoid(target)) {
            // The 900-tick cooldown applies only after an admonishment actually happens.
            AdmonishmentSkill.admonish(this, target, true);
            nextAdmonish = 900;
        }
        play(target, range, seen);
    }

    /** Holds the bow drawn through a volley, then rests before the next one. */
    private void play(LivingEntity target, double range, boolean seen) {
        // A binding cancels the draw but keeps volleyLeft, so the volley resumes once the binding
        // ends and the target is seen within 64 blocks.
        if (!seen || range > 64 || PainfulLament.binding(this)) {
            stopPlaying();
            return;
        }
        this.getLookControl().setLookAt(target, 60f, 60f);
        if (volleyLeft > 0) {
            // Use is restarted if something interrupted it mid-volley.
            if (!isUsingItem()) startUsingItem(InteractionHand.MAIN_HAND);
            if (--volleyLeft <= 0) {
                stopPlaying();
                // With VOLLEY at 8 the bow is held for 32 ticks, then rests 30 to 49 ticks.
                nextVolley = REST + random.nextInt(20);
            }
            return;
        }
        // The rest countdown advances only on ticks that pass the visibility, range and binding
        // checks above.
        if (--nextVolley <= 0) volleyLeft = VOLLEY * 4;
    }

    private void stopPlaying() {
        if (isUsingItem()) stopUsingItem();
    }

    private boolean troubled() {
        // Scans a box grown by 16 blocks on every side, counting this servant itself and any
        // living entity FoxWeddingSkill treats as ally-like.
        for (LivingEntity ally : level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(16.0),
                e -> e.isAlive() && (e == this || (FoxWeddingSkill.allyLike(this, e)))))
            if (hurt(ally) || worn(ally)) return true;
        return false;
    }

    private boolean hurt(LivingEntity ally) {
        // Hurt means below 60% of max health, e.g. under 180 for a max of 300.
        return ally.getHealth() < ally.getMaxHealth() * 0.6F;
    }

    private boolean worn(LivingEntity ally) {
        for (MobEffectInstance effect : ally.getActiveEffects()) {
            // An effect counts only if it is both mental and not beneficial.
            if (MentalPollutionSkill.mental(effect.getEffect())
                    && !effect.getEffect().value().isBeneficial()) return true;
        }
        return false;
    }
}
