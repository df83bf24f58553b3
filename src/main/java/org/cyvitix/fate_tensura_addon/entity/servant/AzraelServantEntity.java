/*
 * Defines a servant mob that arrives holding a sword and a book, keeps a fixed set of seven skills
 * learned, and runs its own combat loop on the server each tick. aiStep drives that loop. It keeps
 * a presence-concealment effect topped up and drops it for a short window whenever reveal is
 * called by a melee hit or a skill use. It also fires three skills once their cooldowns pass and
 * their range or crowd conditions hold. The cooldown fields and revealedUntil hold absolute
 * game-time ticks shared by aiStep, reveal and doHurtTarget, and comparing them with the level's
 * game time gates each action.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael.MalakAlMawtSkill;
import org.cyvitix.fate_tensura_addon.event.AzraelEvents;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

public class AzraelServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "azrael",
            ServantProfile.ServantClass.ASSASSIN,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.EVIL),
            440.0,
            16.0,
            6.0,
            0.36,
            2_600.0,
            600_000.0,
            120.0
    );

    /**
     * Amplifier for the concealment effect; conceal reapplies the effect whenever the existing one
     * carries any other amplifier.
     */
    private static final int CONCEALMENT_LEVEL = 1;
    /**
     * Cooldowns in ticks at 20 ticks per second: 2,400 is two minutes, 12,000 is ten minutes and
     * 3,600 is three minutes; REVEAL_TICKS keeps concealment off for five seconds.
     */
    private static final int BIRDS_COOLDOWN = 2_400;
    private static final int TREE_COOLDOWN = 12_000;
    private static final int MALAK_COOLDOWN = 3_600;
    private static final int REVEAL_TICKS = 100;

    /**
     * Game-time ticks at which each skill may next fire; they start at zero, so every skill is
     * ready as soon as the entity exists.
     */
    private long birdsReady;
    private long treeReady;
    private long malakReady;
    /**
     * Concealment stays off while game time is below this tick.
     */
    private long revealedUntil;

    public AzraelServantEntity(EntityType<? extends AzraelServantEntity> type, Level level) {
        super(type, level);
        // Zero drop chance keeps the sword and book given at summon from falling as loot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(AzraelItems.AZRAEL_SWORD.get()));
        this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(AzraelItems.BOOK_OF_DEATH.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns that do not go through a summoning still get the summoning setup, run with no
        // summoner and no war.
        summonedBy(null, null);
        return result;
    }

    /**
     * Learns each listed skill only when the storage lacks it, so repeated calls never duplicate
     * skills, and any skill that goes missing is learned again on the next call.
     */
    private void keepSkills() {
        var skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT.get(),
                PersonalFateSkill.AZRAEL_MAGIC_RESISTANCE.get(),
                PersonalFateSkill.ANGELIC_BODY.get(),
                PersonalFateSkill.PROTECTION_OF_FATE_A.get(),
                PersonalFateSkill.THIRTY_BIRDS.get(),
                PersonalFateSkill.ZAQQUM_TREE.get(),
                NoblePhantasmFateSkill.MALAK_AL_MAWT.get()
        }) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
    }

    private void conceal(boolean on) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        if (!on) {
            if (this.hasEffect(effect)) {
                this.removeEffect(effect);
            }
            return;
        }
        MobEffectInstance current = this.getEffect(effect);
        // Refreshes to 140 ticks once fewer than 40 remain, so with a call every tick the effect
        // stays between 40 and 140 ticks; a duration of 39 is reset to 140. The new effect is
        // non-ambient and shows no particles but shows its icon.
        if (current == null || current.getDuration() < 40 || current.getAmplifier() != CONCEALMENT_LEVEL) {
            this.addEffect(new MobEffectInstance(effect, 140, CONCEALMENT_LEVEL, false, false, true));
        }
    }

    private void reveal(long now, int ticks) {
        // Overwrites rather than extends, so the latest call decides the window: a 60-tick reveal
        // for Malak al-Mawt in the same tick as a 100-tick reveal leaves only 60.
        this.revealedUntil = now + ticks;
        conceal(false);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Every melee attempt drops concealment for REVEAL_TICKS, and it does so before the parent
        // attack resolves.
        reveal(this.level().getGameTime(), REVEAL_TICKS);
        return super.doHurtTarget(target);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }

        AzraelEvents.tick(this);
        long now = level.getGameTime();

        // Re-checks learned skills every 100 ticks.
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }

        LivingEntity target = this.getTarget();
        // Runs every tick even without a target, so concealment returns as soon as the reveal
        // window ends and is removed while the entity is ordered to sit.
        conceal(now >= this.revealedUntil && !this.isOrderedToSit());
        if (target == null || !target.isAlive() || this.isOrderedToSit()) {
            return;
        }

        SkillStorage skills = SkillAPI.getSkillsFrom(this);

        // The cooldown restarts even when press does nothing because the skill is missing or on
        // its own cooldown.
        if (now >= this.birdsReady && this.distanceTo(target) <= 16.0) {
            press(skills.getSkill(PersonalFateSkill.THIRTY_BIRDS.get()).orElse(null));
            this.birdsReady = now + BIRDS_COOLDOWN;
        }

        if (now >= this.treeReady) {
            // Counts living, non-allied entities within 24 blocks that are either the current
            // target or hostile mobs.
            int foes = level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(24.0),
                    candidate -> candidate != this && candidate.isAlive()
                            && !OniKindDemonSkill.isAlly(this, candidate)
                            && (candidate == target || candidate instanceof Enemy)).size();
            // Example: a lone target with 150 max health gives one foe and fails both tests;
            // treeReady is left unchanged, so the check repeats next tick.
            if (foes >= 2 || target.getMaxHealth() >= 200.0F) {
                reveal(now, REVEAL_TICKS);
                press(skills.getSkill(PersonalFateSkill.ZAQQUM_TREE.get()).orElse(null));
                this.treeReady = now + TREE_COOLDOWN;
            }
        }

        // Malak al-Mawt: one decisive stroke at close range.
        if (now >= this.malakReady && this.distanceTo(target) <= 8.0 && this.hasLineOfSight(target)) {
            ManasSkillInstance malak = skills.getSkill(NoblePhantasmFateSkill.MALAK_AL_MAWT.get()).orElse(null);
            // The strike runs only when EnergyHelper does not report the entity out of energy for
            // these amounts; the cooldown below restarts whether or not the strike happened.
            if (malak != null && !EnergyHelper.isOutOfEnergy(this, 0.0, 40_000.0)) {
                reveal(now, 60);
                // A full 360-degree turn snaps the entity's facing onto the target before the
                // strike.
                this.lookAt(target, 360.0F, 360.0F);
                MalakAlMawtSkill.strike(malak, this, target, level);
            }
            this.malakReady = now + MALAK_COOLDOWN;
        }
    }

    private void press(@Nullable ManasSkillInstance instance) {
        // Does nothing when the skill is unlearned or the instance reports a cooldown.
        if (instance != null && !instance.onCoolDown(0)) {
            instance.getSkill().onPressed(instance, this, 0, 0);
        }
    }
}
