/*
 * Runs a tamed servant mob on the server. It picks one task at a time from its own synced task,
 * any assigned, posted or locked order, and per-task stall rests, then hands that task to a
 * handler: guarding, building workshop blueprints, docking in power pods, terraforming, mining,
 * gardening, husbandry, forestry, smithing or restyling. The job handlers move through reach and
 * travel, which set brain walk targets and fall back to vaults, waypoints on a ring around the
 * workshop core, and wire hops once the body has stopped moving. Spells copied into its crest are
 * cast after the task handler each tick. Much of the state is cached under game-time stamps and
 * shared between chooseTask, hasWork and the handlers. Each server step therefore runs chooseTask
 * before watchStall, and the brain tick before the door, wall-escape, sensing and task steps.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.block.HipokuteGrass;
import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.AnimatableMeleeAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetPlayerLookTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.EngelLiedSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.MetallicWireSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.StoneTransmutationSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.ZahreSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.eyes.PseudoMysticEyesBindingSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.healing.HealingMagecraftSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.event.CompanionAggro;
import org.cyvitix.fate_tensura_addon.item.magus.ClothingItem;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.WireBinds;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.work.Architect;
import org.cyvitix.fate_tensura_addon.magus.work.Forestry;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeWork;
import org.cyvitix.fate_tensura_addon.magus.work.WorkPostBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.jetbrains.annotations.Nullable;

/** A lesser homunculus: a tamed servant that works its task for its master's workshop and casts
 *  from a crest copied from its maker. */
public class LesserHomunculusEntity extends TensuraTamableEntity implements SmartBrainOwner<LesserHomunculusEntity>, ISubordinate {

    /** Outfit ids, indexed by the synced OUTFIT value; every one but "none" is also an item id. */
    public static final String[] OUTFITS = {"none", "white_robe", "maid_outfit", "einzbern_armour", "workshop_apron"};

    /**
     * Synced index into OUTFITS. outfit() wraps it with floorMod, so any stored int, even a
     * negative one from a save, maps to a valid entry.
     */
    private static final EntityDataAccessor<Integer> OUTFIT =
            SynchedEntityData.defineId(LesserHomunculusEntity.class, EntityDataSerializers.INT);
    /**
     * Synced ordinal of the body's own HomunculusPlan.Task, set by bornFrom and by save data.
     * task() wraps it with floorMod, so an out-of-range value selects some task instead of
     * throwing.
     */
    private static final EntityDataAccessor<Integer> TASK =
            SynchedEntityData.defineId(LesserHomunculusEntity.class, EntityDataSerializers.INT);
    /**
     * Synced ordinal of the fighting role. It decides which crest spells roleAllows keeps, the
     * wire mode and a healer's chase speed. role() wraps it the same way as task().
     */
    private static final EntityDataAccessor<Integer> ROLE =
            SynchedEntityData.defineId(LesserHomunculusEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so clients can see that the body sits in a pod. On the server the pod position lives
     * in the dock field, and dockAt always sets both together.
     */
    private static final EntityDataAccessor<Boolean> DOCKED =
            SynchedEntityData.defineId(LesserHomunculusEntity.class, EntityDataSerializers.BOOLEAN);

    /** Magic circuits from the plan; they set the magicule pool. */
    private int circuits;

    /** A crest entry: the spell and the mastery it was copied at. */
    private record CrestSpell(Magecraft skill, double mastery) {}

    /**
     * Spells copied by receiveCrest or receiveCrestFrom, or loaded from save. castTick walks this
     * list in order, so within one cast round the earliest usable spell in the list wins.
     */
    private final List<CrestSpell> crest = new ArrayList<>();
    /**
     * Set once a crest has been received, even if no spell passed the role filter. It gates
     * castTick, the stone transmutation used for digging, building and earth, and the weaving of
     * wire arms.
     */
    private boolean hasCrest;

    /** The post a guard holds. */
    @Nullable
    private BlockPos guardPos;
    /** Per-spell ready times. */
    private final Map<String, Long> spellReady = new HashMap<>();
    /** Ticks left in a binding-eyes stare and its target. */
    private int eyesTicks;
    @Nullable
    private LivingEntity eyesTarget;

    /** Builder state: the position being worked and the shared work cooldown. */
    @Nullable
    private BlockPos buildTarget;
    /**
     * Counts down by one on each handler call and is shared by every work handler (mining,
     * gardening, forestry, smithy, architect, terraform, builder). A wait left by one task
     * therefore carries over when the body switches to another.
     */
    private int buildCooldown;
    /** The task being run right now. */
    @Nullable
    private HomunculusPlan.Task activeTask;
    /** An order given on top of the body's own task, if any. */
    @Nullable
    private HomunculusPlan.Task assigned;
    /** True when none of its own tasks has work. */
    private boolean idle;
    /** Whether the order was posted rather than assigned directly; posted orders do not lapse. */
    private boolean posted;
    /** A standing order: while set, the body works it and nothing else. */
    @Nullable
    private HomunculusPlan.Task locked;
    /** A Jubstacheit of the same owner oversees this body's work. */
    private boolean managed;

    public LesserHomunculusEntity(EntityType<? extends LesserHomunculusEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Base stats for the entity type. An attack speed of 4 gives attackInterval 80 / 4 = 20 ticks
     * between melee swings.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.ATTACK_SPEED, 4)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // All four synced values start at zero or false (outfit "none", the first task and role,
        // undocked) until bornFrom or readAdditionalSaveData sets them.
        builder.define(OUTFIT, 0);
        builder.define(TASK, 0);
        builder.define(ROLE, 0);
        builder.define(DOCKED, false);
    }

    public HomunculusPlan.Task task() {
        // For example, a stored value of -1 selects the last Task constant, because floorMod never
        // returns a negative index.
        return HomunculusPlan.Task.values()[Math.floorMod(entityData.get(TASK), HomunculusPlan.Task.values().length)];
    }

    /**
     * Always a one-element list holding the own task. Callers still use list operations (contains,
     * size, index 0) on it, so they stay correct against this shape.
     */
    public List<HomunculusPlan.Task> tasks() { return List.of(task()); }

    @Nullable
    public HomunculusPlan.Task assigned() { return assigned; }

    /**
     * A direct order. Clearing posted puts it under chooseTask's rule that an order without work
     * for over 200 game ticks lapses.
     */
    public void assign(@Nullable HomunculusPlan.Task task) { this.assigned = task; this.posted = false; }

    /**
     * A posted order is exempt from the no-work lapse in chooseTask, but watchStall still drops it
     * if the body stalls on it.
     */
    public void post(HomunculusPlan.Task task) { this.assigned = task; this.posted = true; }

    /**
     * Reports false once the order is gone, even if the flag was left set.
     */
    public boolean posted() { return posted && assigned != null; }

    @Nullable
    public HomunculusPlan.Task locked() { return locked; }

    /** Sets or clears the standing order, drops any assigned order and stops walking. */
    public void lock(@Nullable HomunculusPlan.Task task) {
        // Clearing activeTask makes activeTask() report the own task until chooseTask runs again,
        // at most 10 ticks later.
        this.locked = task; this.assigned = null; this.activeTask = null;
        getNavigation().stop();
    }

    public boolean idle() { return idle; }

    /** Idle, not locked, and neither a fighter nor a battery. */
    public boolean assignable() {
        // Fighters and batteries are never offered orders, and neither is a body with a standing
        // order or one still busy with its own work.
        return locked == null && idle
                && !tasks().contains(HomunculusPlan.Task.FOLLOW_FIGHT)
                && !tasks().contains(HomunculusPlan.Task.BATTERY);
    }

    /** Cached every 100 ticks. */
    private long managedCheckedAt = -1000;
    public boolean managed() {
        // The Jubstacheit lookup runs at most once per 100 game ticks. In between, and on the
        // client, the last computed flag is returned. The starting stamp of -1000 forces a lookup
        // on the first server call.
        if (level() instanceof ServerLevel server && server.getGameTime() - managedCheckedAt >= 100) {
            managedCheckedAt = server.getGameTime();
            managed = getOwnerUUID() != null
                    && !tasks().contains(HomunculusPlan.Task.FOLLOW_FIGHT)
                    && !tasks().contains(HomunculusPlan.Task.BATTERY)
                    && JubstacheitEntity.of(server, getOwnerUUID(), blockPosition()) != null;
        }
        return managed;
    }

    /** Its own tasks, or none while a Jubstacheit manages it. */
    public List<HomunculusPlan.Task> workTasks() {
        // Lets a managing Jubstacheit supply the work: a managed body has no work of its own, so
        // only an assigned, posted or locked order gives it something to do.
        return managed() ? List.of() : tasks();
    }

    /** The locked order alone, else the assigned order ahead of its own work. */
    private List<HomunculusPlan.Task> effectiveTasks() {
        // Example: with own tasks [BUILDER] and assigned MINING the list is [MINING, BUILDER].
        // With BUILDER assigned it stays [BUILDER], without a duplicate. A managed body with an
        // order gets just [order].
        if (locked != null) return List.of(locked);
        List<HomunculusPlan.Task> own = workTasks();
        if (assigned != null && !own.contains(assigned)) {
            List<HomunculusPlan.Task> list = new ArrayList<>();
            list.add(assigned);
            list.addAll(own);
            return list;
        }
        return own;
    }

    /** The owner, or the owner's Jubstacheit when the owner is not loaded. */
    @Nullable
    public LivingEntity master() {
        // Prefers the loaded owner entity. Only when that is absent on a server does it look for
        // the owner's Jubstacheit near this body, so targets and messages can still go through the
        // steward.
        LivingEntity owner = getOwner();
        if (owner != null) return owner;
        return getOwnerUUID() == null || !(level() instanceof ServerLevel server) ? null
                : JubstacheitEntity.of(server, getOwnerUUID(), blockPosition());
    }

    /**
     * Before the first chooseTask run, and whenever chooseTask returned null, this reports the
     * body's own task.
     */
    public HomunculusPlan.Task activeTask() { return activeTask != null ? activeTask : task(); }

    /** Picks the task to run: the first in the effective list that has work, else the first. */
    private HomunculusPlan.Task chooseTask(ServerLevel level) {
        // A standing order wins outright and the body never counts as idle while it holds one.
        if (locked != null) { idle = false; return locked; }
        // A battery body drops any order it is given, so its pod duty is never displaced.
        if (assigned != null && tasks().contains(HomunculusPlan.Task.BATTERY)) assigned = null;
        // A direct order with no work for 200 ticks lapses; guard and posted orders do not.
        if (assigned != null && assigned != HomunculusPlan.Task.GUARD && !posted && tickCount > 200 && !hasWork(level, assigned)) {
            // noWorkSince is stamped on the first check that finds no work. The order is dropped
            // once more than 200 game ticks pass without work. The tickCount > 200 test skips this
            // check just after spawning or loading.
            if (noWorkSince == 0) noWorkSince = level.getGameTime();
            if (level.getGameTime() - noWorkSince > 200) {
                assigned = null;
                noWorkSince = 0;
            }
        } else {
            // Any check that finds work, or an exempt order, restarts the no-work clock.
            noWorkSince = 0;
        }
        // Idle means none of the body's own work tasks has work. GUARD always counts as having
        // work, so a guard never turns idle. A managed body has no work tasks and is therefore
        // always idle.
        boolean any = false;
        for (HomunculusPlan.Task t : workTasks()) any |= t == HomunculusPlan.Task.GUARD || hasWork(level, t);
        idle = !any;
        List<HomunculusPlan.Task> list = effectiveTasks();
        // Only reachable for a managed body with no order. The caller stores null, and
        // activeTask() then falls back to task().
        if (list.isEmpty()) return null;
        // A single entry is returned even without work. With several, the first that has work is
        // chosen, else the first entry, which is the assigned order.
        if (list.size() == 1) return list.get(0);
        for (HomunculusPlan.Task t : list) if (hasWork(level, t)) return t;
        return list.get(0);
    }

    /**
     * Stall-watch state: the position progress is measured from, the task being watched, the time
     * of last progress, and per-task rest-until times.
     */
    private Vec3 stallFrom = Vec3.ZERO;
    @Nullable private HomunculusPlan.Task workingOn;
    private long lastWorked;
    /**
     * Per-task game time until which hasWork and resting report no work, written when a task
     * stalls.
     */
    private final Map<HomunculusPlan.Task, Long> stalled = new EnumMap<>(HomunculusPlan.Task.class);
    /**
     * Game time the body last had a job. watchStall uses it to send a jobless body toward the
     * Jubstacheit.
     */
    private long joblessSince;
    private long noWorkSince;
    /** Until when a job with nothing to do is not checked again. */
    private long builderIdleUntil;
    private long terraformIdleUntil;

    /** True while the job is held back after stalling. */
    public boolean resting(HomunculusPlan.Task t) {
        // Reads the rest map written by watchStall. A task with no entry, or whose time has
        // passed, is not resting.
        Long rest = stalled.get(t);
        return rest != null && level().getGameTime() < rest;
    }

    /**
     * Called by each handler when it completes a unit of work. watchStall treats the stamp as
     * progress.
     */
    private void worked() { lastWorked = level().getGameTime(); }

    /** A job with no progress for STALL_TICKS rests for STALL_REST and the next one is taken. */
    private static final int STALL_TICKS = 3600;
    private static final int STALL_REST = 2400;

    /**
     * Runs every 10 ticks right after chooseTask, so it sees the task that was just picked.
     */
    private void watchStall(ServerLevel level) {
        HomunculusPlan.Task t = activeTask();
        long now = level.getGameTime();
        // Moving more than 3 blocks from the last anchor counts as progress, so a body still
        // walking toward its job is not declared stalled.
        if (position().distanceTo(stallFrom) > 3.0) { stallFrom = position(); lastWorked = now; }
        // A change of task restarts the clock. Idle, locked, docked, fighting, guarding, husbandry
        // and gardening bodies are never declared stalled.
        if (t != workingOn) { workingOn = t; lastWorked = now; }
        else if (idle || locked != null || t == HomunculusPlan.Task.FOLLOW_FIGHT || t == HomunculusPlan.Task.GUARD
                || dock != null || t == HomunculusPlan.Task.HUSBANDRY || t == HomunculusPlan.Task.GARDENING) lastWorked = now;
        else if (now - lastWorked > STALL_TICKS) {
            // Example: a builder with no worked() call and no 3-block move for more than 3600
            // ticks gets a rest until now + 2400. hasWork reports no work for it meanwhile, so
            // chooseTask moves on to the next task.
            stalled.put(t, now + STALL_REST);
            // An assigned order that stalled is dropped for good, not just rested.
            if (assigned == t) assigned = null;
            lastWorked = now;
            // Chooses again at once so the rested task is left this step.
            activeTask = chooseTask(level);
        }
        // Jobless for 600 ticks: walk over to the owner's Jubstacheit.
        boolean jobless = idle && assigned == null && locked == null && !tasks().contains(HomunculusPlan.Task.FOLLOW_FIGHT);
        if (!jobless) joblessSince = now;
        // The threshold is 20 * 30 = 600 ticks. The walk is issued at most every 40 ticks, and
        // only while the Jubstacheit is more than 5 blocks away (25 squared).
        if (jobless && now - joblessSince > 20 * 30 && tickCount % 40 == 0 && getOwnerUUID() != null) {
            JubstacheitEntity jub = JubstacheitEntity.of(level, getOwnerUUID(), blockPosition());
            if (jub != null && distanceToSqr(jub) > 25) walkTo(jub.blockPosition(), 3);
        }
    }

    /** Whether the task has something to do right now; resting tasks never have. */
    private boolean hasWork(ServerLevel level, HomunculusPlan.Task t) {
        Long rest = stalled.get(t);
        // A resting task has no work whatever the switch below would say, which is how a stalled
        // task is skipped.
        if (rest != null && level.getGameTime() < rest) return false;
        return switch (t) {
            // A fighter has work only while its owner is loaded, alive and in this same level.
            case FOLLOW_FIGHT -> getOwner() != null && getOwner().isAlive() && getOwner().level() == level;
            case GUARD -> guardAlert(level);
            // builderIdleUntil holds off the core's build search for 200 ticks after buildTick
            // found nothing.
            case BUILDER -> level.getGameTime() >= builderIdleUntil && findCore(level) instanceof WorkshopCoreBlockEntity core && core.buildWork(level);
            // A docked battery always has work. Otherwise a free pod within 48 blocks is needed,
            // checked through a 40-tick cache.
            case BATTERY -> dock != null || freePodNear(level);
            case TERRAFORM -> level.getGameTime() >= terraformIdleUntil && getOwnerUUID() != null
                    && JubstacheitEntity.of(level, getOwnerUUID(), blockPosition()) instanceof JubstacheitEntity steward
                    && steward.hasHollow(level);
            // Goes through the minePost cache, so the answer may be up to 40 ticks old.
            case MINING -> minePost(level) != null;
            case GARDENING -> gardenWork(level);
            case HUSBANDRY -> stablesWork(level);
            case FORESTRY -> forestWork(level);
            // Smithing and engineering share one check and one cache, split only by the engineer
            // flag.
            case FORGE, ENGINEER -> smithyWork(level, t == HomunculusPlan.Task.ENGINEER);
            case ARCHITECT -> architectWork(level);
        };
    }

    /**
     * The starting stamp of -100 makes the first call look the pod up.
     */
    private long podCheckedAt = -100;
    private boolean podFree;

    /** Cached for 40 ticks. */
    private boolean freePodNear(ServerLevel level) {
        // Cached for 40 game ticks, so hasWork, called for every task on each chooseTask run, does
        // not search for pods each time.
        if (level.getGameTime() - podCheckedAt >= 40) {
            podCheckedAt = level.getGameTime();
            podFree = getOwnerUUID() != null
                    && PowerplantBlockEntity.nearestFree(level, blockPosition(), 48.0, getOwnerUUID()) != null;
        }
        return podFree;
    }

    /**
     * Result of the last once-a-second hostile scan, returned between scans.
     */
    private boolean alert;

    /** A live target, or a hostile worth fighting near the post; the scan runs once a second. */
    private boolean guardAlert(ServerLevel level) {
        // A live attack target always means alert, with no scan and no throttle.
        LivingEntity target = BrainUtils.getTargetOfEntity(this);
        if (target != null && target.isAlive()) return true;
        // The scan runs only on ticks divisible by 20. Other ticks return the cached result.
        if (tickCount % 20 != 0) return alert;
        LivingEntity owner = master();
        BlockPos post = guardPos != null ? guardPos : blockPosition();
        // The box is the post's block inflated by detectRadius, so with the default 16 it spans 33
        // blocks on each side. Hostility is judged against master(), so a guard with no loaded
        // owner or steward never raises an alert.
        alert = owner != null && !level.getEntitiesOfClass(LivingEntity.class, new AABB(post).inflate(detectRadius()),
                e -> e != this && ArquebusVolley.isHostile(owner, e) && worthFighting(e)).isEmpty();
        return alert;
    }

    /** How far a guard notices trouble from its post. */
    protected double detectRadius() { return 16; }

    /** Which crest spells this body may carry. */
    protected boolean allows(Magecraft skill) { return roleAllows(skill); }

    /** The metallic wire mode to cast with. */
    protected int wireMode(double distSqr) {
        // Summoners cast wire in mode 1, which castTick allows at any range on a 1200-tick
        // cooldown. Every other role uses mode 0 up close.
        return role() == HomunculusPlan.Role.SUMMONER ? 1 : 0;
    }

    /** Workers work at the faster pace. */
    protected boolean worker() { return false; }

    /** Work-pace multiplier; 1 unless a body type scales it (puppets by their parts' action). */
    protected double workSpeed() { return 1.0; }

    @Nullable
    public BlockPos guardPost() { return guardPos; }

    /**
     * A patrolling guard walks patrol and keeps guardPos on the current point.
     */
    public boolean patrolling() { return !patrol.isEmpty(); }

    public int patrolLength() { return patrol.size(); }

    /** The patrol route; empty means a fixed post. */
    private List<BlockPos> patrol = List.of();

    public List<BlockPos> patrolRoute() { return patrol; }

    /**
     * patrolWait is 0 while not waiting at a point, otherwise the game time at which the guard
     * moves on.
     */
    private int patrolIndex;
    private long patrolWait;
    /** Fill the magicule pool on the next check. */
    private boolean fillMagicules;
    /** The pod it is docked in, or none. */
    @Nullable private BlockPos dock;
    /** Attempts at reaching the current pod. */
    private int podTries;

    public void setPatrol(List<BlockPos> route, int start) {
        // The route is copied, so later changes to the caller's list do not reach the patrol.
        patrol = List.copyOf(route);
        // Example: a 4-point route with start 6 begins at index 2. An empty route clears the
        // patrol but leaves the guard post as it was.
        patrolIndex = route.isEmpty() ? 0 : Math.floorMod(start, route.size());
        patrolWait = 0;
        if (!route.isEmpty()) guardPos = route.get(patrolIndex);
    }

    public void setGuardPost(BlockPos post) {
        // A fixed post replaces any patrol.
        patrol = List.of();
        guardPos = post.immutable();
    }

    public HomunculusPlan.Role role() {
        // Wrapped like task(), so any stored int yields a role.
        return HomunculusPlan.Role.values()[Math.floorMod(entityData.get(ROLE), HomunculusPlan.Role.values().length)];
    }

    public String outfit() {
        // Returns an id from OUTFITS. Any value other than "none" names an item that mobInteract
        // gives back on a change.
        return OUTFITS[Math.floorMod(entityData.get(OUTFIT), OUTFITS.length)];
    }

    public boolean hasCrest() { return hasCrest; }

    /**
     * Scales the circuit count by the lesser kind's magicules per circuit. Zero circuits give 0,
     * which keepMagicules and readAdditionalSaveData treat as "leave the attribute alone".
     */
    public int maxMp() {
        return circuits * HomunculusPlan.Kind.LESSER.mpPerCircuit();
    }

    public int circuits() { return circuits; }

    public void bornFrom(HomunculusPlan plan, Player maker) {
        // Tames to the player first, so the UUID overload sees isTame() and leaves the owner as
        // tame() set it.
        tame(maker);
        bornFrom(plan, maker.getUUID());
    }

    /** Takes owner, task, role, circuits and name from the plan. */
    public void bornFrom(HomunculusPlan plan, UUID maker) {
        // Only an untamed body gets tameness and the owner from the UUID. An already tamed body
        // keeps its owner.
        if (!isTame()) {
            setTame(true, true);
            setOwnerUUID(maker);
        }
        entityData.set(TASK, plan.task().ordinal());
        entityData.set(ROLE, plan.role().ordinal());
        this.circuits = plan.circuits();
        // A new body guards the spot where it was born until a post or patrol is set.
        guardPos = blockPosition();
        // The pool is filled to the new maximum on the next tick through keepMagicules.
        this.fillMagicules = true;
        // Starts at command 0, the same value tick forces on bodies that are not fighters.
        setOwnerCommand(0);
        // A blank plan name leaves the entity unnamed.
        if (!plan.name().isBlank()) setCustomName(Component.literal(plan.name()));
    }

    /** Keeps max magicules at the circuits' value and the pool no higher than that. */
    private void keepMagicules() {
        // Run from tick every 20 ticks, or at once when a fill is pending.
        AttributeInstance max = getAttribute(TensuraAttributes.MAX_MAGICULE);
        // With no circuits, or no magicule attribute, the attribute is never touched.
        if (max == null || this.circuits <= 0) return;
        // The base value is written only when it differs, to avoid needless attribute updates each
        // second.
        if (max.getBaseValue() != maxMp()) max.setBaseValue(maxMp());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        // Fills the pool after birth, and clamps it when it exceeds the maximum, for example after
        // circuits were lowered. A pool below the maximum is otherwise left to regenerate on its
        // own.
        if (this.fillMagicules || existence.getMagicule() > maxMp()) {
            existence.setMagicule(maxMp());
            existence.markDirty();
            this.fillMagicules = false;
        }
    }

    @Nullable
    public BlockPos dock() { return dock; }

    /**
     * Reads the synced flag, so unlike dock() it gives the right answer on the client too.
     */
    public boolean isDocked() { return Boolean.TRUE.equals(entityData.get(DOCKED)); }

    /** Docks in the pod (no physics, no gravity) or, with null, lets go. */
    public void dockAt(@Nullable BlockPos pod) {
        // The position is stored immutable, since callers may pass a mutable BlockPos.
        this.dock = pod == null ? null : pod.immutable();
        entityData.set(DOCKED, pod != null);
        // No physics and no gravity let holdInDock pin the body inside the pod block without being
        // pushed out or falling.
        noPhysics = pod != null;
        setNoGravity(pod != null);
        getNavigation().stop();
        // On release the body is lifted 0.1 blocks from where it was held.
        if (pod == null) setPos(getX(), getY() + 0.1, getZ());
    }

    public int batteryOutput() {
        // Output is at least 5. For example, 2000 max magicules give 2000 / 200 = 10, and 600 give
        // 3, raised to 5.
        return Math.max(5, maxMp() / 200);
    }

    /** Pins the body in its pod, facing the pod's front; undocks if the pod no longer holds it. */
    private void holdInDock() {
        // Undocks when the block is no longer a pod or the pod lists another body, for example
        // after the pod was broken or gave its place away.
        if (!(level().getBlockEntity(dock) instanceof PowerplantBlockEntity pod)
                || !getUUID().equals(pod.docked())) {
            dockAt(null);
            return;
        }
        // Faces the pod's FACING direction when it has one, otherwise keeps its current yaw.
        float yaw = level().getBlockState(dock).hasProperty(PowerplantBlock.FACING)
                ? level().getBlockState(dock).getValue(PowerplantBlock.FACING).toYRot() : getYRot();
        // Re-pinned every server tick from tick(), 0.125 above the block's base at its centre,
        // with zero pitch.
        moveTo(dock.getX() + 0.5, dock.getY() + 0.125, dock.getZ() + 0.5, yaw, 0f);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        // Clears motion so nothing carries over from the previous tick.
        setDeltaMovement(Vec3.ZERO);
    }

    /** Walks to the nearest free pod and docks there. */
    private void batteryTick(ServerLevel level) {
        // An already docked body does nothing here. holdInDock and customServerAiStep handle
        // staying and leaving.
        if (dock != null) return;
        // Searches once a second, and only for an owned body, since pods are matched by owner.
        if (tickCount % 20 != 0 || getOwnerUUID() == null) return;
        PowerplantBlockEntity pod = PowerplantBlockEntity.nearestFree(level, blockPosition(), 48.0, getOwnerUUID());
        // With no free pod the try counter resets, so a later approach starts fresh.
        if (pod == null) { podTries = 0; return; }
        BlockPos at = pod.getBlockPos();
        // Squared distance from the body to the centre of the pod's base.
        double d = distanceToSqr(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Dock when close, or after a few tries when within 6 blocks with a clear line of sight.
        podTries++;
        // Within 2.2 blocks (d < 4.84) it docks at once. After more than 5 tries, about 5 seconds,
        // it also docks from up to 6 blocks away if it can see the pod.
        boolean close = d < 2.2 * 2.2;
        boolean offAngle = podTries > 5 && d < 6 * 6 && hasLineOfSight(at);
        if (close || offAngle) {
            pod.dock(this);
            podTries = 0;
            return;
        }
        // Still not there after many tries: pull itself in on a wire.
        if (podTries > 10 && d < 22 * 22) {
            // After more than 10 tries and within 22 blocks, it plays the wire beam and chain
            // sound for players within 64 blocks and docks anyway.
            PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                    new BeamFxPayload(getEyePosition(), at.getCenter(), 15660282, 9215156, 0.035F, 8));
            level.playSound(null, at, SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 0.7F, 1.4F);
            pod.dock(this);
            podTries = 0;
            return;
        }
        // Approach from the pod's front.
        BlockState state = level.getBlockState(at);
        // A pod without a FACING property is approached from its north side.
        Direction front = state.hasProperty(PowerplantBlock.FACING)
                ? state.getValue(PowerplantBlock.FACING) : Direction.NORTH;
        // Walks to the cell in front of the pod with closeEnough 0, so it aims for that exact
        // cell.
        walkTo(at.relative(front), 0);
    }

    /** True if a line from the eyes to just above the block hits nothing, the block or the one above it. */
    private boolean hasLineOfSight(BlockPos pos) {
        // The ray runs from the eyes to half a block above the pod's centre, against collision
        // shapes only and ignoring fluids.
        BlockHitResult hit = level().clip(new ClipContext(
                getEyePosition(), pos.getCenter().add(0, 0.5, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Hitting the pod itself or the block above it still counts as seeing it, since the ray
        // ends inside that space.
        return hit.getType() == HitResult.Type.MISS
                || hit.getBlockPos().equals(pos) || hit.getBlockPos().equals(pos.above());
    }

    @Override
    public void tick() {
        // Pins a docked body before super.tick, so movement this tick starts from the pod
        // position.
        if (!level().isClientSide && dock != null) holdInDock();
        // Woven wire weapons unravel once they expire.
        if (!level().isClientSide && tickCount % 20 == 0) {
            // A negative expiry means the held item is not a woven wire weapon.
            long expiry = MetallicWireSkill.wireWeaponExpiry(getMainHandItem());
            if (expiry >= 0 && expiry <= level().getGameTime()) unravelWeapon();
        }
        // Keeps the magicule cap in step every second, and at once when a fill is pending.
        if (!level().isClientSide && (fillMagicules || tickCount % 20 == 0)) keepMagicules();
        // Only fighters take pet commands or sit.
        if (!level().isClientSide && activeTask() != HomunculusPlan.Task.FOLLOW_FIGHT && getOwnerCommand() == 1) {
            // Owner command 1 is reset to 0 whenever the active task is not FOLLOW_FIGHT.
            setOwnerCommand(0);
        }
        // Clears both the sit order and the sitting pose for non-fighters.
        if (!level().isClientSide && activeTask() != HomunculusPlan.Task.FOLLOW_FIGHT && isOrderedToSit()) {
            setOrderedToSit(false);
            setInSittingPose(false);
        }
        // Runs after the checks above, so this tick's movement and brain see the corrected state.
        super.tick();
    }

    /** Copies the maker's learned, non-innate magecraft this body may carry. */
    public void receiveCrest(Player maker) {
        // Replaces any earlier crest entirely.
        crest.clear();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(maker).getLearnedSkills()) {
            // Innate skills and negative masteries are skipped. Role rules come from allows(),
            // which subclasses may override, while stone transmutation is always kept.
            if (instance.getSkill() instanceof Magecraft magecraft && !magecraft.isInnate() && instance.getMastery() >= 0
                    && (allows(magecraft) || magecraft instanceof StoneTransmutationSkill)) // stone transmutation is kept by every role
                crest.add(new CrestSpell(magecraft, instance.getMastery()));
        }
        // Set even when no spell passed the filter, so the body counts as having a crest with an
        // empty spell list.
        hasCrest = true;
    }

    /** Copies the spells of another homunculus's crest that this body may carry. */
    public void receiveCrestFrom(LesserHomunculusEntity source) {
        // Copies the source's crest entries themselves, not the source's live skills, so masteries
        // are those recorded when the source got its crest.
        crest.clear();
        for (CrestSpell spell : source.crest) {
            // The same filter as receiveCrest, applied under this body's role.
            if (allows(spell.skill()) || spell.skill() instanceof StoneTransmutationSkill) crest.add(spell);
        }
        hasCrest = true;
    }

    /** A hash of the carried spells and their masteries. */
    public int crestSignature() {
        // Lets callers compare crests without exposing the list. Equal signatures mean the same
        // spells in the same order with equal truncated masteries.
        return signature(crest);
    }

    /** The signature this body's crest would have after learning from the source. */
    public int crestSignatureFrom(LesserHomunculusEntity source) {
        // Applies the same filter as receiveCrestFrom without changing anything. A caller can
        // compare this with crestSignature() to tell whether copying would change the crest.
        List<CrestSpell> wanted = new ArrayList<>();
        for (CrestSpell spell : source.crest) {
            if (allows(spell.skill()) || spell.skill() instanceof StoneTransmutationSkill) wanted.add(spell);
        }
        return signature(wanted);
    }

    /**
     * Order matters, and mastery is truncated to int. For example, masteries 3.2 and 3.9 for the
     * same spell hash alike.
     */
    private static int signature(List<CrestSpell> spells) {
        int hash = 1;
        for (CrestSpell spell : spells) {
            hash = hash * 31 + String.valueOf(spell.skill.getRegistryName()).hashCode() * 7 + (int) spell.mastery;
        }
        return hash;
    }

    /** The spells each role may carry. */
    private boolean roleAllows(Magecraft skill) {
        // The switch covers every role, and stone transmutation is added by the callers, not here.
        return switch (role()) {
            case ATTACKER -> skill instanceof MetallicWireSkill || skill instanceof ZahreSkill;
            case HEALER -> skill instanceof HealingMagecraftSkill;
            case SUMMONER -> skill instanceof EngelLiedSkill || skill instanceof MetallicWireSkill;
            case BINDER -> skill instanceof PseudoMysticEyesBindingSkill || skill instanceof MetallicWireSkill;
        };
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Non-owners get the base interaction with no clothing or status handling.
        ItemStack stack = player.getItemInHand(hand);
        if (!isOwnedBy(player)) return super.mobInteract(player, hand);
        // Clothing: put it on and give back the previous outfit.
        if (stack.getItem() instanceof ClothingItem clothing) {
            // Outfit changes and item returns happen on the server only. The client just reports
            // success.
            if (!level().isClientSide) {
                String previous = outfit();
                // Finds the index of the clothing's outfit id and syncs it through OUTFIT.
                for (int i = 0; i < OUTFITS.length; i++)
                    if (OUTFITS[i].equals(clothing.outfit())) entityData.set(OUTFIT, i);
                // Creative players keep the clothing item.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                if (!previous.equals("none")) {
                    // The previous outfit's item is looked up in this mod's namespace under the
                    // outfit id and placed back in the player's inventory.
                    var old = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                            "fate_tensura_addon", previous));
                    player.getInventory().placeItemBackInInventory(new ItemStack(old));
                }
                level().playSound(null, blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.NEUTRAL, 1f, 1f);
            }
            // Clothing is handled the same way for every task, fighters included.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Pure fighters take the normal pet interaction.
        if (tasks().size() == 1 && task() == HomunculusPlan.Task.FOLLOW_FIGHT) return super.mobInteract(player, hand);
        // Empty hand: sneak to move a guard's post here, otherwise show status.
        if (!level().isClientSide && stack.isEmpty()) {
            // Only an unmanaged guard can have its post moved, and only by sneaking with an empty
            // hand.
            if (tasks().contains(HomunculusPlan.Task.GUARD) && player.isShiftKeyDown() && !managed()) {
                guardPos = blockPosition();
                player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus.guard_here").withStyle(ChatFormatting.AQUA), true);
            } else {
                // Shows tasks, role, circuits, maximum magicules and whether a crest is present,
                // on the action bar.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus.status",
                        tasksText(), roleText(), circuits, maxMp(),
                        Component.translatable(hasCrest ? "fate_tensura_addon.homunculus.crest_yes" : "fate_tensura_addon.homunculus.crest_no")
                ).withStyle(ChatFormatting.GRAY), true);
                // Sneaking also prints the diagnostics.
                if (player.isShiftKeyDown() && level() instanceof ServerLevel server) {
                    // The two diagnostic reports go to chat rather than the action bar, so both
                    // stay readable.
                    player.displayClientMessage(movementReport(server), false);
                    player.displayClientMessage(brainReport(server), false);
                }
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Where the body is heading, how far, whether a route exists, and its walk state. */
    private Component movementReport(ServerLevel level) {
        // Picks the first set of: job walk target, smithy job position, build target, guard post.
        BlockPos goal = jobTarget != null ? jobTarget : smithyJob != null ? smithyJob.at()
                : buildTarget != null ? buildTarget : guardPos;
        if (goal == null) return Component.translatable("fate_tensura_addon.homunculus.move.none")
                .withStyle(ChatFormatting.DARK_AQUA);
        // Builds a fresh path with accuracy 1 for the report, separate from the path the
        // navigation is following.
        Path path = getNavigation().createPath(goal, 1);
        // "partial" means a path exists but ends short of the goal.
        String route = path == null ? "none" : path.canReach() ? "found" : "partial";
        WalkTarget walk = BrainUtils.getMemory(this, MemoryModuleType.WALK_TARGET);
        // The walk target comes from brain memory, and stillFor / 20 turns ticks without movement
        // into seconds.
        return Component.translatable("fate_tensura_addon.homunculus.move",
                goal.getX(), goal.getY(), goal.getZ(),
                String.format("%.1f", Math.sqrt(blockPosition().distSqr(goal))),
                Component.translatable("fate_tensura_addon.homunculus.move.route." + route),
                path == null ? 0 : path.getNodeCount(),
                walk == null ? "-" : walk.getTarget().currentBlockPosition().toShortString(),
                getNavigation().isDone() ? "idle" : "moving",
                stillFor / 20,
                isOrderedToSit() ? "yes" : "no")
                .withStyle(ChatFormatting.DARK_AQUA);
    }

    /** Task, order, patrol, target and stand-spot state. */
    private Component brainReport(ServerLevel level) {
        // Shows the raw activeTask field, which can be null, and not activeTask()'s fallback.
        LivingEntity target = BrainUtils.getTargetOfEntity(this);
        // The game time when the walker gave up on its walk target, turned into seconds ago below.
        Long cantReach = BrainUtils.getMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        String spot = "-";
        String spotRoute = "-";
        if (jobTarget != null) {
            // The stand spot is recomputed here, which also runs its path searches.
            BlockPos s = standingSpotNear(level, jobTarget);
            spot = s.toShortString();
            Path path = getNavigation().createPath(s, 0);
            spotRoute = path == null ? "none" : path.canReach() ? "found" : "partial";
        }
        // Patrol position is shown one-based, e.g. "2/4" for index 1 of four points.
        return Component.literal("task "
                + (activeTask == null ? "none" : activeTask.name()) + ", given "
                + (assigned == null ? "-" : assigned.name()) + (posted ? " (post)" : "")
                + ", patrol " + (patrol.isEmpty() ? "-" : (patrolIndex + 1) + "/" + patrol.size())
                + ", target " + (target == null ? "-" : target.getName().getString() + " at "
                        + String.format("%.0f", distanceTo(target)))
                + ", stand spot " + spot + " route " + spotRoute
                + ", walker gave up " + (cantReach == null ? "no" : ((level.getGameTime() - cantReach) / 20) + " s ago")
                + ", stuck " + (jobStuck / 20) + " s")
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    /** The task list joined with " > ", plus managed state and the task running now. */
    private Component tasksText() {
        // Lists the own tasks joined with " > ". With one task this is just its name.
        MutableComponent text = Component.empty();
        List<HomunculusPlan.Task> list = tasks();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) text.append(" > ");
            text.append(HomunculusPlan.name(list.get(i)));
        }
        // Marks a body whose work is handled by a Jubstacheit.
        if (managed()) text.append(Component.translatable("fate_tensura_addon.homunculus.managed"));
        HomunculusPlan.Task now = activeTask();
        // An assigned order that is running gets its own label. Otherwise the running task is
        // named only if it differs from the own task or there are several.
        if (assigned != null && now == assigned) {
            text.append(Component.translatable("fate_tensura_addon.homunculus.now_assigned", HomunculusPlan.name(now)));
        } else if (list.size() > 1 || now != list.get(0)) {
            text.append(Component.translatable("fate_tensura_addon.homunculus.now", HomunculusPlan.name(now)));
        }
        return text;
    }

    protected Component roleText() {
        // The role is shown only when the own task has its fights flag set, otherwise a dash.
        return task().fights ? HomunculusPlan.name(role()) : Component.literal("-");
    }

    // ---- Brain ----

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Uses SmartBrainLib, which builds the brain from getSensors and the activity groups
        // below.
        return new SmartBrainProvider<>(this);
    }

    @Override
    public List<? extends ExtendedSensor<? extends LesserHomunculusEntity>> getSensors() {
        // Nearby living entities and the hurt-by sensor. The second feeds the brain's reaction to
        // being hit.
        return ObjectArrayList.of(
                new NearbyLivingEntitySensor<LesserHomunculusEntity>(),
                new HurtBySensor<>()
        );
    }

    @Override
    public BrainActivityGroup<? extends LesserHomunculusEntity> getCoreTasks() {
        // Core behaviours run every tick whatever the task. The walk-target mover here is what
        // carries out walkTo from the task handlers.
        return BrainActivityGroup.coreTasks(
                new FloatToSurfaceOfFluid<>(),
                new LookAtTarget<>(),
                TensuraTamableEntity.getMoveToWalkTarget()
        );
    }

    @Override
    public BrainActivityGroup<? extends LesserHomunculusEntity> getIdleTasks() {
        // Work handlers set their own walk targets through walkTo, and these wander and follow
        // behaviours are restricted to fighters, so a worker's walk target is not replaced by
        // wandering or owner-following.
        return BrainActivityGroup.idleTasks(
                // Following the owner and wandering only while the active task is FOLLOW_FIGHT.
                new FirstApplicableBehaviour<>(
                        TensuraBehaviourHelper.getMoveToWanderPos(),
                        TensuraBehaviourHelper.getPreyTargeting(this, t -> false),
                        new SubordinateFollowOwner<LesserHomunculusEntity>().startCondition(e -> e.activeTask() == HomunculusPlan.Task.FOLLOW_FIGHT),
                        new SetPlayerLookTarget<>()),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<LesserHomunculusEntity>().runFor(e -> e.getRandom().nextInt(30, 60))
                ).startCondition(e -> !e.isOrderedToSit() && e.activeTask() == HomunculusPlan.Task.FOLLOW_FIGHT)
        );
    }

    @Override
    public BrainActivityGroup<? extends LesserHomunculusEntity> getFightTasks() {
        // Healers get speed 0 toward their target, so they do not close in to melee. The other
        // roles chase at 1.2.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<LesserHomunculusEntity>()
                        .speedMod((e, t) -> e.role() == HomunculusPlan.Role.HEALER ? 0f : 1.2f),
                new AnimatableMeleeAttack<>(0)
                        .attackInterval(LesserHomunculusEntity::attackInterval)
        );
    }

    /** Ticks between swings: 80 / attack speed, clamped to 6..30; 20 without an attack speed. */
    private static int attackInterval(LesserHomunculusEntity e) {
        // Example: attack speed 4 gives 20 ticks, speed 2 gives 40 clamped to 30, speed 20 gives 4
        // clamped to 6.
        var speed = e.getAttribute(Attributes.ATTACK_SPEED);
        return (speed != null && speed.getValue() > 0)
                ? (int) Math.max(6, Math.min(30, Math.round(80.0 / speed.getValue())))
                : 20;
    }

    @Override
    protected void customServerAiStep() {
        // Runs the base step first, then the aggro helper, which still runs for a remotely
        // controlled body.
        super.customServerAiStep();
        if (level() instanceof ServerLevel aggroLevel)
            CompanionAggro.draw(this, aggroLevel);
        // A remotely controlled body does nothing on its own.
        if (ConsciousnessTransfer.isControlled(this)) return;
        // A pending vault lands even before this step's task choice.
        if (level() instanceof ServerLevel finishLevel) finishVault(finishLevel);
        // The task is chosen and the stall watch run every 10 ticks. Between runs the handlers
        // keep using the stored activeTask.
        if (level() instanceof ServerLevel server && tickCount % 10 == 0) {
            activeTask = chooseTask(server);
            watchStall(server);
        }
        // Docked bodies skip the brain; one whose battery task is no longer active undocks.
        if (dock != null) {
            // Stays docked, skipping the brain and all handlers, when battery is the active task
            // or is not among its tasks at all. Only a battery body now running another task
            // leaves its pod.
            if (activeTask() == HomunculusPlan.Task.BATTERY || !tasks().contains(HomunculusPlan.Task.BATTERY)) return;
            // Undocks through the pod when it still exists, so the pod frees its place. Otherwise
            // it just releases itself.
            if (level() instanceof ServerLevel server
                    && server.getBlockEntity(dock) instanceof PowerplantBlockEntity pod) {
                pod.undock(server);
            } else {
                dockAt(null);
            }
        }
        // The brain ticks before the handlers, so walk targets they set this step are picked up on
        // the next tick.
        tickBrain(this);
        if (level() instanceof ServerLevel level) {
            // Doors are handled before walls and tasks, so doors on the path open even on a step
            // that ends early.
            doorTick(level);
            // While stuck in a wall the rest of the step is skipped: no sensing, no task and no
            // casting.
            if (escapeWalls(level)) return;
            senseTick(level);
            if (activeTask != null) {
                // Dispatches on the stored field, not activeTask(). Before the first choice
                // nothing runs here.
                switch (activeTask) {
                    case GUARD -> guardTick(level);
                    case BUILDER -> buildTick(level);
                    case BATTERY -> batteryTick(level);
                    case TERRAFORM -> terraformTick(level);
                    case MINING -> miningTick(level);
                    case GARDENING -> gardeningTick(level);
                    case HUSBANDRY -> husbandryTick(level);
                    case FORESTRY -> forestryTick(level);
                    case FORGE -> smithyTick(level, false);
                    case ARCHITECT -> architectTick(level);
                    case ENGINEER -> smithyTick(level, true);
                    default -> {} // FOLLOW_FIGHT is handled by the brain
                }
            }
            // Spells are cast after the task handler, so a guard's freshly chosen target is
            // already in memory.
            if (hasCrest) castTick(level);
        }
    }

    // ---- Fighting ----

    /** Targets ignored until the given game time. */
    private final Map<UUID, Long> ignored = new HashMap<>();
    /**
     * Counts consecutive once-a-second checks that found the target unreachable. At 3 the target
     * is ignored.
     */
    private int unreachable;
    /** Ticks left of backing off from a fight. */
    private int retreatTicks;
    /** Game time at which the wire grapple may be used again. */
    private long grappleReady;

    /** Itself, allies, the owner, the owner's other pets, and wire familiars on its side. */
    private boolean ownSide(LivingEntity e) {
        // Allies and the body itself count first. Everything else needs an owner UUID to compare
        // against.
        if (e == this || isAlliedTo(e)) return true;
        UUID owner = getOwnerUUID();
        if (owner == null) return false;
        if (e.getUUID().equals(owner)) return true;
        // Any ownable entity with the same owner counts, so the owner's other pets and homunculi
        // are never fought.
        if (e instanceof OwnableEntity other && owner.equals(other.getOwnerUUID())) return true;
        // Wire familiars count when owned by this body, or when their owner is ownable and shares
        // this body's owner.
        return e instanceof WireFamiliarEntity wire && (wire.isOwnedBy(this)
                || wire.owner() instanceof OwnableEntity oo && owner.equals(oo.getOwnerUUID()));
    }

    /** Not on the ignore list, and in sight. */
    protected boolean worthFighting(LivingEntity e) {
        // An ignore entry whose time has passed is treated as absent but stays in the map.
        Long until = ignored.get(e.getUUID());
        return (until == null || until <= level().getGameTime()) && hasLineOfSight(e);
    }

    /** Stuck inside a block: moves to the nearest standable spot, or breaks the blocks at its eyes and feet. */
    private boolean escapeWalls(ServerLevel level) {
        // Checks every 5 ticks while inside a wall. A docked body is meant to sit inside its pod,
        // so it is excluded.
        if (!isInWall() || dock != null || tickCount % 5 != 0) return false;
        BlockPos at = blockPosition();
        // withinManhattan returns positions nearest first within 6, 4 and 6 blocks, so the closest
        // standable cell wins.
        for (BlockPos p : BlockPos.withinManhattan(at, 6, 4, 6)) {
            if (standable(level, p)) {
                moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, getYRot(), getXRot());
                getNavigation().stop();
                return true;
            }
        }
        // With no standable cell nearby, removable blocks at the eyes and feet are broken with
        // drops, except on protected workshop ground.
        for (BlockPos p : new BlockPos[]{ BlockPos.containing(getEyePosition()), at }) {
            BlockState state = level.getBlockState(p);
            if (!state.getCollisionShape(level, p).isEmpty() && removable(level, p, state) && mayAlter(level, p))
                level.destroyBlock(p, true, this);
        }
        // Returns true even when nothing could be broken, so the rest of the step is still skipped
        // while in a wall.
        return true;
    }

    /** Drops own-side targets, retreats when low, and gives up on targets it cannot reach. */
    private void senseTick(ServerLevel level) {
        // The dig cooldown counts down here, once per step that reaches senseTick.
        if (digCooldown > 0) digCooldown--;
        LivingEntity target = BrainUtils.getTargetOfEntity(this);
        // Own-side targets are cleared every step, even if a sensor or the aggro helper set them.
        if (target != null && ownSide(target)) {
            BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
            target = null;
        }
        // While retreating, the target is cleared each tick, and a move is issued every 10 ticks.
        if (retreatTicks > 0) {
            retreatTicks--;
            BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
            // Back to the owner, or else away from the target.
            LivingEntity owner = getOwner();
            if (tickCount % 10 == 0) {
                if (owner != null && owner.level() == level) {
                    walkTo(owner.blockPosition(), 2);
                } else if (target != null) {
                    // Mirrors the target's position through its own. Example: at (10, 64, 10) with
                    // the target at (14, 64, 10), it walks to (6, 64, 10).
                    walkTo(blockPosition().offset(blockPosition().subtract(target.blockPosition())), 1);
                }
            }
            return;
        }
        // Below 30 percent health, with no HEAL spell in the crest, it backs off for 80 ticks.
        if (target != null && getHealth() < getMaxHealth() * 0.3F && !canHealItself()) {
            retreatTicks = 80;
            return;
        }

        // Without a target the unreachable count starts over.
        if (target == null) {
            unreachable = 0;
            return;
        }
        // Checks reachability once a second with a fresh path of accuracy 1.
        if (target.isAlive() && tickCount % 20 == 0) {
            Path path = getNavigation().createPath(target, 1);
            boolean reachable = path != null && path.canReach();
            // Example: for a target 10 blocks away, a path of more than 31 nodes counts as a
            // detour worth grappling over.
            boolean detour = reachable && path.getNodeCount() > distanceTo(target) * 2.5 + 6;
            // A grapple is tried only when the path is missing or a detour. A successful grapple
            // skips the rest and resets the count.
            if ((reachable && !detour) || !grapple(level, target)) {
                // Ranged spells count when the target is in sight and within 20 blocks (400
                // squared).
                boolean ranged = hasRangedMagecraft() && hasLineOfSight(target) && distanceToSqr(target) < 400;
                if (reachable || ranged) {
                    unreachable = 0;
                    return;
                }
                // Diggers dig toward targets within 32 blocks instead of counting failures, so
                // they never give up on a target that close.
                if (canDig() && distanceToSqr(target) < 32 * 32) {
                    if (digToward(level, target.blockPosition())) unreachable = 0;
                    return;
                }
                // After three failed checks, about three seconds, the target is ignored for 600
                // ticks and cleared.
                if (++unreachable >= 3) {
                    ignored.put(target.getUUID(), level.getGameTime() + 600);
                    BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
                    unreachable = 0;
                }
            } else {
                // The grapple worked, so the count starts over.
                unreachable = 0;
            }
        }
    }

    /**
     * Only the HEAL kind of healing spell counts. Other healing kinds do not stop a retreat.
     */
    private boolean canHealItself() {
        for (CrestSpell spell : crest) if (spell.skill() instanceof HealingMagecraftSkill h && h.kind() == HealingMagecraftSkill.Kind.HEAL) return true;
        return false;
    }

    /**
     * Spells that castTick can use at range: Zahre and the binding eyes within 20 blocks, Engel
     * Lied at any distance.
     */
    private boolean hasRangedMagecraft() {
        for (CrestSpell spell : crest) if (spell.skill() instanceof ZahreSkill
                || spell.skill() instanceof EngelLiedSkill
                || spell.skill() instanceof PseudoMysticEyesBindingSkill) return true;
        return false;
    }

    // ---- Digging ----

    protected boolean canDig() { return false; }

    /**
     * Set to 10 by digToward and counted down in senseTick, so at most one dig step happens every
     * 10 ticks.
     */
    private int digCooldown;

    /** One step toward the goal every 10 ticks: jumps a one-block ledge, digs terrain ahead, or
     *  raises a cobblestone block underfoot to climb. True when it did something. */
    private boolean digToward(ServerLevel level, BlockPos goal) {
        // Every call that passes the gate starts the cooldown, even if nothing is dug.
        if (!canDig() || digCooldown > 0) return false;
        digCooldown = 10;
        BlockPos at = blockPosition();
        // Unit steps of -1, 0 or 1 toward the goal on each horizontal axis.
        int dx = Integer.signum(goal.getX() - at.getX());
        int dz = Integer.signum(goal.getZ() - at.getZ());
        // Move along the longer axis only.
        if (Math.abs(goal.getX() - at.getX()) < Math.abs(goal.getZ() - at.getZ())) dx = 0; else dz = 0;
        // Example: from (0, 64, 0) to (5, 64, 2) it moves along X only. On a tie, X is kept and Z
        // dropped.
        boolean dug = false;
        BlockPos ahead = at.offset(dx, 0, dz);
        // A goal more than one block higher sets lift 1, more than one lower sets -1.
        int lift = goal.getY() > at.getY() + 1 ? 1 : goal.getY() < at.getY() - 1 ? -1 : 0;
        // A step is a solid block ahead whose collision is at most one block high, so a
        // fence-height block does not count.
        boolean step = solid(level, ahead) && level.getBlockState(ahead).getCollisionShape(level, ahead).max(Direction.Axis.Y) <= 1;
        // Jumps when there is a one-block step with two free cells above it and head room above
        // the body. jumpedFrom stops repeated jumps from the same cell.
        if (lift >= 0 && onGround() && step && !solid(level, ahead.above()) && !solid(level, ahead.above(2)) && !solid(level, at.above(2)) && !at.equals(jumpedFrom)) {
            // One jump per starting position.
            jumpedFrom = at;
            getJumpControl().jump();
            // Aims the move control at the top of the step after the jump, at normal speed.
            getMoveControl().setWantedPosition(ahead.getX() + 0.5, ahead.getY() + 1, ahead.getZ() + 0.5, 1.0);
            return true;
        }
        // Digs the cell ahead, the one above it, and a third cell chosen by lift: head room above
        // when climbing, the floor ahead when descending, otherwise the upper cell again.
        for (BlockPos p : new BlockPos[]{ ahead, ahead.above(),
                lift > 0 ? at.above(2) : lift < 0 ? ahead.below() : ahead.above() }) {
            BlockState state = level.getBlockState(p);
            // Only terrain and leaves, nothing too hard.
            if (!state.getCollisionShape(level, p).isEmpty() && removable(level, p, state) && mayAlter(level, p)
                    && (WorkshopBlueprint.Part.terrain(state) || state.is(BlockTags.LEAVES))
                    && !(state.getDestroySpeed(level, p) > 30)) {
                // Only terrain and leaves that break no slower than destroy speed 30 are dug, and
                // only outside protected workshop ground. The drops fall in the world.
                level.destroyBlock(p, true, this);
                dug = true;
            }
        }
        // When nothing was dug and the goal is higher, it pillars up on conjured cobblestone
        // instead.
        if (!dug && lift > 0 && onGround()) {
            CrestSpell stone = stoneSpell();
            if (hasCrest && stone != null && stone.skill() instanceof StoneTransmutationSkill skill
                    && level.getBlockState(at.above(2)).getCollisionShape(level, at.above(2)).isEmpty()
                    && level.getBlockState(at).canBeReplaced() && mayAlter(level, at)
                    && skill.make(instanceFor(stone), this, StoneTransmutationSkill.Kind.COBBLESTONE.ordinal())) {
                // Moves up first, then places the block in the cell its feet left, so it ends
                // standing on the new block.
                moveTo(getX(), at.getY() + 1.05, getZ());
                level.setBlockAndUpdate(at, Blocks.COBBLESTONE.defaultBlockState());
                dug = true;
            }
        }
        // Swings only when something changed, and the return value tells the caller whether it
        // did.
        if (dug) swing(InteractionHand.MAIN_HAND);
        return dug;
    }

    /** Not inside a workshop shell or on the own workshop's grounds. */
    private boolean mayAlter(ServerLevel level, BlockPos pos) {
        // Blocks inside any owner's workshop shell are off limits, and so is the ground of this
        // body's own workshop.
        if (WorkshopShells.ownerOf(level, pos) != null) return false;
        WorkshopCoreBlockEntity core = findCore(level);
        return core == null || !core.onGrounds(pos);
    }

    /**
     * The cell of the last jump. digToward will not jump again from the same cell.
     */
    @Nullable private BlockPos jumpedFrom;

    /**
     * Any collision at all counts as solid, including partial shapes such as slabs or fences.
     */
    private static boolean solid(ServerLevel level, BlockPos p) { return !level.getBlockState(p).getCollisionShape(level, p).isEmpty(); }

    /**
     * Off by default. Body types that may grapple override it.
     */
    protected boolean canGrapple() { return false; }

    /** Pulls itself by wire to a spot next to the target; needs a metallic wire in the crest. */
    private boolean grapple(ServerLevel level, LivingEntity target) {
        // Needs a grapple-capable body, a ready cooldown and a target within 24 blocks.
        if (!canGrapple() || level.getGameTime() < grappleReady || distanceToSqr(target) > 24 * 24) return false;
        boolean wire = false;
        // Needs a metallic wire spell among the crest's spells.
        for (CrestSpell spell : crest) wire |= spell.skill() instanceof MetallicWireSkill;
        if (!wire) return false;
        BlockPos anchor = grappleAnchor(level, target);
        if (anchor == null) return false;
        // Stops walking and clears the walk target so the brain does not pull the body back along
        // its old path.
        getNavigation().stop();
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        WireBinds.grapple(level, this, anchor);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 0.8F, 1.6F);
        // The grapple is available again after 80 ticks.
        grappleReady = level.getGameTime() + 80;
        return true;
    }

    /** The solid block nearest the target's feet with room to stand on it and a clear line to it. */
    @Nullable
    private BlockPos grappleAnchor(ServerLevel level, LivingEntity target) {
        // Searches the 5 by 5 by 5 cells from three below to one above the target's feet.
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos feet = target.blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-2, -3, -2), feet.offset(2, 1, 2))) {
            // Skips cells without collision and cells with no standing room above them.
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty() || !standable(level, p.above())) continue;
            double d = p.distSqr(feet);
            // Closer-to-the-feet candidates are checked first. Cells more than 24 blocks from the
            // eyes are skipped.
            if (d >= bestD || getEyePosition().distanceToSqr(p.getCenter()) > 24 * 24) continue;
            BlockHitResult hit = level.clip(new ClipContext(getEyePosition(), p.getCenter().add(0, 0.45, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // The ray to just above the cell's centre must miss everything or hit the anchor cell
            // itself.
            if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(p)) continue;
            best = p.immutable();
            bestD = d;
        }
        return best;
    }

    /**
     * Stamp of the last post search. The starting -100 forces a search on first use.
     */
    private long postCheckedAt = -100;
    @Nullable private WorkPostBlockEntity cachedPost;

    /** The owner's nearest work post with work; the cached one is kept for 40 ticks while it still has work. */
    @Nullable
    private WorkPostBlockEntity minePost(ServerLevel level) {
        // A body without an owner has no post.
        UUID owner = getOwnerUUID();
        if (owner == null) return null;
        // The cached post is reused only while it exists, still has work, and was found less than
        // 40 ticks ago.
        if (cachedPost != null && !cachedPost.isRemoved() && cachedPost.hasWork()
                && level.getGameTime() - postCheckedAt < 40)
            return cachedPost;
        postCheckedAt = level.getGameTime();
        // Stores the found post, or null, and stamps the time.
        return cachedPost = WorkPostBlockEntity.nearest(level, blockPosition(), owner, 96.0);
    }

    // ---- Gardening ----

    private long cropCheckedAt = -100;
    /**
     * Cached result of gardenWork, refreshed at most every 40 ticks.
     */
    private boolean cropWork;

    /** A built garden or a crop job; cached for 40 ticks. */
    private boolean gardenWork(ServerLevel level) {
        // gardeningTick sets cropCheckedAt to -100 after each job, forcing a fresh answer on the
        // next call.
        if (level.getGameTime() - cropCheckedAt < 40) return cropWork;
        cropCheckedAt = level.getGameTime();
        WorkshopCoreBlockEntity core = findCore(level);
        // A built garden always counts as work. Otherwise there must be a crop job near the body.
        return cropWork = core != null && (core.extensionBuilt(WorkshopExtension.GARDEN) > 0
                || WorkshopExtension.nextCrop(level, core, blockPosition()) != null);
    }

    private long treeCheckedAt = -100;
    private boolean treeWork;
    /** The position being walked to for the current job, and ticks spent not there yet. */
    @Nullable private BlockPos jobTarget;
    /**
     * Calls to reach without arriving. A new target resets it to 0.
     */
    private int jobStuck;
    /** The tree being chopped and the chop progress. */
    @Nullable private BlockPos treeTarget;
    /**
     * Chop calls spent on the current tree. Compared with the worker or normal chop length.
     */
    private int chopTicks;

    // ---- Husbandry ----

    /** A threat to the herd being fought. */
    @Nullable private Mob predator;

    // ---- Smithy ----

    @Nullable private ForgeWork.Job smithyJob;

    /** A tree to fell; cached for 40 ticks. */
    private boolean forestWork(ServerLevel level) {
        // Cached for 40 ticks like gardenWork. forestryTick resets the stamp after felling.
        if (level.getGameTime() - treeCheckedAt < 40) return treeWork;
        treeCheckedAt = level.getGameTime();
        WorkshopCoreBlockEntity core = findCore(level);
        return treeWork = core != null && Forestry.nextTree(level, core, blockPosition()) != null;
    }

    /** Built stables, or live animals in the planned stables area. */
    private boolean stablesWork(ServerLevel level) {
        // The stables must be planned at tier 1 or more. Built stables always count as work.
        WorkshopCoreBlockEntity core = findCore(level);
        if (core == null || core.extensionTier(WorkshopExtension.STABLES) <= 0) return false;
        if (core.extensionBuilt(WorkshopExtension.STABLES) > 0) return true;
        // With stables planned but not built, work exists only while live animals stand in the
        // planned area.
        AABB area = WorkshopExtension.STABLES.area(core.getBlockPos(), core.front(),
                core.extensionTier(WorkshopExtension.STABLES));
        return !level.getEntitiesOfClass(Animal.class, area, LivingEntity::isAlive).isEmpty();
    }

    /** Gets within hand or wire reach of the target to work it. */
    private boolean reach(ServerLevel level, BlockPos target) {
        // Used by the job handlers. With work set, arriving within hand reach, or a wire action,
        // finishes the approach.
        return reach(level, target, true);
    }

    /** Walks onto the target. */
    private boolean travel(ServerLevel level, BlockPos target) {
        // Used for going to grounds and posts. The body must actually stand near the spot.
        return reach(level, target, false);
    }

    /** Walks toward the target, with vaults, waypoints and wire hops when stuck. True once arrived
     *  (or, for work, once the wire reaches). */
    private boolean reach(ServerLevel level, BlockPos target, boolean work) {
        // A new target restarts the stuck count, so escalation always starts from plain walking.
        if (!target.equals(jobTarget)) {
            jobTarget = target.immutable();
            jobStuck = 0;
        }
        double dist = getEyePosition().distanceTo(target.getCenter());
        // For work, arrival means the eyes within HAND_REACH (5) of the target's centre. For
        // travel, the feet within 1.5 blocks of the block's bottom centre.
        if (work ? dist <= HAND_REACH : position().distanceTo(Vec3.atBottomCenterOf(target)) <= 1.5) return true;
        // Counts calls. Handlers call once per step, so the thresholds below are roughly ticks.
        jobStuck++;
        // Diggers start digging after 60 stuck calls, every 10 calls, while not moving.
        if (canDig() && jobStuck > 60 && jobStuck % 10 == 0 && blocked()) digToward(level, target);
        // The walk is refreshed on calls 1, 21, 41 and so on, not every tick.
        if (jobStuck % 20 == 1) {
            // When travelling to a standable target it aims for the target itself, otherwise for a
            // reachable stand spot near it.
            BlockPos spot = !work && standable(level, target) ? target : standingSpotNear(level, target);
            Path path = getNavigation().createPath(spot, 0);
            // If the path is missing or much longer than the straight line, a vault across a wall
            // is tried first. A started vault ends this call.
            if (longWay(path, spot) && vault(level, spot)) return false;
            // An unreachable spot is swapped for a workshop ring point that brings the body
            // closer.
            if (path == null || !path.canReach()) spot = waypoint(level, target, spot);
            walkTo(spot, 0);
            // Farther than wire reach and not moving for 100 ticks, it hops to a nearer ring
            // point, or lunges along the straight line.
            if (dist > WIRE_REACH && blocked() && stillFor >= 100) {
                BlockPos stage = ringStage(level, target);
                if (stage != null) {
                    wireHop(level, stage);
                } else {
                    BlockPos ahead = lungePoint(level, target);
                    if (ahead != null) hopTo(level, ahead);
                }
            }
        }
        if (!work) {
            // The walker counts as having given up only after 200 stuck calls with the brain's
            // cannot-reach memory set.
            boolean walkerGaveUp = jobStuck >= 200
                    && BrainUtils.hasMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            // At call 11 of each 20, offset from the walk refresh, a stuck traveller within wire
            // reach hops next to the target, or lunges if no hop spot exists.
            if (jobStuck >= 80 && jobStuck % 20 == 11 && dist <= WIRE_REACH
                    && (walkerGaveUp || blocked() && (getNavigation().isDone() || stillFor >= 120))
                    && !wireHop(level, target)) {
                BlockPos ahead = lungePoint(level, target);
                if (ahead != null) hopTo(level, ahead);
            }
            return false;
        }
        // When stuck within wire reach, mayWire first tries to hop beside the target. If no
        // standable spot exists it returns true and the job is done from here, shown as a beam.
        if (mayWire(level, target, jobStuck, dist)) {
            PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                    new BeamFxPayload(getEyePosition(), target.getCenter(), 15660282, 9215156, 0.035F, 8));
            return true;
        }
        return false;
    }

    /** A reachable point of the ring around the workshop core that brings it closer to the target. */
    private BlockPos waypoint(ServerLevel level, BlockPos target, BlockPos fallback) {
        // Without a workshop the given fallback is walked to unchanged.
        WorkshopCoreBlockEntity core = findCore(level);
        if (core == null) return fallback;
        Direction front = core.front();
        Direction right = front.getCounterClockWise();
        // Ring points as (right, back) offsets from the core.
        int[][] ring = {{0, -17}, {0, -26}, {-27, -27}, {27, -27}, {-28, 0}, {28, 0}, {-27, 27}, {27, 27}, {0, 28}};
        // Ring offsets are turned into world cells. Negative back values lie in front of the core.
        BlockPos c = core.getBlockPos();
        double here = blockPosition().distSqr(target);
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (int[] l : ring) {
            // Example: with the core facing north, right is west, and {0, -17} lands 17 blocks
            // north of the core.
            int x = c.getX() + right.getStepX() * l[0] - front.getStepX() * l[1];
            int z = c.getZ() + right.getStepZ() * l[0] - front.getStepZ() * l[1];
            // The innermost point keeps the core's height. The others sit on the surface from the
            // heightmap.
            BlockPos p = l[1] == -17 ? new BlockPos(x, c.getY(), z)
                    : new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            double toTarget = p.distSqr(target);
            // Points no closer to the target than the body, or within 3 blocks of the body, are
            // skipped.
            if (toTarget >= here || p.distSqr(blockPosition()) < 9) continue;
            // Distance to the target plus half the distance to walk. Example: 10 blocks from the
            // target and 20 from the body scores 10 + 10 = 20.
            double score = Math.sqrt(toTarget) + 0.5 * Math.sqrt(p.distSqr(blockPosition()));
            if (score >= bestScore) continue;
            // The path search runs only for a point whose score would win, which keeps searches
            // few.
            Path path = getNavigation().createPath(p, 2);
            if (path != null && path.canReach()) {
                best = p;
                bestScore = score;
            }
        }
        return best != null ? best : fallback;
    }

    /** Inside the extension's area and near the core's height. */
    private boolean onGrounds(WorkshopCoreBlockEntity core, WorkshopExtension kind, int tier) {
        // The area test uses the body's exact position, and the height test allows 2.5 blocks
        // either side of the core.
        return kind.area(core.getBlockPos(), core.front(), tier).contains(position())
                && Math.abs(getY() - core.getBlockPos().getY()) <= 2.5;
    }

    /** The ground-level hollow slot nearest the centre of the extension's area. */
    private static BlockPos groundOf(WorkshopCoreBlockEntity core, WorkshopExtension kind, int tier) {
        // Falls back to the area's centre at the core's height when the blueprint has no
        // ground-level hollow slot.
        WorkshopBlueprint bp = kind.blueprint(tier);
        AABB area = kind.area(core.getBlockPos(), core.front(), tier);
        BlockPos best = BlockPos.containing(area.getCenter().x, core.getBlockPos().getY(), area.getCenter().z);
        double bestD = Double.MAX_VALUE;
        for (WorkshopBlueprint.Slot slot : bp.slots()) {
            // Only hollow slots on the blueprint's ground layer (y 0) count.
            if (slot.y() != 0 || slot.part() != WorkshopBlueprint.Part.HOLLOW) continue;
            BlockPos p = bp.worldPos(core.getBlockPos(), core.front(), slot);
            // The test point takes the slot's own height, so only horizontal distance to the
            // centre counts.
            double d = p.getCenter().distanceToSqr(area.getCenter().x, p.getY() + 0.5, area.getCenter().z);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** The ring point within 20 blocks that is nearest the target and closer to it than the body is. */
    @Nullable
    private BlockPos ringStage(ServerLevel level, BlockPos target) {
        // Unlike waypoint, this checks no path and keeps only points within 20 blocks (400
        // squared), since the body wire-hops there.
        WorkshopCoreBlockEntity core = findCore(level);
        if (core == null) return null;
        Direction front = core.front();
        Direction right = front.getCounterClockWise();
        int[][] ring = {{0, -17}, {0, -26}, {-27, -27}, {27, -27}, {-28, 0}, {28, 0}, {-27, 27}, {27, 27}, {0, 28}};
        BlockPos c = core.getBlockPos();
        double here = blockPosition().distSqr(target);
        BlockPos best = null;
        for (int[] l : ring) {
            int x = c.getX() + right.getStepX() * l[0] - front.getStepX() * l[1];
            int z = c.getZ() + right.getStepZ() * l[0] - front.getStepZ() * l[1];
            BlockPos p = l[1] == -17 ? new BlockPos(x, c.getY(), z)
                    : new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (p.distSqr(blockPosition()) > 400 || p.distSqr(target) >= here) continue;
            if (best == null || p.distSqr(target) < best.distSqr(target)) best = p;
        }
        return best;
    }

    // ---- Mining ----

    private void miningTick(ServerLevel level) {
        // Each step while cooling down only counts down.
        if (buildCooldown > 0) { buildCooldown--; return; }
        WorkPostBlockEntity post = minePost(level);
        // nextMine is first called with false to find the target. The call with true comes only
        // after arrival.
        BlockPos target = post == null ? null : post.nextMine(level, false);
        // With no post or nothing to mine it waits 60 ticks.
        if (target == null) { buildCooldown = 60; return; }
        // Keeps approaching until reach reports arrival or wire reach.
        if (!reach(level, target)) return;
        post.nextMine(level, true);
        BlockState state = level.getBlockState(target);
        // Drops are worked out before breaking, using the held item as the tool.
        List<ItemStack> drops = Block.getDrops(state, level, target, level.getBlockEntity(target), this, getMainHandItem());
        // Breaks without dropping items, since the computed drops go to the post.
        level.destroyBlock(target, false, this);
        post.deliver(level, drops);
        post.afterMined(level, target);
        worked();
        swing(InteractionHand.MAIN_HAND);
        jobTarget = null;
        // Harder blocks take longer.
        float hardness = state.getDestroySpeed(level, target);
        // Example: hardness 1.5 for a normal body gives 8 + 6 = 14 ticks. Obsidian's 50 hits the
        // 40-tick cap.
        buildCooldown = (int) Math.min(40F, (worker() ? 4 : 8) + hardness * 4F);
    }

    private void gardeningTick(ServerLevel level) {
        // The gardening handler shares the build cooldown with the other work handlers.
        if (buildCooldown > 0) { buildCooldown--; return; }
        WorkshopCoreBlockEntity core = findCore(level);
        // With no workshop there is no job, so it falls through to waiting.
        WorkshopExtension.CropJob job = core == null ? null : WorkshopExtension.nextCrop(level, core, blockPosition());
        if (job == null) {
            int tier = core == null ? 0 : core.extensionTier(WorkshopExtension.GARDEN);
            // With nothing to do but a planned garden, it first goes to the garden grounds.
            if (tier > 0 && !onGrounds(core, WorkshopExtension.GARDEN, tier)) {
                travel(level, groundOf(core, WorkshopExtension.GARDEN, tier));
                return;
            }
            buildCooldown = 60;
            return;
        }
        if (!reach(level, job.pos())) return;
        BlockPos pos = job.pos();
        // Tending ages young Hipokute grass and tells the core about the change.
        if (job.tend()) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof HipokuteGrass grass && grass.getAge(state) < 2) {
                int age = grass.getAge(state);
                // Age 0 becomes 1. Age 1 becomes 2 or 3 at random.
                level.setBlockAndUpdate(pos, grass.getStateForAge(age == 0 ? 1 : random.nextBoolean() ? 2 : 3));
                core.hipokuteChanged(pos);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                        3, 0.2, 0.2, 0.2, 0.0);
            }
        } else if (job.sow()) {
            // Seeds come from the workshop stores. Nothing is planted if none fits.
            BlockState seed = WorkshopExtension.seedFor(level, WorkshopExtension.stores(level, core), pos, true);
            if (seed != null) {
                level.setBlockAndUpdate(pos, seed);
                if (WorkshopExtension.hipokute(seed)) core.hipokuteChanged(pos);
            }
        } else {
            // Harvest: Hipokute, berry bushes, and other crops each handled differently.
            BlockState state = level.getBlockState(pos);
            if (WorkshopExtension.hipokute(state)) {
                WorkshopExtension.deliver(level, core, Block.getDrops(state, level, pos, null, this, getMainHandItem()), pos);
                // Plays the block-break effect for the removed state before setting air.
                level.levelEvent(2001, pos, Block.getId(state));
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                core.hipokuteGone(pos);
            } else if (state.getBlock() instanceof SweetBerryBushBlock) {
                // Berry bushes are set back to age 1 rather than broken, and 2 or 3 berries are
                // delivered.
                level.setBlockAndUpdate(pos, state.setValue(SweetBerryBushBlock.AGE, 1));
                WorkshopExtension.deliver(level, core,
                        List.of(new ItemStack(Items.SWEET_BERRIES, 2 + random.nextInt(2))), pos);
            } else {
                List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, level.getBlockEntity(pos),
                        this, getMainHandItem()));
                level.destroyBlock(pos, false, this);
                // Crops and nether wart are replanted from one of their own drops.
                if (state.getBlock() instanceof CropBlock || state.getBlock() instanceof NetherWartBlock) {
                    // The first drop that places the same block is used as seed. One item is taken
                    // from it, and it is planted only if it can survive there.
                    BlockState replant = state.getBlock().defaultBlockState();
                    for (ItemStack d : drops) {
                        if (d.getItem() instanceof BlockItem item && item.getBlock() == replant.getBlock()) {
                            d.shrink(1);
                            if (replant.canSurvive(level, pos)) level.setBlockAndUpdate(pos, replant);
                            break;
                        }
                    }
                }
                // The remaining drops go to the workshop, delivered near the crop position.
                WorkshopExtension.deliver(level, core, drops, pos);
            }
        }
        swing(InteractionHand.MAIN_HAND);
        jobTarget = null;
        // Resets the garden cache so the next hasWork check is fresh.
        cropCheckedAt = -100;
        worked();
        // 6 ticks for worker bodies, 12 for the others.
        buildCooldown = worker() ? 6 : 12;
    }

    // ---- Forestry ----

    private void forestryTick(ServerLevel level) {
        // Forestry shares the build cooldown as well.
        if (buildCooldown > 0) { buildCooldown--; return; }
        WorkshopCoreBlockEntity core = findCore(level);
        if (core == null) { buildCooldown = 100; return; }
        // A new tree is chosen when there is none or the target block is no longer a log, for
        // example after someone cut it.
        if (treeTarget == null || !level.getBlockState(treeTarget).is(BlockTags.LOGS)) {
            treeTarget = Forestry.nextTree(level, core, blockPosition());
            chopTicks = 0;
            if (treeTarget == null) { buildCooldown = 100; return; }
        }
        BlockPos tree = treeTarget;
        if (!reach(level, tree)) {
            // After 600 stuck calls the tree is skipped, and the next call picks another.
            if (jobStuck > 600) {
                Forestry.skip(level, tree);
                treeTarget = null;
            }
            return;
        }
        getLookControl().setLookAt(tree.getX() + 0.5, tree.getY() + 0.5, tree.getZ() + 0.5);
        // Chop calls needed to fell: 30 for workers, 60 otherwise.
        int needed = worker() ? 30 : 60;
        // Every eighth call swings and shows crack progress. Example: needed 60 and chopTicks 33
        // give stage 33 * 10 / 60 = 5, capped at 9.
        if (chopTicks++ % 8 == 0) {
            swing(InteractionHand.MAIN_HAND);
            level.playSound(null, tree, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 1.0F,
                    0.8F + random.nextFloat() * 0.3F);
            level.destroyBlockProgress(getId(), tree, Math.min(9, chopTicks * 10 / needed));
        }
        // Returns until enough chop calls have passed.
        if (chopTicks < needed) return;
        // Stage -1 removes the crack overlay before felling.
        level.destroyBlockProgress(getId(), tree, -1);
        int logs = Forestry.fell(level, core, tree, this);
        worked();
        // A fell that yields no logs marks the tree skipped rather than retrying.
        if (logs == 0) Forestry.skip(level, tree);
        else level.playSound(null, tree, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.2F, 0.6F);
        treeTarget = null;
        jobTarget = null;
        chopTicks = 0;
        treeCheckedAt = -100;
        // Example: 12 logs give 10 + 12 = 22 ticks for a worker, 10 + 24 = 34 otherwise, capped at
        // 100.
        buildCooldown = Math.min(100, 10 + logs * (worker() ? 1 : 2));
    }

    /** A living, unowned hostile or predator, or a mob targeting an animal. */
    private boolean threatToHerd(Mob m) {
        // Dead mobs, own-side mobs, tamed animals and anything with an owner are never threats.
        if (!m.isAlive() || ownSide(m) || m instanceof TamableAnimal t && t.isTame()) return false;
        if (m instanceof OwnableEntity o && o.getOwnerUUID() != null) return false;
        // Hostiles, monsters, wolves, foxes, polar bears, and any mob whose target is an animal.
        return m instanceof Enemy || m.getType().getCategory() == MobCategory.MONSTER
                || m instanceof Wolf || m instanceof Fox || m instanceof PolarBear
                || m.getTarget() instanceof Animal;
    }

    private long smithyCheckedAt = -100;
    private boolean smithyHas;

    // ---- Architect ----

    @Nullable private Architect.Job archJob;

    /** A smith or engineer job; cached for 40 ticks. */
    private boolean smithyWork(ServerLevel level, boolean engineer) {
        // Shared cache for both smithing and engineering, refreshed every 40 ticks.
        if (level.getGameTime() - smithyCheckedAt < 40) return smithyHas;
        smithyCheckedAt = level.getGameTime();
        WorkshopCoreBlockEntity core = findCore(level);
        // Asks ForgeWork for a job of the requested kind at this workshop.
        return smithyHas = core != null
                && (engineer ? ForgeWork.nextEngineerJob(level, core) : ForgeWork.nextSmithJob(level, core)) != null;
    }

    private void smithyTick(ServerLevel level, boolean engineer) {
        if (buildCooldown > 0) { buildCooldown--; return; }
        WorkshopCoreBlockEntity core = findCore(level);
        // A workshop without a forge tier gives nothing to do, and the handler waits 100 ticks.
        if (core == null || ForgeWork.tier(core) <= 0) { buildCooldown = 100; return; }
        if (smithyJob == null) {
            smithyJob = engineer ? ForgeWork.nextEngineerJob(level, core) : ForgeWork.nextSmithJob(level, core);
            if (smithyJob == null) {
                // Nothing to do: wait on the forge grounds.
                int tier = Math.max(1, core.extensionTier(WorkshopExtension.FORGE));
                // Waits on the forge grounds at tier 1 or more, travelling there first if
                // elsewhere.
                if (!onGrounds(core, WorkshopExtension.FORGE, tier)) {
                    travel(level, groundOf(core, WorkshopExtension.FORGE, tier));
                    return;
                }
                buildCooldown = 60;
                return;
            }
        }
        BlockPos at = smithyJob.at();
        // A job it cannot reach within 600 stuck calls is dropped, followed by a 100-tick wait.
        if (!reach(level, at)) {
            if (jobStuck > 600) {
                smithyJob = null;
                buildCooldown = 100;
            }
            return;
        }
        getLookControl().setLookAt(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
        // The job is performed even if it fails. Only success counts as progress for the stall
        // watch.
        boolean done = ForgeWork.perform(level, core, smithyJob, this);
        if (done) worked();
        swing(InteractionHand.MAIN_HAND);
        // The job is cleared either way, and the cache is reset for a fresh check.
        smithyJob = null;
        jobTarget = null;
        smithyCheckedAt = -100;
        // Success waits 15 ticks (workers) or 30. A failed job waits 40.
        buildCooldown = done ? (worker() ? 15 : 30) : 40;
    }

    /** Blocks that were missing for restyling, by block id, until when. */
    private final Map<String, Long> archLacking = new HashMap<>();

    /**
     * Cache stamp for architectWork, starting at -100 to force the first check.
     */
    private long archCheckedAt = -100;
    private boolean archHas;

    /** Terraform target and ticks spent not reaching it. */
    @Nullable private BlockPos terraformTarget;
    /**
     * Calls spent out of reach of the terraform target. After 600 the hollow is skipped.
     */
    private int terraformStuck;

    /** Work reach by hand and by wire. */
    private static final double HAND_REACH = 5.0;
    /**
     * Wire reach bounds the hops in reach and mayWire, and the ring stages when stuck.
     */
    private static final double WIRE_REACH = 22.0;

    /**
     * Game time of the next allowed vault. Each vault sets it 300 ticks ahead.
     */
    private long vaultReady;
    /** Where a vault lands, and when. */
    @Nullable private BlockPos vaultLanding;
    private long vaultLandAt;

    /** Anything to restyle; cached for 40 ticks. */
    private boolean architectWork(ServerLevel level) {
        // Asks Architect whether anything at this workshop needs restyling, at most every 40
        // ticks.
        if (level.getGameTime() - archCheckedAt < 40) return archHas;
        archCheckedAt = level.getGameTime();
        WorkshopCoreBlockEntity core = findCore(level);
        return archHas = core != null && Architect.has(level, core);
    }

    private void architectTick(ServerLevel level) {
        // The architect handler shares the build cooldown.
        if (buildCooldown > 0) { buildCooldown--; return; }
        WorkshopCoreBlockEntity core = findCore(level);
        if (core == null) { buildCooldown = 100; return; }
        if (archJob == null) {
            // Skip jobs whose block was recently missing; turning needs no block.
            long now = level.getGameTime();
            // Expired lacking entries are dropped before choosing a job.
            archLacking.values().removeIf(t -> t <= now);
            // Turning jobs are always allowed. Other jobs are skipped while their block was
            // recently missing.
            archJob = Architect.next(
                    level, core, blockPosition(), j -> j.turn()
                    || !archLacking.containsKey(BuiltInRegistries.BLOCK.getKey(j.want()).toString()));
            if (archJob == null) { buildCooldown = 100; return; }
        }
        if (!reach(level, archJob.pos())) {
            // Drops the job after 600 stuck calls without another wait.
            if (jobStuck > 600) { archJob = null; }
            return;
        }
        // Only a real change counts as work and gets a swing.
        if (restyle(level, core, archJob)) { worked(); swing(InteractionHand.MAIN_HAND); }
        archJob = null;
        jobTarget = null;
        // The job is cleared whether or not it succeeded, then 5 or 10 ticks pass.
        buildCooldown = worker() ? 5 : 10;
    }

    /** Turns a stair, or replaces the block with the wanted one from the stores or by transmutation. */
    private boolean restyle(ServerLevel level, WorkshopCoreBlockEntity core, Architect.Job job) {
        // Restyles one block by turning a stair, or by replacing it with the wanted block.
        BlockState current = level.getBlockState(job.pos());
        Direction front = core.front();
        if (job.turn()) {
            // A turn job on a block that is not a stair, or a slot without facing, changes nothing
            // and reports false.
            if (current.getBlock() instanceof StairBlock && job.slot().facing() != null) {
                BlockState turned = current.setValue(StairBlock.FACING,
                        WorkshopBlueprint.worldFacing(front, job.slot().facing()))
                        .setValue(StairBlock.HALF, Half.BOTTOM);
                level.setBlockAndUpdate(job.pos(), Block.updateFromNeighbourShapes(turned, level, job.pos()));
                return true;
            }
            return false;
        }
        // A block already of the wanted kind counts as done, with no material taken.
        if (current.is(job.want())) return true;
        // The stores first.
        BlockState material = null;
        // Takes one wanted block item from the first store that holds one.
        for (Container store : WorkshopExtension.stores(level, core)) {
            for (int i = 0; i < store.getContainerSize() && material == null; i++) {
                ItemStack stack = store.getItem(i);
                if (stack.getItem() instanceof BlockItem item && item.getBlock() == job.want()) {
                    stack.shrink(1);
                    store.setChanged();
                    material = job.want().defaultBlockState();
                }
            }
            if (material != null) break;
        }
        // Then stone transmutation, if it can make that block.
        if (material == null) {
            CrestSpell spell = stoneSpell();
            if (hasCrest && spell != null && spell.skill() instanceof StoneTransmutationSkill skill) {
                // Tries each transmutation kind that makes exactly the wanted block. make may
                // fail, for example for lack of magicules.
                for (StoneTransmutationSkill.Kind kind : StoneTransmutationSkill.Kind.values()) {
                    if (kind.block() == job.want() && skill.make(instanceFor(spell), this, kind.ordinal())) {
                        material = job.want().defaultBlockState();
                        break;
                    }
                }
            }
        }
        if (material == null) {
            // Remembers the missing block for 600 ticks. The player is told only during the first
            // 20 ticks of each 200.
            archLacking.put(BuiltInRegistries.BLOCK.getKey(job.want()).toString(), level.getGameTime() + 600);
            if (master() instanceof Player player && level.getGameTime() % 200L < 20) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus.need_style", job.want().getName())
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            return false;
        }
        // The replaced block goes to the stores.
        ItemStack old = new ItemStack(current.getBlock().asItem());
        // Blocks without an item form have nothing to store.
        if (!old.isEmpty()) {
            ItemStack left = storeInWorkshop(level, core, old);
            if (!left.isEmpty()) spawnAtLocation(left);
        }
        // place applies the slot's facing and the waterlog and farmland rules.
        place(level, job.pos(), material, job.slot(), front);
        return true;
    }

    // ---- Husbandry ----

    /** Fights predators near the stables, gathers dropped items, shears, culls overfull herds
     *  and feeds pairs to breed. */
    private void husbandryTick(ServerLevel level) {
        // A predator that died or is more than 48 blocks away (2304 squared) is dropped.
        if (predator != null && (!predator.isAlive() || predator.distanceToSqr(this) > 2304.0)) predator = null;
        // A new predator is looked for every 10 ticks, in the stables area inflated by 2 blocks.
        if (predator == null && tickCount % 10 == 0) {
            WorkshopCoreBlockEntity core = findCore(level);
            int tier = core == null ? 0 : core.extensionTier(WorkshopExtension.STABLES);
            if (tier > 0) {
                AABB area = WorkshopExtension.STABLES.area(core.getBlockPos(), core.front(), tier).inflate(2.0);
                predator = level.getEntitiesOfClass(Mob.class, area, this::threatToHerd).stream()
                        .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            }
        }
        if (predator != null) {
            getLookControl().setLookAt(predator);
            // Within 3.2 blocks it hits every 10 ticks. Otherwise it walks closer every 10 ticks.
            if (distanceToSqr(predator) <= 3.2 * 3.2) {
                if (tickCount % 10 == 0) {
                    swing(InteractionHand.MAIN_HAND);
                    doHurtTarget(predator);
                }
            } else if (tickCount % 10 == 0) {
                walkTo(predator.blockPosition(), 1);
            }
            // While a predator is tracked, no other stables work happens.
            return;
        }
        WorkshopCoreBlockEntity core = findCore(level);
        int tier = core == null ? 0 : core.extensionTier(WorkshopExtension.STABLES);
        // Without planned stables there is nothing to do.
        if (tier <= 0) return;
        // Goes to the stables grounds before doing any stable work.
        if (!onGrounds(core, WorkshopExtension.STABLES, tier)) {
            travel(level, groundOf(core, WorkshopExtension.STABLES, tier));
            return;
        }
        // The stable round runs every 40 ticks.
        if (tickCount % 40 != 0) return;
        AABB area = WorkshopExtension.STABLES.area(core.getBlockPos(), core.front(), tier);
        List<ItemStack> gathered = new ArrayList<>();
        // Items still under pickup delay are left alone. Picked ones are copied and removed from
        // the world.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
                i -> i.isAlive() && !i.hasPickUpDelay())) {
            gathered.add(item.getItem().copy());
            item.discard();
        }
        if (!gathered.isEmpty()) WorkshopExtension.deliver(level, core, gathered, blockPosition());
        // Herd limit comes from HERD indexed by built tier, with index at least 1 even before the
        // stables are built.
        int herdSize = WorkshopExtension.HERD[Math.max(1, core.extensionBuilt(WorkshopExtension.STABLES))];
        // Animals are grouped by entity type so each herd is judged on its own.
        Map<EntityType<?>, List<Animal>> herds = new HashMap<>();
        for (Animal a : level.getEntitiesOfClass(Animal.class, area,
                a -> a.isAlive() && (!(a instanceof TamableAnimal t) || !t.isTame()))) {
            herds.computeIfAbsent(a.getType(), t -> new ArrayList<>()).add(a);
            if (a instanceof Sheep sheep && sheep.readyForShearing()) sheep.shear(SoundSource.NEUTRAL);
        }
        List<Container> stores = null;
        for (List<Animal> herd : herds.values()) {
            // Adults are animals with age 0, so babies are never culled or fed.
            List<Animal> adults = herd.stream().filter(a -> a.getAge() == 0).toList();
            // Over the limit: cull one adult.
            if (herd.size() > herdSize && !adults.isEmpty()) {
                // One adult is culled per over-full herd per round. The herd shrinks by one every
                // 40 ticks until within the limit.
                adults.get(0).hurt(level.damageSources().mobAttack(this), 10000.0F);
                swing(InteractionHand.MAIN_HAND);
                continue;
            }
            // At exactly the limit a herd is neither culled nor fed.
            if (herd.size() >= herdSize) continue;
            // Under the limit: feed two ready adults from the stores.
            List<Animal> ready = adults.stream().filter(a -> !a.isInLove() && a.canFallInLove()).limit(2).toList();
            // Breeding needs two adults that can fall in love and are not already in love.
            if (ready.size() < 2) continue;
            if (stores == null) stores = WorkshopExtension.stores(level, core);
            int fed = 0;
            for (Container store : stores) {
                for (int i = 0; i < store.getContainerSize() && fed < 2; i++) {
                    ItemStack stack = store.getItem(i);
                    // Feeds from one slot while it holds food for the next ready animal. Example:
                    // a slot with 5 wheat and two ready cows gives 1 wheat to each. A slot not
                    // food for the first cow is passed over.
                    for (; !stack.isEmpty() && fed < 2 && ready.get(fed).isFood(stack); fed++) {
                        stack.shrink(1);
                        ready.get(fed).setInLove(null);
                    }
                }
                // Every store visited is marked changed, whether or not anything was taken.
                store.setChanged();
                if (fed >= 2) break;
            }
            if (fed > 0) swing(InteractionHand.MAIN_HAND);
        }
    }

    // ---- Terraforming ----

    /** Works the Jubstacheit's hollows: cuts the ones marked for cutting, fills the others with earth. */
    private void terraformTick(ServerLevel level) {
        // The terraform handler shares the build cooldown.
        if (buildCooldown > 0) { buildCooldown--; return; }
        JubstacheitEntity steward = getOwnerUUID() == null ? null
                : JubstacheitEntity.of(level, getOwnerUUID(), blockPosition());
        WorkshopCoreBlockEntity core = findCore(level);
        if (steward == null || core == null) {
            // Without a steward or workshop, the task reports no work for 200 ticks and the
            // handler waits 100.
            terraformIdleUntil = level.getGameTime() + 200;
            buildCooldown = 100;
            return;
        }
        // A new hollow is chosen when there is none or the steward no longer lists the current
        // one.
        if (terraformTarget == null || !steward.stillHollow(level, terraformTarget)) {
            terraformTarget = steward.nextHollow(level, blockPosition());
            terraformStuck = 0;
            if (terraformTarget == null) {
                terraformIdleUntil = level.getGameTime() + 200;
                buildCooldown = 100;
                return;
            }
        }
        BlockPos target = terraformTarget;
        double dist = getEyePosition().distanceTo(target.getCenter());
        // Out of hand reach it walks, refreshed every 20 calls, and may use the wire as in reach.
        if (dist > HAND_REACH) {
            terraformStuck++;
            if (terraformStuck % 20 == 1) walkTo(standingSpotNear(level, target), 0);
            // Skips the hollow after 600 calls when the wire cannot act.
            if (!mayWire(level, target, terraformStuck, dist)) {
                if (terraformStuck > 600) {
                    steward.skipHollow(target);
                    terraformTarget = null;
                }
                return;
            }
        }
        // Cutting removes the block. Its drops go to the workshop stores, and anything that does
        // not fit drops in the world.
        if (steward.cutting(target)) {
            // Snow lying on top goes too.
            for (BlockPos p = target.above(); JubstacheitEntity.snow(level.getBlockState(p))
                    && p.getY() < target.getY() + 8; p = p.above()) {
                level.destroyBlock(p, false, this);
            }
            BlockState old = level.getBlockState(target);
            // Drops are worked out with an empty tool.
            for (ItemStack drop : Block.getDrops(old, level, target, null, this, ItemStack.EMPTY)) {
                ItemStack left = storeInWorkshop(level, core, drop);
                if (!left.isEmpty()) spawnAtLocation(left);
            }
            level.destroyBlock(target, false, this);
            worked();
            if (dist > HAND_REACH)
                PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                        new BeamFxPayload(getEyePosition(), target.getCenter(), 15660282, 9215156, 0.035F, 8));
            swing(InteractionHand.MAIN_HAND);
            terraformTarget = null;
            buildCooldown = worker() ? 5 : 10;
            return;
        }
        // Filling asks for surface soil or rock below, depending on what the steward says the spot
        // is.
        BlockState earth = earthFor(level, core, steward.surfaceAt(target));
        if (earth == null) {
            // Without earth it tells the owner during 2 ticks of each 400, then rests for 200
            // ticks.
            if (level.getGameTime() % 400L < 2 && getOwner() instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus.need_earth")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            terraformIdleUntil = level.getGameTime() + 200;
            buildCooldown = 60;
            return;
        }
        // Places the earth and plays its place sound. Beyond hand reach the wire beam is drawn.
        level.setBlockAndUpdate(target, earth);
        worked();
        level.playSound(null, target, earth.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        if (dist > HAND_REACH)
            PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                    new BeamFxPayload(getEyePosition(), target.getCenter(), 15660282, 9215156, 0.035F, 8));
        swing(InteractionHand.MAIN_HAND);
        terraformTarget = null;
        buildCooldown = worker() ? 5 : 10;
    }

    /** Soil for the surface and rock below it, from the stores, the other kind if missing, and
     *  conjured cobblestone as a last resort. */
    @Nullable
    private BlockState earthFor(ServerLevel level, WorkshopCoreBlockEntity core, boolean surface) {
        // Soil is any dirt-tagged block or sand. Rock is cobblestone, stone, cobbled deepslate,
        // gravel or tuff.
        Predicate<BlockState> soil = st -> st.is(BlockTags.DIRT) || st.is(Blocks.SAND);
        Predicate<BlockState> rock = st -> st.is(Blocks.COBBLESTONE) || st.is(Blocks.STONE)
                || st.is(Blocks.COBBLED_DEEPSLATE) || st.is(Blocks.GRAVEL) || st.is(Blocks.TUFF);
        // The wanted kind first, then the other kind, then one conjured cobblestone.
        BlockState got = takeEarth(level, core, surface ? soil : rock);
        if (got == null) got = takeEarth(level, core, surface ? rock : soil);
        if (got != null) return got;
        CrestSpell spell = stoneSpell();
        if (hasCrest && spell != null && spell.skill() instanceof StoneTransmutationSkill skill
                && skill.make(instanceFor(spell), this, StoneTransmutationSkill.Kind.COBBLESTONE.ordinal()))
            return Blocks.COBBLESTONE.defaultBlockState();
        return null;
    }

    @Nullable
    private BlockState takeEarth(ServerLevel level, WorkshopCoreBlockEntity core,
                                 Predicate<BlockState> wanted) {
        // Searches stores inside the grade 1 or 2 interior, inflated by one block.
        AABB area = WorkshopBlueprint
                .forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos()).inflate(1);
        // Bounds are truncated to ints to walk every cell of the box.
        for (BlockPos p : BlockPos.betweenClosed((int) area.minX, (int) area.minY, (int) area.minZ,
                (int) area.maxX, (int) area.maxY, (int) area.maxZ)) {
            if (!(level.getBlockEntity(p) instanceof Container container)
                    || !WorkshopExtension.isStore((BlockEntity) container)) continue;
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!(stack.getItem() instanceof BlockItem item)) continue;
                BlockState state = item.getBlock().defaultBlockState();
                // Takes one item from the first slot whose block fits, and returns its default
                // state.
                if (!wanted.test(state)) continue;
                stack.shrink(1);
                container.setChanged();
                // Grass blocks are placed as dirt.
                return state.is(Blocks.GRASS_BLOCK) ? Blocks.DIRT.defaultBlockState() : state;
            }
        }
        return null;
    }

    // ---- Guarding ----

    private void unravelWeapon() {
        // Clears the main hand with wire-dust particles and a chain sound on the server.
        setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(WireFamiliarEntity.WIRE_DUST, getX(), getY(0.6), getZ(), 20, 0.3, 0.4, 0.3, 0.05);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_BREAK, SoundSource.NEUTRAL, 0.6F, 1.5F);
        }
    }

    /** Weaves the best wire weapon the crest's metallic wire can make, if it beats the one in hand. */
    private void weaveArms(ServerLevel level) {
        // The last metallic wire in crest order is used.
        CrestSpell wire = null;
        for (CrestSpell spell : crest) if (spell.skill() instanceof MetallicWireSkill) wire = spell;
        if (wire == null || !(wire.skill() instanceof MetallicWireSkill skill)) return;
        ItemStack hand = getMainHandItem();
        // A woven weapon stays until it unravels, and is not rewoven.
        if (MetallicWireSkill.wireWeaponExpiry(hand) >= 0) return; // already holds a woven weapon
        ManasSkillInstance instance = instanceFor(wire);
        Item best = skill.bestWeave(instance, this);
        // Weaves only when the best weave's attack beats the held item's.
        if (best == null || MetallicWireSkill.attackOf(new ItemStack(best)) <= MetallicWireSkill.attackOf(hand)) return;
        ItemStack woven = skill.weave(instance, this, level, best);
        if (woven.isEmpty()) return;
        // The replaced item goes to the off hand if empty, else it drops.
        if (!hand.isEmpty()) stash(hand.copy());
        setItemInHand(InteractionHand.MAIN_HAND, woven);
        // A drop chance of 0 keeps the woven weapon from dropping on death.
        setDropChance(EquipmentSlot.MAINHAND, 0F);
        swing(InteractionHand.MAIN_HAND);
    }

    /** Keeps a displaced item in the off hand, or drops it. */
    protected void stash(ItemStack stack) {
        // An occupied off hand means the displaced item is dropped at the body.
        if (getOffhandItem().isEmpty()) setItemInHand(InteractionHand.OFF_HAND, stack);
        else spawnAtLocation(stack);
    }

    private void guardTick(ServerLevel level) {
        // A guard with no post guards where it stands.
        if (guardPos == null) guardPos = blockPosition();
        // Patrol: wait a while at each point, then move on.
        if (!patrol.isEmpty()) {
            // The post follows the patrol index, wrapped so any saved index stays in range.
            guardPos = patrol.get(Math.floorMod(patrolIndex, patrol.size()));
            // Quiet means no target and within 3 blocks (9 squared) of the point.
            boolean quiet = BrainUtils.getTargetOfEntity(this) == null
                    && distanceToSqr(guardPos.getCenter()) <= 9;
            if (quiet) {
                // Waits 60 to 139 ticks at each point, then moves to the next.
                if (patrolWait == 0) patrolWait = level.getGameTime() + 60 + random.nextInt(80);
                else if (level.getGameTime() >= patrolWait) {
                    patrolIndex = Math.floorMod(patrolIndex + 1, patrol.size());
                    patrolWait = 0;
                    guardPos = patrol.get(patrolIndex);
                }
            }
        }
        // Weaves arms every 100 ticks, offset to tick 13 so it falls on different ticks from the
        // once-a-second checks.
        if (hasCrest && tickCount % 100 == 13) weaveArms(level);
        LivingEntity target = BrainUtils.getTargetOfEntity(this);
        // Without a live target, pick the hostile nearest the post once a second.
        if (target == null || !target.isAlive()) {
            // Once a second it picks the hostile nearest the post within detect radius, judged
            // against master().
            if (tickCount % 20 == 0) {
                LivingEntity owner = master();
                target = owner == null ? null : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(guardPos).inflate(detectRadius()),
                    e -> e != this && ArquebusVolley.isHostile(owner, e) && worthFighting(e))
                    .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(guardPos.getCenter()))).orElse(null);
                // Only a found target is written. Otherwise memory stays as it was.
                if (target != null) BrainUtils.setTargetOfEntity(this, target);
            }
        }
        // Targets more than 24 blocks from the post are dropped.
        if (target != null && target.distanceToSqr(guardPos.getCenter()) > 24 * 24)
            BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        // Stuck short of the target: ignore it for a while.
        LivingEntity fighting = BrainUtils.getTargetOfEntity(this);
        // A chase that has not moved a block in 200 ticks while more than 3 blocks away ignores
        // the target for 600 ticks.
        if (fighting != null && distanceTo(fighting) > 3 && blocked() && stillFor >= 200) {
            ignored.put(fighting.getUUID(), level.getGameTime() + 600);
            BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        }
        // No fight: back to the post.
        if (BrainUtils.getTargetOfEntity(this) == null
                && distanceToSqr(guardPos.getCenter()) > 9) {
            // Walks back to the post with travel, so wire hops and vaults apply here too.
            travel(level, guardPos);
            // A patrol point not reached in 400 calls is skipped. A fixed post not reached in 1200
            // is moved to where the guard stands.
            if (!patrol.isEmpty() && jobStuck > 400) {
                patrolIndex = Math.floorMod(patrolIndex + 1, patrol.size());
                patrolWait = 0;
                guardPos = patrol.get(patrolIndex);
            } else if (patrol.isEmpty() && jobStuck > 1200) {
                // The post cannot be reached: stand guard here instead.
                guardPos = blockPosition();
            }
        }
    }

    // ---- Walking ----

    /** Within wire reach and stuck: hops next to the target. True if the wire cannot be used. */
    private boolean mayWire(ServerLevel level, BlockPos target, int stuck, double dist) {
        // Acts within wire reach when stuck for 80 calls, not moving, and either out of path or
        // still for 120 ticks, or after 600 calls regardless. Returns true only if the hop found
        // no spot.
        return dist <= WIRE_REACH && (stuck >= 80 && blocked() && (getNavigation().isDone() || stillFor >= 120) || stuck >= 600) && !wireHop(level, target);
    }

    /** Hops by wire to the standable spot within 4.5 blocks of the target that is nearest the body. */
    private boolean wireHop(ServerLevel level, BlockPos target) {
        // Searches a 9 by 7 by 9 box around the target for a standable cell whose head cell is
        // within 4.5 of the target's centre.
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(target.offset(-4, -5, -4), target.offset(4, 1, 4))) {
            if (p.above().getCenter().distanceTo(target.getCenter()) > 4.5) continue;
            if (!standable(level, p)) continue;
            double d = p.distSqr(blockPosition());
            if (d < bestD) { bestD = d; best = p.immutable(); }
        }
        if (best == null) return false;
        hopTo(level, best);
        return true;
    }

    private void hopTo(ServerLevel level, BlockPos spot) {
        // The beam starts at the old eye position and ends at the new one.
        Vec3 from = getEyePosition();
        moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, getYRot(), getXRot());
        getNavigation().stop();
        // Resets the stillness measure so blocked() does not fire straight after the hop.
        stillFor = 0;
        stillAt = position();
        PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                new BeamFxPayload(from, getEyePosition(), 15660282, 9215156, 0.035F, 8));
        level.playSound(null, spot, SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 0.7F, 1.4F);
    }

    /** Hops onto the first wall on the straight line to the target, then, 15 ticks later, to a
     *  landing beyond it that is closer to the target. At most once per 300 ticks. */
    private boolean vault(ServerLevel level, BlockPos target) {
        // Only one vault at a time, and not before the cooldown ends.
        if (level.getGameTime() < vaultReady || vaultLanding != null) return false;
        Vec3 from = position();
        Vec3 to = Vec3.atBottomCenterOf(target);
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Targets under 4 blocks away horizontally are never vaulted to.
        if (len < 4) return false;
        dx /= len; dz /= len;
        // The first wall on the line, and the lowest standable spot on top of it.
        int feet = blockPosition().getY();
        BlockPos top = null;
        double wallAt = -1;
        // Walks the line in half-block steps, up to 20 blocks, at foot height.
        for (double t = 1; t <= Math.min(len, 20); t += 0.5) {
            BlockPos col = BlockPos.containing(from.x + dx * t, feet, from.z + dz * t);
            if (solid(level, col) || solid(level, col.above())) {
                // The lowest standable cell up to 20 above the wall column becomes the top.
                for (int up = 1; up <= 20 && top == null; up++) {
                    if (standable(level, col.above(up))) top = col.above(up);
                }
                wallAt = t;
                break;
            }
        }
        if (top == null) return false;
        BlockPos landing = null;
        // Scans back from up to 20 blocks past the wall toward it, stopping just beyond the wall.
        for (double t = Math.min(len, wallAt + 22 - 2); t > wallAt + 1; t -= 1) {
            int x = Mth.floor(from.x + dx * t);
            int z = Mth.floor(from.z + dz * t);
            // Looks for a landing from 3 above to 3 below the target's height, with extra head
            // room, within 20 blocks of the top.
            for (int y = target.getY() + 3; y >= target.getY() - 3 && landing == null; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (standable(level, p) && !solid(level, p.above(2)) && p.distSqr(top) <= 400) landing = p;
            }
            if (landing != null) break;
        }
        // The landing must be closer to the target than the body is now, or no vault happens.
        if (landing == null || landing.distSqr(target) >= blockPosition().distSqr(target)) return false;
        // Hops onto the wall now. finishVault drops it to the landing 15 ticks later.
        hopTo(level, top);
        vaultLanding = landing;
        vaultLandAt = level.getGameTime() + 15;
        vaultReady = level.getGameTime() + 300;
        return true;
    }

    /** Completes a pending vault once its landing time has come. */
    private void finishVault(ServerLevel level) {
        // Runs each server step. Waits until the landing time is reached.
        if (vaultLanding == null || level.getGameTime() < vaultLandAt) return;
        BlockPos landing = vaultLanding;
        vaultLanding = null;
        // The landing is checked again, and skipped if it changed in the meantime.
        if (standable(level, landing)) hopTo(level, landing);
    }

    /** The farthest standable spot (up to 20 blocks) on the straight line toward the target. */
    @Nullable
    private BlockPos lungePoint(ServerLevel level, BlockPos target) {
        // Horizontal offset to the target's centre.
        double dx = target.getX() + 0.5 - getX();
        double dz = target.getZ() + 0.5 - getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 2) return null;
        // Steps back from min(len - 1, 20) to 3 blocks, checking heights from 3 above to 4 below
        // the target.
        for (double t = Math.min(len - 1, 20); t >= 3; t -= 1) {
            int x = Mth.floor(getX() + dx / len * t);
            int z = Mth.floor(getZ() + dz / len * t);
            for (int y = target.getY() + 3; y >= target.getY() - 4; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (standable(level, p)) return p;
            }
            // Falls back to the surface cell of that column.
            BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (standable(level, ground)) return ground;
        }
        return null;
    }

    /** No full path, or one far longer than the straight distance. */
    private boolean longWay(@Nullable Path path, BlockPos to) {
        // Example: for a spot 10 blocks away, a path of more than 28 nodes counts as the long way.
        return path == null || !path.canReach()
                || path.getNodeCount() > Math.sqrt(blockPosition().distSqr(to)) * 2 + 8;
    }

    /**
     * Stillness measure: anchor position, tick of the last sample, and ticks spent still.
     */
    private Vec3 stillAt = Vec3.ZERO;
    private int stillSince;
    private int stillFor;

    /** Moved less than a block in the last 40 ticks; re-measured every 40 ticks. */
    private boolean blocked() {
        // Samples only when called and at least 40 ticks have passed. Each still sample adds 40,
        // so stillFor counts in steps of 40.
        if (tickCount - stillSince >= 40) {
            stillFor = position().distanceTo(stillAt) < 1.0 ? stillFor + 40 : 0;
            stillAt = position();
            stillSince = tickCount;
        }
        // Example: after two still samples stillFor is 80, so blocked is true, but thresholds of
        // 100 or 120 need three samples.
        return stillFor >= 40;
    }

    // ---- Building ----

    /** Positions skipped until the given game time. */
    private final Map<Long, Long> skipUntil = new HashMap<>();
    /** Parts with no material, until when. */
    private final Map<String, Long> lacking = new HashMap<>();
    /** When each position was last laid, and how often it was redone soon after. */
    private final Map<Long, Long> laidAt = new HashMap<>();
    /**
     * Count of quick redos per position. Three redos within 1200 ticks of the last lay skip the
     * position.
     */
    private final Map<Long, Integer> redone = new HashMap<>();

    /**
     * The builder places, swaps, turns, clears, tills and pours toward the workshop's blueprints.
     */
    private void buildTick(ServerLevel level) {
        if (buildCooldown > 0) { buildCooldown--; return; }
        LivingEntity owner = master();
        WorkshopCoreBlockEntity core = findCore(level);
        // Without a master or workshop, the task reports no work for 200 ticks and the handler
        // waits 100.
        if (owner == null || core == null) { buildCooldown = 100; builderIdleUntil = level.getGameTime() + 200; return; }
        Direction front = core.front();
        List<WorkshopBlueprint> plans = core.plans();
        List<WorkshopBlueprint> built = core.builtPlans();
        // Planned and built blueprints together, so a current target in either is still found.
        List<WorkshopBlueprint> all = new ArrayList<>(plans);
        all.addAll(built);
        // Keeps the current target while it still needs the same kind of work.
        BuildJob job = buildTarget == null ? null : jobAt(level, all, core.getBlockPos(), front, buildTarget);
        if (job == null) {
            buildTarget = null;
            // A fresh job resets stuckTicks, so escalation starts over.
            stuckTicks = 0;
            // Planned blueprints first, then repairs to built ones.
            job = nextJob(level, plans, core.getBlockPos(), front);
            // Only when no planned slot needs work are built blueprints checked for repairs.
            if (job == null) job = nextJob(level, built, core.getBlockPos(), front);
            if (job == null) {
                buildCooldown = 100;
                builderIdleUntil = level.getGameTime() + 200;
                // Tells the core that nothing is left to build now.
                core.nothingToBuild(level.getGameTime());
                return;
            }
            // Only PLACE and SWAP need a material.
            boolean needsStock = job.job() != Job.TURN && job.job() != Job.CLEAR && job.job() != Job.TILL && job.job() != Job.POUR;
            if (needsStock && takeMaterial(level, core, job.slot(), job.pos(), false) == null
                    && conjurable(level, core, job.slot(), job.pos()) == null) {
                // The part is skipped here for 200 ticks and marked lacking at the core for 600.
                // The owner is told what to bring.
                lacking.put(partKey(job.slot()), level.getGameTime() + 200);
                core.lack(partKey(job.slot()), level.getGameTime() + 600);
                if (owner instanceof Player player)
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus.need_materials",
                            Component.translatable("fate_tensura_addon.workshop.part." + partKey(job.slot()))).withStyle(ChatFormatting.YELLOW), true);
                // Tries a different job in 10 ticks.
                buildCooldown = 10;
                return;
            }
            // Stored so the following steps stay on this job.
            buildTarget = job.pos();
        }
        BlockPos target = job.pos();
        // Work happens within HAND_REACH of the eyes, or by wire from farther.
        double dist = getEyePosition().distanceTo(target.getCenter());
        if (dist > HAND_REACH) {
            // stuckTicks here belongs to the builder, separate from reach's jobStuck.
            stuckTicks++;
            // Diggers dig toward the stand spot after 60 stuck calls, every 10 calls.
            if (canDig() && stuckTicks > 60 && stuckTicks % 10 == 0 && standSpot != null && blocked())
                digToward(level, standSpot);
            if (stuckTicks % 20 == 1) {
                // The stand spot is recomputed for a new target and every 200 ticks.
                if (standSpot == null || !target.equals(standFor) || stuckTicks % 200 == 1) {
                    // The stand spot is recomputed for a new target and every 200 calls, at calls
                    // 1, 201 and so on.
                    standSpot = standingSpotNear(level, target);
                    standFor = target;
                }
                // Walks every 20 calls to the stand spot, exactly.
                walkTo(standSpot, 0);
            }
            // Unless the wire acts, it returns here. After 600 calls it skips the position for
            // 1200 ticks.
            if (!mayWire(level, target, stuckTicks, dist)) {
                if (stuckTicks > 600) {
                    skipUntil.put(target.asLong(), level.getGameTime() + 1200);
                    buildTarget = null;
                }
                return;
            }
        }
        // doJob returns false when no material could be had, and the job is retried later.
        if (!doJob(level, core, job, front)) return;
        long key = target.asLong();
        long now = level.getGameTime();
        // Records when each position was laid, returning the previous time.
        Long last = laidAt.put(key, now);
        if (last != null && now - last < 1200) {
            // The same position redone three times in quick succession is skipped for a while.
            if (redone.merge(key, 1, Integer::sum) >= 3) {
                // Example: a block laid, broken and laid again three times within 1200 ticks of
                // each previous lay is skipped for 6000 ticks.
                skipUntil.put(key, now + 6000L);
                redone.remove(key);
            }
        } else redone.remove(key);
        // Counts as progress and tells the core something was built.
        worked();
        core.builtSomething();
        if (dist > HAND_REACH)
            PacketDistributor.sendToPlayersNear(level, null, getX(), getY(), getZ(), 64.0,
                    new BeamFxPayload(getEyePosition(), target.getCenter(), 15660282, 9215156, 0.035F, 8));
        getLookControl().setLookAt(target.getCenter());
        swing(InteractionHand.MAIN_HAND);
        buildTarget = null;
        stuckTicks = 0;
        // 6 ticks for workers, 12 otherwise.
        buildCooldown = worker() ? 6 : 12;
    }

    /**
     * PLACE fills replaceable space, SWAP replaces a removable wrong block, TURN turns a stair,
     * CLEAR removes a block, TILL makes farmland and POUR places water.
     */
    private enum Job { PLACE, SWAP, TURN, CLEAR, TILL, POUR }

    /**
     * A job is a world position, the blueprint slot it fills and the kind of work.
     */
    private record BuildJob(BlockPos pos, WorkshopBlueprint.Slot slot, Job job) {}

    /** The best job across the blueprints: lowest layer first, then nearest. */
    @Nullable
    private BuildJob nextJob(ServerLevel level, List<WorkshopBlueprint> plans, BlockPos core, Direction front) {
        // Expired skip and lacking entries are dropped here, as are lay records older than 1200
        // ticks.
        long now = level.getGameTime();
        skipUntil.values().removeIf(t -> t <= now);
        lacking.values().removeIf(t -> t <= now);
        laidAt.values().removeIf(t -> now - t >= 1200);
        // Redo counts are kept only for positions still in the lay record.
        redone.keySet().retainAll(laidAt.keySet());
        BuildJob best = null;
        double bestScore = Double.MAX_VALUE;
        for (WorkshopBlueprint blueprint : plans)
            for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
                // Slots overridden in their blueprint are left alone.
                if (blueprint.overriddenAt(slot)) continue;
                BlockPos pos = blueprint.worldPos(core, front, slot);
                // Skipped positions and lacking parts are passed over.
                if (skipUntil.containsKey(pos.asLong()) || lacking.containsKey(partKey(slot))) continue;
                BuildJob job = jobFor(level, slot, pos, front);
                if (job == null) continue;
                // The layer is weighted 1000 per level, so lower layers come first. Example: a
                // slot at y 0 thirty blocks away (900) beats one at y 1 next to the body (1000 +
                // 1).
                double score = slot.y() * 1000 + pos.distSqr(blockPosition());
                if (score < bestScore) {
                    bestScore = score;
                    best = job;
                }
            }
        return best;
    }

    /** The job at a given position, or null if nothing there needs doing. */
    @Nullable
    private BuildJob jobAt(ServerLevel level, List<WorkshopBlueprint> plans, BlockPos core, Direction front, BlockPos pos) {
        // Returns the job of the first slot mapping to this position. jobFor decides whether it
        // still needs doing.
        for (WorkshopBlueprint blueprint : plans)
            for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
                if (blueprint.overriddenAt(slot)) continue;
                if (blueprint.worldPos(core, front, slot).equals(pos)) return jobFor(level, slot, pos, front);
            }
        return null;
    }

    /** What the slot needs compared with what stands there; null when nothing. */
    @Nullable
    private BuildJob jobFor(ServerLevel level, WorkshopBlueprint.Slot slot, BlockPos pos, Direction front) {
        // Compares the slot's part with the block now at the position.
        BlockState state = level.getBlockState(pos);
        // Hollow slots clear terrain only, and only if removable.
        if (slot.part() == WorkshopBlueprint.Part.HOLLOW)
            return WorkshopBlueprint.Part.terrain(state) && removable(level, pos, state) ? new BuildJob(pos, slot, Job.CLEAR) : null;
        // Water slots pour into replaceable or removable blocks, unless the block is already
        // accepted.
        if (slot.part() == WorkshopBlueprint.Part.WATER) {
            if (slot.part().accepts(level, pos, state)) return null;
            return state.canBeReplaced() || removable(level, pos, state) ? new BuildJob(pos, slot, Job.POUR) : null;
        }
        // Soil slots holding dirt or path blocks are tilled, if the cell above can be replaced.
        if (slot.part() == WorkshopBlueprint.Part.SOIL && !slot.part().accepts(level, pos, state)
                && (state.is(BlockTags.DIRT) || state.is(Blocks.DIRT_PATH)))
            return level.getBlockState(pos.above()).canBeReplaced() ? new BuildJob(pos, slot, Job.TILL) : null;
        // Door slots only clear a blocking block. The door itself is never placed here.
        if (slot.part() == WorkshopBlueprint.Part.DOOR) {
            return slot.part().accepts(level, pos, state) ? null
                    : removable(level, pos, state) && !state.getCollisionShape(level, pos).isEmpty() ? new BuildJob(pos, slot, Job.CLEAR) : null;
        }
        boolean stair = state.getBlock() instanceof StairBlock;
        // A wrong block is placed over when replaceable, swapped when removable, and otherwise
        // left.
        if (!slot.part().accepts(level, pos, state))
            return state.canBeReplaced() ? new BuildJob(pos, slot, Job.PLACE)
                    : removable(level, pos, state) ? new BuildJob(pos, slot, Job.SWAP) : null;
        // Accepted but poor floor blocks are upgraded.
        if (slot.part() == WorkshopBlueprint.Part.FLOOR && WorkshopBlueprint.Part.poorFloor(state))
            return removable(level, pos, state) ? new BuildJob(pos, slot, Job.SWAP) : null;
        // A sloped roof slot holding a non-stair block is swapped for a stair.
        if (slot.part() == WorkshopBlueprint.Part.ROOF)
            return slot.facing() != null && !stair && removable(level, pos, state)
                    ? new BuildJob(pos, slot, Job.SWAP) : null;
        // A stair with the right facing and on its bottom half needs nothing.
        if (slot.facing() != null && stair) {
            Direction want = WorkshopBlueprint.worldFacing(front, slot.facing());
            return state.getValue(StairBlock.FACING) == want
                    && state.getValue(StairBlock.HALF) == Half.BOTTOM
                    ? null : new BuildJob(pos, slot, Job.TURN);
        }
        return null;
    }

    /** The full block of a neighbouring roof stair, if it is a workshop roof block. */
    @Nullable
    private static Block stairBase(ServerLevel level, BlockPos pos) {
        // Checks the four horizontal neighbours for a stair whose base block is tagged as a
        // workshop roof.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState n = level.getBlockState(pos.relative(d));
            if (!(n.getBlock() instanceof StairBlock)) continue;
            Block base = baseOf(n.getBlock());
            if (base != null && base.defaultBlockState().is(tag("workshop_roof"))) return base;
        }
        return null;
    }

    /** The full block a stair is made from, guessed from common id spellings. */
    @Nullable
    private static Block baseOf(Block stair) {
        // Example: "oak_stairs" tries "oak", "oaks" and "oak_planks", and returns oak planks.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(stair);
        String path = id.getPath();
        // Ids not ending in "_stairs" have no base.
        if (!path.endsWith("_stairs")) return null;
        String base = path.substring(0, path.length() - "_stairs".length());
        for (String candidate : new String[]{ base, base + "s", base + "_planks",
                base.replace("_brick", "_bricks"), base.replace("_tile", "_tiles") }) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), candidate);
            if (BuiltInRegistries.BLOCK.containsKey(key)) return BuiltInRegistries.BLOCK.get(key);
        }
        return null;
    }

    /** For a flat roof slot: the neighbouring stairs' block, else the roof's most common block. */
    @Nullable
    private static Block flatMaterial(ServerLevel level, WorkshopCoreBlockEntity core,
                                      WorkshopBlueprint.Slot slot, BlockPos target) {
        // Prefers the neighbouring stairs' base. Otherwise it uses the roof's most common block.
        Block base = stairBase(level, target);
        return base != null ? base : roofMaterial(level, core, slot);
    }

    /** No block entity, not unbreakable, no fluid, and not a castle gate or workshop core. */
    private static boolean removable(ServerLevel level, BlockPos pos, BlockState state) {
        // Unbreakable blocks have a negative destroy speed, so they are excluded.
        return !state.hasBlockEntity() && !(state.getDestroySpeed(level, pos) < 0)
                && state.getFluidState().isEmpty()
                && !(state.getBlock() instanceof CastleGateBlock)
                && !(state.getBlock() instanceof WorkshopCoreBlock);
    }

    private static TagKey<Block> tag(String name) {
        // A block tag in this mod's namespace.
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }

    /** Carries out a job; false when no material could be had. */
    private boolean doJob(ServerLevel level, WorkshopCoreBlockEntity core, BuildJob job, Direction front) {
        // Carries out one build job.
        BlockPos pos = job.pos();
        WorkshopBlueprint.Slot slot = job.slot();
        if (job.job() == Job.TURN) {
            // TURN places the current state again, letting place set the facing.
            place(level, pos, level.getBlockState(pos), slot, front);
            return true;
        }
        if (job.job() == Job.TILL) {
            // Clears anything on top, then makes farmland.
            if (!level.getBlockState(pos.above()).isAir())
                level.destroyBlock(pos.above(), false, this);
            level.setBlockAndUpdate(pos, Blocks.FARMLAND.defaultBlockState());
            level.playSound(null, pos, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1f, 1f);
            return true;
        }
        if (job.job() == Job.POUR) {
            // Whatever stood there goes to the stores.
            BlockState old = level.getBlockState(pos);
            // Replaceable blocks leave nothing to store.
            if (!old.canBeReplaced()) {
                ItemStack item = new ItemStack(old.getBlock().asItem());
                ItemStack left = item.isEmpty() ? ItemStack.EMPTY : storeInWorkshop(level, core, item);
                if (!left.isEmpty()) spawnAtLocation(left);
            }
            level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1f, 1f);
            return true;
        }
        if (job.job() == Job.CLEAR) {
            // The cleared block goes to the stores.
            BlockState old = level.getBlockState(pos);
            // If nothing was destroyed, the job counts as done.
            if (!level.destroyBlock(pos, false, this)) return true;
            ItemStack item = new ItemStack(old.getBlock().asItem());
            ItemStack left = item.isEmpty() ? ItemStack.EMPTY : storeInWorkshop(level, core, item);
            if (!left.isEmpty()) spawnAtLocation(left);
            return true;
        }
        // Takes a material from the stores, shrinking the stack.
        Taken taken = takeMaterial(level, core, slot, pos, true);
        // Transmutation fills in when the stores have nothing.
        BlockState material = taken != null ? taken.state() : conjure(level, core, slot, pos);
        // Without a material the target is dropped and the builder waits 20 ticks.
        if (material == null) { buildTarget = null; buildCooldown = 20; return false; }
        if (job.job() == Job.SWAP) {
            // The replaced block goes back where the material came from, or to the stores.
            ItemStack old = new ItemStack(level.getBlockState(pos).getBlock().asItem());
            // The swapped-out block goes back into the store the material came from, else into the
            // workshop stores, else drops.
            ItemStack left = old.isEmpty() ? ItemStack.EMPTY
                    : taken != null ? putBack(taken.from(), old) : storeInWorkshop(level, core, old);
            if (!left.isEmpty()) spawnAtLocation(left);
        }
        // place applies facing, the farmland rule and the waterlog rule.
        place(level, pos, material, slot, front);
        return true;
    }

    /** The crest's stone transmutation, or null. */
    @Nullable
    private CrestSpell stoneSpell() {
        // The first stone transmutation in crest order, or null.
        for (CrestSpell spell : crest) if (spell.skill() instanceof StoneTransmutationSkill) return spell;
        return null;
    }

    /** The transmutation kind that fits the slot: Einzbern slate first for roofs and stairs,
     *  stone bricks first elsewhere, and the matching block first on flat roofs. */
    @Nullable
    private StoneTransmutationSkill.Kind conjurable(ServerLevel level, WorkshopCoreBlockEntity core,
                                                   WorkshopBlueprint.Slot slot, BlockPos target) {
        // Without a crest or stone transmutation nothing can be conjured.
        if (!hasCrest || stoneSpell() == null) return null;
        boolean slope = slot.facing() != null && (slot.part() == WorkshopBlueprint.Part.ROOF
                || slot.part() == WorkshopBlueprint.Part.STAIR);
        boolean flat = slot.part() == WorkshopBlueprint.Part.ROOF && !slope;
        Block match = flat ? flatMaterial(level, core, slot, target) : null;
        boolean roofish = slot.part() == WorkshopBlueprint.Part.ROOF || slot.part() == WorkshopBlueprint.Part.STAIR;
        // Example: for a roof slot the order starts with Einzbern slate stairs, then Einzbern
        // slate, then the rest. Elsewhere stone bricks come first.
        List<StoneTransmutationSkill.Kind> order = new ArrayList<>(List.of(StoneTransmutationSkill.Kind.values()));
        order.remove(roofish ? StoneTransmutationSkill.Kind.EINZBERN_SLATE : StoneTransmutationSkill.Kind.STONE_BRICKS);
        order.add(0, roofish ? StoneTransmutationSkill.Kind.EINZBERN_SLATE : StoneTransmutationSkill.Kind.STONE_BRICKS);
        if (roofish) { order.remove(StoneTransmutationSkill.Kind.EINZBERN_SLATE_STAIRS); order.add(0, StoneTransmutationSkill.Kind.EINZBERN_SLATE_STAIRS); }
        for (StoneTransmutationSkill.Kind kind : StoneTransmutationSkill.Kind.values()) {
            // On a flat roof, the matching block moves to the front.
            if (match != null && kind.block() == match) { order.remove(kind); order.add(0, kind); }
        }
        for (StoneTransmutationSkill.Kind kind : order) {
            BlockState state = kind.block().defaultBlockState();
            // Each kind must be accepted by the slot's material, fit the floor rule, match the
            // slope, and be full on flat roofs.
            if (!slot.part().material().accepts(level, target, state)) continue;
            if (slot.part() == WorkshopBlueprint.Part.FLOOR && !WorkshopBlueprint.Part.floorStone(state)) continue;
            if (slope != state.getBlock() instanceof StairBlock) continue;
            if (flat && !state.isCollisionShapeFullBlock(level, target)) continue;
            // With a block to match, only that block or Einzbern slate.
            if (match != null && kind.block() != match
                    && kind != StoneTransmutationSkill.Kind.EINZBERN_SLATE) {
                // With a match, only that block or Einzbern slate is used.
                continue;
            }
            return kind;
        }
        return null;
    }

    /** Transmutes a fitting block; workers get half its magicule cost back. */
    @Nullable
    private BlockState conjure(ServerLevel level, WorkshopCoreBlockEntity core,
                               WorkshopBlueprint.Slot slot, BlockPos target) {
        // Conjures the first fitting kind. Workers get half its magicule cost back.
        StoneTransmutationSkill.Kind kind = conjurable(level, core, slot, target);
        CrestSpell spell = stoneSpell();
        if (kind == null || spell == null || !(spell.skill() instanceof StoneTransmutationSkill skill)) return null;
        if (!skill.make(instanceFor(spell), this, kind.ordinal())) return null;
        // The refund is capped at the maximum pool.
        if (worker()) {
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(Math.min(maxMp(), existence.getMagicule()
                        + skill.getMagiculeCost(this, instanceFor(spell), kind.ordinal()) * 0.5));
                existence.markDirty();
            }
        }
        return kind.block().defaultBlockState();
    }

    /**
     * Part keys come from the core, so lack entries match what the core reports.
     */
    private static String partKey(WorkshopBlueprint.Slot slot) { return WorkshopCoreBlockEntity.partKey(slot); }

    /** Places the block with the slot's facing, as farmland on soil slots, never waterlogged. */
    private void place(ServerLevel level, BlockPos pos, BlockState state, WorkshopBlueprint.Slot slot, Direction front) {
        // Stairs take the slot's facing on their bottom half. Other blocks with a horizontal
        // facing take it too.
        if (state.getBlock() instanceof StairBlock && slot.facing() != null) {
            state = state.setValue(StairBlock.FACING, WorkshopBlueprint.worldFacing(front, slot.facing()))
                    .setValue(StairBlock.HALF, Half.BOTTOM);
        } else if (slot.facing() != null && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, WorkshopBlueprint.worldFacing(front, slot.facing()));
        }
        // Soil slots always become farmland, whatever material was given.
        if (slot.part() == WorkshopBlueprint.Part.SOIL)
            state = Blocks.FARMLAND.defaultBlockState();
        // Clears waterlogging so placed blocks hold no water.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED))
            state = state.setValue(BlockStateProperties.WATERLOGGED, false);
        // Updates the shape from neighbours before setting it.
        state = Block.updateFromNeighbourShapes(state, level, pos);
        level.setBlockAndUpdate(pos, state);
        level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
    }

    /** Puts the stack into the workshop's stores; returns what did not fit. */
    private static ItemStack storeInWorkshop(ServerLevel level, WorkshopCoreBlockEntity core, ItemStack stack) {
        // Searches stores inside the grade 1 interior, inflated by one block.
        AABB area = WorkshopBlueprint.forGrade(1).interior(core.getBlockPos()).inflate(1);
        for (BlockPos p : BlockPos.betweenClosed((int) area.minX, (int) area.minY, (int) area.minZ,
                (int) area.maxX, (int) area.maxY, (int) area.maxZ)) {
            // Stops once all has been stored.
            if (stack.isEmpty()) break;
            if (level.getBlockEntity(p) instanceof Container container
                    && WorkshopExtension.isStore((BlockEntity) container)) {
                stack = putBack(container, stack);
            }
        }
        return stack;
    }

    /**
     * Fills empty slots with the whole stack, then tops up matching stacks.
     */
    private static ItemStack putBack(Container container, ItemStack stack) {
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack in = container.getItem(i);
            if (in.isEmpty()) { container.setItem(i, stack.copy()); stack.setCount(0); }
            else if (ItemStack.isSameItemSameComponents(in, stack) && in.getCount() < in.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
                in.grow(move); stack.shrink(move);
            }
        }
        // Marks the container changed even if nothing moved.
        container.setChanged();
        return stack;
    }

    // ---- Plumbing ----

    private void walkTo(BlockPos pos, int closeEnough) {
        // Re-issuing a finished walk to the same spot clears the old one first so it starts again.
        WalkTarget walk = BrainUtils.getMemory(this, MemoryModuleType.WALK_TARGET);
        // A finished walk to the same spot is cleared, along with the give-up memory, so it starts
        // again.
        if (walk != null && walk.getTarget().currentBlockPosition().equals(pos) && getNavigation().isDone()) {
            BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
            BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            getNavigation().stop();
        }
        // Walk speed 1.0. closeEnough sets how near counts as arrived.
        BrainUtils.setMemory(this, MemoryModuleType.WALK_TARGET, new WalkTarget(pos, 1.0F, closeEnough));
    }

    // ---- Homunculi do not push each other ----

    @Override
    protected void doPush(Entity other) {
        // Homunculi do not push each other, in either direction.
        if (other instanceof LesserHomunculusEntity) return;
        super.doPush(other);
    }

    @Override
    public void push(Entity other) {
        if (other instanceof LesserHomunculusEntity) return;
        super.push(other);
    }

    /** Where to stand to work the target: a reachable standable spot within 4.5 blocks, else one
     *  within 21 blocks, else the ground below the target. */
    private BlockPos standingSpotNear(ServerLevel level, BlockPos target) {
        // Looks for a stand spot from which the target can be worked.
        List<BlockPos> spots = new ArrayList<>();
        // Searches a 7 by 7 by 7 box around the target for standable cells within 4.5 of its
        // centre.
        for (BlockPos p : BlockPos.betweenClosed(target.offset(-3, -5, -3), target.offset(3, 1, 3))) {
            if (p.getCenter().distanceTo(target.getCenter()) > 4.5) continue;
            if (!standable(level, p)) continue;
            spots.add(p.immutable());
        }
        // Nearest to the body first.
        spots.sort(Comparator.comparingDouble((BlockPos p) -> p.distSqr(blockPosition())));
        // Path-tests at most 6 spots.
        for (int i = 0; i < Math.min(6, spots.size()); i++) {
            Path path = getNavigation().createPath(spots.get(i), 0);
            if (path != null && path.canReach()) return spots.get(i);
        }
        // Wider search in columns two blocks apart.
        List<BlockPos> far = new ArrayList<>();
        // Example: 81 columns two blocks apart, each checked from the target's height down 20
        // levels.
        for (int dx = -8; dx <= 8; dx += 2) for (int dz = -8; dz <= 8; dz += 2) {
            BlockPos column = target.offset(dx, 0, dz);
            for (int dy = 0; dy >= -20; dy--) {
                BlockPos p = column.above(dy);
                if (!standable(level, p)) continue;
                if (p.above().getCenter().distanceTo(target.getCenter()) > 21) continue;
                far.add(p.immutable());
            }
        }
        far.sort(Comparator.comparingDouble((BlockPos p) -> p.distSqr(blockPosition())));
        // Path-tests at most 8 far spots.
        for (int i = 0; i < Math.min(8, far.size()); i++) {
            Path path = getNavigation().createPath(far.get(i), 0);
            if (path != null && path.canReach()) return far.get(i);
        }
        // Otherwise takes the ground below the target, down at most 16 blocks.
        BlockPos ground = target;
        while (ground.getY() > target.getY() - 16 && level.getBlockState(ground.below()).canBeReplaced()) ground = ground.below();
        return ground;
    }

    /** Two passable cells free of fluid at the feet, on a sturdy floor. */
    private static boolean standable(ServerLevel level, BlockPos p) {
        // Two passable cells free of fluid at the feet, on a floor with a sturdy top face.
        return walkThrough(level, p) && level.getFluidState(p).isEmpty()
                && walkThrough(level, p.above())
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
    }

    /** No collision, or snow of at most three layers. */
    public static boolean walkThrough(BlockGetter level, BlockPos p) {
        // Up to three snow layers can be walked through.
        BlockState state = level.getBlockState(p);
        if (state.getCollisionShape(level, p).isEmpty()) return true;
        return state.is(Blocks.SNOW) && state.getValue(SnowLayerBlock.LAYERS) <= 3;
    }

    /** The owner's nearest workshop core in this dimension within 64 blocks; the last one is reused while valid. */
    @Nullable
    private WorkshopCoreBlockEntity findCore(ServerLevel level) {
        // Reuses the last core while it still belongs to the owner.
        if (corePos != null && level.getBlockEntity(corePos) instanceof WorkshopCoreBlockEntity core
                && core.owner() != null && core.owner().equals(getOwnerUUID())) return core;
        corePos = null;
        String dim = level.dimension().location().toString();
        // Only cores within 64 blocks (64 squared) in this dimension are taken.
        double best = 64 * 64;
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            if (!entry.dimension().equals(dim) || !entry.owner().equals(getOwnerUUID())) continue;
            double d = entry.core().distSqr(blockPosition());
            if (d < best) { best = d; corePos = entry.core(); }
        }
        // The chosen position must still hold a core.
        return corePos != null && level.getBlockEntity(corePos) instanceof WorkshopCoreBlockEntity found ? found : null;
    }

    /**
     * The last core found, reused by findCore while valid.
     */
    @Nullable private BlockPos corePos;
    /** The builder's stand spot and the target it was chosen for. */
    @Nullable private BlockPos standSpot;
    @Nullable private BlockPos standFor;
    /**
     * Builder stuck count, reset on new or finished jobs.
     */
    private int stuckTicks;

    // ---- Materials ----

    /** A block taken and the container it came from. */
    private record Taken(BlockState state, Container from) {}

    /** A fitting block from the stores, preferring the matching material.
     *  @param shrink false to only check, without taking it. */
    @Nullable
    private Taken takeMaterial(ServerLevel level, WorkshopCoreBlockEntity core, WorkshopBlueprint.Slot slot, BlockPos target, boolean shrink) {
        // Searches stores inside the grade 1 interior, inflated by one block.
        AABB area = WorkshopBlueprint.forGrade(1).interior(core.getBlockPos()).inflate(1);
        boolean slope = slot.facing() != null && (slot.part() == WorkshopBlueprint.Part.ROOF
                || slot.part() == WorkshopBlueprint.Part.STAIR);
        boolean flat = slot.part() == WorkshopBlueprint.Part.ROOF && !slope;
        // The preferred block: neighbouring stairs' base or the roof's material on flat roofs,
        // otherwise the workshop theme's block.
        Block fromStairs = flat ? stairBase(level, target) : null;
        // On flat roofs prefers the stairs' base, then the roof's most common block.
        Block match = fromStairs != null ? fromStairs
                : flat ? roofMaterial(level, core, slot) : null;
        // Otherwise the workshop theme's block for the slot.
        if (match == null) match = core.theme().blockFor(slot);
        Taken fallback = null;
        for (BlockPos p : BlockPos.betweenClosed((int) area.minX, (int) area.minY, (int) area.minZ,
                (int) area.maxX, (int) area.maxY, (int) area.maxZ)) {
            if (!(level.getBlockEntity(p) instanceof Container container)
                    || !WorkshopExtension.isStore((BlockEntity) container)) continue;
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!(stack.getItem() instanceof BlockItem item)) continue;
                BlockState state = item.getBlock().defaultBlockState();
                if (!slot.part().material().accepts(level, target, state)) continue;
                if (slot.part() == WorkshopBlueprint.Part.FLOOR && !WorkshopBlueprint.Part.floorStone(state)) continue;
                boolean stair = state.getBlock() instanceof StairBlock;
                if (slope != stair) continue;
                if (flat && !state.isCollisionShapeFullBlock(level, target)) continue;
                // A matching block, or any fitting block when no match exists, is taken at once.
                if (match == null || state.getBlock() == match)
                    return taken(container, i, state, shrink);
                // Remembers the first fitting block as a fallback.
                if (fallback == null) fallback = new Taken(state, container);
            }
        }
        // No matching block: take the first fitting one found.
        if (fallback == null) return null;
        // Finds the fallback's slot again in its container.
        for (int i = 0; i < fallback.from().getContainerSize(); i++) {
            ItemStack stack = fallback.from().getItem(i);
            if (stack.getItem() instanceof BlockItem item
                    && item.getBlock() == fallback.state().getBlock())
                return taken(fallback.from(), i, fallback.state(), shrink);
        }
        return null;
    }

    private static Taken taken(Container container, int slot, BlockState state, boolean shrink) {
        // Takes one item only when shrink is set.
        if (shrink) { container.getItem(slot).shrink(1); container.setChanged(); }
        return new Taken(state, container);
    }

    /** The most common full, non-stair workshop roof block on flat roof slots of the same layer
     *  in the next grade's blueprint (grade at most 4). */
    @Nullable
    private static Block roofMaterial(ServerLevel level, WorkshopCoreBlockEntity core,
                                      WorkshopBlueprint.Slot of) {
        // Looks at the next grade's blueprint, capped at grade 4.
        WorkshopBlueprint blueprint = WorkshopBlueprint.forGrade(Math.min(4, core.grade() + 1));
        Map<Block, Integer> counts = new HashMap<>();
        for (WorkshopBlueprint.Slot slot : blueprint.slots()) {
            // Only flat roof slots on the same layer count.
            if (slot.part() != WorkshopBlueprint.Part.ROOF || slot.facing() != null || slot.y() != of.y()) continue;
            BlockPos pos = blueprint.worldPos(core.getBlockPos(), core.front(), slot);
            BlockState state = level.getBlockState(pos);
            if (state.is(tag("workshop_roof")) && !(state.getBlock() instanceof StairBlock)
                    && state.isCollisionShapeFullBlock(level, pos)) counts.merge(state.getBlock(), 1, Integer::sum);
        }
        // Picks the block with the highest count.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    // ---- Doors: wooden doors and castle gates are opened in passing and closed again ----

    /** Opens a closed wooden door or castle gate and remembers it for closing. */
    private void openDoorAt(ServerLevel level, BlockPos pos) {
        // Only closed wooden doors and closed castle gates are opened.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock door
                && DoorBlock.isWoodenDoor(state) && !door.isOpen(state)) {
            door.setOpen(this, level, state, pos, true);
            // Records the lower half of a door, so closing finds the door from one position.
            openedDoors.put(state.getValue(DoorBlock.HALF)
                    == DoubleBlockHalf.UPPER ? pos.below() : pos, tickCount);
        } else if (state.getBlock() instanceof CastleGateBlock
                && !state.getValue(CastleGateBlock.OPEN)) {
            CastleGateBlock.setOpen(level, pos, state, true);
            // Gates are recorded at their master position.
            openedDoors.put(CastleGateBlock.master(pos, state), tickCount);
        }
    }

    /** Doors it opened, with the tick they were opened. */
    private final Map<BlockPos, Integer> openedDoors = new HashMap<>();

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Navigation with the worker's path rules.
        return new WorkerNavigation(this, level);
    }

    /** Opens doors around it and along the next path nodes while moving, and closes them again
     *  once it has moved away. */
    private void doorTick(ServerLevel level) {
        // Re-enables door opening and passing every 20 ticks.
        if (tickCount % 20 == 0) {
            getNavigation().getNodeEvaluator().setCanOpenDoors(true);
            getNavigation().getNodeEvaluator().setCanPassDoors(true);
        }
        // Counts as moving while navigating or holding a walk target.
        boolean moving = !getNavigation().isDone()
                || BrainUtils.hasMemory(this, MemoryModuleType.WALK_TARGET);
        // Every 4 ticks opens doors in a box 1.6 blocks around it at feet and head height.
        if (moving && tickCount % 4 == 0) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    BlockPos.containing(getX() - 1.6, getY(), getZ() - 1.6),
                    BlockPos.containing(getX() + 1.6, getY() + 1, getZ() + 1.6)))
                openDoorAt(level, pos.immutable());
        }
        Path path = getNavigation().getPath();
        // Also opens doors on the path nodes around the next one.
        if (path != null && !path.isDone()) {
            int next = path.getNextNodeIndex();
            // The previous, next and following nodes.
            for (int i = Math.max(0, next - 1); i <= Math.min(path.getNodeCount() - 1, next + 1); i++)
                for (int up = 0; up <= 1; up++) { // the node and the block above it
                    BlockPos pos = path.getNodePos(i).above(up);
                    level.getBlockState(pos);
                    // Only within about 2.45 blocks (6 squared).
                    if (pos.getCenter().distanceToSqr(position()) >= 6.0) continue;
                    openDoorAt(level, pos);
                }
        }
        // Closes a door after 20 ticks (gates 60) once the body is more than 2 blocks away (gates
        // about 3.46).
        openedDoors.entrySet().removeIf(entry -> {
            BlockState state = level.getBlockState(entry.getKey());
            boolean gate = state.getBlock() instanceof CastleGateBlock;
            if (tickCount - entry.getValue() < (gate ? 60 : 20)
                    || entry.getKey().getCenter().distanceToSqr(position()) < (gate ? 12.0 : 4.0)) return false;
            if (state.getBlock() instanceof DoorBlock door) {
                if (door.isOpen(state)) door.setOpen(this, level, state, entry.getKey(), false);
            } else if (gate && state.getValue(CastleGateBlock.OPEN)) {
                CastleGateBlock.setOpen(level, entry.getKey(), state, false);
            }
            // The entry is removed even if the block is no longer a door or gate.
            return true;
        });
    }

    // ---- Spells ----

    /** Checks the spell's cooldown and, if ready, starts it again. */
    private boolean ready(Magecraft skill, int cooldownTicks) {
        // Starts the cooldown when the spell is ready.
        String id = String.valueOf(skill.getRegistryName());
        long now = level().getGameTime();
        if (spellReady.getOrDefault(id, 0L) > now) return false;
        spellReady.put(id, now + cooldownTicks);
        return true;
    }

    /** Checks the cooldown without starting it. */
    private boolean readyAt(Magecraft skill) {
        // Checks without starting the cooldown.
        return spellReady.getOrDefault(String.valueOf(skill.getRegistryName()), 0L) <= level().getGameTime();
    }

    /** Who to heal: itself or its owner, by health for HEAL, else whoever the spell applies to. */
    @Nullable
    private LivingEntity healTarget(HealingMagecraftSkill healing, @Nullable LivingEntity owner) {
        // The owner counts when alive, in this level and within 24 blocks.
        boolean ownerNear = owner != null && owner.isAlive() && owner.level() == level()
                && owner.distanceToSqr(this) < 24 * 24;
        if (healing.kind() == HealingMagecraftSkill.Kind.HEAL) {
            // Under half health heals itself first.
            if (getHealth() < getMaxHealth() * 0.5f) return this;
            if (ownerNear && owner.getHealth() < owner.getMaxHealth()) return owner;
            // Otherwise heals itself below 90 percent.
            return getHealth() < getMaxHealth() * 0.9f ? this : null;
        }
        // Other healing kinds use the spell's own needs check.
        if (ownerNear && healing.needs(owner)) return owner;
        return healing.needs(this) ? this : null;
    }

    /**
     * A fresh instance each call, set to the recorded mastery.
     */
    private ManasSkillInstance instanceFor(CrestSpell spell) {
        ManasSkillInstance instance = spell.skill.createDefaultInstance();
        instance.setMastery(spell.mastery);
        return instance;
    }

    /** Holds a binding stare while it lasts; otherwise, every 10 ticks, casts at most one spell:
     *  a heal, or an attack on the current target. */
    private void castTick(ServerLevel level) {
        // During a stare it only looks and holds the eyes, skipping other spells.
        if (eyesTicks > 0 && eyesTarget != null && eyesTarget.isAlive()) {
            getLookControl().setLookAt(eyesTarget, 60F, 60F);
            lookAt(eyesTarget, 360F, 360F);
            for (CrestSpell spell : crest) {
                if (spell.skill() instanceof PseudoMysticEyesBindingSkill eyes)
                    eyes.onHeld(instanceFor(spell), this, 60 - eyesTicks, 0);
            }
            // The stare lasts 60 ticks. The held count passed is 60 - eyesTicks.
            eyesTicks--;
            return;
        }
        // Casts every 10 ticks.
        if (tickCount % 10 != 0) return;
        LivingEntity target = BrainUtils.getTargetOfEntity(this);
        LivingEntity owner = getOwner();
        // Spells are tried in crest order, so the first one that casts ends the round.
        for (CrestSpell spell : crest) {
            Magecraft skill = spell.skill;
            if (skill instanceof HealingMagecraftSkill healing) {
                LivingEntity hurt = healTarget(healing, owner);
                if (hurt == null) continue;
                // Walks toward a hurt ally more than 8 blocks away instead of casting.
                if (hurt != this && hurt.distanceToSqr(this) > 8 * 8) { walkTo(hurt.blockPosition(), 3); continue; }
                if (!readyAt(skill)) continue;
                getLookControl().setLookAt(hurt);
                // A successful heal sets a 40-tick cooldown. A failed one leaves the spell ready.
                if (healing.castOn(instanceFor(spell), this, hurt, 0)) {
                    ready(skill, 40);
                    swing(InteractionHand.MAIN_HAND);
                    return;
                }
                continue;
            }
            // Attack spells need a live target.
            if (target == null || !target.isAlive()) continue;
            lookAt(target, 360F, 360F);
            double dist = distanceToSqr(target);
            // Zahre within 20 blocks on a 60-tick cooldown.
            if (skill instanceof ZahreSkill && dist < 400 && ready(skill, 60)) {
                skill.onPressed(instanceFor(spell), this, 0, 0);
                return;
            }
            if (skill instanceof MetallicWireSkill) {
                int mode = wireMode(dist);
                // Mode 1 casts at any range on a long cooldown; otherwise only up close.
                if ((mode == 1 || dist < 64) && ready(skill, mode == 1 ? 1200 : 30)) {
                    // Mode 1 at any range on a 1200-tick cooldown. Otherwise within 8 blocks on
                    // 30.
                    skill.onPressed(instanceFor(spell), this, 0, mode);
                    return;
                }
            }
            // Engel Lied at any range on a 1400-tick cooldown.
            if (skill instanceof EngelLiedSkill && ready(skill, 1400)) {
                skill.onPressed(instanceFor(spell), this, 0, 0);
                return;
            }
            // The binding stare within 20 blocks on a 200-tick cooldown, held by the branch above
            // for 60 ticks.
            if (skill instanceof PseudoMysticEyesBindingSkill && dist < 400 && ready(skill, 200)) {
                eyesTarget = target;
                eyesTicks = 60;
                return;
            }
        }
    }

    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // No offspring.
        return null;
    }

    /**
     * No item counts as food for it.
     */
    public boolean isFood(ItemStack stack) {
        return false;
    }

    // ---- Saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves the synced values, circuits, orders, crest, guard post, patrol and dock.
        super.addAdditionalSaveData(tag);
        tag.putInt("Outfit", entityData.get(OUTFIT));
        tag.putInt("Task", entityData.get(TASK));
        tag.putInt("Role", entityData.get(ROLE));
        tag.putInt("Circuits", circuits);
        // Orders are saved by name.
        if (assigned != null) tag.putString("Assigned", assigned.name());
        tag.putBoolean("Posted", posted);
        if (locked != null) tag.putString("Locked", locked.name());
        tag.putBoolean("HasCrest", hasCrest);
        ListTag list = new ListTag();
        for (CrestSpell spell : crest) {
            CompoundTag s = new CompoundTag();
            s.putString("Id", String.valueOf(spell.skill.getRegistryName()));
            s.putDouble("Mastery", spell.mastery);
            list.add(s);
        }
        tag.put("Crest", list);
        // Positions are stored with NbtUtils.
        if (guardPos != null) tag.put("GuardPos", NbtUtils.writeBlockPos(guardPos));
        if (!patrol.isEmpty()) {
            // The patrol is saved as packed longs with its index.
            tag.putLongArray("Patrol", patrol.stream().mapToLong(BlockPos::asLong).toArray());
            tag.putInt("PatrolIndex", patrolIndex);
        }
        if (dock != null) tag.put("Dock", NbtUtils.writeBlockPos(dock));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Restores everything saved above.
        super.readAdditionalSaveData(tag);
        entityData.set(OUTFIT, tag.getInt("Outfit"));
        // Values are restored raw. task() and role() wrap them on read.
        entityData.set(TASK, tag.getInt("Task"));
        entityData.set(ROLE, tag.getInt("Role"));
        circuits = tag.getInt("Circuits");
        // An unknown name clears only that order.
        assigned = taskNamed(tag, "Assigned");
        // An unknown name clears only that order.
        locked = taskNamed(tag, "Locked");
        posted = tag.getBoolean("Posted");
        hasCrest = tag.getBoolean("HasCrest");
        crest.clear();
        // Type 10 is the NBT compound type.
        for (Tag t : tag.getList("Crest", 10)) {
            CompoundTag s = (CompoundTag) t;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(s.getString("Id")));
            // Unknown or non-magecraft skills are skipped.
            if (skill instanceof Magecraft magecraft) crest.add(new CrestSpell(magecraft, s.getDouble("Mastery")));
        }
        // A missing guard post stays null.
        guardPos = NbtUtils.readBlockPos(tag, "GuardPos").orElse(null);
        List<BlockPos> route = new ArrayList<>();
        for (long l : tag.getLongArray("Patrol")) route.add(BlockPos.of(l));
        patrol = List.copyOf(route);
        // The index is not bounded here. guardTick wraps it.
        patrolIndex = tag.getInt("PatrolIndex");
        // dockAt restores the physics flags and synced flag.
        NbtUtils.readBlockPos(tag, "Dock").ifPresent(this::dockAt);
        // With zero circuits the maximum stays at its default.
        AttributeInstance max = getAttribute(TensuraAttributes.MAX_MAGICULE);
        // The maximum magicule value is restored from circuits. With zero circuits it is left at
        // its default.
        if (max != null && circuits > 0) max.setBaseValue(maxMp());
    }

    @Nullable
    private static HomunculusPlan.Task taskNamed(CompoundTag tag, String key) {
        // Missing keys and unknown names both give null.
        if (!tag.contains(key)) return null;
        try {
            return HomunculusPlan.Task.valueOf(tag.getString(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
