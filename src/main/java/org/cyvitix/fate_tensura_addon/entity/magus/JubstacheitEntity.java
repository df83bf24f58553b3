package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.jetbrains.annotations.Nullable;

/**
 * Jubstacheit: a unique homunculus, one alive per server, who oversees his owner's workshop castle. He keeps the core's
 * chunks loaded, surveys and levels the ground around it, tends the cultivation tanks, distributes work among the owner's
 * lesser homunculi, arms the guards and passes his crest on to the staff.
 */
public class JubstacheitEntity extends HomunculusEntity {

    /** Distance from a position within which he stands in for his owner. */
    public static final double RANGE = 128.0;

    /** Radius of the circle around the core that is surveyed for uneven ground. */
    private static final int SURVEY_RADIUS = 64;

    /** Server-wide record of the living Jubstacheit and his owner. */
    static final class Record extends SavedData {
        /**
         * alive is cleared on death or a destroying removal. owner keeps the last owner until the
         * next bornFrom replaces it.
         */
        @Nullable UUID alive;
        @Nullable UUID owner;

        static Record get(ServerLevel level) {
            // Always kept in the overworld's data storage, whichever dimension he is in, so the
            // server has a single record.
            return level.getServer().overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(Record::new, Record::load, null), "fate_tensura_addon_jubstacheit");
        }
        @Override public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            if (alive != null) tag.putUUID("Alive", alive);
            if (owner != null) tag.putUUID("Owner", owner);
            return tag;
        }
        static Record load(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            Record r = new Record();
            if (tag.hasUUID("Alive")) r.alive = tag.getUUID("Alive");
            if (tag.hasUUID("Owner")) r.owner = tag.getUUID("Owner");
            return r;
        }
    }

    /** The core whose chunks he keeps loaded. */
    @Nullable
    private BlockPos heldCore;

    /** The core position the survey is centred on; the ground level is one below it. */
    @Nullable
    private BlockPos surveyCentre;

    /** Columns found by the survey that need cutting down or filling up. */
    private final java.util.List<BlockPos> hollows = new java.util.ArrayList<>();

    /** Columns set aside, keyed by position, with the game time until which they stay skipped. */
    private final java.util.Map<Long, Long> skipped = new java.util.HashMap<>();

    /** The posts the staff can be assigned to, in precedence order; earlier posts are filled first. */
    public static final HomunculusPlan.Task[] POSTS = {
            HomunculusPlan.Task.BUILDER, HomunculusPlan.Task.TERRAFORM, HomunculusPlan.Task.MINING,
            HomunculusPlan.Task.GARDENING, HomunculusPlan.Task.HUSBANDRY, HomunculusPlan.Task.FORESTRY,
            HomunculusPlan.Task.ENGINEER, HomunculusPlan.Task.FORGE, HomunculusPlan.Task.ARCHITECT, HomunculusPlan.Task.GUARD,
            HomunculusPlan.Task.BATTERY};

    /** Upper bound for a post's minimum and maximum staff. */
    public static final int STAFF_LIMIT = 64;

    /** Per task, how many staff must be posted there. */
    private final int[] minStaff = new int[HomunculusPlan.Task.values().length];

    /** Per task, the most staff to assign while there is work. Defaults: three builders and terraformers, two elsewhere, batteries up to the pod count. */
    private final int[] maxStaff = new int[HomunculusPlan.Task.values().length];

    /** Cached columns the survey leaves alone. */
    @Nullable
    private Set<Long> sparedColumns;

    public JubstacheitEntity(EntityType<? extends JubstacheitEntity> type, Level level) {
        super(type, level);
        // Only the tasks in POSTS get default maximums; every other task stays at 0.
        for (HomunculusPlan.Task t : POSTS) maxStaff[t.ordinal()] = defaultMax(t);
    }

    private static int defaultMax(HomunculusPlan.Task t) {
        return switch (t) {
            case BUILDER, TERRAFORM -> 3;
            case BATTERY -> STAFF_LIMIT;
            default -> 2;
        };
    }

    public static AttributeSupplier.Builder createAttributes() {
        return HomunculusEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 160.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override protected double[] baseStats() { return new double[]{140.0, 10.0, 0.32, 10.0}; }
    @Override protected double[] perLevel() { return new double[]{50.0, 3.0, 0.02, 2.5}; }
    @Override protected double[] spirit() { return new double[]{300.0, 350.0}; }
    @Override protected double[] toughness() { return new double[]{4.0, 1.5}; }

    /** Whether a Jubstacheit is alive anywhere on the server. */
    public static boolean exists(ServerLevel level) {
        return Record.get(level).alive != null;
    }

    /** The owner's Jubstacheit if he is alive and within {@link #RANGE} of the position, else null. */
    @Nullable
    public static JubstacheitEntity of(ServerLevel level, UUID owner, BlockPos pos) {
        Record record = Record.get(level);
        // level.getEntity finds only entities loaded in this level. While he is unloaded or in
        // another dimension he counts as absent here, though exists() still reports true.
        if (record.alive == null || !owner.equals(record.owner)) return null;
        // Squared distance, strictly under 128 * 128 = 16384.
        return level.getEntity(record.alive) instanceof JubstacheitEntity j && j.isAlive()
                && j.distanceToSqr(pos.getCenter()) < RANGE * RANGE ? j : null;
    }

    public static boolean standsIn(ServerLevel level, UUID owner, BlockPos pos) {
        return of(level, owner, pos) != null;
    }

    @Override
    public void bornFrom(HomunculusPlan plan, UUID maker) {
        // A fixed plan: level eight in every stat, every mod but regeneration, and guarding as his only task.
        int[] ranks = new int[HomunculusPlan.Stat.values().length];
        java.util.Arrays.fill(ranks, 8);
        int mods = 0;
        for (HomunculusPlan.Mod mod : HomunculusPlan.Mod.values()) {
            if (mod != HomunculusPlan.Mod.REGENERATION) mods |= mod.bit();
        }
        HomunculusPlan fixed = new HomunculusPlan(HomunculusPlan.Kind.JUBSTACHEIT,
                List.of(HomunculusPlan.Task.GUARD), plan.role(), plan.circuits(), new HomunculusPlan.Design(ranks, mods), "");
        // The record is written after the superclass setup and overwrites any earlier entry, so
        // the latest born is the living one.
        super.bornFrom(fixed, maker);
        setBody(50_000);
        setCustomName(net.minecraft.network.chat.Component.translatable("entity.fate_tensura_addon.jubstacheit"));
        if (level() instanceof ServerLevel server) {
            Record record = Record.get(server);
            record.alive = getUUID();
            record.owner = maker;
            record.setDirty();
        }
    }

    @Override
    public void die(DamageSource source) {
        clearRecord();
        super.die(source);
    }

    /** Only a destroying removal clears the record; unloading keeps it. */
    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Changing dimension does not destroy either, so it also keeps the record.
        if (reason.shouldDestroy()) clearRecord();
        super.remove(reason);
    }

    private void clearRecord() {
        if (!(level() instanceof ServerLevel server)) return;
        // His death or removal lets go of the core's chunks as well.
        if (heldCore != null) {
            org.cyvitix.fate_tensura_addon.magus.workshop.CastleChunks.hold(server, heldCore, false);
            heldCore = null;
        }
        Record record = Record.get(server);
        // Clears only when the record names this entity, so removing another copy cannot erase the
        // record of the living one.
        if (getUUID().equals(record.alive)) {
            record.alive = null;
            record.setDirty();
        }
    }

    /** Jubstacheit is never assigned to a post himself. */
    @Override
    public boolean assignable() {
        return false;
    }

    /**
     * For the owner: a clothing item only shows a message, an empty hand opens the menu, or re-surveys the site when
     * sneaking.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isOwnedBy(player)) return super.mobInteract(player, hand);
        // Clothing is checked before the empty-hand case. Returning success ends the interaction,
        // so the item is not used on him.
        if (player.getItemInHand(hand).getItem() instanceof org.cyvitix.fate_tensura_addon.item.magus.ClothingItem) {
            if (!level().isClientSide) player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("fate_tensura_addon.jubstacheit.gown")
                            .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (!player.getItemInHand(hand).isEmpty()) return super.mobInteract(player, hand);
        // The menu and survey happen only on the server. The client still returns success so the
        // hand swings.
        if (!level().isClientSide && level() instanceof ServerLevel server) {
            if (player.isShiftKeyDown()) {
                WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(server, blockPosition());
                if (core != null) {
                    survey(server, core.getBlockPos());
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                            "fate_tensura_addon.jubstacheit.surveyed")
                            .withStyle(net.minecraft.ChatFormatting.AQUA), false);
                }
            } else if (player instanceof ServerPlayer serverPlayer) openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // ---- the survey ----

    /** Re-centres the survey on the core and forgets the found and skipped columns. */
    private void survey(ServerLevel level, BlockPos centre) {
        surveyCentre = centre.immutable();
        // Found and skipped columns belong to the old centre, so they are dropped.
        hollows.clear();
        skipped.clear();
    }

    /** The level the ground is evened to: one below the survey centre, or {@link Integer#MIN_VALUE} before any survey. */
    private int groundLevel() {
        return surveyCentre == null ? Integer.MIN_VALUE : surveyCentre.getY() - 1;
    }

    /** Terrain blocks, plus grass, mycelium and podzol. */
    private static boolean earth(BlockState state) {
        return org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint.Part.terrain(state)
                || state.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK)
                || state.is(net.minecraft.world.level.block.Blocks.MYCELIUM)
                || state.is(net.minecraft.world.level.block.Blocks.PODZOL);
    }

    /** Snow layers, snow blocks and powder snow. */
    public static boolean snow(BlockState state) {
        return state.is(net.minecraft.world.level.block.Blocks.SNOW)
                || state.is(net.minecraft.world.level.block.Blocks.SNOW_BLOCK)
                || state.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW);
    }

    /** Blocks that never count as ground: replaceable, without collision, leaves, snow and plants. */
    private static boolean loose(ServerLevel level, BlockPos pos, BlockState state) {
        return state.canBeReplaced() || state.getCollisionShape(level, pos).isEmpty()
                || state.is(net.minecraft.tags.BlockTags.LEAVES) || snow(state)
                || state.getBlock() instanceof net.minecraft.world.level.block.BushBlock;
    }

    /**
     * The height of the column's ground, read down from its top through loose blocks to the first earth block, at most 48
     * below the floor. Fluid, logs or any other solid block on the way, or no earth found, give {@link Integer#MIN_VALUE}.
     */
    private static int groundTop(ServerLevel level, int x, int z, int floor) {
        // The heightmap gives the first free y above the highest motion-blocking non-leaf block,
        // so one below reads that block.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x,
                level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
        // Example: a floor of 63 searches down to y 15, or to the minimum build height if that is
        // higher.
        int lowest = Math.max(level.getMinBuildHeight(), floor - 48);
        while (p.getY() >= lowest) {
            BlockState state = level.getBlockState(p);
            // Water or lava anywhere on the way leaves the column out entirely.
            if (!state.getFluidState().isEmpty()) return Integer.MIN_VALUE;
            if (earth(state)) return p.getY();
            // A log or any solid block that is not earth ends the search with no result, so such
            // columns are never listed.
            if (state.is(net.minecraft.tags.BlockTags.LOGS) || !loose(level, p, state)) return Integer.MIN_VALUE;
            p.move(Direction.DOWN);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Columns the survey must leave alone: the castle's footprint for each grade up to the current one, every column between
     * its walls, and the footprints of the next grade and of the extensions at their current tiers. Cached per core position,
     * facing, grade and extension tiers.
     */
    private String sparedFor = "";
    private java.util.Set<Long> spared(WorkshopCoreBlockEntity core) {
        // Every extension tier is part of the key, so a change to any of them rebuilds the set.
        StringBuilder key = new StringBuilder(core.getBlockPos().asLong() + ":" + core.front() + ":" + core.grade());
        for (WorkshopExtension kind : WorkshopExtension.values()) key.append(':').append(core.extensionTier(kind));
        if (sparedColumns != null && sparedFor.contentEquals(key)) return sparedColumns;
        java.util.Set<Long> columns = new java.util.HashSet<>();
        Map<Integer, int[]> alongX = new java.util.HashMap<>();   // per z, the x span
        Map<Integer, int[]> alongZ = new java.util.HashMap<>();   // per x, the z span
        // Grades above 4 are treated as 4.
        for (int grade = 1; grade <= Math.min(core.grade(), 4); grade++) {
            WorkshopBlueprint bp = WorkshopBlueprint.forGrade(grade);
            for (WorkshopBlueprint.Slot slot : bp.slots()) {
                // Slots with y below -1 mark no column.
                if (slot.y() < -1) continue;
                BlockPos p = bp.worldPos(core.getBlockPos(), core.front(), slot);
                // y is fixed at 0, so a column is matched by x and z alone. findHollows builds its
                // keys the same way.
                columns.add(BlockPos.asLong(p.getX(), 0, p.getZ()));
                alongX.merge(p.getZ(), new int[]{p.getX(), p.getX()},
                        (o, n) -> new int[]{Math.min(o[0], n[0]), Math.max(o[1], n[1])});
                alongZ.merge(p.getX(), new int[]{p.getZ(), p.getZ()},
                        (o, n) -> new int[]{Math.min(o[0], n[0]), Math.max(o[1], n[1])});
            }
        }
        // Every column lying inside both spans is between the walls.
        for (var row : alongZ.entrySet()) {
            int x = row.getKey();
            for (int z = row.getValue()[0]; z <= row.getValue()[1]; z++) {
                int[] span = alongX.get(z);
                if (span != null && x >= span[0] && x <= span[1]) columns.add(BlockPos.asLong(x, 0, z));
            }
        }
        // The next grade and the built extensions.
        java.util.List<org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint> plans = new java.util.ArrayList<>();
        // The next grade and the extensions add only their own slot columns. They widen no span
        // and get no fill between walls.
        if (core.grade() < 4) plans.add(org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint.forGrade(core.grade() + 1));
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            if (core.extensionTier(kind) > 0) plans.add(kind.blueprint(core.extensionTier(kind)));
        }
        for (org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint bp : plans) {
            for (WorkshopBlueprint.Slot slot : bp.slots()) {
                if (slot.y() < -1) continue;
                BlockPos p = bp.worldPos(core.getBlockPos(), core.front(), slot);
                columns.add(BlockPos.asLong(p.getX(), 0, p.getZ()));
            }
        }
        sparedColumns = columns;
        sparedFor = key.toString();
        return columns;
    }

    /**
     * Scans the survey circle for columns whose ground stands above or below the ground level, leaving out spared, unloaded
     * and currently skipped columns.
     */
    private void findHollows(ServerLevel level, WorkshopCoreBlockEntity core) {
        hollows.clear();
        // Besides skipping an unsurveyed site, this return keeps groundLevel() from yielding
        // Integer.MIN_VALUE below. If it did, floor - 48 in groundTop would wrap round to a large
        // positive number.
        if (surveyCentre == null) return;
        long now = level.getGameTime();
        // Expired skips are dropped before the scan, so those columns can be listed again.
        skipped.values().removeIf(t -> t <= now);
        java.util.Set<Long> spared = spared(core);
        int floor = groundLevel();
        for (int dx = -SURVEY_RADIUS; dx <= SURVEY_RADIUS; dx++) {
            for (int dz = -SURVEY_RADIUS; dz <= SURVEY_RADIUS; dz++) {
                // Radius 64: (64, 0) is inside, but (46, 46) is out, since 4232 > 4096.
                if (dx * dx + dz * dz > SURVEY_RADIUS * SURVEY_RADIUS) continue;
                int x = surveyCentre.getX() + dx, z = surveyCentre.getZ() + dz;
                // Columns in unloaded chunks are passed over; the scan does not load them.
                if (spared.contains(BlockPos.asLong(x, 0, z)) || !level.hasChunkAt(new BlockPos(x, floor, z))) continue;
                int top = groundTop(level, x, z, floor);
                if (top == Integer.MIN_VALUE || top == floor) continue;
                // a raised column is cut at its top, a sunken one is filled just above it
                BlockPos job = top > floor ? new BlockPos(x, top, z) : new BlockPos(x, top + 1, z);
                // Skips are keyed by the full job position, the same way skipHollow stores them.
                if (skipped.containsKey(job.asLong())) continue;
                hollows.add(job);
            }
        }
    }

    /** Whether any found column still needs work; looks at no more than 64 of them. */
    public boolean hasHollow(ServerLevel level) {
        for (int tries = 0, i = 0; i < hollows.size() && tries < 64; i++, tries++) {
            if (stillHollow(level, hollows.get(i))) return true;
        }
        return false;
    }

    /** Takes the nearest column that still needs work. */
    @Nullable
    public BlockPos nextHollow(ServerLevel level, BlockPos from) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : hollows) {
            double d = p.distSqr(from);
            // stillHollow is asked only for candidates nearer than the best so far.
            if (d < bestD && stillHollow(level, p)) {
                best = p;
                bestD = d;
            }
        }
        // Only the chosen job is removed. Stale entries stay until findHollows rebuilds the list
        // every 200 ticks.
        if (best != null) hollows.remove(best);
        return best;
    }

    /**
     * Whether the column still needs work: a raised column still has earth with loose space above it and belongs to no
     * shell; a sunken one is still open above earth.
     */
    public boolean stillHollow(ServerLevel level, BlockPos pos) {
        // Before any survey nothing needs work.
        if (surveyCentre == null) return false;
        BlockState state = level.getBlockState(pos);
        if (cutting(pos)) {
            BlockState above = level.getBlockState(pos.above());
            return earth(state) && loose(level, pos.above(), above) && !above.is(net.minecraft.tags.BlockTags.LOGS)
                    && org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells.ownerOf(level, pos) == null;
        }
        return loose(level, pos, state) && state.getFluidState().isEmpty() && !state.is(net.minecraft.tags.BlockTags.LEAVES)
                && earth(level.getBlockState(pos.below()));   // a fill needs earth beneath
    }

    /** Does the column stand above the ground level and need cutting, rather than filling? */
    public boolean cutting(BlockPos pos) {
        return pos.getY() > groundLevel();
    }

    /** Whether the position is at or above the ground level. */
    public boolean surfaceAt(BlockPos pos) {
        return pos.getY() >= groundLevel();
    }

    /** Sets the column aside for two minutes. */
    public void skipHollow(BlockPos pos) {
        // 2400 ticks is two minutes at 20 ticks per second.
        if (level() != null) skipped.put(pos.asLong(), level().getGameTime() + 2400L);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive() || getOwnerUUID() == null) return;
        // Runs on ticks 7, 107, 207 and so on. Every later check against 200, 600 or 6000 must
        // leave a remainder of 7 modulo 100 (7, or 307 in assignWork), or it never fires.
        if (tickCount % 100 != 7) return;   // runs once every 100 ticks
        WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, blockPosition());
        if (core == null || !getOwnerUUID().equals(core.owner())) {
            // Away from his owner's core: let go of a held core that no longer exists.
            if (heldCore != null && level.isLoaded(heldCore)
                    && !(level.getBlockEntity(heldCore) instanceof WorkshopCoreBlockEntity)) {
                org.cyvitix.fate_tensura_addon.magus.workshop.CastleChunks.hold(level, heldCore, false);
                heldCore = null;
            }
            return;
        }
        // A moved core starts a fresh survey, which discards found and skipped columns.
        if (!core.getBlockPos().equals(surveyCentre)) survey(level, core.getBlockPos());
        // Hold the core's chunks, re-asserted every 6000 ticks.
        if (!core.getBlockPos().equals(heldCore) || tickCount % 6000 == 7) {
            if (heldCore != null && !heldCore.equals(core.getBlockPos()))
                org.cyvitix.fate_tensura_addon.magus.workshop.CastleChunks.hold(level, heldCore, false);
            heldCore = core.getBlockPos().immutable();
            org.cyvitix.fate_tensura_addon.magus.workshop.CastleChunks.hold(level, heldCore, true);
        }
        // Ticks 7, 207, 407 and so on.
        if (tickCount % 200 == 7) findHollows(level, core);
        tendTanks(level, core);
        assignWork(level, core);
        if (tickCount % 200 == 7) { passCrest(level, core); armGuards(level, core); }
    }

    /**
     * Passes his crest to staff who lack it or carry a different one, paying a tenth of his maximum MP from his magicules
     * for each, while they last.
     */
    private void passCrest(ServerLevel level, WorkshopCoreBlockEntity core) {
        if (!hasCrest()) return;
        io.github.manasmods.tensura.storage.ep.IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        // Example: a maximum MP of 400 makes each crest cost 40.
        double cost = maxMp() * 0.1;
        for (LesserHomunculusEntity h : staff(level, core)) {
            // Staff already carrying his crest cost nothing.
            if (h.hasCrest() && h.crestSignature() == h.crestSignatureFrom(this)) continue;
            // Stops at the first homunculus he cannot pay for. The rest wait for the next run, 200
            // ticks later.
            if (existence.getMagicule() < cost) return;
            existence.setMagicule(existence.getMagicule() - cost);
            existence.markDirty();
            h.receiveCrestFrom(this);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT, h.getX(), h.getY(0.6), h.getZ(), 40, 0.4, 0.6, 0.4, 1.0);
            level.playSound(null, h.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 0.8F, 0.8F);
        }
    }

    /** The slots a guard is equipped in. */
    private static final net.minecraft.world.entity.EquipmentSlot[] GEAR = {
            net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET,
            net.minecraft.world.entity.EquipmentSlot.MAINHAND};

    /**
     * Equips the guards, strongest first, with the best-scoring gear from the interior containers and the extension stores.
     * Wired weapons are never taken; displaced gear goes back into a container unless it is a wired weapon.
     */
    private void armGuards(ServerLevel level, WorkshopCoreBlockEntity core) {
        java.util.List<LesserHomunculusEntity> guards = new java.util.ArrayList<>();
        for (LesserHomunculusEntity h : staff(level, core)) {
            if (!h.workTasks().contains(HomunculusPlan.Task.GUARD) && h.assigned() != HomunculusPlan.Task.GUARD) continue;
            guards.add(h);
        }
        if (guards.isEmpty()) return;
        // The negated key sorts strongest first, so the strongest guards choose gear first.
        // Example: 40 health and 6 attack score 64.
        guards.sort(java.util.Comparator.comparingDouble(
                (LesserHomunculusEntity h) -> -(h.getMaxHealth() + 4 * h.getAttributeValue(Attributes.ATTACK_DAMAGE))));
        java.util.List<net.minecraft.world.Container> chests = chests(level, core);
        // Stores are appended unless already in the list, so no container is searched twice.
        for (net.minecraft.world.Container c : org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.stores(level, core))
            if (!chests.contains(c)) chests.add(c);
        for (LesserHomunculusEntity guard : guards) {
            for (var slot : GEAR) {
                net.minecraft.world.item.ItemStack worn = guard.getItemBySlot(slot);
                double have = score(worn, slot, guard);
                net.minecraft.world.Container bestChest = null;
                int bestIndex = -1;
                // The search starts from the worn piece's score, so only a strictly better piece
                // replaces it.
                double best = have;
                for (net.minecraft.world.Container chest : chests) {
                    for (int i = 0; i < chest.getContainerSize(); i++) {
                        net.minecraft.world.item.ItemStack stack = chest.getItem(i);
                        if (stack.isEmpty()
                                || org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.MetallicWireSkill.wireWeaponExpiry(stack) >= 0)
                            continue;
                        // The main hand accepts any item, but score() gives armour held there 0.
                        if (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND
                                && guard.getEquipmentSlotForItem(stack) != slot) continue;
                        double sc = score(stack, slot, guard);
                        if (sc > best) { best = sc; bestChest = chest; bestIndex = i; }
                    }
                }
                if (bestChest == null) continue;
                net.minecraft.world.item.ItemStack candidate = bestChest.getItem(bestIndex);
                // Only one item is taken from the stack.
                net.minecraft.world.item.ItemStack taken = candidate.split(1);
                if (candidate.isEmpty()) bestChest.setItem(bestIndex, net.minecraft.world.item.ItemStack.EMPTY);
                bestChest.setChanged();
                boolean woven = org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.MetallicWireSkill
                        .wireWeaponExpiry(worn) >= 0;
                if (!worn.isEmpty() && !woven) spawnBack(level, chests, worn.copy(), guard);
                guard.setItemSlot(slot, taken);
                // A chance above 1 makes the piece always drop on death, without the random wear
                // vanilla applies to dropped gear.
                guard.setDropChance(slot, 2.0F);
            }
        }
    }

    /** Puts the stack into the first empty container slot, or drops it at the guard. */
    private static void spawnBack(ServerLevel level, java.util.List<net.minecraft.world.Container> chests,
            net.minecraft.world.item.ItemStack stack, LesserHomunculusEntity guard) {
        for (net.minecraft.world.Container chest : chests) {
            for (int i = 0; i < chest.getContainerSize(); i++) {
                // Only empty slots are filled; matching stacks are not merged.
                if (chest.getItem(i).isEmpty()) {
                    chest.setItem(i, stack);
                    chest.setChanged();
                    return;
                }
            }
        }
        guard.spawnAtLocation(stack);
    }

    /** A piece's value in that slot: armour with toughness at half weight for armour slots, attack damage for the main hand. */
    private static double score(net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot,
                                LesserHomunculusEntity guard) {
        if (stack.isEmpty()) return 0;
        double total = 0;
        var modifiers = stack.getAttributeModifiers();
        for (var entry : modifiers.modifiers()) {
            if (!entry.slot().test(slot)) continue;
            // Only flat ADD_VALUE modifiers count.
            if (entry.modifier().operation() != net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) continue;
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a = entry.attribute();
            // The main hand counts attack damage only. Armour slots count armour plus half of
            // toughness: 8 armour and 2 toughness score 9.
            if (slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND) {
                if (a.equals(Attributes.ATTACK_DAMAGE)) total += entry.modifier().amount();
            } else if (a.equals(Attributes.ARMOR)) total += entry.modifier().amount();
            else if (a.equals(Attributes.ARMOR_TOUGHNESS)) total += entry.modifier().amount() * 0.5;
        }
        // Armour held in the hand scores 0, so it is never wielded.
        if (slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND
                && stack.getItem() instanceof net.minecraft.world.item.ArmorItem) return 0;
        // Armour takes the larger of its modifier total and its own defense plus half toughness.
        if (stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor && armor.getEquipmentSlot() == slot) {
            total = Math.max(total, armor.getDefense() + armor.getToughness() * 0.5);
        } else if (slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND && total == 0.0) {
            var defaults = stack.getItem().getDefaultAttributeModifiers(stack);
            for (var entry : defaults.modifiers()) {
                if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                        && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE)
                    total += entry.modifier().amount();
            }
        }
        return total;
    }

    /** Containers in the interior, except cultivation tanks and alchemic furnaces. */
    private java.util.List<net.minecraft.world.Container> chests(ServerLevel level, WorkshopCoreBlockEntity core) {
        java.util.List<net.minecraft.world.Container> chests = new java.util.ArrayList<>();
        // The grade is clamped to 1..2, so grade 0 uses the grade 1 interior and grades 3 and 4
        // use grade 2.
        net.minecraft.world.phys.AABB box = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos());
        for (BlockPos p : BlockPos.betweenClosed((int) box.minX, (int) box.minY, (int) box.minZ,
                (int) box.maxX, (int) box.maxY, (int) box.maxZ)) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(p);
            if (be instanceof net.minecraft.world.Container c && !(be instanceof CultivationTankBlockEntity)
                    && !(be instanceof org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity)) chests.add(c);
        }
        return chests;
    }

    /** The owner's living lesser homunculi around the core. */
    private java.util.List<LesserHomunculusEntity> staff(ServerLevel level, WorkshopCoreBlockEntity core) {
        // A 1-block box inflated to 129 across and 97 tall. getOwnerUUID() must be non-null, which
        // tick() checks first.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(core.getBlockPos()).inflate(64, 48, 64);
        return level.getEntitiesOfClass(LesserHomunculusEntity.class, area,
                h -> h != this && h.isAlive() && getOwnerUUID().equals(h.getOwnerUUID()));
    }

    /** The cultivation tanks in the interior. */
    private java.util.List<CultivationTankBlockEntity> tanks(ServerLevel level, WorkshopCoreBlockEntity core) {
        java.util.List<CultivationTankBlockEntity> list = new java.util.ArrayList<>();
        net.minecraft.world.phys.AABB box = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos());
        for (BlockPos p : BlockPos.betweenClosed((int) box.minX, (int) box.minY, (int) box.minZ,
                (int) box.maxX, (int) box.maxY, (int) box.maxZ))
            if (level.getBlockEntity(p) instanceof CultivationTankBlockEntity tank) list.add(tank);
        return list;
    }

    /** Has every interior tank tend itself, drawing on the interior containers other than alchemic furnaces. */
    private void tendTanks(ServerLevel level, WorkshopCoreBlockEntity core) {
        // Tanks are taken out before the container test, so they never supply themselves. Alchemic
        // furnaces are left out as well.
        java.util.List<net.minecraft.world.Container> chests = new java.util.ArrayList<>();
        net.minecraft.world.phys.AABB box = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade())))
                .interior(core.getBlockPos());
        var tanks = new java.util.ArrayList<CultivationTankBlockEntity>();
        for (BlockPos p : BlockPos.betweenClosed((int) box.minX, (int) box.minY, (int) box.minZ,
                (int) box.maxX, (int) box.maxY, (int) box.maxZ)) {
            var be = level.getBlockEntity(p);
            if (be instanceof CultivationTankBlockEntity tank) tanks.add(tank);
            else if (be instanceof net.minecraft.world.Container c
                    && !(be instanceof org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity)) chests.add(c);
        }
        for (var tank : tanks) tank.tend(level, getOwnerUUID(), core, chests);
    }

    /** Is there work for this post right now? */
    private boolean postHasWork(ServerLevel level, WorkshopCoreBlockEntity core, HomunculusPlan.Task t,
                                 boolean build, boolean mend, boolean pods) {
        return switch (t) {
            case BUILDER -> build;
            case TERRAFORM -> mend;
            case BATTERY -> pods;
            // The guard post always has work.
            case GUARD -> true;
            case MINING -> org.cyvitix.fate_tensura_addon.magus.work.WorkPostBlockEntity
                    .nearest(level, core.getBlockPos(), getOwnerUUID(), 96.0) != null;
            case GARDENING -> core.extensionBuilt(org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.GARDEN) > 0
                    || org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.nextCrop(level, core,
                        core.getBlockPos()) != null;
            case HUSBANDRY -> core.extensionTier(
                    org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.STABLES) > 0;
            case FORESTRY -> org.cyvitix.fate_tensura_addon.magus.work.Forestry.nextTree(level, core,
                    core.getBlockPos()) != null;
            case FORGE -> org.cyvitix.fate_tensura_addon.magus.work.ForgeWork.nextSmithJob(level, core) != null;
            case ENGINEER -> org.cyvitix.fate_tensura_addon.magus.work.ForgeWork.nextEngineerJob(level, core) != null;
            case ARCHITECT -> org.cyvitix.fate_tensura_addon.magus.work.Architect.has(level, core);
            // Tasks outside this switch never have work.
            default -> false;
        };
    }

    /** Can this post be manned here at all? */
    private boolean postOpen(ServerLevel level, WorkshopCoreBlockEntity core, HomunculusPlan.Task t,
                              java.util.Map<HomunculusPlan.Task, Boolean> work) {
        return switch (t) {
            case BUILDER, TERRAFORM, GUARD, FORESTRY -> true;
            case MINING -> org.cyvitix.fate_tensura_addon.magus.work.WorkPostBlockEntity
                    .nearest(level, core.getBlockPos(), getOwnerUUID(), 96.0) != null;
            case GARDENING -> core.extensionBuilt(org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.GARDEN) > 0;
            case HUSBANDRY -> core.extensionBuilt(
                    org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.STABLES) > 0;
            case FORGE, ENGINEER -> core.extensionBuilt(org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension.FORGE) > 0;
            case ARCHITECT -> core.theme()
                    != org.cyvitix.fate_tensura_addon.magus.workshop.CastleTheme.AS_BUILT;
            // BATTERY ends up here, so it is open only while a free pod exists.
            default -> work.getOrDefault(t, false);
        };
    }

    @Nullable
    private static HomunculusPlan.Task postOf(LesserHomunculusEntity h) {
        // A lock outranks an assignment. Staff who follow and fight, or who are idle, count on no
        // post.
        if (h.locked() != null) return h.locked();
        if (h.assigned() != null) return h.assigned();
        return h.tasks().contains(HomunculusPlan.Task.FOLLOW_FIGHT) || h.idle() ? null : h.activeTask();
    }

    /** Measured strength, used to pick the ablest guard. */
    private static double prowess(LesserHomunculusEntity h) {
        // Example: 40 health, 6 attack and 10 armour give 84. armGuards orders guards without the
        // armour term.
        return h.getMaxHealth() + 4 * h.getAttributeValue(Attributes.ATTACK_DAMAGE) + 2 * h.getAttributeValue(Attributes.ARMOR);
    }

    /** Staff walking the yard route. */
    private final java.util.Set<java.util.UUID> watchmen = new java.util.HashSet<>();
    /** Number of guards stationed at the gate. */
    public static final int SENTRIES = 2;

    /** Menu actions. */
    public static final int ACTION_MIN = 0, ACTION_MAX = 1, ACTION_LOCK = 2, ACTION_SURVEY = 3, ACTION_STYLE = 4;

    /**
     * Distributes the staff among the posts: releases those above a cap or a minimum, mans the minimums first, fills posts
     * with work up to their caps, and sends the leftovers to walk the yard.
     */
    private void assignWork(ServerLevel level, WorkshopCoreBlockEntity core) {
        // tickCount is not saved and restarts from 0 each time the entity is loaded, so
        // distribution waits 300 ticks after every load.
        if (tickCount < 300) return;
        if (tickCount % 600 == 307) spreadGuards(level, core);
        java.util.List<LesserHomunculusEntity> staff = staff(level, core);
        boolean build = core.buildWork(level);
        boolean mend = hasHollow(level);
        boolean pods = org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlockEntity
                .nearestFree(level, core.getBlockPos(), 48.0, getOwnerUUID()) != null;
        // Battery posts are capped by the number of pods.
        int[] cap = maxStaff.clone();
        int podCount = org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlockEntity
                .count(level, core.getBlockPos(), 48.0, getOwnerUUID());
        cap[HomunculusPlan.Task.BATTERY.ordinal()] = Math.min(
                cap[HomunculusPlan.Task.BATTERY.ordinal()], podCount);
        java.util.Map<HomunculusPlan.Task, Boolean> work = new java.util.EnumMap<>(HomunculusPlan.Task.class);
        for (HomunculusPlan.Task t : POSTS) work.put(t, postHasWork(level, core, t, build, mend, pods));
        int[] count = new int[HomunculusPlan.Task.values().length];
        for (LesserHomunculusEntity h : staff) {
            HomunculusPlan.Task t = postOf(h);
            if (t != null) count[t.ordinal()]++;
        }
        // Release unlocked staff assigned above the cap of a post that is not their own work task.
        for (LesserHomunculusEntity h : staff) {
            HomunculusPlan.Task a = h.assigned();
            if (h.locked() != null || a == null || h.workTasks().contains(a)) continue;
            // Staff whose assignment is one of their own work tasks are never released here. Which
            // ones go depends on the order of the staff list.
            if (count[a.ordinal()] > cap[a.ordinal()]) { count[a.ordinal()]--; h.assign(null); }
        }
        // Release posted staff above the minimum.
        int[] posted = new int[count.length];
        for (LesserHomunculusEntity h : staff) {
            if (h.locked() != null || !h.posted()) continue;
            HomunculusPlan.Task a = h.assigned();
            // This relies on a posted homunculus having an assignment. The first minStaff posted
            // on each post, in list order, keep their place.
            if (++posted[a.ordinal()] > minStaff[a.ordinal()]) {
                posted[a.ordinal()]--; count[a.ordinal()]--; h.assign(null);
            }
        }
        java.util.List<LesserHomunculusEntity> free = new java.util.ArrayList<>();
        for (LesserHomunculusEntity h : staff) {
            // Docked batteries and yard watchmen may be reassigned too.
            boolean charging = h.assigned() == HomunculusPlan.Task.BATTERY && h.dock() != null;
            boolean patrolling = h.assigned() == HomunculusPlan.Task.GUARD && watchmen.contains(h.getUUID());
            if (h.locked() == null && ((h.assignable() && h.assigned() == null) || charging || patrolling)) free.add(h);
        }
        java.util.Map<HomunculusPlan.Task, Boolean> open = new java.util.EnumMap<>(HomunculusPlan.Task.class);
        for (HomunculusPlan.Task t : POSTS) open.put(t, postOpen(level, core, t, work));
        boolean manned = true;
        // Each pass posts at most one homunculus per post, so minimums fill round-robin in
        // precedence order. Example: with minimums of two builders and one guard, pass one posts a
        // builder and a guard, and pass two posts the second builder. The loop ends because every
        // success posts someone, and a posted homunculus is never picked again.
        while (manned) {
            manned = false;
            for (HomunculusPlan.Task t : POSTS) {
                if (posted[t.ordinal()] >= minStaff[t.ordinal()] || !open.get(t)) continue;
                // Someone already assigned to the post but not posted takes it first.
                LesserHomunculusEntity already = null;
                for (LesserHomunculusEntity h : staff)
                    if (h.locked() == null && h.assigned() == t && !h.posted()) { already = h; break; }
                if (already != null) {
                    already.post(t); posted[t.ordinal()]++; free.remove(already); manned = true; continue;
                }
                LesserHomunculusEntity pick = null;
                for (LesserHomunculusEntity h : free) {
                    // Staff whose own work tasks include t do that work anyway. Those already
                    // assigned to t, and those for whom resting(t) holds, are passed over.
                    if (h.workTasks().contains(t) || h.assigned() == t || h.resting(t)) continue;
                    // For the guard post the highest prowess wins; for every other post the first
                    // eligible homunculus in list order is taken.
                    if (pick == null || (t == HomunculusPlan.Task.GUARD && prowess(h) > prowess(pick))) pick = h;
                }
                // Otherwise take someone off another post he is merely assigned to.
                if (pick == null) for (LesserHomunculusEntity h : staff) {
                    HomunculusPlan.Task a = h.assigned();
                    if (h.locked() == null && a != null && a != t && !h.posted() && !h.workTasks().contains(a)) { pick = h; break; }
                }
                if (pick == null) continue;
                free.remove(pick);
                give(level, core, pick, t, count);
                pick.post(t);
                posted[t.ordinal()]++;
                manned = true;
            }
        }
        // The free staff no longer count towards their posts; they are handed out again below.
        for (LesserHomunculusEntity h : free) {
            if (h.assigned() != null) count[h.assigned().ordinal()]--;
        }
        java.util.List<LesserHomunculusEntity> pool = new java.util.ArrayList<>(free);
        for (HomunculusPlan.Task t : POSTS) {
            if (!work.get(t)) continue;
            // Those already on the post keep it, up to the cap.
            for (java.util.Iterator<LesserHomunculusEntity> it = new java.util.ArrayList<>(pool).iterator();
                    count[t.ordinal()] < cap[t.ordinal()] && it.hasNext();) {
                LesserHomunculusEntity h = it.next();
                if (h.assigned() != t) continue;
                pool.remove(h); count[t.ordinal()]++;
            }
            while (count[t.ordinal()] < cap[t.ordinal()]) {
                LesserHomunculusEntity pick = null;
                for (LesserHomunculusEntity h : pool) {
                    if (h.workTasks().contains(t) || h.resting(t)) continue;
                    if (pick == null || (t == HomunculusPlan.Task.GUARD && prowess(h) > prowess(pick))) pick = h;
                }
                if (pick != null) {
                    pool.remove(pick); pick.assign(null); give(level, core, pick, t, count);
                } else {
                    // Take someone from the lowest-precedence post below this one.
                    LesserHomunculusEntity taken = null;
                    int takenRank = -1;
                    for (LesserHomunculusEntity h : staff) {
                        HomunculusPlan.Task a = h.assigned();
                        if (a == null || h.locked() != null || h.posted() || h.resting(t) || pool.contains(h)) continue;
                        int rank = rank(a);
                        // A higher rank is a later entry in POSTS. Only staff on lower-precedence
                        // posts are taken, the lowest first, so a post can never take someone from
                        // a post that precedes it.
                        if (rank > rank(t) && rank > takenRank) { taken = h; takenRank = rank; }
                    }
                    // Nobody can be moved, so filling this post stops. Every give() raises count
                    // for t, so the while loop always ends.
                    if (taken == null) break;
                    give(level, core, taken, t, count);
                }
            }
        }
        // Leftovers walk the yard when guards are allowed; otherwise they are unassigned.
        int watchman = watchmen.size();
        for (LesserHomunculusEntity h : pool) {
            HomunculusPlan.Task was = h.assigned();
            // A guard cap of zero keeps leftovers off the yard. Staff whose work tasks include
            // guarding are unassigned instead.
            if (maxStaff[HomunculusPlan.Task.GUARD.ordinal()] <= 0 || h.workTasks().contains(HomunculusPlan.Task.GUARD)) {
                h.assign(null);
                continue;
            }
            if (was != HomunculusPlan.Task.GUARD) {
                // Staff already guarding keep their route. The second argument grows by three for
                // each new watchman, starting after those already in the set.
                h.setPatrol(yardRoute(level, core), watchman++ * 3);
                h.assign(HomunculusPlan.Task.GUARD);
            }
            // watchmen is not saved, so after a load nobody counts as a watchman until handed out
            // here again.
            watchmen.add(h.getUUID());
        }
    }

    /** Open standing on sturdy ground under the sky, with no door or gate within two blocks. */
    private static boolean goodPost(ServerLevel level, BlockPos p) {
        if (!LesserHomunculusEntity.walkThrough(level, p) || !LesserHomunculusEntity.walkThrough(level, p.above())
                || !level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                || !level.canSeeSky(p)) return false;
        // x and z run -2..2 and y runs -1..3, a 5 by 5 by 5 box of 125 blocks.
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-2, -1, -2), p.offset(2, 3, 2))) {
            Block b = level.getBlockState(q).getBlock();
            if (b instanceof org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlock
                    || b instanceof net.minecraft.world.level.block.DoorBlock
                    || b instanceof net.minecraft.world.level.block.FenceGateBlock) return false;
        }
        return true;
    }

    /**
     * Spreads the guards: watchmen on the yard route, patrollers on the outer route, two sentries at the gate, and the rest
     * sent onto the outer route. Guards already on the right route or at a good post are left as they are.
     */
    private void spreadGuards(ServerLevel level, WorkshopCoreBlockEntity core) {
        int sentries = 0, rounds = 0;
        java.util.List<BlockPos> outer = outerRoute(level, core);
        java.util.List<BlockPos> yard = yardRoute(level, core);
        for (LesserHomunculusEntity h : staff(level, core)) {
            boolean guard = h.locked() == HomunculusPlan.Task.GUARD || h.assigned() == HomunculusPlan.Task.GUARD;
            if (!guard) continue;
            if (watchmen.contains(h.getUUID())) {
                if (!h.patrolRoute().equals(yard)) h.setPatrol(yard, rounds * 3);
                ++rounds;
            } else if (h.patrolling()) {
                if (!h.patrolRoute().equals(outer)) h.setPatrol(outer, rounds * 3);
                ++rounds;
            } else if (h.guardPost() != null && (!level.isLoaded(h.guardPost())
                    || goodPost(level, h.guardPost())) && sentries < 2)
                ++sentries;
            else if (sentries < 2) { h.setGuardPost(gatePost(level, core)); ++sentries; }
            else { h.setPatrol(outerRoute(level, core), rounds++ * 3); }
        }
    }

    /** Sends one new guard to the gate while fewer than two stand there, else onto the outer route. */
    private void postGuard(ServerLevel level, WorkshopCoreBlockEntity core, LesserHomunculusEntity h) {
        int sentries = 0, rounds = 0;
        for (LesserHomunculusEntity o : staff(level, core)) {
            if (o == h || (o.locked() != HomunculusPlan.Task.GUARD && o.assigned() != HomunculusPlan.Task.GUARD)
                    || watchmen.contains(o.getUUID())) continue;
            // A guard who is not patrolling counts as a sentry, even without a post.
            if (o.patrolling()) ++rounds; else ++sentries;
        }
        if (sentries < 2) h.setGuardPost(gatePost(level, core));
        else h.setPatrol(outerRoute(level, core), rounds * 3);
    }

    /**
     * A free good post 27 to 31 blocks in front of the core and three or four to either side, searched from three above to
     * three below; falls back to 30 blocks in front.
     */
    private BlockPos gatePost(ServerLevel level, WorkshopCoreBlockEntity core) {
        java.util.Set<Long> taken = new java.util.HashSet<>();
        for (LesserHomunculusEntity h : staff(level, core)) {
            // Posts of patrolling guards are not counted as taken.
            if (h.guardPost() != null && !h.patrolling()) taken.add(h.guardPost().asLong());
        }
        Direction front = core.front();
        Direction side = front.getClockWise();
        // The search runs outward from 27 blocks, trying 3, -3, 4 and -4 along the clockwise side,
        // each from three above the core to three below.
        for (int out = 27; out <= 31; out++) {
            for (int across : new int[]{3, -3, 4, -4}) {
                BlockPos base = core.getBlockPos().relative(front, out).relative(side, across);
                for (int dy = 3; dy >= -3; dy--) {
                    BlockPos p = base.above(dy);
                    if (!taken.contains(p.asLong()) && goodPost(level, p)) return p;
                }
            }
        }
        // The fallback is at the core's height and is used even if it is taken or not a good post.
        return core.getBlockPos().relative(front, 30);
    }

    // ---- patrol routes ----

    /** A good post near the point, else the surface there. */
    private static BlockPos roundPoint(ServerLevel level, BlockPos near) {
        // withinManhattan yields one mutable position, so the match is copied.
        for (BlockPos p : BlockPos.withinManhattan(near, 2, 2, 2))
            if (goodPost(level, p)) return p.immutable();
        // The heightmap gives the first free block above the top.
        return new BlockPos(near.getX(), level.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.getX(), near.getZ()), near.getZ());
    }

    /** Seven points on a square 24 blocks around the core, leaving out the point straight in front. */
    private static java.util.List<BlockPos> outerRoute(ServerLevel level, WorkshopCoreBlockEntity core) {
        Direction front = core.front();
        Direction right = front.getCounterClockWise();
        // l[0] runs along `right` and l[1] against `front`. The left-out point {0, -24} lies 24
        // blocks in front of the core, towards the gate posts.
        int[][] ring = {{24, -24}, {24, 0}, {24, 24}, {0, 24}, {-24, 24}, {-24, 0}, {-24, -24}};
        java.util.List<BlockPos> route = new java.util.ArrayList<>();
        BlockPos c = core.getBlockPos();
        for (int[] l : ring) {
            // Example: a core at (0, 64, 0) facing south has `right` pointing east, so {24, -24}
            // lands at x 24, z 24.
            int x = c.getX() + right.getStepX() * l[0] - front.getStepX() * l[1];
            int z = c.getZ() + right.getStepZ() * l[0] - front.getStepZ() * l[1];
            route.add(roundPoint(level, new BlockPos(x, level.getHeight(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z)));
        }
        return route;
    }

    /** Eight watch posts around the core. */
    private static java.util.List<BlockPos> yardRoute(ServerLevel level, WorkshopCoreBlockEntity core) {
        java.util.List<BlockPos> route = new java.util.ArrayList<>();
        // n = 0, 2, ..., 14: eight starting angles an eighth of a turn apart.
        for (int n = 0; n < 8; n++) route.add(watchPost(level, core, n * 2));
        return route;
    }

    /**
     * A good post 15 to 17 blocks from the core, starting at angle n sixteenths of a turn and stepping three sixteenths
     * at a time, searched from three above the core to three below; falls back to 22 blocks in front.
     */
    private static BlockPos watchPost(ServerLevel level, WorkshopCoreBlockEntity core, int n) {
        BlockPos c = core.getBlockPos();
        for (int k = 0; k < 16; k++) {
            // π/8 is a sixteenth of a turn. Since 3 and 16 share no factor, the 16 steps visit all
            // 16 directions once each; n = 2 tries 2, 5, 8, 11, 14, 1 and so on.
            double a = (n + k * 3) * Math.PI / 8;
            for (int r = 15; r <= 17; r++) {
                // Example: r 15 at one sixteenth gives offsets 14 and 6, from 13.86 and 5.74
                // rounded.
                int x = c.getX() + (int) Math.round(Math.cos(a) * r);
                int z = c.getZ() + (int) Math.round(Math.sin(a) * r);
                for (int y = c.getY() + 3; y >= c.getY() - 3; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Other guards' posts are not checked, so two yard points may coincide.
                    if (goodPost(level, p)) return p;
                }
            }
        }
        return c.relative(core.front(), 22);
    }

    private static int rank(HomunculusPlan.Task t) {
        for (int i = 0; i < POSTS.length; i++) if (POSTS[i] == t) return i;
        // Tasks not in POSTS rank after every post.
        return POSTS.length;
    }

    /** Moves one homunculus to a new job: off the watch, out of its pod, to a guard post if guarding, and counted anew. */
    private void give(ServerLevel level, WorkshopCoreBlockEntity core, LesserHomunculusEntity h,
                      HomunculusPlan.Task job, int[] count) {
        // Taken off the watch, so spreadGuards no longer routes him to the yard.
        watchmen.remove(h.getUUID());
        HomunculusPlan.Task was = h.assigned();
        // Floored at 0 so counts never go negative.
        if (was != null && count[was.ordinal()] > 0) count[was.ordinal()]--;
        // His pod is freed for another battery.
        if (h.dock() != null && level.getBlockEntity(h.dock())
                instanceof org.cyvitix.fate_tensura_addon.magus.workshop.PowerplantBlockEntity freedPod)
            freedPod.undock(level);
        // postGuard skips h itself, so it may run before the assignment changes.
        if (job == HomunculusPlan.Task.GUARD) postGuard(level, core, h);
        h.assign(job);
        count[job.ordinal()]++;
    }

    // ---- the menu ----

    /** Sends the owner the menu data: the castle, the staff and the posts. */
    public void openMenu(ServerPlayer player) {
        if (!(level() instanceof ServerLevel level)) return;
        PacketDistributor.sendToPlayer(player,
                new org.cyvitix.fate_tensura_addon.network.JubstacheitPayloads.Open(getId(), menuData(level)));
    }

    private net.minecraft.nbt.CompoundTag menuData(ServerLevel level) {
        CompoundTag data = new CompoundTag();
        WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, blockPosition());
        data.putBoolean("Castle", core != null);
        // Without a core only Castle=false is sent.
        if (core == null) return data;
        data.putInt("Grade", core.grade());
        data.putInt("Pool", core.pool());
        data.putInt("Capacity", core.capacity());
        data.putDouble("Gen", core.generatedPerSecond());
        data.putDouble("Used", core.usedPerSecond());

        int charged = 0;
        int total = 0;
        for (org.cyvitix.fate_tensura_addon.magus.field.BoundedField f
                : org.cyvitix.fate_tensura_addon.magus.field.BoundedFields.of(level.getServer(), getOwnerUUID())) {
            ++total;
            if (f.charged()) ++charged;
        }
        data.putInt("Fields", total);
        data.putInt("FieldsCharged", charged);
        int tankCount = 0;
        int growing = 0;
        for (var tank : tanks(level, core)) {
            ++tankCount;
            if (tank.progress() > 0) ++growing;
        }
        data.putInt("Tanks", tankCount);
        data.putInt("Growing", growing);
        data.putInt("Hollows", hollows.size());

        data.putString("Theme", core.theme().key());
        java.util.List<LesserHomunculusEntity> staff = staff(level, core);
        int[] count = new int[HomunculusPlan.Task.values().length];
        ListTag people = new ListTag();
        for (LesserHomunculusEntity h : staff) {
            HomunculusPlan.Task t = postOf(h);
            if (t != null) count[t.ordinal()]++;
            CompoundTag c = new CompoundTag();
            c.putInt("Id", h.getId());
            c.putString("Name", h.getDisplayName().getString());
            c.putBoolean("Greater", h instanceof HomunculusEntity);
            // -1 when idle with no assignment or lock.
            c.putInt("Now", h.idle() && h.assigned() == null && h.locked() == null ? -1 : h.activeTask().ordinal());
            c.putBoolean("Assigned", h.assigned() != null && h.locked() == null);
            c.putInt("Locked", h.locked() == null ? -1 : h.locked().ordinal());
            c.putBoolean("Follows", h.tasks().contains(HomunculusPlan.Task.FOLLOW_FIGHT));
            c.putInt("Hp", (int) Math.ceil(h.getMaxHealth()));
            c.putInt("Atk", (int) Math.round(h.getAttributeValue(Attributes.ATTACK_DAMAGE)));
            c.putInt("Armor", (int) Math.round(h.getAttributeValue(Attributes.ARMOR)));
            people.add(c);
        }
        data.put("Staff", people);
        ListTag posts = new ListTag();
        for (HomunculusPlan.Task t : POSTS) {
            CompoundTag c = new CompoundTag();
            c.putInt("Task", t.ordinal());
            c.putInt("On", count[t.ordinal()]);
            c.putInt("Min", minStaff[t.ordinal()]);
            c.putInt("Max", maxStaff[t.ordinal()]);
            posts.add(c);
        }
        data.put("Posts", posts);
        return data;
    }

    /** Applies a menu action from the owner within 16 blocks, then reopens the menu. */
    public static void handle(ServerPlayer player,
                              org.cyvitix.fate_tensura_addon.network.JubstacheitPayloads.Action action) {
        // Within 16 blocks, compared squared against 256.
        if (!(player.level().getEntity(action.entity()) instanceof JubstacheitEntity jub)
                || !jub.isOwnedBy(player) || jub.distanceToSqr(player) > 16.0 * 16.0
                || !(jub.level() instanceof ServerLevel level)) return;
        HomunculusPlan.Task[] all = HomunculusPlan.Task.values();
        switch (action.action()) {
            case ACTION_MIN, ACTION_MAX -> {
                // The index covers all tasks, not only POSTS.
                if (action.a() < 0 || action.a() >= all.length) return;
                int k = action.a();
                int value = Math.max(0, Math.min(STAFF_LIMIT, action.b()));
                // Minimum never exceeds maximum. Example: with a maximum of 2, setting the minimum
                // to 5 raises the maximum to 5; with a minimum of 3, setting the maximum to 1
                // lowers the minimum to 1.
                if (action.action() == ACTION_MIN) {
                    jub.minStaff[k] = value;
                    jub.maxStaff[k] = Math.max(jub.maxStaff[k], value);
                } else {
                    jub.maxStaff[k] = value;
                    jub.minStaff[k] = Math.min(jub.minStaff[k], value);
                }
            }
            case ACTION_LOCK -> {
                if (!(level.getEntity(action.a()) instanceof LesserHomunculusEntity h)
                        || !player.getUUID().equals(h.getOwnerUUID())) return;
                // A task index out of range unlocks.
                HomunculusPlan.Task task = action.b() < 0 || action.b() >= all.length ? null : all[action.b()];
                // Follow-fight cannot be locked; it unlocks instead.
                if (task == HomunculusPlan.Task.FOLLOW_FIGHT) task = null;
                h.lock(task);
                WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, jub.blockPosition());
                // A guard lock places him at the gate or on the outer route at once.
                if (task == HomunculusPlan.Task.GUARD && core != null) jub.postGuard(level, core, h);
            }
            case ACTION_SURVEY -> {
                WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, jub.blockPosition());
                if (core != null) jub.survey(level, core.getBlockPos());
            }
            case ACTION_STYLE -> {
                WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.atOrNear(level, jub.blockPosition());
                if (core != null) core.cycleTheme(player);
            }
            // An unknown action does not reopen the menu.
            default -> { return; }
        }
        jub.openMenu(player);
    }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // hollows, skipped and watchmen are not saved. hollows is rebuilt at the next 200-tick
        // scan.
        if (surveyCentre != null) tag.putLong("SurveyCentre", surveyCentre.asLong());
        // Both arrays are indexed by task ordinal, so reordering the tasks shifts the saved
        // values.
        tag.putIntArray("MinStaff", minStaff);
        if (heldCore != null) tag.putLong("HeldCore", heldCore.asLong());
        tag.putIntArray("MaxStaff", maxStaff);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("SurveyCentre")) surveyCentre = BlockPos.of(tag.getLong("SurveyCentre"));
        if (tag.contains("HeldCore")) heldCore = BlockPos.of(tag.getLong("HeldCore"));
        // Both arrays are restored only when MaxStaff is present; otherwise the constructor
        // defaults stay.
        if (tag.contains("MaxStaff")) {
            // getIntArray gives an empty array for a missing key, so every minimum then reads 0.
            int[] min = tag.getIntArray("MinStaff");
            int[] max = tag.getIntArray("MaxStaff");
            for (int k = 0; k < minStaff.length; k++) {
                minStaff[k] = k < min.length ? min[k] : 0;
                // Missing entries take 0 for the minimum and the default for the maximum. Extra
                // entries are ignored.
                maxStaff[k] = k < max.length ? max[k] : defaultMax(HomunculusPlan.Task.values()[k]);
            }
        }
    }
}
