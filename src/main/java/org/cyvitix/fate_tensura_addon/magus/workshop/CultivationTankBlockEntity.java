/*
 * Grows a creature in a tank block from loaded matter, mana, circuits and cores, then spawns it in
 * front of the block. The item in the plan slot decides every target through plan(); with no plan
 * the tank grows a plain Experiment using the class constants. On the server, serverTick does
 * three things. Once a second it refreshes the workshop state, feeds mana from the workshop core
 * and syncs the plan flag. Every 5 ticks it absorbs items from the input slots. Every tick it
 * advances growth and calls hatch when growth completes. Players start a tank through infuse,
 * workshop stewards through tend, and clients learn progress and render targets through
 * getUpdateTag.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.AlchemyHomunculiSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.healing.HealingMagecraftSkill;
import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.item.magus.CircuitItem;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Cultivation tank: inside a workshop it grows an Experiment, or the homunculus described by
 * an inserted plan, once matter, mana, circuits and cores are loaded.
 *
 * <p>Mana is infused by the owner (500 per infusion) or drawn from the workshop core while a
 * loaded tank still lacks it.
 */
public class CultivationTankBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot indices shared with the input container, the data mapping and the menu; canPlaceItem's
     * default branch is what serves SLOT_CIRCUITS.
     */
    public static final int SLOT_MATTER = 0;
    public static final int SLOT_PLAN = 1;
    public static final int SLOT_CIRCUITS = 2;
    public static final int SLOT_CORE = 3;

    /**
     * Targets of a plan-less tank; with a plan, the plan kind's own values replace these.
     */
    public static final int MATTER_NEEDED = 16;
    public static final int MP_NEEDED = 2000;
    public static final int MP_PER_INFUSION = 500;
    /**
     * 2400 ticks, counted one per server tick while growth conditions hold.
     */
    public static final int GROW_TICKS = 20 * 120;
    /**
     * Base mastery per hatch, scaled in hatch by the player's affinity speed multiplier, e.g. 8.0
     * * 1.5 = 12 points.
     */
    public static final double MASTERY_PER_CREATION = 8.0;

    /**
     * Four-slot input; items sit here until absorb moves them into the matter, circuits and cores
     * counters.
     */
    private final SimpleContainer input = new SimpleContainer(4) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return switch (slot) {
                case SLOT_MATTER ->
                        stack.is(HealingMagecraftSkill.BIOLOGIC_MATTER) || stack.is(MagusBlocks.REPLICATING_MEAT.get());
                case SLOT_PLAN -> stack.is(MagusBlocks.HOMUNCULUS_PLAN.get());
                case SLOT_CORE -> stack.is(MagusBlocks.HOMUNCULUS_CORE.get());
                // Reached by slot 2 and by any other index, so only CircuitItem instances pass.
                default -> stack.getItem() instanceof CircuitItem;
            };
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwards slot changes to the block entity so edits to the items mark it dirty for
            // saving.
            CultivationTankBlockEntity.this.setChanged();
        }
    };

    /**
     * Counters of what has already been absorbed, kept apart from the item stacks still waiting in
     * the slots.
     */
    private int matter;
    private int mp;

    /** Mana circuits and homunculus cores loaded so far. */
    private int circuits;
    private int cores;

    /** The workshop pool's feeding state, mirrored for the screen (one of the POOL_ constants). */
    private int poolState;
    /**
     * POOL_NONE is also reset at the start of every once-a-second refresh, so stale states never
     * linger past a second.
     */
    public static final int POOL_NONE = 0;
    public static final int POOL_LOW_GRADE = 1;
    public static final int POOL_EMPTY = 2;
    public static final int POOL_FEEDING = 3;
    public static final int POOL_NOT_STARTED = 4;

    /**
     * Growth in progress (ticks accumulated). Counts only while the tank is fully loaded and
     * inside a workshop whose grade meets the plan's minimum.
     */
    private int progress;

    /** Whether the tank stands inside a workshop, and that workshop's grade; refreshed once a second. */
    private boolean inWorkshop;
    /**
     * A workshopGrade of 0 means no workshop; progress also needs inWorkshop, so leaving a
     * workshop halts growth within 20 ticks.
     */
    private int workshopGrade;

    /** A plan sits in the tank; synced to the client for rendering. */
    private boolean homunculus;

    /** Synced plan targets for the renderer (initialized to the plain Experiment's targets). */
    private int renderGrowTicks = GROW_TICKS;
    /**
     * Only loadAdditional changes these, when the tag holds GrowTicks or MatterNeeded;
     * getUpdateTag writes those keys and saveAdditional does not.
     */
    private int renderMatterNeeded = MATTER_NEEDED;

    @Nullable
    private UUID owner;

    /**
     * Exposes 13 values to the menu; derived targets are computed at read time, so they follow the
     * plan slot immediately.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> matter;
                case 1 -> mp;
                case 2 -> progress;
                case 3 -> inWorkshop ? 1 : 0;
                case 4 -> matterNeeded();
                case 5 -> mpNeeded();
                case 6 -> circuits;
                case 7 -> circuitsNeeded();
                case 8 -> growTicks();
                case 10 -> cores;
                case 11 -> coresNeeded();
                case 12 -> poolState;
                // The default branch covers index 9, so the workshop grade is read at index 9.
                default -> workshopGrade;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only stored counters and the workshop flag are writable; writes to derived indices
            // such as targets or the pool state are silently ignored.
            switch (index) {
                case 0 -> matter = value;
                case 1 -> mp = value;
                case 2 -> progress = value;
                case 3 -> inWorkshop = value != 0;
                case 6 -> circuits = value;
                case 10 -> cores = value;
            }
        }

        @Override
        public int getCount() {
            return 13;
        }
    };

    public CultivationTankBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.CULTIVATION_TANK_BE.get(), pos, state);
    }

    public SimpleContainer input() {
        return input;
    }

    public ContainerData data() {
        return data;
    }

    public int matter() {
        return matter;
    }

    public int progress() {
        return progress;
    }

    /** The tank fills as matter is absorbed (capped for the render). */
    public float renderFill() {
        // Fill fraction for rendering, e.g. 8 matter of 16 gives 0.5; Math.max avoids dividing by
        // zero and Math.min caps overfill at 1.
        return Math.min(1.0F, (float) matter / Math.max(1, renderMatterNeeded));
    }

    /** The plan's growth length, for the renderer (synced). */
    public int renderGrowTicks() {
        // Clamped to at least 1 so the renderer can divide by it safely.
        return Math.max(1, renderGrowTicks);
    }

    /** A plan sits here: the tank grows a homunculus rather than an Experiment. */
    public boolean growsHomunculus() {
        return homunculus;
    }

    @Nullable
    public HomunculusPlan plan() {
        // Read afresh from the plan slot on every call, so all targets below change the moment the
        // plan item changes, even mid-growth; null means the plain Experiment.
        return HomunculusPlan.of(input.getItem(SLOT_PLAN));
    }

    public int matterNeeded() {
        var plan = plan();
        return plan == null ? MATTER_NEEDED : plan.kind().matter;
    }

    public int mpNeeded() {
        var plan = plan();
        return plan == null ? MP_NEEDED : plan.kind().mp;
    }

    public int circuitsLoaded() {
        return circuits;
    }

    public int coresLoaded() {
        return cores;
    }

    public int circuitsNeeded() {
        var plan = plan();
        // A plan-less tank needs no circuits, so circuitsNeeded returns 0 and the circuit check in
        // growing always passes.
        return plan == null ? 0 : plan.circuits();
    }

    /** The plan calls for at least one homunculus core. */
    public boolean coreNeeded() {
        return coresNeeded() > 0;
    }

    public int coresNeeded() {
        var plan = plan();
        return plan == null ? 0 : plan.kind().cores;
    }

    private boolean coresIn() {
        // With no plan this compares against 0 and is always true.
        return cores >= coresNeeded();
    }

    public int growTicks() {
        var plan = plan();
        return plan == null ? GROW_TICKS : plan.kind().growTicks;
    }

    /** Everything is loaded and owned; only the wait and a workshop remain. */
    public boolean growing() {
        // Requires an owner, set by infuse or tend; workshop presence and grade are checked
        // separately in serverTick.
        return matter >= matterNeeded() && mp >= mpNeeded() && circuits >= circuitsNeeded()
                && coresIn() && owner != null;
    }

    /** Once mana is infused or growth has begun, the contents can no longer be taken out. */
    public boolean locked() {
        // True as soon as any mana was added, even before growth starts.
        return progress > 0 || mp > 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CultivationTankBlockEntity tank) {
        // Only the server advances the tank; client ticks return at once.
        if (!(level instanceof ServerLevel server))
            return;
        // Refresh the workshop state once a second
        if (level.getGameTime() % 20 == 0) {
            var entry = Workshops.containing(server, pos);
            tank.inWorkshop = entry != null;
            tank.workshopGrade = entry == null ? 0 : entry.grade();
            // The workshop pool's state, mirrored for the screen, while a loaded tank still lacks mana
            tank.poolState = POOL_NONE;
            // True when everything but mana is loaded, the only case in which the workshop pool
            // may feed the tank.
            boolean wants = tank.mp < tank.mpNeeded() && tank.matter >= tank.matterNeeded()
                    && tank.circuits >= tank.circuitsNeeded() && tank.coresIn();
            if (wants && entry != null) {
                var core = WorkshopCoreBlockEntity.at(server, pos);
                // The pool only tops up tanks already started: a player infusion or tend must
                // first set the owner and some mana.
                if (tank.owner == null || tank.mp <= 0) {
                    tank.poolState = POOL_NOT_STARTED;
                } else if (core == null || core.grade() < 3) {
                    // Only a workshop core of grade 3 or more feeds the tank
                    tank.poolState = POOL_LOW_GRADE;
                } else {
                    // Draw up to one infusion's worth of mana from the workshop pool
                    int drawn = core.draw(Math.min(MP_PER_INFUSION, tank.mpNeeded() - tank.mp));
                    tank.poolState = drawn > 0 ? POOL_FEEDING : POOL_EMPTY;
                    if (drawn > 0) {
                        tank.mp += drawn;
                        tank.sync();
                    }
                }
            }
            boolean homunculus = tank.plan() != null;
            // Syncs only on a change, so clients switch the renderer between Experiment and
            // homunculus without a packet every second.
            if (homunculus != tank.homunculus) {
                tank.homunculus = homunculus;
                tank.sync();
            }
        }
        // One matter item per call, so the default 16 matter takes at least 80 ticks to absorb.
        if (level.getGameTime() % 5 == 0)
            tank.absorb();

        var plan = tank.plan();
        if (tank.growing() && tank.inWorkshop
                && (plan == null || tank.workshopGrade >= plan.kind().minGrade)) {
            tank.progress++;
            // Bubbles rise while the creature grows
            if (tank.progress % 40 == 0) {
                server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, pos.getX() + 0.5, pos.getY() + 0.3,
                        pos.getZ() + 0.5, 4, 0.2, 0.1, 0.2, 0.05);
                tank.sync();
            }
            // When hatch cannot finish it leaves progress at growTicks, so the next tick
            // increments it again and retries hatch.
            if (tank.progress >= tank.growTicks())
                tank.hatch(server);
        }
    }

    /** Pull matter, the plan's circuits and cores out of the input slots into the tank. */
    private void absorb() {
        // Each call takes at most one matter item and one core, but the whole missing circuit
        // count at once.
        var matterSlot = input.getItem(SLOT_MATTER);
        if (matter < matterNeeded() && !matterSlot.isEmpty()) {
            // Replicating meat is never used up
            if (!matterSlot.is(MagusBlocks.REPLICATING_MEAT.get()))
                matterSlot.shrink(1);
            matter++;
            sync();
        }
        var plan = plan();
        var circuitSlot = input.getItem(SLOT_CIRCUITS);
        // Only the plan kind's circuit item is taken, e.g. 6 needed, 2 loaded, 10 in the slot
        // gives take = 4, leaving 6 in the slot.
        if (plan != null && circuits < plan.circuits() && circuitSlot.is(plan.kind().circuit())) {
            int take = Math.min(circuitSlot.getCount(), plan.circuits() - circuits);
            circuitSlot.shrink(take);
            circuits += take;
            sync();
        }
        var coreSlot = input.getItem(SLOT_CORE);
        if (cores < coresNeeded() && coreSlot.is(MagusBlocks.HOMUNCULUS_CORE.get())) {
            coreSlot.shrink(1);
            cores++;
            sync();
        }
    }

    private void hatch(ServerLevel level) {
        // The owner counts as present only if online on this server.
        var player = owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
        // With the owner offline the tank only opens if a Jubstacheit stands in for them here;
        // otherwise it stays fully grown and waits.
        boolean steward = player == null && owner != null
                && JubstacheitEntity.standsIn(level, owner, worldPosition);
        // No owner online and no standing Jubstacheit: clamp progress so the tank stays finished
        // and retries each tick.
        if (player == null && !steward) {
            progress = growTicks();
            return;
        }
        if (player == null) {
            hatchForAbsent(level);
            return;
        }

        var plan = plan();
        var front = getBlockState().getValue(CultivationTankBlock.FACING);
        double hx = worldPosition.getX() + 0.5 + front.getStepX() * 0.9;
        // Spawn point is 0.9 blocks out from the block centre on the facing side, e.g. a step X of
        // 1 gives x + 1.4.
        double hz = worldPosition.getZ() + 0.5 + front.getStepZ() * 0.9;

        Mob born;
        String counter;
        int minTier;
        if (plan != null) {
            // Flags nest: a vessel also counts as greater, and Jubstacheit and greater as
            // homunculus, which picks the counter name and mastery tier below.
            boolean kj = plan.kind() == HomunculusPlan.Kind.JUBSTACHEIT;
            boolean gg = plan.kind() == HomunculusPlan.Kind.VESSEL;
            boolean ghomunc = plan.kind() == HomunculusPlan.Kind.GREATER || gg;
            boolean homunc = plan.kind() == HomunculusPlan.Kind.HOMUNCULUS || kj || ghomunc;
            // Jubstacheit and the vessel may exist only once per level; if one already exists the
            // tank stays grown and warns the owner on every retry.
            if (kj && JubstacheitEntity.exists(level)) {
                progress = growTicks();
                player.displayClientMessage(Component.translatable("fate_tensura_addon.plan.jubstacheit_exists")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            if (gg && GrailVesselEntity.exists(level)) {
                progress = growTicks();
                player.displayClientMessage(Component.translatable("fate_tensura_addon.plan.vessel_exists")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            EntityType<?> type = kj ? AllEntities.JUBSTACHEIT.get()
                    : gg ? AllEntities.GRAIL_VESSEL.get()
                    : ghomunc ? AllEntities.GREATER_HOMUNCULUS.get()
                            : homunc ? AllEntities.HOMUNCULUS.get() : AllEntities.LESSER_HOMUNCULUS.get();
            // The cast needs every plan entity type to create a LesserHomunculusEntity or a
            // subclass of it.
            var homunculus = (LesserHomunculusEntity) type.create(level);
            // A failed create returns before any reset, so the tank remains complete and retries
            // next tick.
            if (homunculus == null)
                return;
            homunculus.moveTo(hx, worldPosition.getY(), hz, front.toYRot(), 0);
            homunculus.bornFrom(plan, player);
            born = homunculus;
            counter = ghomunc ? "greater_homunculi" : homunc ? "homunculi" : "lesser_homunculi";
            minTier = homunc ? 3 : 2;
            // The plan is consumed here; matter, circuits and cores were already used up when
            // absorb counted them.
            input.setItem(SLOT_PLAN, ItemStack.EMPTY);
        } else {
            var experiment = AllEntities.EXPERIMENT.get().create(level);
            if (experiment == null)
                return;
            experiment.moveTo(hx, worldPosition.getY(), hz, front.toYRot(), 0);
            experiment.bornTo(player);
            born = experiment;
            counter = "experiments";
            minTier = 1;
        }
        level.addFreshEntity(born);

        level.sendParticles(ParticleTypes.SPLASH, born.getX(), born.getY() + 0.5, born.getZ(), 40, 0.5, 0.4, 0.5, 0.2);
        level.playSound(null, worldPosition, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 0.6F);
        level.playSound(null, worldPosition, SoundEvents.SLIME_SQUISH, SoundSource.BLOCKS, 1.0F, 0.6F);

        // The counter is raised first, so the hatch message below shows the count that includes
        // this creature.
        MagusProgress.add(player, counter, 1);
        var inst = MagusProgress.holder(player);
        // Mastery applies only when the player's holder skill is the homunculi alchemy skill at
        // least at this creation's tier (1 Experiment, 2 lesser, 3 any homunculus kind).
        if (inst != null && inst.getSkill() instanceof AlchemyHomunculiSkill alchemy && alchemy.tier() >= minTier)
            alchemy.addMasteryPoint(inst, player, MASTERY_PER_CREATION * alchemy.affinity(player).speedMultiplier);

        String key = plan == null ? "fate_tensura_addon.tank.hatched"
                : plan.kind() == HomunculusPlan.Kind.JUBSTACHEIT ? "fate_tensura_addon.tank.hatched_jubstacheit"
                : plan.kind() == HomunculusPlan.Kind.VESSEL ? "fate_tensura_addon.tank.hatched_vessel"
                : plan.kind() == HomunculusPlan.Kind.GREATER ? "fate_tensura_addon.tank.hatched_greater"
                : plan.kind() == HomunculusPlan.Kind.HOMUNCULUS ? "fate_tensura_addon.tank.hatched_homunculus"
                : "fate_tensura_addon.tank.hatched_lesser";
        player.displayClientMessage(Component.translatable(key, MagusProgress.count(player, counter))
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);

        // Clearing the owner means the next batch must be claimed again by infusion or tend before
        // it can grow.
        matter = 0;
        mp = 0;
        circuits = 0;
        cores = 0;
        progress = 0;
        owner = null;
        sync();
    }

    /**
     * Hatches on behalf of an offline owner: the homunculus is bound to the owner's UUID and the
     * creation is recorded as a pending count at the nearby workshop core. Without a plan, or
     * with a plan of a fixed kind, the tank waits for the owner instead.
     */
    private void hatchForAbsent(ServerLevel level) {
        var plan = plan();
        // Fixed plan kinds, and tanks without a plan, never hatch for an absent owner.
        if (plan == null || owner == null || plan.kind().fixed()) {
            progress = growTicks(); // stays fully grown until the owner returns
            return;
        }
        boolean ghomunc = plan.kind() == HomunculusPlan.Kind.GREATER;
        // Only GREATER and HOMUNCULUS get their own types here; any other non-fixed kind spawns a
        // lesser homunculus.
        boolean homunc = plan.kind() == HomunculusPlan.Kind.HOMUNCULUS || ghomunc;
        var front = getBlockState().getValue(CultivationTankBlock.FACING);
        double hx = worldPosition.getX() + 0.5 + front.getStepX() * 0.9;
        double hz = worldPosition.getZ() + 0.5 + front.getStepZ() * 0.9;
        EntityType<?> type = ghomunc ? AllEntities.GREATER_HOMUNCULUS.get()
                : homunc ? AllEntities.HOMUNCULUS.get() : AllEntities.LESSER_HOMUNCULUS.get();
        var homunculus = (LesserHomunculusEntity) type.create(level);
        if (homunculus == null)
            return;
        homunculus.moveTo(hx, worldPosition.getY(), hz, front.toYRot(), 0);
        // Binds by UUID, since the owner has no online player object.
        homunculus.bornFrom(plan, owner);
        level.addFreshEntity(homunculus);

        level.sendParticles(ParticleTypes.SPLASH, homunculus.getX(), homunculus.getY() + 0.5, homunculus.getZ(),
                40, 0.5, 0.4, 0.5, 0.2);
        level.playSound(null, worldPosition, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 0.6F);

        // No progress counter or mastery is granted here; if no core is found nearby, the creation
        // is not recorded anywhere.
        var core = WorkshopCoreBlockEntity.atOrNear(level, worldPosition);
        if (core != null)
            core.addPendingCount(ghomunc ? "greater_homunculi" : homunc ? "homunculi" : "lesser_homunculi", 1);

        input.setItem(SLOT_PLAN, ItemStack.EMPTY);
        matter = 0;
        mp = 0;
        circuits = 0;
        cores = 0;
        progress = 0;
        owner = null;
        sync();
    }

    /**
     * Restocks the tank from the given chests for its plan (matter, circuits, cores) and, once
     * everything is loaded, starts it with mana drawn from the workshop core on the master's
     * behalf. Tanks without a plan, already growing, or holding a Jubstacheit plan are skipped.
     */
    public void tend(ServerLevel level, UUID master, WorkshopCoreBlockEntity core, List<Container> chests) {
        var plan = plan();
        // An empty plan slot, started growth or a Jubstacheit plan leaves the tank untouched.
        if (plan == null || progress > 0 || plan.kind() == HomunculusPlan.Kind.JUBSTACHEIT)
            return;

        // Fetches the remaining need minus what already waits in the slot, e.g. need 16, absorbed
        // 5, 4 in the slot fetches 7; only biologic matter is taken, never replicating meat.
        fill(chests, SLOT_MATTER, s -> s.is(HealingMagecraftSkill.BIOLOGIC_MATTER),
                matterNeeded() - matter - input.getItem(SLOT_MATTER).getCount());
        fill(chests, SLOT_CIRCUITS, s -> s.is(plan.kind().circuit()),
                plan.circuits() - circuits - input.getItem(SLOT_CIRCUITS).getCount());
        fill(chests, SLOT_CORE, s -> s.is(MagusBlocks.HOMUNCULUS_CORE.get()),
                coresNeeded() - cores - input.getItem(SLOT_CORE).getCount());
        // Once loaded, start the tank with the core's mana and assign it to the master
        if (owner == null && mp == 0 && matter >= matterNeeded() && circuits >= circuitsNeeded() && coresIn()
                && core.grade() >= 3) {
            // Draws a full infusion regardless of need; after that, serverTick's pool feeding tops
            // up the rest because owner and mana are now set.
            int drawn = core.draw(MP_PER_INFUSION);
            if (drawn > 0) {
                owner = master;
                mp = drawn;
                sync();
            }
        }
    }

    /**
     * Walks the chests in list order, moving up to count matching items into the slot until the
     * count is met or the chests run out.
     */
    private void fill(List<Container> chests, int slot, Predicate<ItemStack> wanted, int count) {
        if (count <= 0)
            return;
        var in = input.getItem(slot);
        for (var chest : chests) {
            for (int i = 0; i < chest.getContainerSize() && count > 0; i++) {
                var stack = chest.getItem(i);
                if (stack.isEmpty() || !wanted.test(stack))
                    continue;
                // Merges only into an identical item with identical components, so a slot holding
                // one variant never mixes with another.
                if (!in.isEmpty() && !ItemStack.isSameItemSameComponents(in, stack))
                    continue;
                // Bounded by the need, the source stack and the slot's room, e.g. count 7, source
                // 5, slot 60 of 64 gives 4.
                int move = Math.min(count, Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount()));
                if (move <= 0)
                    continue;
                if (in.isEmpty()) {
                    in = stack.copyWithCount(move);
                    input.setItem(slot, in);
                } else {
                    in.grow(move);
                }
                stack.shrink(move);
                chest.setChanged();
                count -= move;
            }
        }
    }

    /** Creative shortcut: fills every requirement and hatches at once. */
    public void creativeFinish(ServerPlayer player) {
        // An existing owner is kept, so the creature goes to that owner even when another player
        // uses the shortcut.
        if (owner == null)
            owner = player.getUUID();
        matter = Math.max(matter, matterNeeded());
        mp = Math.max(mp, mpNeeded());
        circuits = Math.max(circuits, circuitsNeeded());
        cores = Math.max(cores, coresNeeded());
        progress = growTicks();
        setChanged();
        // hatch still applies its owner, uniqueness and offline rules, so the shortcut can end
        // with the tank merely full-grown.
        hatch((ServerLevel) level);
        sync();
    }

    /** Infuse one portion of the player's own mana into the tank, claiming it. */
    public void infuse(ServerPlayer player) {
        var plan = plan();
        // Without a plan any magus stage of 1 or more may infuse; a plan raises this to its kind's
        // minimum stage.
        int minStage = plan == null ? 1 : plan.kind().minStage;
        if (MagusRace.stageOf(player) < minStage) {
            player.displayClientMessage(Component.translatable(plan == null
                    ? "fate_tensura_addon.tank.not_magus" : "fate_tensura_addon.tank.too_weak")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        var entry = Workshops.containing((ServerLevel) level, worldPosition);
        // Without a plan any workshop suffices; the message gets the required grade as its
        // argument, 1 when there is no plan.
        if (entry == null || (plan != null && entry.grade() < plan.kind().minGrade)) {
            player.displayClientMessage(Component.translatable(
                    entry == null ? "fate_tensura_addon.tank.no_workshop" : "fate_tensura_addon.tank.low_grade",
                    plan == null ? 1 : plan.kind().minGrade)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Another player is turned away only while the tank holds mana; an owned tank with no mana
        // can be claimed by anyone.
        if (owner != null && !owner.equals(player.getUUID()) && mp > 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.tank.not_yours")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Never exceeds the shortfall, e.g. 1800 of 2000 takes 200; a full tank gives 0 and the
        // call does nothing.
        int take = Math.min(MP_PER_INFUSION, mpNeeded() - mp);
        if (take <= 0 || EnergyHelper.isOutOfEnergy(player, 0.0, take))
            return;

        mp += take;
        // Each successful infusion claims the tank for the infusing player.
        owner = player.getUUID();
        level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0F, 1.3F);
        ((ServerLevel) level).sendParticles(ParticleTypes.ENCHANT, worldPosition.getX() + 0.5,
                worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5, 20, 0.3, 0.6, 0.3, 0.4);
        sync();
    }

    /**
     * Marks the entity dirty and sends a block update so clients receive the tag built by
     * getUpdateTag.
     */
    private void sync() {
        setChanged();
        if (level != null)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Drops only items still in the slots; matter, circuits and cores already absorbed are not
     * returned.
     */
    public void dropContents() {
        if (level != null)
            Containers.dropContents(level, worldPosition, input);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.cultivation_tank");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new CultivationTankMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Items are written under ContainerHelper's "Items" key, which loadAdditional checks
        // before reading them back.
        var items = NonNullList.withSize(4, ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++)
            items.set(i, input.getItem(i));
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Matter", matter);
        tag.putInt("Mp", mp);
        tag.putInt("Cores", cores);
        tag.putInt("Circuits", circuits);
        tag.putInt("Progress", progress);
        // Render-only values are not saved; serverTick and getUpdateTag rebuild them from the plan
        // slot.
        if (owner != null)
            tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Items")) {
            var items = NonNullList.withSize(4, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag, items, registries);
            for (int i = 0; i < items.size(); i++)
                input.setItem(i, items.get(i));
        }
        matter = tag.getInt("Matter");
        mp = tag.getInt("Mp");
        // Falls back to a boolean "Core" flag when no "Cores" count is stored
        cores = tag.contains("Cores") ? tag.getInt("Cores") : tag.getBoolean("Core") ? 1 : 0;
        circuits = tag.getInt("Circuits");
        progress = tag.getInt("Progress");
        // These keys come from the client update tag; in saved data they are absent and the
        // defaults stand until serverTick refreshes them.
        homunculus = tag.getBoolean("Homunculus");
        if (tag.contains("GrowTicks"))
            renderGrowTicks = tag.getInt("GrowTicks");
        if (tag.contains("MatterNeeded"))
            renderMatterNeeded = tag.getInt("MatterNeeded");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries no items, cores or owner, so on the client plan() sees an empty slot; the plan's
        // growth time and matter target travel as GrowTicks and MatterNeeded instead.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Matter", matter);
        tag.putInt("Mp", mp);
        tag.putInt("Circuits", circuits);
        tag.putInt("Progress", progress);
        tag.putBoolean("Homunculus", plan() != null);
        tag.putInt("GrowTicks", growTicks());
        tag.putInt("MatterNeeded", matterNeeded());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, which sync triggers through
        // sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
