/*
 * Runs a boss mob that guards a home position near a rogue core. setup picks its archetype,
 * gender, magecraft skills, an optional mystic eye, its energy pools and a name. Those values live
 * in synced data and fields that are saved and reloaded with the entity. Each server tick,
 * customServerAiStep refreshes the boss bar and regenerates magicules, walks a sleeping magus home
 * and wakes it when a visible player comes near. For an awake magus with a live target, that tick
 * either holds a mystic-eye stare or runs the archetype's cast routine, with a countdown field
 * pacing each spell. Minions carry the owner's UUID in persistent data, so alliance checks, swarm
 * top-ups and the death cleanup can find them.
 */
package org.cyvitix.fate_tensura_addon.entity.rogue;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelMysticEyesSkill;
import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.magus.aozaki.Carving;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.matou.BugJarItem;
import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.trait.GenderedEntity;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * A hostile magus boss bound to a rogue core. It sleeps at its home until a player comes near
 * or it is hurt, then fights with the magecraft of its {@link RogueArchetype}:
 * <ul>
 *   <li><b>JEWEL</b>   — Tohsaka magecraft, healing with {@code Blut der Erde}; drops gems,</li>
 *   <li><b>WORM</b>    — Matou magecraft and a larva swarm; drops bug jars,</li>
 *   <li><b>PUPPET</b>  — Aozaki magecraft and wire familiars; drops carved parts.</li>
 * </ul>
 * Any archetype may also hold a mystic eye, picked at spawn.
 */
public class RogueMagusEntity extends PathfinderMob implements Enemy, GenderedEntity {

    /** Magicule and aura ceilings set at spawn; magicules regenerate by {@link #MP_REGEN} of the ceiling per second. */
    public static final double MAX_MP = 50_000.0;
    /**
     * Both pools are filled to these values at spawn. At 1% per second, magicules climb by 500
     * each second, so an empty pool refills in 100 seconds.
     */
    public static final double MAX_AURA = 30_000.0;
    public static final double MP_REGEN = 0.01;

    /**
     * WAKE is the radius in blocks of the wake-up player search. LEASH is passed, truncated to an
     * int, as the restriction radius around home. EYE_CHANCE is the per-spawn probability of
     * learning a mystic eye.
     */
    public static final double WAKE = 10.0;
    public static final double LEASH = 20.0;
    public static final float EYE_CHANCE = 0.5f;

    /** Persistent-data key holding the owning magus's UUID on its minions. */
    public static final String MINION_OF = "fate_rogue_of";

    /** Persistent-data flag marking a minion as a guard rather than a worm. */
    public static final String GUARD = "fate_rogue_guard";

    /**
     * Archetype, gender and wake state are synced to clients. The archetype is stored as an
     * ordinal, read back through RogueArchetype.byIndex, and also used to build the texture path
     * in skin.
     */
    private static final EntityDataAccessor<Integer> ARCHETYPE = SynchedEntityData.defineId(RogueMagusEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> FEMALE = SynchedEntityData.defineId(RogueMagusEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> AWAKE = SynchedEntityData.defineId(RogueMagusEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Pool of given names; setup picks one uniformly and inserts it into the translated display
     * name.
     */
    private static final String[] NAMES = {
            "Lorenz", "Viktor", "Aurelia", "Mathilde", "Edmund", "Ines", "Gregor",
            "Sabine", "Cassius", "Odile", "Hieronymus", "Benedikt", "Theda", "Marius",
            "Ottilie", "Severin", "Liesel", "Augustin", "Clemence", "Ambrose"};

    /**
     * Purple ten-notch boss bar. It stays hidden until wake and is shown only to players who are
     * currently tracking this entity.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Position the magus returns to while asleep and the centre of its leash. It stays null until
     * setup or a load that finds a saved Home tag.
     */
    @Nullable
    private BlockPos home;
    /** The rogue core block this magus is bound to. */
    @Nullable
    private BlockPos core;
    /**
     * Ticks spent awake without a living target; more than 600 (30 seconds at 20 ticks per second)
     * puts the magus back to sleep.
     */
    private int idleTicks;

    // Cadence counters.
    private int gandr;
    private int icicles;
    private int storm;
    private int dazzle;
    private int chains;
    private int heal;
    private int cloud;
    private int swarm;
    private int wire;
    private int zahre;
    private int engel;
    /**
     * gaze starts at 200, so the first stare can begin only after about ten seconds of combat.
     * eyeTicks is the remaining length of the current stare, and eyeTarget is the entity being
     * stared at.
     */
    private int gaze = 200;
    private int eyeTicks;
    @Nullable
    private LivingEntity eyeTarget;

    /**
     * Kills grant 80 experience. The boss bar starts hidden because a new magus is asleep.
     */
    public RogueMagusEntity(EntityType<? extends RogueMagusEntity> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        this.bar.setVisible(false);
    }

    /** Records the core this magus is bound to. */
    public void setCore(BlockPos core) {
        // Stored immutable so that a mutable position passed in cannot change the binding later.
        this.core = core.immutable();
    }

    /**
     * Durable base stats: 400 health, 8 armour and 40% knockback resistance. FOLLOW_RANGE of 32
     * bounds how far targeting goals look for players.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 400.0).add(Attributes.ARMOR, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0).add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are archetype index 0, male and asleep, until setup or readAdditionalSaveData
        // overwrites them.
        super.defineSynchedData(builder);
        builder.define(ARCHETYPE, 0);
        builder.define(FEMALE, false);
        builder.define(AWAKE, false);
    }

    public RogueArchetype archetype() {
        return RogueArchetype.byIndex(this.entityData.get(ARCHETYPE));
    }

    @Override
    public boolean female() {
        return this.entityData.get(FEMALE);
    }

    public boolean awake() {
        return this.entityData.get(AWAKE);
    }

    /** Spawn-time setup: archetype + gender, home, skill mastery, magicules, eyes, and a name. */
    public void setup(RogueArchetype archetype, BlockPos home, RandomSource random) {
        // Each magecraft skill of the archetype is learned at 30% to 90% of its maximum mastery.
        // With a 50% chance, one eye from eyePool is added at 20% to 80%. Example: a random draw
        // of 0.5 gives 0.30 + 0.30 = 60% mastery.
        this.entityData.set(ARCHETYPE, archetype.ordinal());
        this.entityData.set(FEMALE, random.nextBoolean());
        this.home = home.immutable();
        // The leash keeps pathfinding within 20 blocks of home.
        this.restrictTo(home, (int) LEASH);

        Skills skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : archetype.magecraft())
            learn(skills, skill, 0.30 + random.nextDouble() * 0.60);
        if (random.nextFloat() < EYE_CHANCE)
            learn(skills, eyePool(random), 0.20 + random.nextDouble() * 0.60);
        // One markDirty after all learn calls marks the whole skill storage as changed.
        skills.markDirty();

        // The ceilings are raised before the current values are set. The current magicule and aura
        // then start full.
        EnergyHelper.setMaxMagicule(this, MAX_MP);
        EnergyHelper.setMaxAura(this, MAX_AURA);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        existence.setMagicule(MAX_MP);
        existence.setAura(MAX_AURA);
        existence.markDirty();

        // The name combines a random entry of NAMES with the archetype's translated label. Because
        // setCustomName is overridden, this also renames the boss bar.
        this.setCustomName(Component.translatable("entity.fate_tensura_addon.rogue_magus.named",
                NAMES[random.nextInt(NAMES.length)],
                Component.translatable("fate_tensura_addon.rogue.archetype." + archetype.id())));
        // Keeps the magus from despawning, together with removeWhenFarAway.
        this.setPersistenceRequired();
    }

    /**
     * Six equally likely outcomes: enchantment eyes, binding pseudo eyes, or one of four jewel eye
     * kinds. The default branch covers a roll of 5.
     */
    private static ManasSkill eyePool(RandomSource random) {
        ManasSkill base = switch (random.nextInt(6)) {
            case 0 -> MagecraftSkills.ENCHANTMENT_EYES.get();
            case 1 -> MagecraftSkills.PSEUDO_MYSTIC_EYES_BINDING.get();
            case 2 -> MagecraftSkills.jewelEyes(JewelMysticEyesSkill.Kind.RUBY);
            case 3 -> MagecraftSkills.jewelEyes(JewelMysticEyesSkill.Kind.GOLD);
            case 4 -> MagecraftSkills.jewelEyes(JewelMysticEyesSkill.Kind.IOLITE);
            default -> MagecraftSkills.jewelEyes(JewelMysticEyesSkill.Kind.MALACHITE);
        };
        return base;
    }

    /**
     * The skill is learned only if it is not already present, so a repeated call just resets
     * mastery. The second lookup returns early if learning did not produce an instance. share
     * scales the maximum mastery; Math.max clamps the result at zero.
     */
    private void learn(Skills skills, ManasSkill skill, double share) {
        if (skills.getSkill(skill).isEmpty())
            skills.learnSkill(skill);
        ManasSkillInstance instance = skills.getSkill(skill).orElse(null);
        if (instance == null)
            return;
        instance.setMastery(Math.max(0, instance.getMaxMastery() * share));
        instance.markDirty();
    }

    /**
     * Returns the first mystic eye instance the magus holds, or null when it has none.
     * customServerAiStep and stare use that null to skip eye behaviour.
     */
    @Nullable
    private ManasSkillInstance eye() {
        for (ManasSkillInstance instance : MysticEyes.of(this))
            return instance;
        return null;
    }

    // ─── Awakening ───────────────────────────────────────────────────────────

    /** Wakes the magus; if it has no living target, {@code by} becomes the target unless it is a
     * creative or spectator player. */
    public void wake(@Nullable LivingEntity by) {
        // A new target is taken even when the magus is already awake, but only if it has no living
        // target. Creative and spectator players are never targeted this way.
        if (by != null && (this.getTarget() == null || !this.getTarget().isAlive())
                && !(by instanceof Player p && (p.isCreative() || p.isSpectator())))
            this.setTarget(by);
        // Everything below runs only on the asleep-to-awake transition, so repeated hits do not
        // replay the sound, message or swarm.
        if (this.awake())
            return;
        this.entityData.set(AWAKE, true);
        this.idleTicks = 0;
        this.bar.setVisible(true);
        if (!(this.level() instanceof ServerLevel level))
            return;
        level.playSound(null, this.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.2f, 0.7f);
        // Every server player within 24 blocks of the bounding box gets an action-bar message
        // naming the magus.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(24)))
            p.displayClientMessage(Component.translatable("fate_tensura_addon.rogue.wakes", this.getDisplayName())
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        // Worm magi start combat with a swarm topped up to four larvae.
        if (this.archetype() == RogueArchetype.WORM)
            this.worms(level, 4);
    }

    /**
     * Clears the target as well, so a later wake may adopt whoever woke it.
     */
    private void sleep() {
        this.entityData.set(AWAKE, false);
        this.bar.setVisible(false);
        this.setTarget(null);
    }

    // ─── Damage ──────────────────────────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Filtering runs only on the server; the client always goes straight to super.hurt.
        if (!this.level().isClientSide()) {
            Entity by = source.getEntity();
            // Ignore damage from itself and its allies.
            if (by == this || by != null && this.isAlliedTo(by))
                return false;
            // Damage with no attacker that does not bypass invulnerability is logged once per
            // damage type. It is refused while asleep, or while the bound core reports that it
            // holds this position; otherwise it falls through to normal handling.
            if (by == null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                noted(source, amount);
                // Unattributed damage is ignored while asleep or while the core holds this position.
                if (!this.awake() || this.core != null && this.level().getBlockEntity(this.core) instanceof RogueCoreBlockEntity be
                        && be.holds(this.position()))
                    return false;
            }
        }
        // Only damage that landed and came from a living attacker wakes the magus and possibly
        // retargets it.
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide() && source.getEntity() instanceof LivingEntity by)
            this.wake(by);
        return hurt;
    }

    @Override
    protected void registerGoals() {
        // KeepRange at priority 2 owns movement during combat, and the look goals fill idle time.
        // Target selection first answers whoever hurt the magus. After that it picks the nearest
        // player, but the predicate lets it do so only while awake, and that player must be
        // visible.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new KeepRange(this));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, p -> this.awake()));
    }

    /** Keeps the magus between a near and a far distance from its target, backing off when too close. */
    private static final class KeepRange extends Goal {
        /**
         * Goal flag MOVE keeps this goal from running alongside other movement goals.
         */
        private final RogueMagusEntity rogue;

        KeepRange(RogueMagusEntity rogue) {
            this.rogue = rogue;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Runs only while awake and with a living target.
            return this.rogue.awake() && this.rogue.getTarget() != null && this.rogue.getTarget().isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = this.rogue.getTarget();
            if (target == null)
                return;
            this.rogue.getLookControl().setLookAt(target, 30, 30);
            // Puppet magi hold a band of 4 to 9 blocks and the others 7 to 14. Example: the magus
            // at x=3 and the target at x=0 with the other axes equal gives d=3 < 7, so it retreats
            // to x=3 + 5 = 8 at speed 1.15.
            double d = this.rogue.distanceTo(target);
            double near = this.rogue.archetype() == RogueArchetype.PUPPET ? 4.0 : 7.0;
            double far = this.rogue.archetype() == RogueArchetype.PUPPET ? 9.0 : 14.0;
            // Too close: back off. Too far or out of sight: close in. Inside the band with sight:
            // stand still and cast.
            if (d < near) {
                Vec3 away = this.rogue.position().subtract(target.position()).normalize().scale(5).add(this.rogue.position());
                this.rogue.getNavigation().moveTo(away.x, away.y, away.z, 1.15);
            } else if (d > far || !this.rogue.hasLineOfSight(target))
                this.rogue.getNavigation().moveTo(target, 1.0);
            else
                this.rogue.getNavigation().stop();
        }
    }

    // ─── Idle regen + awake combat ───────────────────────────────────────────

    /** Damage types taken with no attacker, logged once each. */
    private static final Set<String> NOTED = ConcurrentHashMap.newKeySet();

    /**
     * NOTED is shared by every magus, so each damage type id is logged once per run, not once per
     * entity.
     */
    private void noted(DamageSource source, float amount) {
        String kind = source.getMsgId();
        if (NOTED.add(kind))
            LoggerFactory.getLogger("fate_tensura_addon").info(
                    "Rogue Magus at {} took {} '{}' damage with no attacker (awake={})",
                    this.blockPosition().toShortString(), amount, kind, this.awake());
    }

    @Override
    protected void customServerAiStep() {
        // This is server-only AI. The boss bar tracks the health fraction every tick, while regen
        // runs every 20 ticks.
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel level))
            return;
        this.bar.setProgress(this.getHealth() / this.getMaxHealth());
        if (this.tickCount % 20 == 0)
            this.regen(); // once per second

        // While asleep, the magus walks back once it is more than two blocks from home (squared
        // distance above 4). Only a finished path is replaced, so an existing route is not
        // restarted each tick.
        if (!this.awake()) {
            if (this.home != null && this.blockPosition().distSqr(this.home) > 4)
                if (this.getNavigation().isDone())
                    this.getNavigation().moveTo(this.home.getX() + 0.5, this.home.getY(), this.home.getZ() + 0.5, 0.8);
            // Every 10 ticks it looks for the nearest player within WAKE blocks, ignoring creative
            // and spectator players. That player must be in line of sight to wake it.
            if (this.tickCount % 10 == 0) {
                Player near = level.getNearestPlayer(this, WAKE);
                if (near != null && !near.isCreative() && !near.isSpectator() && this.hasLineOfSight(near))
                    this.wake(near);
            }
            return;
        }

        // Without a living target the magus does nothing but count idle ticks.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            if (++this.idleTicks > 600)
                this.sleep(); // without a target for long enough, they go back to sleep
            return;
        }
        this.idleTicks = 0;

        // An active stare replaces casting and movement logic for that tick.
        if (this.eyeTicks > 0) {
            this.stare(level);
            return;
        }

        double d = this.distanceTo(target);
        boolean seen = this.hasLineOfSight(target);

        // Distance and sight are computed once here and passed to the archetype routine for its
        // range and visibility checks.
        switch (this.archetype()) {
            case JEWEL -> this.jewel(level, target, d, seen);
            case WORM -> this.worm(level, target, d, seen);
            case PUPPET -> this.puppet(level, target, d, seen);
        }

        // gaze is decremented on every combat tick even when the other conditions fail. Once it is
        // at or below zero, a stare starts the first tick the target is seen within 16 blocks and
        // an eye exists. The stare lasts 60 ticks, and the next one waits 300 to 499 ticks.
        if (--this.gaze <= 0 && seen && d < 16 && this.eye() != null) {
            this.eyeTarget = target;
            this.eyeTicks = 60;
            this.circle();
            this.gaze = 300 + this.random.nextInt(200);
        }
    }

    /**
     * Adds 1% of MAX_MP, capped at MAX_MP, and marks the storage dirty only when a change was
     * made.
     */
    private void regen() {
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence.getMagicule() < MAX_MP) {
            existence.setMagicule(Math.min(MAX_MP, existence.getMagicule() + MAX_MP * MP_REGEN));
            existence.markDirty();
        }
    }

    /** Holds the mystic eye on the eye target until the stare runs out or the skill stops. */
    private void stare(ServerLevel level) {
        // The stare is cancelled without a release call if the eye is gone or the target died.
        ManasSkillInstance eye = this.eye();
        if (eye == null || this.eyeTarget == null || !this.eyeTarget.isAlive()) {
            this.eyeTicks = 0;
            return;
        }
        this.getLookControl().setLookAt(this.eyeTarget, 60, 60);
        this.lookAt(this.eyeTarget, 360, 360);
        // held counts up from 0 on the first tick of a 60-tick stare to 59 on the last. The
        // skill's onHeld result decides whether the stare continues. onRelease fires once, when
        // time runs out or the skill refuses to continue.
        int held = 60 - this.eyeTicks;
        boolean go = eye.getSkill().onHeld(eye, this, held, 0);
        if (--this.eyeTicks <= 0 || !go) {
            eye.getSkill().onRelease(eye, this, held, 0, 0);
            this.eyeTicks = 0;
        }
    }

    // ─── Casting ─────────────────────────────────────────────────────────────

    private boolean cast(ManasSkill skill, int mode, LivingEntity target) {
        // Returns false, with no look, swing or packet, when the skill is not learned. Otherwise
        // the magus faces the target, presses the skill with the given mode, swings its hand and
        // notifies tracking clients.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
        if (instance == null)
            return false;
        this.lookAt(target, 360, 360);
        this.getLookControl().setLookAt(target);
        skill.onPressed(instance, this, 0, mode);
        this.swing(InteractionHand.MAIN_HAND);
        this.circle();
        return true;
    }

    private void jewel(ServerLevel level, LivingEntity target, double d, boolean seen) {
        // The heal counter is decremented only while below half health. Because it starts at 0,
        // the first drop below half heals at once, and later heals come every 160 ticks while
        // health stays low.
        if (this.getHealth() < this.getMaxHealth() * 0.5f && --this.heal <= 0) {
            ManasSkillInstance blut = SkillAPI.getSkillsFrom(this).getSkill(MagecraftSkills.BLUT_DER_ERDE.get()).orElse(null);
            if (blut != null)
                blut.getSkill().onPressed(blut, this, 0, 0);
            this.heal = 160;
        }
        // Offensive casts need line of sight.
        if (!seen)
            return;
        // An else-if chain: each failed check still decrements its own counter before moving to
        // the next. A spell that fires ends the chain, so the later counters skip that tick's
        // decrement. At most one spell is cast per tick, in this priority order.
        if (--this.icicles <= 0 && d < 20) { this.cast(MagecraftSkills.ICICLES.get(), 0, target); this.icicles = 200 + this.random.nextInt(60); }
        else if (--this.storm <= 0 && d < 24) { this.cast(MagecraftSkills.STORM.get(), 0, target); this.storm = 300 + this.random.nextInt(100); }
        else if (--this.chains <= 0 && d < 16) { this.cast(MagecraftSkills.DARKNESS_CHAINS.get(), 0, target); this.chains = 300 + this.random.nextInt(100); }
        else if (--this.dazzle <= 0 && d < 16) { this.cast(MagecraftSkills.STARK_GROSS_ZWEI.get(), 0, target); this.dazzle = 400 + this.random.nextInt(100); }
        else if (--this.gandr <= 0 && d < 32) { this.cast(MagecraftSkills.GANDR.get(), 0, target); this.gandr = 25 + this.random.nextInt(10); }
    }

    /**
     * Every 20 ticks, each worm not already on this target is retargeted through both the mob
     * target and its SmartBrainLib brain memory.
     */
    private void worm(ServerLevel level, LivingEntity target, double d, boolean seen) {
        // Point the worms at the target and top up the swarm.
        if (this.tickCount % 20 == 0)
            for (Mob worm : this.worms(level))
                if (worm.getTarget() != target) {
                    worm.setTarget(target);
                    BrainUtils.setTargetOfEntity(worm, target);
                }
        // The swarm counter starts at 0, so the first combat tick tops the swarm up to four, then
        // again every 600 ticks. Insect Cloud needs sight and a target within 20 blocks, with a
        // gap of 120 to 159 ticks.
        if (--this.swarm <= 0) { this.worms(level, 4); this.swarm = 600; }
        if (seen && --this.cloud <= 0 && d < 20) {
            this.cast(MagecraftSkills.INSECT_CLOUD.get(), 0, target);
            this.cloud = 120 + this.random.nextInt(40);
        }
    }

    /**
     * With no wire familiar owned, one is summoned and the next check waits 600 ticks. With one
     * present and the target seen within 8 blocks, the wire attacks every 30 ticks. Otherwise it
     * checks again in 20 ticks.
     */
    private void puppet(ServerLevel level, LivingEntity target, double d, boolean seen) {
        if (--this.wire <= 0) {
            if (WireFamiliarEntity.owned(level, this, null).isEmpty()) {
                this.cast(MagecraftSkills.METALLIC_WIRE.get(), 1, target); // mode 1: summon a wire familiar
                this.wire = 600;
            } else if (seen && d < 8) {
                this.cast(MagecraftSkills.METALLIC_WIRE.get(), 0, target); // mode 0: attack with the wire
                this.wire = 30;
            } else
                this.wire = 20;
        }
        // The ranged spells below need line of sight, but the wire branch above does not.
        if (!seen)
            return;
        // Zahre fires every 60 to 89 ticks within 20 blocks. Engel Lied has no range check and is
        // only reached when Zahre does not fire, with a 1400-tick gap.
        if (--this.zahre <= 0 && d < 20) { this.cast(MagecraftSkills.ZAHRE.get(), 0, target); this.zahre = 60 + this.random.nextInt(30); }
        else if (--this.engel <= 0) { this.cast(MagecraftSkills.ENGEL_LIED.get(), 0, target); this.engel = 1400; }
    }

    // ─── Minions ─────────────────────────────────────────────────────────────

    /** Living non-guard minions of this magus within 48 blocks, puppets excluded. */
    private List<Mob> worms(ServerLevel level) {
        // Matches by the owner UUID tag. Guards and lesser puppets are excluded, so they neither
        // count toward the swarm size nor get retargeted.
        return level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(48),
                m -> m.isAlive() && m.getPersistentData().hasUUID(MINION_OF)
                        && m.getPersistentData().getUUID(MINION_OF).equals(this.getUUID())
                        && !m.getPersistentData().getBoolean(GUARD) && !(m instanceof LesserPuppetEntity));
    }

    /** All living minions of this magus within 64 blocks, guards included. */
    private List<Mob> minions(ServerLevel level) {
        // Wider 64-block search used only by die, so guards and puppets within that box are
        // removed too.
        return level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(64),
                m -> m.isAlive() && m.getPersistentData().hasUUID(MINION_OF)
                        && m.getPersistentData().getUUID(MINION_OF).equals(this.getUUID()));
    }

    /**
     * Spawns only the shortfall up to max, so a call never thins out an existing swarm. The slot
     * index picks the kind: every fourth slot (i % 4 == 3) is a large larva. Example: with one
     * worm present and max 4, slots 1, 2 and 3 give blade, blade, large.
     */
    private void worms(ServerLevel level, int max) {
        int have = this.worms(level).size();
        for (int i = have; i < max; i++) {
            Mob worm = (i % 4 == 3 ? AllEntities.LARGE_LARVA : AllEntities.BLADE_LARVA).get().create(level);
            // A failed create skips that slot without retrying.
            if (worm == null)
                continue;
            // Each worm appears at a random angle on a circle of radius 2.5 blocks at the magus's
            // height.
            double a = this.random.nextDouble() * Math.PI * 2;
            worm.moveTo(this.getX() + Math.cos(a) * 2.5, this.getY(), this.getZ() + Math.sin(a) * 2.5, this.random.nextFloat() * 360, 0f);
            // The owner tag must be written before spawning; worms, minions and isAlliedTo all
            // identify minions by it.
            worm.getPersistentData().putUUID(MINION_OF, this.getUUID());
            worm.setPersistenceRequired();
            level.addFreshEntity(worm);
        }
    }

    /**
     * Own minions and own wire familiars count as allies. hurt then refuses their damage, so the
     * swarm and familiars cannot harm their master.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Own minions are recognised by the owner tag.
        if (other.getPersistentData().hasUUID(MINION_OF)
                && other.getPersistentData().getUUID(MINION_OF).equals(this.getUUID()))
            return true;
        if (other instanceof WireFamiliarEntity familiar && familiar.isOwnedBy(this))
            return true;
        return super.isAlliedTo(other);
    }

    @Override
    public void die(DamageSource source) {
        // Cleanup runs after the normal death handling. Every tagged minion within 64 blocks is
        // removed: Ruby golems are killed, others are discarded. The bound core, if it still has a
        // rogue core block entity, fades.
        super.die(source);
        if (this.level() instanceof ServerLevel level) {
            for (Mob minion : this.minions(level)) { // minions go with their master
                if (minion instanceof RubyGolemEntity golem)
                    golem.kill(); // golems are killed rather than discarded
                else
                    minion.discard();
            }
            if (this.core != null && level.getBlockEntity(this.core) instanceof RogueCoreBlockEntity be)
                be.fade(level);
        }
        // Clears the boss bar for all viewers, whatever the side.
        this.bar.removeAllPlayers();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        List<ItemStack> drops = new ArrayList<>();
        switch (this.archetype()) {
            case JEWEL -> {
                // The loop bound is re-rolled on every pass, so the JEWEL branch drops at least
                // two and at most four random gems. The same holds for the WORM branch, which
                // drops one or two jars.
                List<DeferredItem<Item>> gems = new ArrayList<>(TohsakaItems.GEMS.values());
                for (int i = 0; i < 2 + this.random.nextInt(3); i++)
                    drops.add(new ItemStack(gems.get(this.random.nextInt(gems.size())).get()));
            }
            case WORM -> {
                for (int i = 0; i < 1 + this.random.nextInt(2); i++)
                    drops.add(BugJarItem.of(this.random.nextBoolean() ? BugKind.BLADE_LARVA : BugKind.LARGE_LARVA));
            }
            case PUPPET -> {
                // Puppet magi always drop exactly two carved part results, each as a single item
                // and possibly the same part twice.
                List<PuppetPart> parts = Carving.CARVED;
                for (int i = 0; i < 2; i++)
                    drops.add(parts.get(this.random.nextInt(parts.size())).result().copyWithCount(1));
            }
        }
        for (ItemStack stack : drops)
            this.spawnAtLocation(stack);
    }

    // ─── Boss bar, no despawn ────────────────────────────────────────────────

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // The bar follows tracking: a player sees it while the entity is tracked for them.
        super.startSeenByPlayer(player);
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        // Keeps the bar title in step with the display name whenever the name changes.
        super.setCustomName(name);
        this.bar.setName(this.getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // The boss never despawns by distance.
        return false;
    }

    // ─── Persistence ─────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The archetype is saved as its ordinal. Home and core are written only when set, so a
        // missing tag reads back as null.
        super.addAdditionalSaveData(tag);
        tag.putInt("Archetype", this.entityData.get(ARCHETYPE));
        tag.putBoolean("Female", this.female());
        tag.putBoolean("Awake", this.awake());
        if (this.home != null)
            tag.put("Home", NbtUtils.writeBlockPos(this.home));
        if (this.core != null)
            tag.put("Core", NbtUtils.writeBlockPos(this.core));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Restores synced state first, then re-applies the leash around home. The bar name and
        // visibility are refreshed because the constructor left the bar hidden and unnamed.
        super.readAdditionalSaveData(tag);
        this.entityData.set(ARCHETYPE, tag.getInt("Archetype"));
        this.entityData.set(FEMALE, tag.getBoolean("Female"));
        this.entityData.set(AWAKE, tag.getBoolean("Awake"));
        this.home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        this.core = NbtUtils.readBlockPos(tag, "Core").orElse(null);
        if (this.home != null)
            this.restrictTo(this.home, (int) LEASH);
        this.bar.setName(this.getDisplayName());
        this.bar.setVisible(this.awake());
    }

    // ─── View sync ───────────────────────────────────────────────────────────

    private void circle() {
        // Sends every player tracking this entity a RogueCast payload carrying its network id and
        // archetype ordinal.
        PacketDistributor.sendToPlayersTrackingEntity(this,
                new AozakiPayloads.RogueCast(this.getId(), this.archetype().ordinal()));
    }

    /**
     * The texture path is built from the archetype id plus _female or _male, under
     * textures/entity/rogue/.
     */
    public ResourceLocation skin() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/rogue/" + this.archetype().id() + (this.female() ? "_female" : "_male") + ".png");
    }
}
