/*
 * Builds the Cu Chulainn servants on top of ServantEntity: a shared base gives each kind its fixed
 * weapon and skill kit, and three nested subclasses supply that kit and their per-tick combat.
 * Summoning and spawn finalisation equip the weapon and learn the kit. On the server, aiStep
 * re-checks the kit every 100 ticks and hands each tick to the subclass's fight method, with a
 * flag saying whether a live target is being engaged. The cooldown counters are counted down only
 * inside fight while that flag is set, so they pause out of combat.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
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
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.CurruidCoinchennSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.GaeBolgThrustSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.WickerManSkill;
import org.cyvitix.fate_tensura_addon.event.CuChulainnEvents;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.magus.rune.Inscription;
import org.cyvitix.fate_tensura_addon.magus.rune.Interp;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneBolts;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneSpell;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * The three Cu Chulainn servants: the Lancer, the Caster and the Berserker Alter.
 *
 * <p>Each keeps its fixed skill kit and weapon, and runs its own combat logic
 * against its current target.
 */
public abstract class CuServantEntity extends ServantEntity {

    /** Ticks until the next Gae Bolg attempt. */
    private int nextNp = 200;
    /** Ticks until the next rune bolt. */
    protected int nextRune = 40;

    protected CuServantEntity(EntityType<? extends CuServantEntity> type, Level level) {
        super(type, level);
        // A main-hand drop chance of zero keeps the fixed weapon from dropping as loot, since
        // keepSkills can always hand out a new copy.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    /** The servant's fixed kit. */
    protected abstract List<ManasSkill> skills();

    /** The weapon this servant always holds, if any. */
    @Nullable
    protected ItemStack weapon() {
        // Returning null means no weapon, as for the Caster, so keepSkills never re-equips one and
        // gaeBolg's weapon check never passes for that kind.
        return null;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The weapon is put in the main hand before the base summon logic runs, and the kit is
        // learned only after it.
        ItemStack weapon = weapon();
        if (weapon != null) this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff,
                                        MobSpawnType spawn, @Nullable SpawnGroupData data) {
        SpawnGroupData out = super.finalizeSpawn(level, diff, spawn, data);
        // Spawns that go through finalizeSpawn run the two-argument summonedBy with no summoner
        // and no war id, so these servants also get their weapon and kit; the base result is
        // returned unchanged.
        summonedBy(null, null);
        return out;
    }

    private void keepSkills() {
        // Only skills the entity has not learned yet are learned, so calling this again every 100
        // ticks never adds duplicates.
        SkillStorage learned = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : skills())
            if (learned.getSkill(skill).isEmpty()) learned.learnSkill(skill);
        // Re-equip the weapon unless Curruid Coinchenn is worn
        ItemStack weapon = weapon();
        // Items are compared by type only, so a Gae Bolg with other count or data is left alone;
        // any other main-hand item is replaced by a new stack.
        if (weapon != null
                && !CurruidCoinchennSkill.worn(this)
                && !getMainHandItem().getItem().equals(weapon.getItem()))
            this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The checks below run only on the server and only for a living entity.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        // At 20 ticks a second this restores a lost skill or weapon within about five seconds.
        if (this.tickCount % 100 == 0) keepSkills();
        CuChulainnEvents.tick(this);

        LivingEntity target = this.getTarget();
        // Fighting needs a live target, no sit order, and a behaviour other than 1; fight still
        // runs each tick when this is false, and target may then be null.
        boolean fighting = target != null && target.isAlive()
                && !this.isOrderedToSit() && this.getBehaviour() != 1;
        fight(level, target, fighting);
    }

    /** The kind-specific combat logic, run every server tick. */
    protected abstract void fight(ServerLevel level, @Nullable LivingEntity target, boolean fighting);

    /** Strips Curruid Coinchenn when the entity is removed for good. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy holds for kills and discards but not for chunk unloads or dimension
        // changes, so an entity that is only unloaded keeps Curruid Coinchenn.
        if (reason.shouldDestroy()) CurruidCoinchennSkill.strip(this);
        super.remove(reason);
    }

    /** Starts a Gae Bolg thrust when the cooldown is up and the target is in reach and sight. */
    protected void gaeBolg(ServerLevel level, LivingEntity target, boolean alter) {
        // The counter drops only while fighting and can go below zero, so once it is spent the
        // thrust fires on the first tick the target is within 24 blocks and in sight.
        nextNp--;
        if (nextNp > 0 || this.distanceTo(target) > 24 || !this.hasLineOfSight(target))
            return;
        // A thrust already in progress is not restarted, and the counter is left spent so it can
        // fire when that one ends.
        if (GaeBolgThrustSkill.striking(this)) return;
        if (!(this.getMainHandItem().getItem() instanceof GaeBolgItem)) return;
        this.lookAt(target, 360, 360);
        GaeBolgThrustSkill.start(level, this, target, alter);
        // Resets to 1800 to 2399 ticks, about 90 to 120 seconds of fighting before the next
        // attempt.
        nextNp = 1800 + random.nextInt(600);
    }

    // --- Lancer ----------------------------------------------------------

    /** Lancer: fights with Gae Bolg. */
    public static class Lancer extends CuServantEntity {

        public static final ServantProfile PROFILE = new ServantProfile(
                "cu_lancer", ServantProfile.ServantClass.LANCER, Set.of(
                FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN, FateTrait.MALE,
                FateTrait.DIVINE),
                320, 13, 6, 0.32, 2000, 120000, 100);

        public Lancer(EntityType<? extends Lancer> type, Level level) {
            super(type, level);
        }

        @Override
        public ServantProfile profile() {
            return PROFILE;
        }

        @Override
        protected ItemStack weapon() {
            // Each call builds a new stack, so the entity never holds a stack shared with another
            // caller.
            return new ItemStack(CuItems.GAE_BOLG.get());
        }

        @Override
        protected List<ManasSkill> skills() {
            return List.<ManasSkill>of(
                    IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                    IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get(),
                    PersonalFateSkill.PROTECTION_FROM_ARROWS.get(),
                    PersonalFateSkill.ATH_NGABLA.get(),
                    PersonalFateSkill.CU_DISENGAGE.get(),
                    NoblePhantasmFateSkill.GAE_BOLG.get(),
                    NoblePhantasmFateSkill.GAE_BOLG_BARBED.get(),
                    MagecraftSkills.RUNE_MAGECRAFT.get());
        }

        @Override
        protected void fight(ServerLevel level, @Nullable LivingEntity target, boolean fighting) {
            // Passing false selects the plain Gae Bolg thrust; the Alter passes true.
            if (fighting) gaeBolg(level, target, false);
        }
    }

    // --- Caster ----------------------------------------------------------

    public static class Caster extends CuServantEntity {

        public static final ServantProfile PROFILE = new ServantProfile(
                "cu_caster", ServantProfile.ServantClass.CASTER, Set.of(
                FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN, FateTrait.MALE,
                FateTrait.DIVINE),
                260, 6, 4, 0.27, 2400, 300000, 120);

        public Caster(EntityType<? extends Caster> type, Level level) {
            super(type, level);
        }

        @Override
        public ServantProfile profile() {
            return PROFILE;
        }

        @Override
        protected List<ManasSkill> skills() {
            return List.<ManasSkill>of(
                    IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                    IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get(),
                    PersonalFateSkill.PROTECTION_FROM_ARROWS.get(),
                    PersonalFateSkill.HAUNTED_LAND_TERRITORY.get(),
                    PersonalFateSkill.CU_BATTLE_CONTINUATION.get(),
                    PersonalFateSkill.CU_DISENGAGE.get(),
                    PersonalFateSkill.PRIMORDIAL_RUNE.get(),
                    MagecraftSkills.RUNE_MAGECRAFT.get(),
                    NoblePhantasmFateSkill.WICKER_MAN.get());
        }

        /**
         * Starts at 400 ticks, so Wicker Man cannot come before 20 seconds of fighting.
         */
        private int npTimer = 400;

        @Override
        protected void fight(ServerLevel level, @Nullable LivingEntity target, boolean fighting) {
            if (!fighting) return;

            // Fire rune bolt at the target on a cooldown
            nextRune--;
            // Unlike gaeBolg, the bolt needs the target strictly closer than 24 blocks.
            if (nextRune <= 0 && this.distanceTo(target) < 24 && this.hasLineOfSight(target)) {
                this.lookAt(target, 360, 360);
                this.swing(InteractionHand.MAIN_HAND);
                RuneSpell spell = RuneSpell.resolve(
                        new Inscription(Inscription.Medium.AIR, List.of(
                                Interp.ANSUZ_FIRE, Interp.KENAZ_KINDLING)), 1.0, 1.5);
                // If resolve yields no spell, no bolt is flung, but the cooldown below still
                // resets.
                if (spell != null)
                    RuneBolts.fling(level, new RuneCasting.Caster(this, null, 0), spell, target);
                // Resets to 40 to 69 ticks, roughly two to three and a half seconds between bolts.
                nextRune = 40 + random.nextInt(30);
            }

            // Wicker Man against sturdy targets in reach
            npTimer--;
            // No line-of-sight check applies here; the timer keeps falling while the target is
            // weak or far, so the call fires as soon as the target has over 80 health and is
            // within 22 blocks.
            if (npTimer <= 0 && target.getHealth() > 80 && this.distanceTo(target) < 22) {
                WickerManSkill.call(level, this);
                // Resets to 6000 to 7199 ticks, five to six minutes of fighting.
                npTimer = 6000 + random.nextInt(1200);
            }
        }
    }

    // --- Berserker (Alter) -----------------------------------------------

    public static class Alter extends CuServantEntity {

        public static final ServantProfile PROFILE = new ServantProfile(
                "cu_alter", ServantProfile.ServantClass.BERSERKER, Set.of(
                FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN, FateTrait.MALE,
                FateTrait.DIVINE, FateTrait.EVIL),
                420, 15, 8, 0.31, 2600, 120000, 110);

        public Alter(EntityType<? extends Alter> type, Level level) {
            super(type, level);
        }

        @Override
        public ServantProfile profile() {
            return PROFILE;
        }

        @Override
        protected ItemStack weapon() {
            return new ItemStack(CuItems.GAE_BOLG_ALTER.get());
        }

        @Override
        protected List<ManasSkill> skills() {
            return List.<ManasSkill>of(
                    IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                    IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.C).get(),
                    PersonalFateSkill.PROTECTION_FROM_ARROWS.get(),
                    PersonalFateSkill.CU_MAD_ENHANCEMENT.get(),
                    PersonalFateSkill.THE_MAD_KING.get(),
                    PersonalFateSkill.MADNESS_OF_THE_SPIRIT.get(),
                    NoblePhantasmFateSkill.GAE_BOLG_ALTER.get(),
                    NoblePhantasmFateSkill.GAE_BOLG_CARNAGE.get(),
                    NoblePhantasmFateSkill.CURRUID_COINCHENN.get(),
                    MagecraftSkills.RUNE_MAGECRAFT.get());
        }

        @Override
        public boolean refusesOrders() {
            // This kind always answers false, whatever the base class returns.
            return false;
        }

        @Override
        protected void fight(ServerLevel level, @Nullable LivingEntity target, boolean fighting) {
            // Check Curruid Coinchenn once a second
            if (this.tickCount % 20 == 0) curruid(fighting);
            // While Curruid Coinchenn is worn gaeBolg is not called, so its countdown also pauses
            // until the skill is toggled off.
            if (fighting && !CurruidCoinchennSkill.worn(this))
                gaeBolg(level, target, true);
        }

        /** Toggles Curruid Coinchenn on below half health in a fight, and off once
         *  nearly healed out of one. */
        private void curruid(boolean fighting) {
            // Without the skill learned nothing happens; keepSkills learns it again within 100
            // ticks.
            ManasSkillInstance inst = SkillAPI.getSkillsFrom(this).getSkill(NoblePhantasmFateSkill.CURRUID_COINCHENN.get()).orElse(null);
            if (inst == null) return;
            boolean on = inst.isToggled();
            // The gap between the 50% and 95% thresholds stops flicker: with 400 max health it
            // turns on below 200 while fighting and off only at 380 or more once out of the fight,
            // and nothing changes between the two. Both branches make the same onPressed call; the
            // current toggle state decides which branch runs.
            if (!on && fighting && this.getHealth() < this.getMaxHealth() * 0.5f)
                inst.getSkill().onPressed(inst, this, 0, 0);
            else if (on && !fighting && this.getHealth() >= this.getMaxHealth() * 0.95f)
                inst.getSkill().onPressed(inst, this, 0, 0);
        }
    }
}
