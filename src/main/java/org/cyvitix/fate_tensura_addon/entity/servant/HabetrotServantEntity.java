/*
 * Makes a support servant mob whose server tick refreshes its skill kit, then, while fighting,
 * spends two countdown timers on healing or buffing herself and her owner, and every 20th tick
 * checks whether to cast the Wheel of Time at the target. A firing black barrel pauses all of
 * this, and a target that canAttack rejects is cleared first. The timers count down only on ticks
 * where she fights, and the Noble Phantasm is gated by its own mode-0 cooldown and an mp()
 * threshold.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.LuckySpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.QuickSpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot.BlackBarrel;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot.WheelOfTimeSkill;
import org.cyvitix.fate_tensura_addon.entity.habetrot.BlackBarrelEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeKind;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Habetrot, Rider. Supports herself and her owner with Lucky and Quick
 * Spinning, and casts her Noble Phantasm, the Wheel of Time, at worthy targets.
 */
public class HabetrotServantEntity extends ServantEntity {

    /**
     * Identity and base stats; profile() returns this one shared instance.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "habetrot",
            ServantProfile.ServantClass.RIDER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.FAE,
                    FateTrait.FAIRY_KNIGHT),
            220.0,
            3.0, 3.0, 0.30,
            2_000.0,
            300_000.0,
            90.0);

    /**
     * Countdown to the next Lucky Spinning: it starts at 60, resets to 800 after each spin and
     * only counts on fighting ticks.
     */
    private int nextLucky = 60;
    /**
     * Countdown to the next Quick Spinning: it starts at 200, resets to 1200 after each spin and
     * only counts on fighting ticks.
     */
    private int nextQuick = 200;

    public HabetrotServantEntity(EntityType<? extends HabetrotServantEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        super.summonedBy(summoner, war, loyaltyBonus);
        // Only missing skills are learned, so running this after the parent summon adds nothing
        // twice.
        keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns that are not summons still get her kit, because this runs the summon path with no
        // summoner and no war.
        summonedBy(null, null);
        return result;
    }

    /** Learns any missing skill of her kit. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] kit = new ManasSkill[] {
                PersonalFateSkill.HABETROT_ITEM_CONSTRUCTION.get(),
                PersonalFateSkill.FAIRY_EYES_C.get(),
                PersonalFateSkill.LUCKY_SPINNING.get(),
                PersonalFateSkill.QUICK_SPINNING.get(),
                PersonalFateSkill.FAIRY_KNIGHT_B.get(),
                NoblePhantasmFateSkill.WHEEL_OF_TIME.get(),
        };
        // The same learn-if-missing loop, run again from aiStep every 100 ticks.
        for (ManasSkill skill : kit) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
    }

    private @Nullable ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when she lacks the skill.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }
        // She stands still and does nothing else while her black barrel fires.
        if (BlackBarrelEntity.firing(this)) {
            // Stopping navigation holds her in place, and the early return also freezes both spin
            // timers while the barrel fires.
            this.getNavigation().stop();
            return;
        }

        LivingEntity target = this.getTarget();
        // Drop targets she may not attack.
        if (target != null && !this.canAttack(target)) {
            this.setTarget(null);
            target = null;
        }

        // A getBehaviour() value of 1 also counts as not fighting, as do sitting and an absent or
        // dead target.
        boolean fighting = target != null && target.isAlive() && !this.isOrderedToSit()
                && this.getBehaviour() != 1;
        if (!fighting) {
            return;
        }

        LivingEntity owner = this.getOwner();

        // Lucky Spinning when she, or her owner nearby, is below 60% health.
        if (--this.nextLucky <= 0
                && (this.getHealth() < this.getMaxHealth() * 0.6f
                || (owner != null && owner.isAlive() && owner.distanceTo(this) < 12
                && owner.getHealth() < owner.getMaxHealth() * 0.6f))) {
            // The timer is lowered before the test, so from 60 the first spin can come on the 60th
            // fighting tick; after that it stays at or below 0 and fires once someone is under 60%
            // (below 60 of 100).
            LuckySpinningSkill.spin(level, this, 25);
            this.nextLucky = 800;
        }

        // Quick Spinning on a nearby owner who is not yet charged, while she is above half health.
        if (--this.nextQuick <= 0 && owner != null && owner.isAlive()
                && owner.distanceTo(this) < 16
                && this.getHealth() > this.getMaxHealth() * 0.5f
                && !QuickSpinningSkill.charged(owner)) {
            // From 200, the first spin can come on the 200th fighting tick; it needs the owner
            // within 16 blocks, her health above half and the owner not yet charged.
            QuickSpinningSkill.spin(level, this, owner, false);
            this.nextQuick = 1200;
        }

        // The Noble Phantasm check runs only on every 20th tick, against a worthy target in sight
        // within 64 blocks.
        if (this.tickCount % 20 != 0 || this.distanceTo(target) > 64 || !this.hasLineOfSight(target)
                || !worthy(target)) {
            return;
        }
        ManasSkillInstance np = skill(NoblePhantasmFateSkill.WHEEL_OF_TIME.get());
        // Needs mode 0 off cooldown and at least 150,000 from mp().
        if (np == null || np.onCoolDown(0) || mp() < 150_000) {
            return;
        }
        // The energy helper gets 150,000, the same amount as the threshold just checked, before
        // she turns to the target and casts.
        EnergyHelper.isOutOfEnergy(this, 0, 150_000);
        this.lookAt(target, 360, 360);
        WheelOfTimeSkill.cast(level, this, target, false);
        // The 900-tick cooldown on mode 0 is what the onCoolDown check reads on later ticks.
        np.setCoolDown(900, 0);
        np.markDirty();
    }

    /** She never attacks Habetrot fae. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Other fae kinds and all other entities go on to the parent check.
        if (target instanceof FaeEntity fae && fae.kind() == FaeKind.HABETROT) {
            return false;
        }
        return super.canAttack(target);
    }

    /** Whether the target is worth her Noble Phantasm. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        // A fae counts only when its kind is a lord.
        if (target instanceof FaeEntity fae && !fae.kind().lord()) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0 : existence.getEP();
        // Any one of these is enough: a servant by class or trait, a player, max health of 150 or
        // more, EP of 50,000 or more, or black barrel immortality of 2 or more; with no existence
        // data, EP counts as 0.
        return servant || target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000
                || BlackBarrel.immortality(target) >= 2;
    }
}
