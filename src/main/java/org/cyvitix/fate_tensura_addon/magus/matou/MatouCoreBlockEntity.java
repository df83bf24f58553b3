/*
 * Every 40 game ticks on the server, and whenever check is called with a player, the core
 * re-inspects the workshop around it floor by floor: the cellar's shell, burial depth and a formed
 * pot, then the house, vault and hall. Each floor is only examined once the one below is complete
 * and the owner's cached stage is high enough. The resulting grade 0 to 4 is written into the
 * block state, marked by a sound and an owner message when it changes, and passed to Workshops
 * with the matching blueprint's interior whenever an owner is set. A static per-dimension set of
 * loaded cores, filled in onLoad and emptied in setRemoved, gives nearestOwned candidates beyond
 * the registry's entries. Owner, grade and owner stage are persisted in NBT.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Core of a Matou workshop: checks each floor of the structure, keeps the
 * block's grade up to date and registers the workshop with {@link Workshops}.
 */
public class MatouCoreBlockEntity extends BlockEntity {

    /** Blocks of terrain required above the cellar's ceiling. */
    public static final int COVER = 3;

    /** Persisted (see {@link #saveAdditional}); null until set. */
    private @Nullable UUID owner;

    /**
     * Grade 0 to 4 as computed by check; kept equal to the block state's GRADE property and
     * persisted as "Grade".
     */
    private int grade;

    /** -1 until the owner's stage has been read; refreshed on every check while the owner is online. */
    private int ownerStage = -1;

    /** Loaded cores, keyed by dimension. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LOADED = new ConcurrentHashMap<>();

    public MatouCoreBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.MATOU_CORE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side instances join LOADED; the position is stored as an immutable copy
        // because the set outlives this call.
        if (level != null && !level.isClientSide())
            LOADED.computeIfAbsent(level.dimension(), d -> ConcurrentHashMap.newKeySet()).add(worldPosition.immutable());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide()) {
            Set<BlockPos> set = LOADED.get(level.dimension());
            // BlockPos equality lets worldPosition remove the immutable copy added in onLoad; a
            // dimension with no set is simply skipped.
            if (set != null) set.remove(worldPosition);
        }
    }

    /**
     * The nearest core within {@code range} that is actually owned by
     * {@code owner}, or null when there is none.
     */
    public static @Nullable BlockPos nearestOwned(ServerLevel level, BlockPos from,
                                                  @Nullable java.util.UUID owner, double range) {
        // With no owner nothing could match, because every candidate's owner is compared against
        // it.
        if (owner == null) return null;
        BlockPos best = null;
        // Distances stay squared, and the comparison below is strict, so a range of 16 admits only
        // distSqr values below 256; a core exactly at range is not returned.
        double bestD = range * range;
        // Candidates come from the workshop registry plus the loaded cores; each
        // one is verified against the block entity actually standing there.
        String dim = level.dimension().location().toString();
        List<BlockPos> candidates = new ArrayList<>();
        for (Workshops.Entry e : Workshops.all(level.getServer())) {
            if (e.family() != MagusFamily.MATOU || !e.owner().equals(owner)) continue;
            if (!e.dimension().equals(dim)) continue;
            candidates.add(e.core());
        }
        // Loaded cores of any owner are added too, so a position may appear twice; the strict
        // distance test and the ownership check below make duplicates harmless.
        candidates.addAll(LOADED.getOrDefault(level.dimension(), Set.of()));
        for (BlockPos p : candidates) {
            double d = p.distSqr(from);
            // Checking distance first skips the block-entity lookup for far candidates; each
            // accepted hit shrinks bestD, so later candidates must be strictly closer.
            if (d >= bestD) continue;
            // Registry entries whose core has been broken or replaced by another block are dropped
            // here.
            if (!(level.getBlockEntity(p) instanceof MatouCoreBlockEntity core)) continue;
            if (!owner.equals(core.owner())) continue;
            best = p;
            bestD = d;
        }
        return best;
    }

    public @Nullable UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public int grade() {
        return grade;
    }

    /** Facing of the core block. */
    public Direction front() {
        return getBlockState().getValue(MatouCoreBlock.FACING);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MatouCoreBlockEntity core) {
        // Runs only on the server and only on game times divisible by 40; no player receives a
        // status report from the tick.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % 40L != 0) return;
        core.check(server, null);
    }

    /** Terrain stands at least {@link #COVER} blocks above the cellar's top everywhere that is sampled. */
    private boolean buried(ServerLevel level) {
        // The cellar is always the grade-1 blueprint placed at this core with its facing.
        net.minecraft.world.phys.AABB cellar =
                WorkshopBlueprint.forGrade(MagusFamily.MATOU, 1).bounds(worldPosition, front());
        // The box's max coordinates lie one past its last block, hence the -1 here and on the X
        // and Z samples.
        int ceiling = (int) cellar.maxY - 1;          // top block of the cellar
        // Sampled at the cellar's corners and edges, and in line with the anchor.
        int[] xs = {(int) cellar.minX, worldPosition.getX(), (int) cellar.maxX - 1};
        int[] zs = {(int) cellar.minZ, worldPosition.getZ(), (int) cellar.maxZ - 1};
        for (int x : xs) for (int z : zs) {
            // The heightmap gives the first free Y above the top motion-blocking non-leaf block,
            // so -1 is that top block; with a ceiling at Y 60 and COVER 3 it must reach Y 63 in
            // all nine sampled columns, and one short column fails the whole check.
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1 < ceiling + COVER)
                return false;
        }
        return true;
    }

    private int potsInside(ServerLevel level) {
        // Formed pots in the cellar's working space, inflated by one block.
        return potsInside(level,
                WorkshopBlueprint.forGrade(MagusFamily.MATOU, 1).interior(worldPosition).inflate(1), 1);
    }

    /** Formed pots of at least {@code tier} inside {@code interior}. */
    private int potsInside(ServerLevel level, net.minecraft.world.phys.AABB interior, int tier) {
        int n = 0;
        // betweenClosed includes both corners, so the box's exclusive max corner is reduced by one
        // on each axis.
        for (BlockPos p : BlockPos.betweenClosed((int) interior.minX, (int) interior.minY, (int) interior.minZ,
                (int) interior.maxX - 1, (int) interior.maxY - 1, (int) interior.maxZ - 1))
            if (level.getBlockEntity(p) instanceof InsectPotBlockEntity pot && pot.formed() && pot.tier() >= tier)
                n++;
        return n;
    }

    /** The space searched for the vault's medium pots. */
    public static net.minecraft.world.phys.AABB vaultInside(BlockPos core) {
        // A half-width of 10 gives a 21-block square centred on the core column; for a core at Y
        // 64 the box spans Y 46 (64 - 15 - 3) up to 60 exclusive, so potsInside scans Y 46 to 59.
        int h = 10;
        return new net.minecraft.world.phys.AABB(core.getX() - h, core.getY() - 15 - COVER, core.getZ() - h,
                core.getX() + h + 1, core.getY() - 4, core.getZ() + h + 1);
    }

    /** The space searched for the hall's greater pots. */
    public static net.minecraft.world.phys.AABB hallInside(BlockPos core) {
        // A half-width of 14 gives a 29-block square; for a core at Y 64 the box spans Y 24 up to
        // 44 exclusive, so potsInside scans Y 24 to 43.
        int h = 14;
        return new net.minecraft.world.phys.AABB(core.getX() - h, core.getY() - 35 - 5, core.getZ() - h,
                core.getX() + h + 1, core.getY() - 20, core.getZ() + h + 1);
    }

    /**
     * Cellar first, then each higher floor only once the one below is whole.
     *
     * @param reportTo the player asking for a status line, if any
     */
    public void check(ServerLevel level, @Nullable ServerPlayer reportTo) {
        // Cellar results are always computed, since the grade-0 report below needs them even when
        // nothing else is checked.
        WorkshopBlueprint cellarBp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, 1);
        List<WorkshopBlueprint.Slot> cellarMissing = cellarBp.missing(level, worldPosition, front());
        boolean buried = buried(level);
        int pots = potsInside(level);

        // The stage is only refreshed while the owner is online; otherwise the last stored value,
        // or -1 if it was never read, gates the upper floors, so an offline owner's workshop keeps
        // the grade it had.
        if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer o) {
            int stage = MagusRace.stageOf(o);
            if (stage != ownerStage) {
                ownerStage = stage;
                setChanged();
            }
        }

        // A core with no owner never gets past grade 0, however complete its cellar is.
        boolean cellarDone = owner != null && cellarMissing.isEmpty() && buried && pots >= 1;

        WorkshopBlueprint houseBp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, 2);
        // Copied into a mutable list because bare-earth floor slots are appended below; when the
        // cellar is incomplete the house is not scanned and the list stays empty.
        List<WorkshopBlueprint.Slot> houseMissing = new ArrayList<>(cellarDone
                ? houseBp.missing(level, worldPosition, front()) : List.of());
        // Floor slots that are still bare earth count as missing too.
        if (cellarDone) for (WorkshopBlueprint.Slot s : houseBp.slots())
            if (s.part() == WorkshopBlueprint.Part.FLOOR
                    && WorkshopBlueprint.Part.bareEarth(level.getBlockState(houseBp.worldPos(worldPosition, front(), s))))
                houseMissing.add(s);

        // The house needs an owner stage of at least 2, the vault 3 and the hall 4; with the -1
        // default none of these hold.
        boolean trueMagus = ownerStage >= 2;
        boolean houseDone = cellarDone && houseMissing.isEmpty() && trueMagus;

        // The vault needs a finished house.
        WorkshopBlueprint vaultBp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, 3);
        // Each higher floor repeats this pattern: its missing slots and pot count are only looked
        // up once the floor below is done, otherwise they stay empty or 0.
        List<WorkshopBlueprint.Slot> vaultMissing = houseDone
                ? vaultBp.missing(level, worldPosition, front()) : List.of();
        // The vault also needs a medium pot in its working space.
        int vaultPots = houseDone ? potsInside(level, vaultInside(worldPosition), 2) : 0;
        boolean oldMagus = ownerStage >= 3;
        boolean vaultDone = houseDone && vaultMissing.isEmpty() && vaultPots >= 1 && oldMagus;

        // The fourth floor needs every floor under it and a head magus as owner.
        WorkshopBlueprint hallBp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, 4);
        List<WorkshopBlueprint.Slot> hallMissing = vaultDone
                ? hallBp.missing(level, worldPosition, front()) : List.of();
        // It also needs a greater pot in the hall.
        int hallPots = vaultDone ? potsInside(level, hallInside(worldPosition), 3) : 0;
        boolean headMagus = ownerStage >= 4;
        boolean hallDone = vaultDone && hallMissing.isEmpty() && hallPots >= 1 && headMagus;

        // The grade counts consecutive finished floors from the bottom: cellar and house done but
        // vault not gives 2, and a finished hall counts only because hallDone already implies
        // vaultDone.
        int newGrade = !cellarDone ? 0 : !houseDone ? 1 : !vaultDone ? 2 : hallDone ? 4 : 3;
        if (newGrade != grade) {
            boolean up = newGrade > grade;
            grade = newGrade;
            setChanged();
            // Flag 3 notifies neighbours and sends the new state to clients, keeping the block's
            // GRADE property in step with the field.
            level.setBlock(worldPosition, getBlockState().setValue(MatouCoreBlock.GRADE, grade), 3);
            // A null player means the sound is played for everyone nearby, including the owner.
            level.playSound(null, worldPosition,
                    up ? SoundEvents.SCULK_SHRIEKER_SHRIEK : SoundEvents.SCULK_BLOCK_BREAK,
                    SoundSource.BLOCKS, 0.8f, up ? 0.7f : 0.5f);
            // Tell the online owner about the promotion or collapse, unless they
            // are the one receiving the status report.
            if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer on
                    && on != reportTo)
                on.displayClientMessage(Component.translatable(up
                        ? "fate_tensura_addon.workshop.raised"
                        : "fate_tensura_addon.workshop.fallen", grade)
                        .withStyle(up ? ChatFormatting.GOLD : ChatFormatting.RED), false);
        }
        // Sent on every check while an owner is set, even at grade 0; Math.max clamps the
        // blueprint to at least the cellar's, so grade 0 still registers the cellar's interior.
        if (owner != null) Workshops.set(level, worldPosition, front(), owner, grade,
                WorkshopBlueprint.forGrade(MagusFamily.MATOU, Math.max(1, grade)).interior(worldPosition),
                MagusFamily.MATOU);

        // Periodic ticks end here; the rest only builds the chat report for the asking player.
        if (reportTo == null) return;
        reportTo.displayClientMessage(Component.translatable(
                "fate_tensura_addon.workshop.status", grade).withStyle(ChatFormatting.GOLD), false);
        // The reinforced-block count within 24 blocks is shown once at least the cellar is
        // finished.
        if (grade >= 1) reportTo.displayClientMessage(Component.translatable(
                "fate_tensura_addon.matou_workshop.reinforced",
                WorkshopShells.reinforcedAround(level, worldPosition, 24))
                .withStyle(ChatFormatting.DARK_AQUA), false);
        // At grade 4 there is no higher floor to report on.
        if (grade >= 4) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.matou_workshop.complete.4").withStyle(ChatFormatting.GREEN), false);
            return;
        }
        // Each grade reports on the next floor up; at grade 3 vaultDone is true, so hallMissing
        // and hallPots hold real scan results rather than the empty defaults.
        if (grade == 3) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.matou_workshop.complete.3").withStyle(ChatFormatting.GREEN), false);
            reportShell(reportTo, 4, hallMissing);
            reportTo.displayClientMessage(Component.translatable(hallPots >= 1
                            ? "fate_tensura_addon.matou_workshop.greater_pots_ok"
                            : "fate_tensura_addon.matou_workshop.greater_pots_missing", hallPots)
                            .withStyle(hallPots >= 1 ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            reportTo.displayClientMessage(Component.translatable(headMagus
                            ? "fate_tensura_addon.matou_workshop.head_magus_ok"
                            : "fate_tensura_addon.matou_workshop.head_magus_missing")
                            .withStyle(headMagus ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            return;
        }
        if (grade == 2) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.matou_workshop.complete.2").withStyle(ChatFormatting.GREEN), false);
            reportShell(reportTo, 3, vaultMissing);
            reportTo.displayClientMessage(Component.translatable(vaultPots >= 1
                            ? "fate_tensura_addon.matou_workshop.medium_pots_ok"
                            : "fate_tensura_addon.matou_workshop.medium_pots_missing", vaultPots)
                            .withStyle(vaultPots >= 1 ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            reportTo.displayClientMessage(Component.translatable(oldMagus
                            ? "fate_tensura_addon.matou_workshop.old_magus_ok"
                            : "fate_tensura_addon.matou_workshop.old_magus_missing")
                            .withStyle(oldMagus ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            return;
        }
        if (grade == 1) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.matou_workshop.complete.1").withStyle(ChatFormatting.GREEN), false);
            reportShell(reportTo, 2, houseMissing);
            reportTo.displayClientMessage(Component.translatable(trueMagus
                            ? "fate_tensura_addon.matou_workshop.true_magus_ok"
                            : "fate_tensura_addon.matou_workshop.true_magus_missing")
                            .withStyle(trueMagus ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            return;
        }
        // Grade 0: the cellar is still being built.
        reportShell(reportTo, 1, cellarMissing);
        reportTo.displayClientMessage(Component.translatable(buried
                        ? "fate_tensura_addon.matou_workshop.buried_ok"
                        : "fate_tensura_addon.matou_workshop.buried_missing", COVER)
                        .withStyle(buried ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        reportTo.displayClientMessage(Component.translatable(pots >= 1
                        ? "fate_tensura_addon.matou_workshop.pots_ok"
                        : "fate_tensura_addon.matou_workshop.pots_missing", pots)
                        .withStyle(pots >= 1 ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
    }

    /** Reports the missing shell slots, counted by part, with coordinates when there are few. */
    private void reportShell(ServerPlayer reportTo, int targetGrade, List<WorkshopBlueprint.Slot> missing) {
        // The message key is suffixed with the target grade, e.g. shell_done.3 for the vault.
        if (missing.isEmpty()) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.matou_workshop.shell_done." + targetGrade).withStyle(ChatFormatting.GREEN), false);
            return;
        }
        // EnumMap iterates in the enum's declaration order, so the parts always appear in the same
        // order whatever order the slots came in.
        Map<WorkshopBlueprint.Part, Integer> byPart = new EnumMap<>(WorkshopBlueprint.Part.class);
        // Counts missing slots per part: three walls and one floor give WALL 1+1+1 = 3 and FLOOR
        // 1, if those are the part names.
        for (WorkshopBlueprint.Slot s : missing) byPart.merge(s.part(), 1, Integer::sum);
        MutableComponent line = Component.translatable(
                "fate_tensura_addon.matou_workshop.shell_missing." + targetGrade, missing.size());
        byPart.forEach((part, n) -> line.append(Component.literal("  ")
                .append(Component.translatable("fate_tensura_addon.workshop.part." + part.name().toLowerCase(Locale.ROOT)))
                .append(" x" + n)));
        reportTo.displayClientMessage(line.withStyle(ChatFormatting.YELLOW), false);
        // Coordinates only while the list stays short enough for a chat line.
        if (missing.size() <= 12) {
            WorkshopBlueprint bp = WorkshopBlueprint.forGrade(MagusFamily.MATOU, targetGrade);
            MutableComponent where = Component.translatable("fate_tensura_addon.workshop.missing_at");
            for (WorkshopBlueprint.Slot s : missing) {
                // Slots are mapped to world positions with the target grade's blueprint, the same
                // one that produced the missing list.
                BlockPos at = bp.worldPos(worldPosition, front(), s);
                where.append(Component.literal("  [" + at.getX() + " " + at.getY() + " " + at.getZ() + "] ")
                        .append(Component.translatable("fate_tensura_addon.workshop.part."
                                + s.part().name().toLowerCase(Locale.ROOT))));
            }
            reportTo.displayClientMessage(where.withStyle(ChatFormatting.GRAY), false);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is left out when no owner is set, and loadAdditional turns its absence back into
        // null.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Grade", grade);
        tag.putInt("OwnerStage", ownerStage);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // CompoundTag.getInt yields 0 for a missing key, so a core saved without a grade loads at
        // grade 0.
        grade = tag.getInt("Grade");
        // An explicit contains check is needed because 0 from a missing key would look like a real
        // stage; absence restores the -1 sentinel instead.
        ownerStage = tag.contains("OwnerStage") ? tag.getInt("OwnerStage") : -1;
    }
}
