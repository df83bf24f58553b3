/*
 * Runs an Enkidu servant mob on the server side. It keeps a fixed skill kit learned, swaps
 * attribute stances, and picks skill uses against its current target. aiStep is the hub: after the
 * base AI it ticks Perfect Form and beast calming, refreshes skills, and then either continues an
 * Enuma Elish charge or tries, in order, Enuma Elish, Age of Babylon modes 4, 3, 2 and 1, and the
 * held volley. Readiness for each skill use is stored as an absolute game time. volleyTicks and
 * enumaTicks count an ongoing hold, where -1 means no hold is in progress.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PerfectFormSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.EnumaElishSkill;
import org.cyvitix.fate_tensura_addon.event.EnkiduEvents;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Enkidu — Lancer servant. Shifts stances through Transfiguration and fights with
 * Age of Babylon, saving Enuma Elish for serious threats.
 */
public class EnkiduServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
        "enkidu", ServantProfile.ServantClass.LANCER,
        java.util.Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.CONSTRUCT),
        520, 14, 12, 0.36, 2400, 500_000, 150);

    /**
     * Skill refresh and transfiguration both test tickCount against this period, so they always
     * fall on the same ticks, once every 100 ticks.
     */
    public static final int STANCE_EVERY = 100;
    /**
     * These are gaps in game ticks, added to the current game time when a use starts. A volley can
     * start at most every 60 ticks and is held for 24 of them; spears wait 160 ticks and chains
     * 300.
     */
    public static final int VOLLEY_EVERY = 60, VOLLEY_TICKS = 24, SPEARS_EVERY = 160,
        CHAINS_EVERY = 300;
    /**
     * One id is shared by all four stance modifiers, so removing it before adding gives each
     * attribute at most one stance bonus at a time.
     */
    private static final ResourceLocation STANCE =
        ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "enkidu_transfiguration");

    /** Transfiguration stances; ALL applies every stance bonus at once. */
    private enum Stance { STRENGTH, AGILITY, ENDURANCE, ALL }

    /**
     * Starts as null, so the first transfigure always differs from it and applies a stance.
     */
    private Stance stance;
    /**
     * These start at 0, so each use is available on the first tick that meets its other
     * conditions.
     */
    private long volleyReady, spearsReady, chainsReady;
    /**
     * -1 means idle; a value of 0 or more counts the ticks the current hold has run.
     */
    private int volleyTicks = -1, enumaTicks = -1;

    public EnkiduServantEntity(EntityType<? extends EnkiduServantEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ServantProfile profile() { return PROFILE; }

    // ─── Incarnation and skill upkeep ─────────────────────────────────────────

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The kit is ensured after the base summoning has run.
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
                                                                   net.minecraft.world.DifficultyInstance difficulty,
                                                                   net.minecraft.world.entity.MobSpawnType type,
                                                                   @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        var result = super.finalizeSpawn(level, difficulty, type, data);
        // A spawned Enkidu goes through the same summon path with no summoner and no war, so he
        // also gets his skills.
        summonedBy(null, null);
        return result;
    }

    /** Learns any missing skill of his kit and keeps Perfect Form toggled on. */
    private void keepSkills() {
        // Only skills missing from storage are learned, so calling this every refresh does not
        // relearn anything.
        var storage = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
            IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get(),
            PersonalFateSkill.TRANSFIGURATION.get(),
            PersonalFateSkill.PRESENCE_DETECTION.get(),
            PersonalFateSkill.PERFECT_FORM.get(),
            NoblePhantasmFateSkill.AGE_OF_BABYLON.get(),
            NoblePhantasmFateSkill.ENUMA_ELISH.get()}) {
            if (storage.getSkill(skill).isEmpty()) storage.learnSkill(skill);
        }
        // The filter means Perfect Form is marked dirty only when it actually flips from off to
        // on.
        storage.getSkill(PersonalFateSkill.PERFECT_FORM.get()).filter(i -> !i.isToggled())
            .ifPresent(i -> { i.setToggled(true); i.markDirty(); });
    }

    /** Once whole, every stance bonus applies. */
    @Override
    protected void becomeWhole() {
        // Skills are ensured before the stance is pinned to ALL.
        keepSkills();
        setStance(Stance.ALL);
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when the skill is not learned; every caller checks for that.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /**
     * The slot number picks the Age of Babylon mode. A press is skipped when the skill is missing
     * or that slot is cooling down.
     */
    private void press(ManasSkill skill, int slot) {
        ManasSkillInstance instance = skill(skill);
        if (instance == null || instance.onCoolDown(slot)) return;
        instance.getSkill().onPressed(instance, this, 0, slot);
    }

    // ─── Hunting ──────────────────────────────────────────────────────────────

    /** Beasts are never taken as targets. */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A beast is dropped without calling super, so the current target is kept rather than
        // cleared.
        if (target != null && EnkiduEvents.beast(target)) return;
        super.setTarget(target);
    }

    /** Turns head and body fully toward the target before a skill fires. */
    private void aimAt(LivingEntity target) {
        // Head and body are snapped to the new yaw on this tick, so a skill fired right after
        // faces the target instead of waiting for the look control to turn him.
        getLookControl().setLookAt(target, 90f, 90f);
        lookAt(target, 360f, 360f);
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only server-side while he is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;

        PerfectFormSkill.tick(this);
        EnkiduEvents.calmBeasts(this);

        if (tickCount % STANCE_EVERY == 0) keepSkills(); // re-learn anything lost
        // While incarnated the stance stays ALL, and transfiguration below is skipped.
        if (incarnated() && stance != Stance.ALL) setStance(Stance.ALL);

        LivingEntity target = getTarget();

        // An Enuma Elish charge in progress takes over the tick.
        if (enumaTicks >= 0) {
            // While charging, no other skill runs, even with a null or dead target, which enuma()
            // handles by releasing.
            enuma(target);
            return;
        }

        // Losing the target cancels a running volley, so it cannot resume against a later target.
        if (target == null || !target.isAlive() || isOrderedToSit() || isPassenger()) {
            volleyTicks = -1;
            return;
        }

        long now = level.getGameTime();
        double dist = distanceTo(target);
        boolean sees = hasLineOfSight(target);

        // ── Transfiguration reads the fight ────────────────────────────────────
        if (tickCount % STANCE_EVERY == 0 && !incarnated()) transfigure(dist);

        // The checks below run in a fixed order, and only Enuma Elish ends the tick early; several
        // Age of Babylon modes can fire on the same tick.
        ManasSkillInstance enuma = skill(NoblePhantasmFateSkill.ENUMA_ELISH.get());

        // ── Enuma Elish: only against servants, counter-force threats, or when
        // badly hurt, with enough MP and a clear line within range ─────────────
        if (enuma != null && !enuma.onCoolDown(0) && mp() >= 400_000 && sees
            && dist <= 96 && !trivial(target)
            && (EnumaElishSkill.counterForce(target) > 1f || isServant(target)
                || getHealth() < getMaxHealth() * 0.4f)) {
            // The charge starts at 0, and enuma() increments before holding, so the first onHeld
            // call gets 1.
            enumaTicks = 0;
            enuma(target);
            return;
        }

        // ── Age of Babylon ─────────────────────────────────────────────────────
        boolean amid = worthy(target);
        // Mode 4 only against worthy foes.
        if (amid) press(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 4);

        // Incoming projectiles from non-allies trigger mode 3.
        if (shotAt(level)) {
            // Mode 3 can fire on every tick that a projectile qualifies, limited only by the
            // skill's own slot cooldown.
            aimAt(target);
            press(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 3);
        }

        // ── Heaven's Chain on a target not yet bound ───────────────────────────
        if (now >= chainsReady && sees && dist <= 48 && !trivial(target) && !bound(level, target)) {
            // The 300-tick wait starts even if press() then skips because the slot is on cooldown.
            chainsReady = now + CHAINS_EVERY;
            aimAt(target);
            press(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 2);
        }

        // ── Mode 1 against packs or distant targets ────────────────────────────
        if (now >= spearsReady && sees && (crowded(level, target) || dist > 24)) {
            // A pack, or a target beyond 24 blocks, triggers mode 1; as with chains, the gap is
            // set before pressing.
            spearsReady = now + SPEARS_EVERY;
            aimAt(target);
            press(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 1);
        }

        // ── Volley at range ────────────────────────────────────────────────────
        if (volleyTicks < 0 && now >= volleyReady && sees && dist >= 3 && dist <= 64) {
            // Starts a new volley only when none is running; the next one can start 60 ticks after
            // this one.
            volleyReady = now + VOLLEY_EVERY;
            volleyTicks = 0;
        }
        // The target is non-null here, because the null case returned earlier.
        if (volleyTicks >= 0) volley(target);
    }

    /** Holds the volley for up to VOLLEY_TICKS ticks. */
    private void volley(LivingEntity target) {
        ManasSkillInstance babylon = skill(NoblePhantasmFateSkill.AGE_OF_BABYLON.get());
        // The counter is incremented before the check, so onHeld receives 1 through 24. The 25th
        // call resets to -1 without holding, and no release is sent.
        if (babylon == null || ++volleyTicks > VOLLEY_TICKS) { volleyTicks = -1; return; }
        aimAt(target);
        babylon.getSkill().onHeld(babylon, this, volleyTicks, 0);
    }

    /** Charges Enuma Elish, releasing it once charged or when the target is gone. */
    private void enuma(@Nullable LivingEntity target) {
        ManasSkillInstance enuma = skill(NoblePhantasmFateSkill.ENUMA_ELISH.get());
        if (enuma == null) { enumaTicks = -1; return; }
        // A gone target is not aimed at; it triggers the release below instead.
        if (target != null && target.isAlive()) aimAt(target);
        // Mastery halves the charge time.
        int chargeTicks = enuma.isMastered(this) ? 20 : 40;
        enumaTicks++;
        // He stays in place for every tick of the charge.
        getNavigation().stop();
        if (target == null || !target.isAlive()) {
            // The release receives 0 where a full charge passes its tick count.
            enuma.getSkill().onRelease(enuma, this, 0, 0, 0);
            enumaTicks = -1;
        } else if (enumaTicks <= chargeTicks) {
            // Unmastered, onHeld runs for ticks 1 to 40 and the release fires on tick 41;
            // mastered, it runs for 1 to 20 and releases on 21.
            enuma.getSkill().onHeld(enuma, this, enumaTicks, 0);
        } else {
            enuma.getSkill().onRelease(enuma, this, enumaTicks, 0, 0);
            enumaTicks = -1;
        }
    }

    // ─── Transfiguration ──────────────────────────────────────────────────────

    private void transfigure(double dist) {
        // Health below half always wins over distance. With 100 max health, 49 health gives
        // ENDURANCE even at 20 blocks, while 80 health gives AGILITY at 12 blocks and STRENGTH at
        // 5.
        Stance next = getHealth() < getMaxHealth() * 0.5f ? Stance.ENDURANCE
            : dist > 8 ? Stance.AGILITY
            : Stance.STRENGTH;
        // An unchanged stance is skipped, so the particles and sound play only on a real switch.
        if (next != stance) setStance(next);
    }

    private void setStance(Stance next) {
        // Each attribute gets its bonus or 0, and 0 only removes the old modifier. STRENGTH adds
        // 50% of base attack; AGILITY adds 30% of base speed; ENDURANCE adds 10 armor and 6
        // toughness; ALL adds all four.
        stance = next;
        modifier(Attributes.ATTACK_DAMAGE,
            next == Stance.ALL || next == Stance.STRENGTH ? 0.5 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(Attributes.MOVEMENT_SPEED,
            next == Stance.ALL || next == Stance.AGILITY ? 0.3 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(Attributes.ARMOR,
            next == Stance.ALL || next == Stance.ENDURANCE ? 10.0 : 0, AttributeModifier.Operation.ADD_VALUE);
        modifier(Attributes.ARMOR_TOUGHNESS,
            next == Stance.ALL || next == Stance.ENDURANCE ? 6.0 : 0, AttributeModifier.Operation.ADD_VALUE);
        // The effects are sent only from the server level.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_OFF,
                getX(), getY(0.5), getZ(), 20, 0.4, 0.8, 0.4, 0.1);
            sl.playSound(null, blockPosition(),
                net.minecraft.sounds.SoundEvents.ROOTED_DIRT_PLACE,
                net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 0.8f);
        }
    }

    /**
     * Removes the old stance modifier and then adds the new one as transient, so it is not saved
     * with the entity. This is why becomeWhole and aiStep reapply it.
     */
    private void modifier(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                          double amount, AttributeModifier.Operation op) {
        var instance = getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(STANCE);
        if (amount != 0) instance.addTransientModifier(new AttributeModifier(STANCE, amount, op));
    }

    // ─── Restraint ────────────────────────────────────────────────────────────

    @Override
    protected boolean wantsToHunt(LivingEntity e) {
        // A beast is never prey.
        if (EnkiduEvents.beast(e)) return false;
        // Bound to a master, or facing servants and players: the base rules apply.
        if (!free()) return super.wantsToHunt(e);
        // Servants and players use the base rules even when he is free; any other entity must also
        // pass hostileCreature.
        if (e instanceof ServantEntity || e instanceof Player) return super.wantsToHunt(e);
        // Free, he hunts hostile creatures only.
        return super.wantsToHunt(e) && hostileCreature(e);
    }

    // ─── Triage ───────────────────────────────────────────────────────────────

    private static boolean isServant(LivingEntity e) {
        // Either the entity class or the SERVANT trait counts.
        return e instanceof ServantEntity || FateTraits.has(e, FateTrait.SERVANT);
    }

    /** Servants and strong foes — weighed by EP and max health. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        // A target with no existence data can still qualify by being a servant or by its health.
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        return isServant(target)
            || target.getMaxHealth() >= 800
            || (ex != null && ex.getEP() >= 400_000);
    }

    /**
     * The target's own box is inside the search area, so the target counts when it is huntable.
     * Three therefore means the target plus two others within 8 blocks.
     */
    private boolean crowded(ServerLevel level, LivingEntity target) {
        // Three or more huntable, non-trivial entities around the target.
        return level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(8),
            e -> e != this && e.isAlive() && wouldHunt(e) && !trivial(e)).size() >= 3;
    }

    /** Whether a Heaven's Chain near the target already holds it. */
    private boolean bound(ServerLevel level, LivingEntity target) {
        for (var chain : level.getEntitiesOfClass(
            org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity.class,
            target.getBoundingBox().inflate(8))) {
            // The chain must hold this exact entity instance.
            if (chain.target() == target) return true;
        }
        return false;
    }

    /** A moving projectile from a non-ally heading toward him. */
    private boolean shotAt(ServerLevel level) {
        // Projectiles are searched within 12 blocks of him, and those without a living owner are
        // ignored.
        for (net.minecraft.world.entity.projectile.Projectile p : level.getEntitiesOfClass(
            net.minecraft.world.entity.projectile.Projectile.class,
            getBoundingBox().inflate(12))) {
            if (!(p.getOwner() instanceof LivingEntity owner)
                || AgeOfBabylonSkill.ally(this, owner)) continue;
            // A squared speed above 0.01 means faster than 0.1 blocks per tick. A dot product
            // above 0.8 means the flight path is within about 37 degrees of a straight line to his
            // position.
            if (p.getDeltaMovement().lengthSqr() > 0.01
                && p.getDeltaMovement().normalize()
                .dot(position().subtract(p.position()).normalize()) > 0.8) {
                return true;
            }
        }
        return false;
    }
}
