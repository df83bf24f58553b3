package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.common.SelfRegenerationSkill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.data.TensuraItemTags;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.event.CompanionAggro;
import org.cyvitix.fate_tensura_addon.event.HinataServantEvents;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusInventoryMenu;
import org.cyvitix.fate_tensura_addon.magus.magic.GrailWar;
import org.cyvitix.fate_tensura_addon.mixin.MobTargetAccessor;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * A Servant: a tamed, commandable fighter who spends magicule to exist and fades when he runs dry.
 * This class adds the upkeep loop, the command modes, the grail-war rivalry and the bond with his master.
 */
public abstract class ServantEntity extends TensuraTamableEntity {
    /** Fraction of his max magicule an unfed Servant loses each second. */
    public static final double FREE_DECAY = 0.004;
    /** Magicule a Servant can draw from a bonded master each second. */
    public static final double REFILL_PER_SECOND = 2000.0;
    /** Base chance that a summoned Servant binds himself to his summoner. */
    public static final double LOYAL_BASE = 0.05;
    /** Each trait the Servant shares with his summoner nudges that chance up. */
    public static final double LOYAL_PER_TRAIT = 0.03;
    /** How far a Servant senses another Servant in the grail war. */
    public static final double WAR_SENSE = 256.0;
    /** How close rival Servants must come before the war is unavoidable. */
    public static final double WAR_IGNORES = 40.0;
    /** The most magicule he may hold while not incarnated; anything above it is clamped away. */
    private double allowedMp = -1.0;
    /** The grail-war this Servant answers to, or null for a lone summon. */
    @Nullable
    private UUID grailWar;
    private boolean incarnated;
    /**
     * Synced so that incarnated() can answer on the client, while the server reads the plain
     * field. incarnate and readAdditionalSaveData set both together.
     */
    private static final EntityDataAccessor<Boolean> DATA_INCARNATED =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.BOOLEAN);
    /** Magicule granted on top of the Servant's base pool. Persisted. */
    private double bonusMaxMp;
    /** His belongings, dropped when he dies. */
    private final SimpleContainer pack = new SimpleContainer(9);

    /**
     * The pack is handed out as is. Whatever is put in it is what gets saved and dropped.
     */
    public SimpleContainer pack() {
        return pack;
    }

    /** Whether the stack is one of the Noble Phantasm items. */
    public static boolean noblePhantasm(ItemStack stack) {
        return stack.is(Fate_tensura_addon.EXCALIBUR_ITEM.get()) || stack.is(Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get())
                || stack.is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get()) || stack.is(Fate_tensura_addon.ZABANIYA_HEART.get())
                || stack.is(Fate_tensura_addon.HERACLES_AXE_SWORD.get()) || stack.is(Fate_tensura_addon.VLAD_LANCE.get())
                || stack.is(Fate_tensura_addon.MOZART_BATON.get()) || stack.is(Fate_tensura_addon.USUMIDORI_ITEM.get())
                || stack.is(Fate_tensura_addon.AESTUS_ESTUS.get()) || stack.is(Fate_tensura_addon.CONSORT_YU_JIAN.get());
    }

    /** The game time at which this Servant was summoned. */
    private long summonedAt = -1000000;
    /** How long after the summoning a Servant's own hostility toward players stays held back. */
    public static final int GRACE_TICKS = 1200;
    /** A player offering this Servant a contract; while set he stands still and fights no one. */
    @Nullable private UUID contractOffer;
    /** The player who spurned him, whom he will hunt. */
    @Nullable private UUID spurnedBy;

    protected ServantEntity(EntityType<? extends ServantEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway, this keeps him from ever being despawned.
        this.setPersistenceRequired();
    }

    /** Each Servant's identity: name, class, traits, stats, mana. */
    public abstract ServantProfile profile();

    /** Names his skin and hair textures; his profile's id unless his form changes it. */
    public String look() {
        return this.profile().id();
    }

    /**
     * Example: armour 50 gives 30 armour and 20 toughness, while armour 24 gives 24 and 12.
     */
    public static AttributeSupplier.Builder createAttributes(ServantProfile p) {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, p.health())
                .add(Attributes.ATTACK_DAMAGE, p.attack())
                .add(Attributes.ARMOR, Math.min(30.0, p.armour()))
                // toughness is half the armour, capped at 20
                .add(Attributes.ARMOR_TOUGHNESS, Math.min(20.0, p.armour() / 2.0))
                .add(Attributes.MOVEMENT_SPEED, p.speed())
                // a heavy build resists being shoved about, as a servant should
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                // a wide follow range to track his targets by
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /**
     * Sets up a freshly summoned Servant: full mana, health and name. He binds himself to the
     * summoner only on a {@link #loyaltyChance} roll.
     *
     * @param summoner who summoned him, or null for a wild summon
     * @param war      the grail-war this Servant answers to, or null for a lone summon
     */
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war) {
        // A zero bond leaves the roll at loyaltyChance alone.
        summonedBy(summoner, war, 0);
    }

    /**
     * @param bond extra chance added to the loyalty roll with {@code summoner}
     */
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double bond) {
        this.grailWar = war;
        // Grace is measured from this game time: 1200 ticks, one minute at 20 ticks a second.
        this.summonedAt = this.level().getGameTime();
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        // a summon starts with his own full pool
        EnergyHelper.setMaxMagicule(this, this.maxMp());
        existence.setMagicule(this.maxMp());
        // his spiritual health is the one his profile gives
        AttributeInstance shp = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (shp != null) shp.setBaseValue(this.profile().spiritualHealth());
        existence.setSpiritualHealth(this.profile().spiritualHealth());
        existence.markDirty();
        // the mana ceiling starts at the full pool just granted
        this.allowedMp = this.maxMp();
        this.setHealth(this.getMaxHealth());
        this.setCustomName(this.profile().displayName());

        // The roll is made once, at summoning. A null summoner skips it and leaves him free.
        if (summoner != null && this.random.nextDouble() < this.loyaltyChance(summoner) + bond) {
            this.bindTo(summoner);
        }

        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0, 0, 0, 0.0);
            sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(), 60, 0.5, 1.0, 0.5, 0.15);
            sl.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 2.0f, 0.7f);
        }
    }

    /**
     * The chance this Servant binds himself to a summoner: a base chance plus a bonus for each trait
     * the two of them share, the Servant trait itself excepted.
     */
    public double loyaltyChance(LivingEntity summoner) {
        int shared = 0;
        for (FateTrait trait : this.profile().traits()) {
            if (trait != FateTrait.SERVANT && FateTraits.has(summoner, trait)) shared++;
        }
        // Example: three shared traits give 0.05 + 3 × 0.03 = 0.14. Once the bond is added the sum
        // can pass 1, and then the roll always binds.
        return LOYAL_BASE + LOYAL_PER_TRAIT * shared;
    }

    /** Bind him to a master outright: tamed, standing, and with no target. */
    public void bindTo(Player master) {
        this.tame(master);
        this.setOrderedToSit(false);
        this.setTarget(null);
    }

    /** The grail-war this Servant fights in, or null for a lone summon. */
    @Nullable
    public UUID grailWar() {
        return this.grailWar;
    }

    /**
     * He is free exactly when he has no owner UUID, incarnated or not.
     */
    public boolean free() {
        return this.getOwnerUUID() == null;
    }

    /** Whether he is still within the grace period after his summoning. */
    public boolean inGrace() {
        // The default summon time of -1000000 keeps this false for a Servant never summoned
        // through summonedBy.
        return this.level().getGameTime() - this.summonedAt < GRACE_TICKS;
    }

    public boolean incarnated() {
        return this.level().isClientSide ? this.entityData.get(DATA_INCARNATED) : this.incarnated;
    }

    /** His measure: his profile's, plus any granted bonus. */
    public double maxMp() {
        return this.profile().maxMp() + this.bonusMaxMp;
    }

    /** Swell his measure, and let the new room fill. */
    public void grantMaxMp(double extra) {
        this.bonusMaxMp += extra;
        // keepMeasure pushes the new max into storage before the fill. gainMp caps at maxMp(),
        // which already includes the bonus.
        this.keepMeasure();
        // With mana not below zero, min(max, mana + max) is the max, so after this call his mana
        // always equals his new measure. This holds even when a negative extra shrank it.
        this.gainMp(this.maxMp());
    }

    /** Hold him for a player offering a contract, or release him with null; while held he stands still and strikes no one. */
    public void holdForContract(@Nullable Player offerer) {
        // Releasing with null clears the hold but leaves his target and navigation as they are.
        this.contractOffer = offerer == null ? null : offerer.getUUID();
        if (offerer != null) {
            this.getNavigation().stop();
            this.setTarget(null);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The ritual hears of a blow only when the damage took and the offerer is online on this
        // server.
        boolean hurt = super.hurt(source, amount);
        // a blow landed while a contract is offered is reported to the offerer's ritual
        if (hurt && this.contractOffer != null && this.level() instanceof ServerLevel sl
                && sl.getServer().getPlayerList().getPlayer(this.contractOffer) instanceof ServerPlayer offerer) {
            MagecraftSkills.CONTRACT_RITUAL.get().blowLanded(offerer);
        }
        return hurt;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_INCARNATED, false);
    }

    /** Run on incarnation; overridden by those whose bodies have something to restore. */
    protected void becomeWhole() {
    }

    /** Marks the offender, whom he will hunt from now on, and turns on him. */
    public void spurn(Player offender) {
        this.spurnedBy = offender.getUUID();
        this.setTarget(offender);
    }

    /**
     * Give him a body of flesh: he no longer needs his master's upkeep and regenerates his own
     * magicule.
     */
    public void incarnate() {
        this.incarnated = true;
        this.entityData.set(DATA_INCARNATED, true);
        // keepMeasure switches his regeneration base to 1 at once, before becomeWhole runs.
        this.keepMeasure();
        becomeWhole();
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0, 0, 0, 0.0);
            sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(), 60, 0.4, 0.9, 0.4, 0.1);
            sl.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 2.0, this.getZ(), 6, 0.4, 0.3, 0.4, 0.0);
            sl.playSound(null, this.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.NEUTRAL, 1.0f, 1.2f);
        }
    }

    /** His current mana. */
    public double mp() {
        return TensuraStorages.getExistenceFrom(this).getMagicule();
    }

    /** Refill his mana, clear his skill cooldowns and bring him up to at least half health. */
    public void empower() {
        this.gainMp(this.maxMp());
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(this).getLearnedSkills()) {
            instance.setCoolDowns(0);
            instance.markDirty();
        }
        // Only health below half is raised. For example, 30 of 100 becomes 50, while 70 stays 70.
        this.setHealth(Math.max(this.getHealth(), this.getMaxHealth() * 0.5f));
    }

    public void gainMp(double amount) {
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        // Capped at his max. For example, max 10000 holding 9000 and gaining 5000 ends at 10000.
        double value = Math.min(this.maxMp(), existence.getMagicule() + amount);
        existence.setMagicule(value);
        existence.markDirty();
        // Moving the ceiling to the result lets the per-tick clamp in aiStep keep this gain.
        this.allowedMp = value;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below is server logic. A dead Servant gets no upkeep, clamping or targeting.
        if (!(this.level() instanceof ServerLevel sl) || !this.isAlive()) {
            return;
        }
        // re-assert the measure he was given, every tick
        this.keepMeasure();
        // every five seconds, make sure he regenerates
        if (this.tickCount % 100 == 0) {
            // keepRegeneration may learn a skill, so it runs every 100 ticks rather than every
            // tick.
            this.keepRegeneration();
        }
        // a contract is being considered — he stands still and fights no one while it is
        if (this.contractOffer != null) {
            this.getNavigation().stop();
            if (this.getTarget() != null) this.setTarget(null);
            // hold him in place horizontally
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            // The offerer is looked up in this level only. Once he is not found there, the offer
            // lapses and the hold ends.
            if (sl.getPlayerByUUID(this.contractOffer) instanceof Player offerer) {
                this.getLookControl().setLookAt(offerer, 30.0f, 30.0f);
            } else {
                this.contractOffer = null;
            }
        }
        CompanionAggro.draw(this, sl);
        // look for prey every half second, unless sitting or held for a contract
        if (this.tickCount % 10 == 0 && !this.isOrderedToSit() && this.contractOffer == null) {
            this.lookForPrey(sl);
        }
        // Every two seconds, a wandering Servant with no target who is more than 16 blocks (256
        // squared) from his post walks back to its centre.
        if (this.tickCount % 40 == 0 && this.isWandering() && this.getTarget() == null
                && this.getWanderPos() != null && this.distanceToSqr(Vec3.atCenterOf(this.getWanderPos())) > 16 * 16) {
            this.getNavigation().moveTo(this.getWanderPos().getX() + 0.5, this.getWanderPos().getY(),
                    this.getWanderPos().getZ() + 0.5, 1.0);
        }
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        double now = existence.getMagicule();
        // without a regeneration attribute, nothing may raise his mana above what he was allowed: clamp it
        if (!this.incarnated && this.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER) == null) {
            // A negative ceiling means none has been taken yet, as after loading; the mana he
            // holds now becomes the ceiling, so nothing is clamped on that tick.
            if (this.allowedMp < 0) this.allowedMp = now;
            // Any rise since the last tick that did not pass through gainMp is undone here,
            // because gainMp is the only path shown here that also lifts the ceiling.
            if (now > this.allowedMp) {
                existence.setMagicule(this.allowedMp);
                existence.markDirty();
                now = this.allowedMp;
            }
            // The ceiling follows his mana down, so spending is kept and only gains are checked.
            this.allowedMp = now;
        }
        // Everything below runs once a second; the clamp above runs every tick so that no
        // unallowed gain survives between seconds.
        if (this.tickCount % 20 != 0) {
            return;
        }
        // An incarnated Servant skips both upkeep and decay. The war check is repeated in his
        // branch because the return below would otherwise skip it.
        if (this.incarnated) {
            // an incarnated Servant needs no upkeep; he only keeps sensing the war
            if (this.grailWar != null && this.tickCount % 100 == 0 && !(this.getTarget() instanceof ServantEntity)) {
                senseTheWar(sl);
            }
            return;
        }
        // each second his master pays his upkeep plus a refill; when that cannot be met, his own
        // mana decays instead, and he fades once it is gone
        LivingEntity master = this.getOwner();
        boolean fed = false;
        // Unless getOwner gives a living Player, he goes unfed this second.
        if (master instanceof Player p && p.isAlive()) {
            IExistence mine = TensuraStorages.getExistenceFrom(p);
            // The refill is what still fits under his max, at most 2000. For example, max 10000
            // with 9500 held gives 500. It goes negative when he holds more than his max, which is
            // why the cost takes only its positive part.
            double refill = Math.min(REFILL_PER_SECOND, this.maxMp() - now);
            // Example: an upkeep of 50 with that refill of 500 costs the master 550 this second. A
            // master holding only 549 pays nothing at all, and the Servant decays instead.
            double cost = this.profile().upkeep() + Math.max(0.0, refill);
            // A creative master feeds him without paying. Otherwise the cost is paid in full or
            // not at all.
            if (p.isCreative() || mine.getMagicule() >= cost) {
                if (!p.isCreative()) {
                    mine.setMagicule(mine.getMagicule() - cost);
                    mine.markDirty();
                }
                if (refill > 0) this.gainMp(refill);
                fed = true;
            }
        }
        if (!fed) {
            // living off his own reserve
            double left = this.mp() - this.maxMp() * FREE_DECAY;
            // The decay is a fixed share of his max, not of what is left. With a max of 10000 he
            // loses 40 a second, so a full pool lasts 250 seconds.
            existence.setMagicule(Math.max(0.0, left));
            existence.markDirty();
            // lower the mana ceiling along with the drain
            this.allowedMp = Math.max(0.0, left);
            // At 1 or less he fades, and the return skips the war sensing for a Servant already
            // removed.
            if (left <= 1.0) {
                this.fade(sl);
                return;
            }
        }
        // Servants of a grail war seek out their rivals
        if (this.grailWar != null && this.tickCount % 100 == 0 && !(this.getTarget() instanceof ServantEntity)) {
            // Ticks that are multiples of 100 are also multiples of 20, so this runs every fifth
            // second.
            senseTheWar(sl);
        }
    }

    /**
     * Re-assert the measure he was given: his max magicule, his own regeneration, his spiritual
     * health, and no magicule poison. Run every tick.
     */
    private void keepMeasure() {
        // Compared first, so the storage is written only when his max has changed, as after
        // grantMaxMp or a load.
        if (EnergyHelper.getBaseMaxMagicule(this) != this.maxMp()) {
            EnergyHelper.setMaxMagicule(this, this.maxMp());
        }
        // he regenerates magicule on his own only once incarnated
        AttributeInstance regen = this.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        // The base is 1 when incarnated and 0 otherwise, and it is written only when it differs.
        double own = this.incarnated ? 1.0 : 0.0;
        if (regen != null && regen.getBaseValue() != own) regen.setBaseValue(own);
        // his spiritual health follows his profile
        AttributeInstance shp = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (shp != null && shp.getBaseValue() != this.profile().spiritualHealth()) {
            shp.setBaseValue(this.profile().spiritualHealth());
        }
        // magicule poison has no hold on a Servant
        Holder<MobEffect> poison = TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON);
        if (this.hasEffect(poison)) {
            this.removeEffect(poison);
        }
    }

    /** Pick his next target: a rival of his war close by and in sight first, otherwise the nearest prey he sees. */
    private void lookForPrey(ServerLevel sl) {
        LivingEntity current = this.getTarget();
        boolean warFoe = current instanceof ServantEntity servant && this.enemyInWar(servant);
        // lookForPrey runs every 10 ticks, so this rival scan happens on every fourth call, once
        // every two seconds. A rival already targeted is not replaced.
        if (this.grailWar != null && !warFoe && this.tickCount % 40 == 0) {
            ServantEntity rival = null;
            // Starting from 40 squared (1600) means only rivals strictly nearer than 40 blocks are
            // taken. The inflated box alone would also admit its corners, which lie farther off.
            double closest = WAR_IGNORES * WAR_IGNORES;
            for (ServantEntity other : sl.getEntitiesOfClass(ServantEntity.class,
                    this.getBoundingBox().inflate(WAR_IGNORES), this::enemyInWar)) {
                double d = this.distanceToSqr(other);
                if (d < closest && this.hasLineOfSight(other)) {
                    closest = d;
                    rival = other;
                }
            }
            if (rival != null) {
                this.setTarget(rival);
                return;
            }
        }
        // a living target that is no ally is kept
        if (current != null && current.isAlive() && !this.isAlliedTo(current)) {
            return;
        }
        // The prey search is capped at 32 blocks, even though his follow range is 48.
        double range = Math.min(32.0, this.getAttributeValue(Attributes.FOLLOW_RANGE));
        LivingEntity prey = null;
        double nearest = range * range;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(range),
                this::wantsToHunt)) {
            double d = this.distanceToSqr(e);
            if (d < nearest && this.hasLineOfSight(e)) {
                nearest = d;
                prey = e;
            }
        }
        if (prey != null) {
            this.setTarget(prey);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The accessor writes the target field directly, skipping whatever made the base refuse
        // it. This happens only on the server and only for a living target he is not allied to.
        super.setTarget(target);
        // if the base refused a living, non-allied target, set it directly
        if (target != null && this.getTarget() != target && !this.level().isClientSide && target.isAlive() && !this.isAlliedTo(target)) {
            ((MobTargetAccessor) this).fate$setTarget(target);
        }
    }

    @Override
    public void startPersistentAngerTimer() {
        // a Servant holds no persistent anger
        this.setRemainingPersistentAngerTime(0);
    }

    /**
     * Make sure he has Self Regeneration learned and toggled on, unless he already regenerates
     * better, by his own nature or by Ultraspeed or Infinite Regeneration.
     */
    private void keepRegeneration() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        if (regeneratesBetter()
                || skills.getSkill((ManasSkill) ExtraSkills.ULTRASPEED_REGENERATION.get()).isPresent()
                || skills.getSkill((ManasSkill) ExtraSkills.INFINITE_REGENERATION.get()).isPresent()) {
            return;
        }
        SelfRegenerationSkill regen = (SelfRegenerationSkill) CommonSkills.SELF_REGENERATION.get();
        // The skill is learned once if missing and then toggled on if it is off. A skill already
        // toggled is left untouched, so the repeated calls do nothing further.
        if (skills.getSkill(regen).isEmpty()) {
            skills.learnSkill(regen);
        }
        skills.getSkill(regen).ifPresent(inst -> {
            if (inst.isToggled()) return;
            inst.setToggled(true);
            inst.onToggleOn(this);
            inst.markDirty();
            skills.markDirty();
        });
    }

    /** Servants who regenerate better on their own override this to skip the Self Regeneration grant. */
    protected boolean regeneratesBetter() {
        return false;
    }

    /** A Servant whose mana is spent does not die — he fades away. */
    protected void fade(ServerLevel sl) {
        sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(), 50, 0.4, 0.9, 0.4, 0.05);
        sl.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.NEUTRAL, 2.0f, 0.5f);
        // The message reaches the master only when getOwner finds him as a Player.
        if (this.getOwner() instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.servant.faded",
                    this.getName()).withStyle(ChatFormatting.GRAY), false);
        }
        // his pack spills where he fades
        Containers.dropContents(sl, this.blockPosition(), this.pack);
        this.discard();
    }

    /** He knows, without seeing, where rival Servants are in the war — and is drawn toward them. */
    private void senseTheWar(ServerLevel sl) {
        ServantEntity nearest = null;
        // Sensing needs no line of sight, unlike lookForPrey. Only rivals loaded inside the
        // 256-block box are found.
        double best = WAR_SENSE * WAR_SENSE;
        for (ServantEntity other : sl.getEntitiesOfClass(ServantEntity.class,
                this.getBoundingBox().inflate(WAR_SENSE), this::enemyInWar)) {
            double d = this.distanceToSqr(other);
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        if (nearest == null) {
            return;
        }
        // Within 40 blocks the rival becomes his target at once. Farther away, only a free Servant
        // who is not sitting walks toward him, so a bound Servant is never drawn off by the war.
        if (best < WAR_IGNORES * WAR_IGNORES) {
            this.setTarget(nearest);
        } else if (!this.isOrderedToSit() && this.free()) {
            this.getNavigation().moveTo(nearest, 1.0);
        }
    }

    private boolean enemyInWar(ServantEntity other) {
        // Rivals are other living Servants in the same war with a different owner. A free Servant
        // counts every other Servant of his war as a rival. A bound one counts free Servants as
        // rivals too, since their null owner never equals his. Two Servants of one master are
        // never rivals.
        return other != this && other.isAlive()
                && this.grailWar != null && this.grailWar.equals(other.grailWar)
                && (this.getOwnerUUID() == null || !this.getOwnerUUID().equals(other.getOwnerUUID()));
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        // a kill feeds him mana by the victim's health and EP
        double ep = Math.max(0.0, TensuraStorages.getExistenceFrom(victim).getEP());
        // Example: a victim with 20 max health and 1000 EP gives 20 × 50 + 1000 × 0.2 = 1200 mana,
        // capped at his max. Negative EP counts as zero.
        this.gainMp(victim.getMaxHealth() * 50.0 + ep * 0.2);
        level.sendParticles(ParticleTypes.SOUL, victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.3, 0.5, 0.3, 0.05);
        return super.killedEntity(level, victim);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.25, true));
        // a wandering Servant stays at his post instead of following his master
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.2, 8.0f, 3.0f) {
            @Override
            public boolean canUse() {
                return !ServantEntity.this.isWandering() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !ServantEntity.this.isWandering() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Target goals run in this order: defending the master, joining the master's attacks,
        // retaliating, and then hunting by sight through wantsToHunt.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // he hunts, by sight, whatever wantsToHunt allows
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                this::wantsToHunt));
    }

    /** If he would hunt this one — his current target, or one he would choose himself. */
    public boolean wouldHunt(LivingEntity e) {
        // His current target stays prey while alive, even when wantsToHunt would now reject him.
        return (e == this.getTarget() && e.isAlive()) || this.wantsToHunt(e);
    }

    /** A weak creature that is neither player nor Servant and means no harm. */
    public boolean trivial(LivingEntity e) {
        // The 40 max-health line is the same one the grail-war filter in wantsToHunt uses.
        return !(e instanceof Player) && !(e instanceof ServantEntity)
                && e.getMaxHealth() < 40.0 && !this.hostileCreature(e);
    }

    /** If he, of his own will, hunts this creature. */
    protected boolean wantsToHunt(LivingEntity e) {
        // Armour stands and allies are never prey, whatever the mode.
        if (e == this || !e.isAlive() || e instanceof ArmorStand || this.isAlliedTo(e)) {
            return false;
        }
        // a bound Servant follows his master's mode
        if (!this.free()) {
            // Only PASSIVE and PROTECT stop his own hunting outright. NEUTRAL, and AGGRESSIVE held
            // back by chivalry or sainthood, fall through to the checks below.
            int mode = this.getBehaviour();
            if (mode == PASSIVE || mode == PROTECT) {
                return false;
            }
            // aggressive mode hunts freely when commanded, or when neither chivalry nor sainthood holds him back
            if (mode == AGGRESSIVE && (this.commanded() || (!this.chivalrous() && !this.profile().saint()))) {
                // In unrestrained aggressive mode the return below decides everything, so the
                // grail-war, Servant and spurner checks never run.
                LivingEntity master = this.getOwner();
                // creative and spectator players are not hunted
                if (e instanceof Player p && (p.isCreative() || p.isSpectator())) {
                    return false;
                }
                // never his master, nor his master's allies
                return master == null || (e != master && !master.isAlliedTo(e) && !SubordinateHelper.isAlly(master, e));
            }
        }
        // in a grail war, trivial creatures are left alone
        if (this.grailWar != null && !(e instanceof ServantEntity) && !(e instanceof Player)
                && e.getMaxHealth() < 40 && !this.hostileCreature(e)) {
            return false;
        }
        // Another Servant is prey when he is a war rival, or when this one is chivalrous or a
        // saint and the other is evil.
        if (e instanceof ServantEntity other) {
            return this.enemyInWar(other)
                    || ((this.chivalrous() || this.profile().saint()) && other.profile().evil());
        }
        // the one who spurned him is hunted
        if (e instanceof Player spurner && spurner.getUUID().equals(this.spurnedBy)
                && !spurner.isCreative() && !spurner.isSpectator()) {
            return true;
        }
        // From here on the order matters. A bound Servant takes only hostile creatures, a free
        // saint takes only the evil and undead Servants, and players are judged by hostileTo.
        ServantProfile p = this.profile();
        // a bound Servant hunts only what means harm
        if (!this.free()) {
            return this.hostileCreature(e);
        }
        // a saint hunts only the evil and undead Servants
        if (p.saint()) {
            return FateTraits.has(e, FateTrait.EVIL)
                    || (FateTraits.has(e, FateTrait.SERVANT) && FateTraits.has(e, FateTrait.UNDEAD));
        }
        if (e instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && this.hostileTo(player);
        }
        // a chivalrous one hunts only what is hostile or evil
        if (this.chivalrous()) {
            return this.hostileCreature(e) || FateTraits.has(e, FateTrait.EVIL);
        }
        // creatures owned by players only when they mean harm
        if (this.ownedByPlayer(e)) {
            return this.hostileCreature(e);
        }
        // of ordinary folk, hunt only when his nature is evil or berserk, or when he feeds on life and is hungry
        if (humanLike(e) && !this.hostileCreature(e)) {
            // Example: with HUNGRY at 0.35 and a max of 10000, a Servant who feeds on life hunts
            // ordinary folk below 3500 mana.
            return p.evil() || p.berserker() || (this.feedsOnLife() && this.mp() < this.maxMp() * HUNGRY);
        }
        // anything else is prey
        return true;
    }

    /** Whether this one means harm — a real threat does, a creature merely passing by does not. */
    public boolean hostileCreature(LivingEntity e) {
        LivingEntity aim = e instanceof Mob m ? m.getTarget() : null;
        // A creature is aggressive when its own target is alive and is this Servant, a player, any
        // Servant, or his master.
        boolean aggressive = aim != null && aim.isAlive()
                && (aim == this || aim instanceof Player || aim instanceof ServantEntity
                        || (this.getOwnerUUID() != null && this.getOwnerUUID().equals(aim.getUUID())));
        // a mob that spares the Servant it aims at counts as aggressive only if it struck lately
        if (aggressive && e instanceof Mob m && HinataServantEvents.spares(m) && HinataServantEvents.servant(aim)) {
            // For mobs that spare Servants, aiming at a Servant counts only if the mob struck it
            // lately.
            aggressive = HinataServantEvents.struckLately(e, aim);
        }
        // a creature owned by a player is hostile only when aggressive and not allied
        if (ownedByPlayer(e)) {
            // An owned creature is judged only by what it is doing, never by its kind.
            return aggressive && !this.isAlliedTo(e);
        }
        if (aggressive) {
            return true;
        }
        var type = e.getType();
        // player-like entities and Tensura's own human-like folk are hostile only when evil
        if (e instanceof PlayerLikeEntity
                || (type.is(TensuraEntityTags.HUMAN_LIKE) && "tensura".equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace()))) {
            return FateTraits.has(e, FateTrait.EVIL);
        }
        // Tags and categories mark a creature hostile even when it is aiming at no one.
        return e instanceof Enemy || type.getCategory() == MobCategory.MONSTER
                || type.is(TensuraEntityTags.MONSTER) || type.is(TensuraEntityTags.HOSTILE_MONSTER)
                || type.is(TensuraEntityTags.GUARD_PREY) || type.is(TensuraEntityTags.OTHERWORLDER_PREY);
    }

    /** Whether e has an owner that is a player, or an owner that cannot be found. */
    private boolean ownedByPlayer(LivingEntity e) {
        if (e instanceof OwnableEntity owned && owned.getOwnerUUID() != null) {
            // An owner not found on the server counts as a player. On the client no lookup is
            // made, so any owned creature counts.
            if (this.level() instanceof ServerLevel sl) {
                Entity owner = sl.getEntity(owned.getOwnerUUID());
                return owner == null || owner instanceof Player;
            }
            return true;
        }
        return false;
    }

    /** Game time until which his master's last command holds. */
    private long commandedUntil = -1;
    public static final int NEUTRAL = 0;
    public static final int PASSIVE = 1;
    public static final int AGGRESSIVE = 2;
    public static final int PROTECT = 3;
    /** Below this fraction of his max mana, a Servant who feeds on life is hungry. */
    public static final double HUNGRY = 0.35;

    /**
     * Ticks count from now. Because commanded() uses a strict less-than, command(0) ends any
     * command in force.
     */
    public void command(int ticks) {
        this.commandedUntil = this.level().getGameTime() + ticks;
    }

    /** Whether his master's command is still in force. */
    public boolean commanded() {
        // The default of -1, and a missing saved value, both mean never commanded.
        return this.level().getGameTime() < this.commandedUntil;
    }

    /** A berserker, or one with Mad Enhancement, ignores orders unless a command is in force. */
    public boolean refusesOrders() {
        // Checked on each call, so learning or losing Mad Enhancement takes effect at once.
        return !this.commanded() && (this.profile().berserker()
                || SkillAPI.getSkillsFrom(this).getSkill((ManasSkill) PersonalFateSkill
                        .CALIGULA_MAD_ENHANCEMENT.get()).isPresent());
    }

    /**
     * Whether he obeys his master's order to strike this one. A free Servant, or one who refuses
     * orders, never does; a command in force is always obeyed; a saint strikes only the evil, undead
     * or hostile, and a chivalrous one only the hostile, evil, Servants and players.
     */
    public boolean obeysAttackOrder(LivingEntity target) {
        if (this.free() || this.refusesOrders()) {
            return false;
        }
        // a command in force is obeyed outright
        if (this.commanded()) {
            return true;
        }
        if (this.profile().saint()) {
            return FateTraits.has(target, FateTrait.EVIL) || FateTraits.has(target, FateTrait.UNDEAD)
                    || this.hostileCreature(target);
        }
        if (this.chivalrous()) {
            return this.hostileCreature(target) || FateTraits.has(target, FateTrait.EVIL)
                    || target instanceof ServantEntity || target instanceof Player;
        }
        return true;
    }

    /** He does as he is bid — unless madness gives its own orders. */
    @Override
    public void setBehaviour(int behaviour) {
        // A refused order is dropped silently. mobInteract tells the player separately.
        if (this.refusesOrders()) {
            return;
        }
        super.setBehaviour(behaviour);
    }

    /** Madness will not be made to sit. */
    @Override
    public void setOrderedToSit(boolean sitting) {
        // Standing him up is always allowed, so bindTo can still clear his sitting.
        if (this.refusesOrders() && sitting) {
            return;
        }
        super.setOrderedToSit(sitting);
    }

    /** Nor will it be sent wandering. */
    @Override
    public void setWandering(boolean wandering) {
        if (this.refusesOrders() && wandering) {
            return;
        }
        super.setWandering(wandering);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // when passive, a bound Servant attacks nothing but his current target
        if (!this.free() && this.getBehaviour() == PASSIVE && target != this.getTarget()) {
            // His current target stays attackable, so a passive Servant still finishes a fight
            // already begun.
            return false;
        }
        return super.canAttack(target);
    }

    /** A person of this world rather than a beast or a fell thing. */
    public static boolean humanLike(LivingEntity e) {
        return e instanceof AbstractVillager || e.getType().is(TensuraEntityTags.HUMAN_LIKE)
                || FateTraits.has(e, FateTrait.HUMAN);
    }

    /** A hungry Servant that feeds on life hunts ordinary folk. */
    protected boolean feedsOnLife() {
        return false;
    }

    /** Whether he fights with a knight's honour: a knight who is no berserker. */
    public boolean chivalrous() {
        return (this.profile().has(FateTrait.ROUND_TABLE_KNIGHT) || this.profile().has(FateTrait.KNIGHT))
                && !this.profile().berserker();
    }

    /** Whether this one would fall upon a player, left to his own nature. */
    public boolean hostileTo(Player player) {
        // the one who spurned him is always an enemy
        if (player.getUUID().equals(this.spurnedBy)) {
            // Checked before the grace, so a spurner is an enemy even in the first minute.
            return true;
        }
        // during the grace after his summoning he leaves players alone
        if (this.inGrace()) {
            return false;
        }
        ServantProfile p = this.profile();
        // Evil and berserker Servants are hostile to every player once grace ends. Creative and
        // spectator players are filtered out in wantsToHunt.
        if (p.evil() || p.berserker()) {
            return true;
        }
        // the Saint defends man; only the evil or undead draw his blade
        return p.saint() && (FateTraits.has(player, FateTrait.EVIL) || FateTraits.has(player, FateTrait.UNDEAD));
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // anything owned by his own master is an ally
        if (this.getOwnerUUID() != null && other instanceof OwnableEntity owned
                && this.getOwnerUUID().equals(owned.getOwnerUUID())) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The client reports success at once, and all handling is on the server.
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // potions are handled by the base
        if (held.is(TensuraItemTags.HIPOKUTE_POTIONS) || held.is(TensuraItemTags.ARCANE_POTIONS)) {
            // Potions go to the base before any Servant handling, whoever holds them.
            return super.mobInteract(player, hand);
        }
        // a creative player binds a free Servant by shift-right-click
        if (this.free() && player.isCreative() && player.isShiftKeyDown()) {
            // This binds him outright, with no loyalty roll.
            this.bindTo(player);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.servant.bound",
                    this.getName()).withStyle(ChatFormatting.GOLD), false);
            return InteractionResult.CONSUME;
        }
        // his master's empty-handed shift-right-click shows his status and opens his pack
        if (this.isOwnedBy(player) && player.isShiftKeyDown() && held.isEmpty()
                && player instanceof ServerPlayer sp) {
            // The entity id is written for the menu so the client side can find this Servant.
            this.status(player);
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, pl) -> new HomunculusInventoryMenu(id, inv, this),
                    this.getName()),
                    buf -> buf.writeVarInt(this.getId()));
            return InteractionResult.CONSUME;
        }
        // his master's right-click cycles his commands
        if (this.isOwnedBy(player) && !player.isShiftKeyDown()) {
            // madness issues its own orders
            if (this.refusesOrders()) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.servant.mad",
                        this.getName()).withStyle(ChatFormatting.DARK_RED), true);
            } else {
                ((ISubordinate) this).cycleCommands(this, player);
            }
            return InteractionResult.CONSUME;
        }
        // Anyone else, or the master holding an item while shifting, only sees his status.
        this.status(player);
        return InteractionResult.CONSUME;
    }

    private void status(Player player) {
        // Upkeep is shown as 0 when incarnated, and a master who is not loaded is shown as "?".
        player.displayClientMessage(Component.translatable("fate_tensura_addon.servant.status",
                this.profile().servantClass().displayName(), this.getName(), (long) this.mp(), (long) this.maxMp(),
                this.free()
                        ? Component.translatable(this.incarnated ? "fate_tensura_addon.servant.no_master_incarnated"
                                : "fate_tensura_addon.servant.no_master")
                        : (this.getOwner() == null ? Component.literal("?") : this.getOwner().getName()),
                this.incarnated ? 0 : (long) this.profile().upkeep()).withStyle(ChatFormatting.GOLD), false);
        if (this.incarnated) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.servant.incarnated_status")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    @Override
    public boolean canDisableShield() {
        return true;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    public void die(DamageSource source) {
        // his pack spills when he dies
        if (!this.level().isClientSide) {
            // The pack is dropped only on the server, before the base death handling.
            Containers.dropContents(this.level(), this.blockPosition(), this.pack);
        }
        super.die(source);
    }

    /** A Servant of a grail war who is destroyed is reported to the war. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy is true for kills and discards, so a fade is reported too. Unloading with
        // the chunk is not reported.
        if (reason.shouldDestroy() && this.grailWar != null && this.level() instanceof ServerLevel sl) {
            GrailWar.fell(sl.getServer(), this);
        }
        super.remove(reason);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false; // a Servant draws on his master's mana, not on items
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // a Servant is never despawned for distance
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when set. On reading, a missing key means no war.
        if (this.grailWar != null) {
            tag.putUUID("GrailWar", this.grailWar);
        }
        tag.putBoolean("Incarnated", this.incarnated);
        tag.putDouble("BonusMaxMp", this.bonusMaxMp);
        tag.putLong("SummonedAt", this.summonedAt);
        tag.putLong("CommandedUntil", this.commandedUntil);
        tag.put("Pack", this.pack.createTag(this.registryAccess()));
        if (this.spurnedBy != null) {
            tag.putUUID("SpurnedBy", this.spurnedBy);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.grailWar = tag.hasUUID("GrailWar") ? tag.getUUID("GrailWar") : null;
        this.incarnated = tag.getBoolean("Incarnated");
        // The synced flag is restored on load so clients see the loaded state.
        this.entityData.set(DATA_INCARNATED, this.incarnated);
        this.bonusMaxMp = tag.getDouble("BonusMaxMp");
        // a missing summon time counts as long past, so no grace applies
        this.summonedAt = tag.contains("SummonedAt") ? tag.getLong("SummonedAt") : -1000000;
        this.commandedUntil = tag.contains("CommandedUntil") ? tag.getLong("CommandedUntil") : -1L;
        // List type 10 is the NBT compound tag id.
        this.pack.fromTag(tag.getList("Pack", 10), this.registryAccess());
        this.spurnedBy = tag.hasUUID("SpurnedBy") ? tag.getUUID("SpurnedBy") : null;
        // the mana ceiling is taken afresh on the next tick
        this.allowedMp = -1;
    }
}
