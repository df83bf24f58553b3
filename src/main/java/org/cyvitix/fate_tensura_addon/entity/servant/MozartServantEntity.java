/*
 * Runs the server-side behaviour of a Caster servant each tick. aiStep refreshes his skills every
 * 100 ticks through keepSkills. A running Requiem or Nachtmusik, tracked by a tick counter that is
 * -1 when idle, takes the whole tick. Otherwise aiStep picks between starting Nachtmusik when
 * there is no target, starting Requiem, appraising, firing a sound blast and backing away.
 * Cooldowns are stored as absolute game times and compared with level.getGameTime(). remove ends
 * any running performance and stops its music before the entity leaves the level.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.MusicSkills;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.Performance;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Wolfgang Amadeus Mozart — Servant Caster.
 */
public class MozartServantEntity extends ServantEntity {
    /**
     * Shared by every Mozart instance and returned by profile().
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "mozart", ServantProfile.ServantClass.CASTER,
            Set.of(FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN),
            360.0, 6.0, 6.0, 0.32, 2400.0, 300_000.0, 110.0);

    /**
     * Cooldowns and channel lengths are in ticks, at 20 per second: the blast cooldown of 50 is
     * 2.5 s, and the Requiem cooldown of 1800 is 90 s.
     */
    public static final int BLAST_COOLDOWN = 50;
    public static final int REQUIEM_TICKS = 500;
    public static final int REQUIEM_COOLDOWN = 1800;
    public static final int NACHTMUSIK_TICKS = 420;
    public static final int APPRAISE_COOLDOWN = 400;
    /**
     * BLAST_COST is the energy amount checked before each bolt, while REQUIEM_START is the least
     * MP needed to begin Requiem, not a cost.
     */
    public static final double BLAST_COST = 2000.0;
    public static final double REQUIEM_START = 100000.0;
    public static final double BLAST_RANGE = 24.0;
    public static final float BLAST_DAMAGE = 22.0F;

    /**
     * Game times at which each action may next run; starting at zero, each action is allowed on
     * its first eligible tick.
     */
    private long blastReady;
    private long requiemReady;
    private long appraiseReady;
    private long nachtmusikReady;
    /**
     * Channel counters: -1 means not playing, and 0 or more is the tick index passed to onHeld.
     * Each channel is started only when the other is idle, because aiStep returns early while
     * either runs, so both are never active at once.
     */
    private int requiemTicks = -1;
    private int nachtmusikTicks = -1;

    public MozartServantEntity(EntityType<? extends MozartServantEntity> type, Level level) {
        super(type, level);
        // The baton never drops when he dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() { return PROFILE; }

    // =========================================================
    //  Always armed with the baton
    // =========================================================

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // keepSkills runs after the base summon setup, so it reads incarnated() as that setup
        // leaves it.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.MOZART_BATON.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns also go through the two-argument summonedBy with no summoner and no war, so a
        // spawned Mozart gets the same setup.
        this.summonedBy(null, null);
        return result;
    }

    /** Teaches any missing skill; once incarnated, the upgraded forms replace the old ones. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        // Picks the incarnated or base form of two skills, so after incarnation this loop learns
        // Amadeus and Melody of Angel, and the block below forgets the base forms.
        ManasSkill protection = this.incarnated() ? PersonalFateSkill.AMADEUS.get() : PersonalFateSkill.PROTECTION_OF_THE_MUSIC_GOD.get();
        ManasSkill appreciation = this.incarnated() ? PersonalFateSkill.MELODY_OF_ANGEL.get() : PersonalFateSkill.APPRECIATION_OF_ART.get();
        for (ManasSkill skill : new ManasSkill[]{protection, appreciation,
                PersonalFateSkill.EINE_KLEINE_NACHTMUSIK.get(), NoblePhantasmFateSkill.REQUIEM_FOR_DEATH.get()}) {
            // Checking first keeps the 100-tick refresh from learning a skill again that is
            // already held.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        // Incarnated, the pre-incarnation skills are forgotten.
        if (this.incarnated()) {
            for (ManasSkill old : new ManasSkill[]{PersonalFateSkill.PROTECTION_OF_THE_MUSIC_GOD.get(),
                    PersonalFateSkill.APPRECIATION_OF_ART.get()}) {
                if (skills.getSkill(old).isPresent()) {
                    skills.forgetSkill(old);
                }
            }
        }
    }

    @Override
    protected void becomeWhole() {
        // Becoming whole swaps the skills at once instead of waiting for the next 100-tick
        // refresh.
        this.keepSkills();
    }

    private @Nullable ManasSkillInstance skill(ManasSkill skill) {
        // Null when the skill is not learned, and each caller checks for that.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The client side and dead servants do nothing here.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        long now = level.getGameTime();
        // Restores any of the four skills that has gone missing, at most 100 ticks after it is
        // lost.
        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }
        LivingEntity target = this.getTarget();
        // A performance in progress takes the whole tick.
        if (this.requiemTicks >= 0) {
            this.requiem(level, target);
            return;
        }
        if (this.nachtmusikTicks >= 0) {
            this.nachtmusik(target);
            return;
        }
        if (target == null || !target.isAlive()) {
            // No target: with enough MP and unhurt, he plays Nachtmusik.
            if (now >= this.nachtmusikReady && !this.hasEffect(AllEffects.ENCORE)
                    && this.mp() >= this.maxMp() * 0.5 && !this.isOrderedToSit() && this.hurtTime == 0) {
                this.nachtmusikTicks = 0;
                // The pause counts from the start of the recital, so after a full 420-tick recital
                // the next one can begin only 180 ticks later.
                this.nachtmusikReady = now + 600L; // 30s pause between recitals
            }
            return;
        }
        // Sitting blocks new attacks only, since a running channel was already handled above.
        if (this.isOrderedToSit()) {
            return;
        }
        double dist = this.distanceTo(target);
        // Requiem — only for a worthy target or a crowd of foes.
        if (now >= this.requiemReady && this.mp() >= REQUIEM_START && dist <= 28.0
                && (this.worthy(target) || this.crowded(level))) {
            // The cooldown counts from the start, and the early return skips any blast or
            // appraisal this tick.
            this.requiemReady = now + REQUIEM_COOLDOWN;
            this.requiemTicks = 0;
            return;
        }
        // Players and Servants in sight are appraised.
        if (now >= this.appraiseReady && dist <= BLAST_RANGE && this.hasLineOfSight(target)
                && (target instanceof Player || FateTraits.has(target, FateTrait.SERVANT))) {
            // This does not return, so a blast can follow on the same tick.
            this.appraiseReady = now + APPRAISE_COOLDOWN;
            this.appraise(target);
        }
        if (now >= this.blastReady && dist <= BLAST_RANGE && this.hasLineOfSight(target)) {
            this.blastReady = now + BLAST_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, BLAST_COST)) {
                this.blast(level, target);
            }
            // Without the energy the bolt is skipped, but the cooldown is still spent.
        }
        // Within 5 blocks he repaths every 10 ticks to keep his distance.
        if (dist < 5.0 && this.tickCount % 10 == 0) {
            this.keepAway(target);
        }
    }

    /** Turns head and body to face the target. */
    private void aimAt(LivingEntity target) {
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 360.0F, 360.0F);
        // Matches the head yaw to the body yaw so both face the target.
        this.setYHeadRot(this.getYRot());
    }

    private void keepAway(LivingEntity target) {
        // Only the horizontal offset is kept, so he retreats across the ground and never aims up
        // or down.
        Vec3 away = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        // When standing at the target's x and z, there is no direction to normalise, so he stays
        // put.
        if (away.lengthSqr() < 1.0E-4) {
            return;
        }
        // Target point 7 blocks further out along that direction, reached at speed 1.3.
        Vec3 to = this.position().add(away.normalize().scale(7.0));
        this.getNavigation().moveTo(to.x, to.y, to.z, 1.3);
    }

    // =========================================================
    //  Sound Blast — note particles marching out to a thunderous report
    // =========================================================

    private void blast(ServerLevel level, LivingEntity target) {
        this.aimAt(target);
        Vec3 from = this.getEyePosition();
        Vec3 to = target.getBoundingBox().getCenter();
        Vec3 dir = to.subtract(from).normalize();
        double length = from.distanceTo(to);
        // One note particle per block from eye to target centre; for a length of 10.5, d runs 1 to
        // 10 and a sonic boom shows at 3, 6 and 9.
        for (double d = 1.0; d < length; d += 1.0) {
            Vec3 p = from.add(dir.scale(d));
            // The speed argument d/length grows from near 0 to near 1 along the beam.
            level.sendParticles(ParticleTypes.NOTE, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, d / length);
            if ((int) d % 3 == 0) {
                level.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Uses the sound-blast damage type, with Mozart as both direct and causing entity.
        DamageSource sound = new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(MusicSkills.SOUND_BLAST), this, this);
        target.hurt(sound, BLAST_DAMAGE);
        // knockback pushes away from the given vector, so passing the reversed direction drives
        // the target away from him.
        target.knockback(0.8, -dir.x, -dir.z);
        this.swing(InteractionHand.MAIN_HAND);
        // Bell pitch varies at random between 0.6 and 1.4.
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.HOSTILE, 1.5F, 0.6F + this.random.nextFloat() * 0.8F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 0.8F, 1.6F);
    }

    // =========================================================
    //  Independent Actions
    // =========================================================

    /** Uses Appreciation of Art, or Melody of Angel once incarnated, on the target. */
    private void appraise(LivingEntity target) {
        ManasSkillInstance art = this.skill(this.incarnated()
                ? PersonalFateSkill.MELODY_OF_ANGEL.get() : PersonalFateSkill.APPRECIATION_OF_ART.get());
        // The appraise cooldown was already spent in aiStep, even when the skill is missing.
        if (art == null) {
            return;
        }
        this.aimAt(target); // face the target first
        art.getSkill().onPressed(art, this, 0, 0);
    }

    /** Requiem for Death: held until it completes or until no foe is left to hear it. */
    private void requiem(ServerLevel level, @Nullable LivingEntity target) {
        ManasSkillInstance instance = this.skill(NoblePhantasmFateSkill.REQUIEM_FOR_DEATH.get());
        // Requiem continues while the target lives or a crowd remains, even after the original
        // target dies.
        boolean foes = (target != null && target.isAlive()) || this.crowded(level);
        boolean go = instance != null && this.requiemTicks < REQUIEM_TICKS && foes;
        if (go) {
            this.getNavigation().stop(); // stand still while playing
            if (target != null && target.isAlive()) {
                this.aimAt(target);
            }
            // onHeld receives the current count, and the count then advances; a full run calls it
            // with 0 to 499.
            go = instance.getSkill().onHeld(instance, this, this.requiemTicks++, 0);
        }
        if (!go) {
            if (instance != null) {
                // onRelease gets the number of ticks held, which is 500 after a full run, before
                // the counter resets to idle.
                instance.getSkill().onRelease(instance, this, this.requiemTicks, 0, 0);
            }
            this.requiemTicks = -1;
        }
    }

    /** Eine Kleine Nachtmusik: held while there is no target and he is unhurt, ending
     *  when either changes or the channel runs out. */
    private void nachtmusik(@Nullable LivingEntity target) {
        ManasSkillInstance instance = this.skill(PersonalFateSkill.EINE_KLEINE_NACHTMUSIK.get());
        // A new target or any hurt ends the recital on the next tick.
        boolean go = instance != null && this.nachtmusikTicks < NACHTMUSIK_TICKS
                && (target == null || !target.isAlive()) && this.hurtTime == 0;
        if (go) {
            go = instance.getSkill().onHeld(instance, this, this.nachtmusikTicks++, 0);
        }
        if (!go) {
            if (instance != null) {
                instance.getSkill().onRelease(instance, this, this.nachtmusikTicks, 0, 0);
            }
            this.nachtmusikTicks = -1;
        }
    }

    /** Servants, high-health or high-EP targets; when not free, also players and sturdier foes. Never trivial ones. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        // Counts as a Servant by class or by trait.
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        if (servant || target.getMaxHealth() >= 800.0 || ep >= 400_000.0) {
            return true;
        }
        // A target with no Servant status, 300 max health and low EP is worthy only when he is not
        // free; with 200 max health it is worthy only if it is a player.
        return !this.free() && (target instanceof Player || target.getMaxHealth() >= 250.0);
    }

    /** At least four non-trivial foes he would hunt within 24 blocks. */
    private boolean crowded(ServerLevel level) {
        // inflate makes a cube reaching 24 blocks along each axis, not a sphere. Mozart himself is
        // excluded, and four qualifying foes are enough.
        return level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(24.0),
                e -> e != this && e.isAlive() && wouldHunt(e) && !trivial(e)).size() >= 4;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Acts only on the server and only while a channel runs, then stops both music tracks
        // whichever was playing.
        if (this.level() instanceof ServerLevel level && (this.requiemTicks >= 0 || this.nachtmusikTicks >= 0)) {
            Performance.endPerformance(this);
            Performance.stopMusic(level, this, AllSounds.REQUIEM_FOR_DEATH);
            Performance.stopMusic(level, this, AllSounds.EINE_KLEINE_NACHTMUSIK);
        }
        super.remove(reason);
    }
}
