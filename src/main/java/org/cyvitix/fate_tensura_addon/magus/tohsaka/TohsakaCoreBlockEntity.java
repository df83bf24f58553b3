/*
 * Keeps a core's owner, worked grade and cached owner stage, and recomputes the grade in check,
 * which runs every 40 ticks and on placement and right click. check compares the four Tohsaka
 * blueprint shells with the world, counts jewel workbenches and crucibles, and combines these with
 * the owner's stage; each grade requires all the grades below it. A changed grade rewrites the
 * block's GRADE state, plays a sound and tells the owner, and every run passes the current grade
 * and interior to Workshops. When a player asked, a report of what the next grade still lacks
 * follows. Owner, grade and stage are saved in NBT.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a Tohsaka workshop.
 *
 * <p>The block reads its own build on a timer and promotes itself; it
 * regresses just the same if the build around it is torn down.
 *
 * <p>Grade is <em>not</em> set by hand — it is read from the contents of the
 * blueprint and from the owner's stage (see {@link #ownerStage}), which is
 * remembered while the owner is offline.
 */
public class TohsakaCoreBlockEntity extends BlockEntity {

    /** The player who placed the core; nobody else may use it. */
    @Nullable
    private UUID owner;

    /** The grade currently worked, 0-4. */
    private int grade;

    /** The owner's magus stage as last seen. -1 until the first read. */
    private int ownerStage = -1;

    public TohsakaCoreBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry, so the core block entity type must be registered
        // before any core is created.
        super(TohsakaItems.TOHSAKA_CORE_BE.get(), pos, state);
    }

    // -- Owner --------------------------------------------------------------

    @Nullable
    public UUID owner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        // setChanged marks the chunk for saving, so the owner survives a reload.
        this.owner = owner;
        this.setChanged();
    }

    public int grade() {
        return this.grade;
    }

    public Direction front() {
        // The facing is read from the block state on each call, and every blueprint position and
        // interior check is oriented by it.
        return getBlockState().getValue(TohsakaCoreBlock.FACING);
    }

    // -- The reading ---------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, TohsakaCoreBlockEntity core) {
        // Grades are computed only on the server, so this is a second guard behind the block's
        // client-side null ticker.
        if (!(level instanceof ServerLevel server)) return;
        // A check every two seconds, so a broken part is noticed without any event having to fire.
        if (server.getGameTime() % 40 == 0) {
            // A null reportTo keeps the timed check quiet apart from grade-change messages to the
            // owner.
            core.check(server, null);
        }
    }

    /**
     * Every missing slot for a shell, with floor slots of bare earth counted
     * as missing.
     */
    private List<WorkshopBlueprint.Slot> missing(ServerLevel level, int shellGrade) {
        WorkshopBlueprint shell = WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, shellGrade);
        // The blueprint's own result is copied into a mutable list so that bare-earth floor slots
        // can be added to it.
        List<WorkshopBlueprint.Slot> missing = new ArrayList<>(shell.missing(level, this.worldPosition, front()));
        // A floor slot of bare earth counts as missing unless the shell overrides that slot.
        for (WorkshopBlueprint.Slot slot : shell.slots()) {
            // The contains test stops a slot from being counted twice in the report, and
            // overridden slots keep whatever the shell defines for them.
            if (slot.part() == WorkshopBlueprint.Part.FLOOR && !missing.contains(slot)
                    && !shell.overriddenAt(slot)
                    && WorkshopBlueprint.Part.bareEarth(level.getBlockState(shell.worldPos(this.worldPosition, front(), slot)))) {
                missing.add(slot);
            }
        }
        return missing;
    }

    /** Jewel workbenches inside the basement. */
    private int workbenches(ServerLevel level) {
        // Only the basement box counts, so a workbench placed elsewhere in the mansion does not
        // help grade 2.
        return count(level, WorkshopBlueprint.tohsakaBasement(this.worldPosition),
                TohsakaItems.JEWEL_WORKBENCH.get());
    }

    private int count(ServerLevel level, AABB in, Block block) {
        int n = 0;
        // The box's upper bounds are treated as exclusive, so a box spanning x from 0 to 3 checks
        // x = 0, 1 and 2.
        for (BlockPos p : BlockPos.betweenClosed((int) in.minX, (int) in.minY, (int) in.minZ,
                (int) in.maxX - 1, (int) in.maxY - 1, (int) in.maxZ - 1)) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    /** Read the build, update the grade, and — if a player asked — report it to them. */
    public void check(ServerLevel level, @Nullable ServerPlayer reportTo) {
        // Refresh the cached stage while the owner is online.
        if (this.owner != null && level.getServer().getPlayerList().getPlayer(this.owner) instanceof ServerPlayer seen) {
            // The stage is refreshed only while the owner is online; an offline owner keeps the
            // last value seen.
            int stage = MagusRace.stageOf(seen);
            if (stage != this.ownerStage) {
                this.ownerStage = stage;
                this.setChanged();
            }
        }

        // What each grade demands; each grade is only checked once the one below it holds.
        List<WorkshopBlueprint.Slot> mansionMissing = missing(level, 1);
        // ownerStage is -1 until the owner is first seen, so a fresh or untagged core cannot reach
        // grade 1 while its owner is offline.
        boolean mansionOk = this.owner != null && mansionMissing.isEmpty() && this.ownerStage >= 1;

        // Higher shells are scanned only when the grade below holds; otherwise they get empty
        // lists and zero counts, and the report never shows those.
        List<WorkshopBlueprint.Slot> basementMissing = mansionOk ? missing(level, 2) : List.of();
        int benches = mansionOk ? workbenches(level) : 0;
        boolean trueMagus = this.ownerStage >= 2;
        boolean basementOk = mansionOk && basementMissing.isEmpty() && benches >= 1 && trueMagus;

        List<WorkshopBlueprint.Slot> upperMissing = basementOk ? missing(level, 3) : List.of();
        int crucibles = basementOk ? count(level, WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, 3)
                .interior(this.worldPosition), TohsakaItems.JEWEL_CRUCIBLE.get()) : 0;
        boolean oldMagus = this.ownerStage >= 3;
        boolean upperOk = basementOk && upperMissing.isEmpty() && crucibles >= 1 && oldMagus;

        List<WorkshopBlueprint.Slot> shaftMissing = upperOk ? missing(level, 4) : List.of();
        boolean headMagus = this.ownerStage >= 4;

        // For example, a complete mansion and basement with a workbench and stage 3, but no
        // crucible, gives grade 2. A full build with a stage 3 owner stops at 3, because grade 4
        // also needs stage 4.
        int newGrade = !mansionOk ? 0
                : !basementOk ? 1
                : !upperOk ? 2
                : shaftMissing.isEmpty() && headMagus ? 4 : 3;

        if (newGrade != this.grade) {
            boolean up = newGrade > this.grade;
            this.grade = newGrade;
            this.setChanged();
            // Flag 3 updates neighbours and sends the change to clients; the block stays the same,
            // so onRemove does not reset the workshop.
            level.setBlock(this.worldPosition, getBlockState().setValue(TohsakaCoreBlock.GRADE, this.grade), 3);
            // A rise and a fall differ in both sound and pitch.
            level.playSound(null, this.worldPosition,
                    up ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.BLOCKS, 1f, up ? 0.7f : 0.5f);

            // The owner is told of a change only when they are online and are not the player who
            // receives the full status below.
            if (this.owner != null
                    && level.getServer().getPlayerList().getPlayer(this.owner) instanceof ServerPlayer player
                    && player != reportTo) {
                player.displayClientMessage(Component.translatable(
                        up ? "fate_tensura_addon.workshop.raised" : "fate_tensura_addon.workshop.fallen", this.grade)
                        .withStyle(up ? ChatFormatting.GOLD : ChatFormatting.RED), false);
            }
        }

        if (this.owner != null) {
            // The workshop is re-registered on every check, not only on a change, and grade 0 uses
            // the grade 1 interior through Math.max.
            Workshops.set(level, this.worldPosition, front(), this.owner, this.grade,
                    WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, Math.max(1, this.grade)).interior(this.worldPosition),
                    MagusFamily.TOHSAKA);
        }

        // Details go only to the player who asked.
        if (reportTo == null) {
            // Timed checks end here; the rest reports to the asking player.
            return;
        }
        reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.status", this.grade)
                .withStyle(ChatFormatting.GOLD), false);
        if (this.grade >= 4) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka_workshop.complete.4").withStyle(ChatFormatting.GREEN), false);
        } else if (this.grade == 3) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka_workshop.complete.3").withStyle(ChatFormatting.GREEN), false);
            // At grade 3 only the shaft shell and the stage 4 requirement are left to report.
            reportShell(reportTo, 4, shaftMissing);
            line(reportTo, headMagus, "head_magus", 0);
        } else if (this.grade == 2) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka_workshop.complete.2").withStyle(ChatFormatting.GREEN), false);
            reportShell(reportTo, 3, upperMissing);
            line(reportTo, crucibles >= 1, "crucible", crucibles);
            line(reportTo, oldMagus, "old_magus", 0);
        } else if (this.grade == 1) {
            reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka_workshop.complete.1").withStyle(ChatFormatting.GREEN), false);
            reportShell(reportTo, 2, basementMissing);
            line(reportTo, benches >= 1, "workbench", benches);
            line(reportTo, trueMagus, "true_magus", 0);
        } else {
            // At grade 0 the report covers only the mansion shell and stage 1; a missing owner
            // gets no line of its own.
            reportShell(reportTo, 1, mansionMissing);
            line(reportTo, this.ownerStage >= 1, "magus", 0);
        }
    }

    private static void line(ServerPlayer p, boolean ok, String key, int n) {
        // The key ends in _ok or _missing depending on the result, and n fills the message's
        // count; the stage lines pass 0.
        p.displayClientMessage(Component.translatable(
                "fate_tensura_addon.tohsaka_workshop." + key + (ok ? "_ok" : "_missing"), n)
                .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
    }

    /** What a shell still lacks, by part, with positions when no more than twelve are missing. */
    private void reportShell(ServerPlayer player, int shellGrade, List<WorkshopBlueprint.Slot> missing) {
        if (missing.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka_workshop.shell_done." + shellGrade)
                    .withStyle(ChatFormatting.GREEN), false);
            return;
        }
        // EnumMap keeps the parts in enum order, so the summary lists them in a fixed order.
        Map<WorkshopBlueprint.Part, Integer> byPart = new EnumMap<>(WorkshopBlueprint.Part.class);
        for (WorkshopBlueprint.Slot slot : missing) byPart.merge(slot.part(), 1, Integer::sum);

        MutableComponent text = Component.translatable(
                "fate_tensura_addon.tohsaka_workshop.shell_missing." + shellGrade, missing.size());
        byPart.forEach((part, n) -> text.append(Component.literal("  ")
                .append(Component.translatable("fate_tensura_addon.workshop.part."
                        + part.name().toLowerCase(Locale.ROOT)))
                .append(" x" + n)));
        player.displayClientMessage(text.withStyle(ChatFormatting.YELLOW), false);

        // Coordinates are listed only for twelve or fewer missing slots, so the chat is not
        // flooded.
        if (missing.size() <= 12) {
            WorkshopBlueprint blueprint = WorkshopBlueprint.forGrade(MagusFamily.TOHSAKA, shellGrade);
            MutableComponent where = Component.translatable("fate_tensura_addon.workshop.missing_at");
            for (WorkshopBlueprint.Slot slot : missing) {
                // Each position is worked out with the blueprint of the shell being reported,
                // using the current facing.
                BlockPos pos = blueprint.worldPos(this.worldPosition, front(), slot);
                where.append(Component.literal("  [" + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "] ")
                        .append(Component.translatable("fate_tensura_addon.workshop.part."
                                + slot.part().name().toLowerCase(Locale.ROOT))));
            }
            player.displayClientMessage(where.withStyle(ChatFormatting.GRAY), false);
        }
    }

    // -- Persistence ---------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // No Owner tag is written for an ownerless core, and loading turns the missing tag back
        // into null.
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        tag.putInt("Grade", this.grade);
        tag.putInt("OwnerStage", this.ownerStage);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // getInt returns 0 when the tag is absent, so such a core loads at grade 0 until its next
        // check.
        this.grade = tag.getInt("Grade");
        // When OwnerStage is absent the stage falls back to -1, so grade 1 waits until the owner
        // is seen online.
        this.ownerStage = tag.contains("OwnerStage") ? tag.getInt("OwnerStage") : -1;
    }
}
