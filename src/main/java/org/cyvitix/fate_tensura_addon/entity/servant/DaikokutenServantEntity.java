/*
 * Server-side behaviour for a summoned Caster mob, driven almost entirely from aiStep. Each tick
 * it keeps her skills and passive effects topped up and may feed her or her master. It then either
 * counts down an active channel or fights the current target with a blessing, a mallet strike and
 * the paradise. Cooldowns are absolute game-time deadlines compared with level.getGameTime().
 * Starting the paradise sets channel, which makes aiStep return before combat until it hits 0. At
 * that point openParadise spawns mice into swarm; the list is pruned every 20 ticks, given targets
 * each tick, and its living members are discarded when she is removed.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.event.DaikokutenEvents;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Daikokuten, a Caster servant. Wields the Golden Mallet, heals herself and her
 * master with rice balls, blesses allies and opens a paradise that summons a
 * temporary mouse swarm against nearby foes. Never refuses orders.
 */
public class DaikokutenServantEntity extends ServantEntity {
    /**
     * Returned by profile() for every instance; the numeric arguments go straight to
     * ServantProfile.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "daikokuten",
            ServantProfile.ServantClass.CASTER,
            Set.of(FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN,
                    FateTrait.BEAST, FateTrait.DIVINE, FateTrait.FEMALE),
            220.0, 4.0, 3.0, 0.30, 1600.0,
            700000.0, 100.0);

    /** Paradise: MP cost, radius, channel time, swarm lifetime, mouse count and cooldown. */
    public static final double PARADISE_COST = 60000.0;
    /**
     * Used two ways: as a straight-line trigger distance in aiStep, and as the half-size of a box
     * in openParadise, so foes near the box corners can be caught slightly beyond 14 blocks.
     */
    public static final double PARADISE_RADIUS = 14.0;
    /**
     * In ticks; aiStep decrements it once per tick, so the paradise resolves three seconds after
     * it starts.
     */
    public static final int PARADISE_CHANNEL = 60;
    /**
     * Serves both as the blindness duration given to foes and as the lifetime passed to each
     * mouse's makeSwarm.
     */
    public static final int PARADISE_LIFE = 600;
    /**
     * Number of spawn attempts, not a guaranteed count: a mouse is skipped when no standing spot
     * is found.
     */
    public static final int PARADISE_MICE = 14;
    /**
     * Counted from when the channel starts, so the 60 channel ticks are included in it.
     */
    public static final int PARADISE_COOLDOWN = 4800;
    /** Mallet strike: physical blow plus Holy damage. */
    public static final int MALLET_COOLDOWN = 400;
    /**
     * Only restarted when a heal actually happens; otherwise both heal conditions are rechecked
     * every tick.
     */
    public static final int RICE_COOLDOWN = 300;
    /**
     * Longer than the 3600-tick blessing effect, so the effect lapses for a while before it can be
     * renewed.
     */
    public static final int BLESSING_COOLDOWN = 6000;

    /**
     * Game-time deadlines starting at 0, so every ability is ready on her first tick.
     */
    private long paradiseReady;
    private long malletReady;
    private long riceReady;
    private long blessingReady;

    /** Channel ticks remaining, 0 = idle. */
    private int channel;

    /**
     * Mice from openParadise, kept so they can be given her target and discarded along with her.
     */
    private final List<DaikokuMouseEntity> swarm = new ArrayList<>();

    /**
     * The zero main-hand drop chance stops the mallet from dropping when she dies.
     */
    public DaikokutenServantEntity(EntityType<? extends DaikokutenServantEntity> type, Level level) {
        super(type, level);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        DaikokutenEvents.setHeight(this, true);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The mallet is equipped before the parent summon setup runs; her skills are ensured after
        // it.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(DaikokutenItems.GOLDEN_MALLET.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        // Natural or command spawns get the same setup through the two-argument summonedBy, with
        // no summoner or war.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        this.summonedBy(null, null);
        return result;
    }

    /**
     * Learns each listed skill only when getSkill finds it empty, so skills she already holds are
     * left untouched.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] personalSkills = new ManasSkill[] {
                PersonalFateSkill.DAIKOKUTEN_ITEM_CONSTRUCTION.get(),
                PersonalFateSkill.DAIKOKUTEN_TERRITORY_CREATION.get(),
                PersonalFateSkill.DAIKOKUTEN_DIVINITY.get(),
                PersonalFateSkill.KINGDOM_OF_MICE.get(),
                PersonalFateSkill.PROPAGATION.get(),
                PersonalFateSkill.MERITORIOUS_SERVICE.get(),
                PersonalFateSkill.SERVITUDE.get(),
                PersonalFateSkill.TO_BENEFIT_ALL_SENTIENT_BEINGS.get(),
                NoblePhantasmFateSkill.NEZUMI_JODO.get(),
                NoblePhantasmFateSkill.MALLET_OF_GOOD_FORTUNE.get()
        };
        for(ManasSkill skill : personalSkills){
            if (skills.getSkill(skill).isEmpty()){
                skills.learnSkill(skill);
            }
        }
    }

    @Override
    public boolean refusesOrders() {
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below is server-only and stops for a dead entity, so a channel in progress is
        // lost if she dies mid-cast.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        long now = level.getGameTime();

        // Re-learn any of her skills that went missing.
        if (this.tickCount % 100 == 0) this.keepSkills();

        // The 20-tick refresh keeps night vision (400 ticks) and servitude (60 ticks) from ever
        // lapsing while it applies.
        if (this.tickCount % 20 == 0) {
            DaikokutenEvents.setHeight(this, true);
            this.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, false));
            if (!this.free()) {
                this.addEffect(new MobEffectInstance(AllEffects.SERVITUDE, 60, 0, true, false, true));
            }
            this.swarm.removeIf(m -> !m.isAlive());
        }

        // ---- Granary reflex (works while channeling and while idle) ----
        if (now >= riceReady) {
            // This runs ahead of the channel check, so feeding also happens while channeling. Self
            // comes first: below half health she heals 30% of her maximum, for example 66 at a
            // maximum of 220. Otherwise a living master within 6 blocks (36 is 6 squared) and
            // below 60% health gets 10.
            LivingEntity master = this.getOwner();
            if (this.getHealth() < this.getMaxHealth() * 0.5F) {
                eat(level, this, this.getMaxHealth() * 0.30F);
                riceReady = now + RICE_COOLDOWN;
            } else if (master != null && master.isAlive()
                    && master.distanceToSqr(this) < 36.0
                    && master.getHealth() < master.getMaxHealth() * 0.6F) {
                eat(level, master, 10.0F);
                riceReady = now + RICE_COOLDOWN;
            }
        }

        // ---- Channeling: forced stillness, broadcast, resolve at the end ----
        if (this.channel > 0) {
            // The countdown goes 59 down to 0. Particles fire when the value is divisible by 4
            // (56, 52, … 0), fifteen bursts in all, and the paradise opens on the tick it reaches
            // 0.
            this.channel--;
            this.getNavigation().stop();
            if (this.channel % 4 == 0) {
                level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                                new ItemStack(DaikokutenItems.RICE_BALL.get())),
                        this.getX(), this.getY(1.0), this.getZ(), 4, 1.0, 0.5, 1.0, 0.05);
            }
            if (this.channel == 0) this.openParadise(level);
            // Returning here skips targeting and every attack, which keeps her still for the whole
            // channel.
            return;
        }

        LivingEntity target = this.getTarget();

        // Mice fight alongside their mistress.
        for (DaikokuMouseEntity m : this.swarm) {
            // Only mice with no living target are redirected, so a mouse already fighting keeps
            // its own prey.
            if (target != null && target.isAlive() && (m.getTarget() == null || !m.getTarget().isAlive())) {
                m.setTarget(target);
            }
        }

        // With no live target, or while sitting, none of the three abilities below are tried.
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;

        // Blessing for herself, her master and their allies nearby; the max health gained is healed at once.
        if(now >= this.blessingReady && !this.free() && this.getOwner() != null){
            // Needs a bound servant with an owner. The filter takes her, her owner, and anyone
            // allied to her or to her owner, checked in both directions.
            this.blessingReady = now + BLESSING_COOLDOWN;
            //Radius == 16.0
            for(LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(this.blockPosition()).inflate(16.0), candidate -> candidate.isAlive() &&
                                (candidate == this || candidate == this.getOwner() || candidate.isAlliedTo(this) || this.getOwner().isAlliedTo(candidate)))){
                float before = e.getMaxHealth();
                e.addEffect(new MobEffectInstance(AllEffects.SENTIENT_BLESSING, 3600, 0));
                // Any gain in maximum health from the effect is healed at once, for example 20 to
                // 30 max heals 10.
                if(e.getMaxHealth() > before) e.heal(e.getMaxHealth() - before);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, e.getX(), e.getY(0.8), e.getZ(), 8, 0.4, 0.5, 0.4, 0.0);
            }
            level.playSound(null, this.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL, 1.5F, 0.9F);
        }

        // The mallet answers at melee range.
        if (now >= this.malletReady && this.distanceToSqr(target) < 36.0 && this.hasLineOfSight(target)) {
            this.malletReady = now + MALLET_COOLDOWN;
            // The total is 300, plus 8% of the target's maximum health, plus six times her attack
            // damage. With a 500-health target and attack 4, that is 300 + 40 + 24 = 364, dealt as
            // two hits of 182.
            float total = (float) (300.0 + target.getMaxHealth() * 0.08 + this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 6.0);
            this.swing(InteractionHand.MAIN_HAND, true);
            // Clear invulnerability frames so both halves of the blow land.
            target.invulnerableTime = 0;
            target.hurt(this.damageSources().mobAttack(this), total / 2F);
            // This second reset is needed because the physical hit just restarted the target's
            // invulnerability, which would otherwise absorb the Holy half.
            target.invulnerableTime = 0;
            target.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.HOLY_DAMAGE, this,
                    new AbilitySlot(NoblePhantasmFateSkill.MALLET_OF_GOOD_FORTUNE.get(), 1)), total / 2F);
            level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.NEUTRAL, 1.2F, 1.4F);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.GOLD_NUGGET)),
                    target.getX(), target.getY(0.6), target.getZ(), 24, 0.5, 0.5, 0.5, 0.2);
        }

        // The kingdom opens for worthy prey.
        if (now >= this.paradiseReady && this.distanceTo(target) <= PARADISE_RADIUS
                && this.worthy(target) && this.mp() >= PARADISE_COST) {
            // Cost and cooldown are paid at the start of the channel, so they are spent even if
            // the paradise never resolves.
            this.paradiseReady = now + PARADISE_COOLDOWN;
            this.gainMp(-PARADISE_COST);
            this.channel = PARADISE_CHANNEL;
            level.playSound(null, this.blockPosition(),
                    AllSounds.NEZUMI_JODO.get(), SoundSource.NEUTRAL, 3.0F, 1.0F);
        }
    }

    /**
     * The heal, sound and particles are all centred on the entity being fed, which may be her or
     * her master.
     */
    private void eat(ServerLevel level, LivingEntity who, float heal) {
        who.heal(heal);
        level.playSound(null, who.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8F, 1.1F);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                        new ItemStack(DaikokutenItems.OUTSTANDING_RICE_BALL.get())),
                who.getX(), who.getY(0.8), who.getZ(), 8, 0.2, 0.2, 0.2, 0.05);
    }

    /**
     * Blinds nearby foes and spawns a temporary, tamed mouse swarm on free
     * ground around them (or around herself if there are none), each mouse
     * aimed at the foe it spawned beside.
     */
    private void openParadise(ServerLevel level) {
        // Foes are her target, any Enemy, or any mob targeting her. Her allies and her owner are
        // excluded even when they match.
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(this.blockPosition()).inflate(PARADISE_RADIUS),
                e -> e.isAlive() && e != this
                        && (e == this.getTarget() || e instanceof Enemy
                            || (e instanceof Mob m && m.getTarget() == this))
                        && !e.isAlliedTo(this) && e != this.getOwner());
        for (LivingEntity f : foes) {
            f.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, PARADISE_LIFE, 0));
        }
        level.playSound(null, this.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL, 3.0F, 0.6F);
        for (int i = 0; i < PARADISE_MICE; i++) {
            // Mice are spread round-robin over the foes; 14 mice over 3 foes gives 5, 5 and 4
            // attempts. With no foes they gather around her and get no target.
            LivingEntity near = foes.isEmpty() ? this : foes.get(i % foes.size());
            // Random offsets run from -3 to 3 on x and z, giving a 7×7 area around the chosen
            // entity.
            BlockPos at = near.blockPosition().offset(this.random.nextInt(7) - 3, 0, this.random.nextInt(7) - 3);
            // Scans from two blocks above to two below for the first block with no collision that
            // has a solid block beneath it. If none fits, this mouse is skipped.
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos q = at.above(dy);
                if (!level.getBlockState(q).getCollisionShape(level, q).isEmpty()) continue;
                if (level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty()) continue;
                DaikokuMouseEntity mouse = new DaikokuMouseEntity(AllEntities.DAIKOKU_MOUSE.get(), level);
                mouse.randomizeLook(this.random);
                mouse.makeSwarm(PARADISE_LIFE);
                mouse.setTame(true, true);
                // She is recorded as the owner, so the mice count as her tamed followers rather
                // than her master's.
                mouse.setOwnerUUID(this.getUUID());
                mouse.moveTo(q.getX() + 0.5, q.getY(), q.getZ() + 0.5, this.random.nextFloat() * 360.0F, 0.0F);
                level.addFreshEntity(mouse);
                // The target is set after the mouse joins the level; mice spawned around her stay
                // untargeted until aiStep hands them hers.
                if (near != this) mouse.setTarget(near);
                level.sendParticles(ParticleTypes.POOF, mouse.getX(), mouse.getY(0.5), mouse.getZ(), 4, 0.2, 0.2, 0.2, 0.02);
                this.swarm.add(mouse);
                break;
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // The list is only filled on the server side, so cleanup happens there.
        if (!this.level().isClientSide) {
            for (DaikokuMouseEntity m : this.swarm) {
                if (m.isAlive()) m.discard();
            }
        }
        super.remove(reason);
    }

    /**
     * Trivial targets are rejected first. Servants, players, anything with 150 or more maximum
     * health, or 50000 or more EP, always qualify; a missing existence counts as 0 EP. A bound
     * servant also accepts targets with 60 or more maximum health.
     */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0 : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0 || ep >= 50000.0) {
            return true;
        }
        return !this.free() && target.getMaxHealth() >= 60.0;
    }
}
