/*
 * Defines an Assassin-class servant that spawns holding a jian in each hand, keeps a fixed skill
 * set learned and keeps Feathered Being toggled on. All combat runs in the server-side aiStep:
 * every 100 ticks it re-runs keepSkills, and every 20 ticks it sets presence concealment by
 * whether there is a live target. While hunting it chooses between starting the Eternal Lament
 * channel, pressing its drain skill and firing a blood bolt. The lamentTicks counter is shared
 * state: once it is zero or more, every tick goes to lament() and nothing else acts until the
 * channel ends.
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

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.event.ConsortYuPresenceConcealmentHandler;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ConsortYuServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile("consort_yu",
            ServantProfile.ServantClass.ASSASSIN, Set.of(FateTrait.SERVANT, FateTrait.DEMON, FateTrait.EVIL),
            420.0, 11.0, 8.0, 0.35, 2600.0, 260_000.0, 100.0);

    /**
     * Cooldowns are in ticks and are checked against level game time, while LAMENT_HOLD is checked
     * against the lamentTicks counter; 40 ticks is two seconds at the standard 20 ticks per
     * second.
     */
    public static final int BOLT_COOLDOWN = 40;
    public static final int LAMENT_HOLD = 60;
    public static final int LAMENT_COOLDOWN = 6000;
    /**
     * BOLT_COST is the amount given to the out-of-energy check before each bolt, BOLT_RANGE is the
     * maximum distance in blocks, and BOLT_DAMAGE is dealt once per bolt.
     */
    public static final double BOLT_COST = 800.0;
    public static final double BOLT_RANGE = 20.0;
    public static final float BOLT_DAMAGE = 14.0F;

    /**
     * Dark red dust at scale 1.2, used for both the bolt trail and the burst at the impact point.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55F, 0.02F, 0.06F), 1.2F);

    /**
     * Game-time ticks at which the bolt and the lament are next allowed; both start at zero, so
     * both are ready at spawn.
     */
    private long boltReady;
    private long lamentReady;
    /**
     * Lament channel progress: -1 means idle, and 0 up to LAMENT_HOLD means a channel is running
     * and aiStep hands each tick to lament().
     */
    private int lamentTicks = -1;

    public ConsortYuServantEntity(EntityType<? extends ConsortYuServantEntity> type, Level level) {
        super(type, level);
        // Both hand slots get a zero drop chance, and these are the slots summonedBy fills with
        // the jian.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The jian are equipped before the parent summon logic runs, and keepSkills runs only
        // after the parent has finished.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.CONSORT_YU_JIAN.get()));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Fate_tensura_addon.CONSORT_YU_JIAN.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Natural spawns also go through summonedBy, with no summoner and no war.
        summonedBy(null, null);
        return result;
    }

    /**
     * Chooses the drain skill by incarnation state: Essence Draining Noblewoman once incarnated()
     * is true, Bloodsucking otherwise. Both keepSkills and aiStep rely on this choice.
     */
    private ManasSkill drain() {
        return incarnated() ? PersonalFateSkill.ESSENCE_DRAINING_NOBLEWOMAN.get()
                : PersonalFateSkill.CONSORT_YU_BLOODSUCKING.get();
    }

    /**
     * Repeatable upkeep, run on summon, on becomeWhole and every 100 ticks. It learns any missing
     * core skill, removes Incarnated Spirit, removes Bloodsucking once incarnated (drain() has
     * already put the replacement in core), and turns Feathered Being on if it is off.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] core = {PersonalFateSkill.CONSORT_YU_PRESENCE_CONCEALMENT.get(),
                PersonalFateSkill.FEATHERED_BEING_OF_THE_XIAN_REALM.get(), drain(),
                NoblePhantasmFateSkill.ETERNAL_LAMENT.get()};
        for (ManasSkill skill : core) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        if (skills.getSkill(PersonalFateSkill.INCARNATED_SPIRIT.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.INCARNATED_SPIRIT.get());
        }
        if (incarnated() && skills.getSkill(PersonalFateSkill.CONSORT_YU_BLOODSUCKING.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.CONSORT_YU_BLOODSUCKING.get());
        }
        // Turning the skill on goes through setToggled, onToggleOn and both dirty marks, so the
        // skill's own activation code runs and the change is saved. An instance that is already on
        // is skipped, so onToggleOn is not repeated every 100 ticks.
        skills.getSkill(PersonalFateSkill.FEATHERED_BEING_OF_THE_XIAN_REALM.get()).ifPresent(instance -> {
            if (instance.isToggled()) {
                return;
            }
            instance.setToggled(true);
            instance.onToggleOn(this);
            instance.markDirty();
            skills.markDirty();
        });
    }

    @Override
    protected void becomeWhole() {
        keepSkills();
    }

    @Override
    protected boolean regeneratesBetter() {
        return true;
    }

    @Override
    protected boolean feedsOnLife() {
        return true;
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    // Only acts when the stored concealment state actually changes.
    private void conceal(boolean concealed) {
        // The concealment flag is stored in this skill's own tag, so without the skill there is
        // nothing to track and the effect is left untouched.
        ManasSkillInstance instance = skill(PersonalFateSkill.CONSORT_YU_PRESENCE_CONCEALMENT.get());
        if (instance == null) {
            return;
        }
        if (instance.getOrCreateTag().getBoolean("fate_consort_yu_presence_concealment_active") == concealed) {
            return;
        }
        instance.getOrCreateTag().putBoolean("fate_consort_yu_presence_concealment_active", concealed);
        instance.markDirty();
        if (concealed) {
            // Added for 140 ticks at the level given by
            // ConsortYuPresenceConcealmentHandler.amplifier, with no ambient flag, hidden
            // particles and a visible icon.
            addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                    140, ConsortYuPresenceConcealmentHandler.amplifier(this), false, false, true));
        } else {
            removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The parent aiStep always runs first; the combat logic below runs only on the server and
        // only while this entity is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        long now = level.getGameTime();
        if (tickCount % 100 == 0) {
            keepSkills();
        }
        LivingEntity target = getTarget();
        // A running lament takes the whole tick, so concealment updates, drain and bolts all wait
        // until lament() resets the counter to -1.
        if (lamentTicks >= 0) {
            lament();
            return;
        }
        boolean hunting = target != null && target.isAlive();
        if (tickCount % 20 == 0) {
            // Concealed exactly when there is no live target.
            conceal(!hunting);
        }
        // A sitting servant still updates concealment above but never attacks.
        if (!hunting || isOrderedToSit()) {
            return;
        }
        double distance = distanceTo(target);
        ManasSkillInstance lament = skill(NoblePhantasmFateSkill.ETERNAL_LAMENT.get());
        // Lament starts only when all of these hold: this entity's own cooldown and the skill's
        // cooldown are clear, health is under 30% of max (below 30 for a max of 100), the target
        // is within 12 blocks, mp() is at least 150,000, and the target is worthy or at least
        // three qualifying entities are nearby.
        if (lament != null && now >= lamentReady && !lament.onCoolDown(0) && getHealth() < getMaxHealth() * 0.3F
                && distance <= 12.0 && mp() >= 150_000.0 && (worthy(target) || crowded(level))) {
            // Setting the counter to 0 makes the channel start on the next tick, and returning
            // here stops a bolt from firing on this tick.
            lamentReady = now + LAMENT_COOLDOWN;
            lamentTicks = 0;
            return;
        }
        // Below 70% health the drain skill is pressed whenever it is off cooldown; the tick
        // carries on afterwards, so a bolt can follow in the same tick.
        if (getHealth() < getMaxHealth() * 0.7F) {
            ManasSkillInstance drain = skill(drain());
            if (drain != null && !drain.onCoolDown(0)) {
                drain.getSkill().onPressed(drain, this, 0, 0);
            }
        }
        // A bolt needs a distance over 3 and at most 20 blocks plus line of sight. The cooldown is
        // set before the energy check, so a bolt skipped for lack of energy still waits the full
        // 40 ticks.
        if (now >= boltReady && distance > 3.0 && distance <= BOLT_RANGE && hasLineOfSight(target)) {
            boltReady = now + BOLT_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, BOLT_COST)) {
                bolt(level, target);
            }
        }
    }

    /**
     * Draws a particle line from the eyes to the centre of the target's bounding box, then deals
     * damage and applies Curse. Points sit every 0.5 blocks and stop short of the end, so a
     * 6-block gap gives 11 trail particles, at 0.5 through 5.5.
     */
    private void bolt(ServerLevel level, LivingEntity target) {
        getLookControl().setLookAt(target, 90.0F, 90.0F);
        Vec3 from = getEyePosition();
        Vec3 to = target.getBoundingBox().getCenter();
        Vec3 dir = to.subtract(from).normalize();
        double length = from.distanceTo(to);
        for (double d = 0.5; d < length; d += 0.5) {
            Vec3 p = from.add(dir.scale(d));
            level.sendParticles(BLOOD, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
        // Damage is indirect magic with this entity as both the direct and the causing source;
        // Curse lasts 100 ticks at amplifier 0 and is credited to this entity.
        target.hurt(damageSources().indirectMagic(this, this), BOLT_DAMAGE);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 100, 0), this);
        level.sendParticles(BLOOD, to.x, to.y, to.z, 20, 0.3, 0.4, 0.3, 0.0);
        swing(InteractionHand.MAIN_HAND);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.8F, 1.4F);
    }

    /**
     * Runs one tick of the channel. onHeld gets the count before it is incremented, so an unbroken
     * channel calls it with 0 through 59; at a count of 60 the hold ends and onRelease gets 60. A
     * false return from onHeld ends the channel early, and a missing skill just resets the counter
     * without any release call.
     */
    private void lament() {
        ManasSkillInstance lament = skill(NoblePhantasmFateSkill.ETERNAL_LAMENT.get());
        // Navigation is stopped on every channel tick so the servant holds its position.
        getNavigation().stop();
        boolean holding = lament != null && lamentTicks < LAMENT_HOLD
                && lament.getSkill().onHeld(lament, this, lamentTicks++, 0);
        if (!holding) {
            if (lament != null) {
                lament.getSkill().onRelease(lament, this, lamentTicks, 0, 0);
            }
            lamentTicks = -1;
        }
    }

    /**
     * A worthy target is one that is not trivial and is a servant (by class or trait), a player,
     * has max health of at least 800, or has at least 400,000 EP. A worthy target is enough for
     * Lament without a crowd.
     */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        return servant || target instanceof Player || target.getMaxHealth() >= 800.0 || ep >= 400_000.0;
    }

    /**
     * True when at least three other entities within 12 blocks of this entity's bounding box are
     * alive, would be hunted by this servant and are not trivial.
     */
    private boolean crowded(ServerLevel level) {
        return level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(12.0),
                e -> e != this && e.isAlive() && wouldHunt(e) && !trivial(e)).size() >= 3;
    }
}
