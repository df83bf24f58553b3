/*
 * Holds the owner, last grade and a cached race flag for one laboratory core, and rereads the
 * build in check. The grade is 1 when there is an owner, the owner is cached as Paracelsus and the
 * grade-1 blueprint has nothing missing; it becomes 2 when the grade-2 blueprint is also complete.
 * A change in grade is written to the blockstate, sounded, and messaged to the owner. Each check
 * also refreshes the Workshops record, and a check run for a player ends with a status report that
 * groups missing parts. Checks come from the block's placement and use and from serverTick every
 * 40 ticks, and all three fields persist through the NBT methods.
 */
package org.cyvitix.fate_tensura_addon.magus.paracelsus;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.ParacelsusRace;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the parts, decides the grade, announces grade changes, and keeps the workshop record in
 * {@link Workshops} up to date.
 */
public class LaboratoryCoreBlockEntity extends BlockEntity {
    /**
     * Null until setPlacedBy assigns it; while null, the grade stays 0 and no Workshops record is
     * written.
     */
    @Nullable
    private UUID owner;
    /** Last reported grade, for detecting changes. */
    private int grade;
    /** {@link ParacelsusRace#isParacelsus} for the owner, kept while they are offline. */
    private boolean ownerOk = true;

    public LaboratoryCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ParacelsusItems.LABORATORY_CORE_BE.get(), pos, state);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public Direction front() {
        return getBlockState().getValue(LaboratoryCoreBlock.FACING);
    }

    /**
     * Ticks run in every dimension, so the 40-tick modulus reads the shared game time and every
     * core checks on the same ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, LaboratoryCoreBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Every two seconds. No chat flood: the check only talks when the grade changes.
        if (level.getGameTime() % 40L == 0L) {
            // A null reportTo keeps the check silent except for grade-change messages.
            be.check(serverLevel, null);
        }
    }

    /**
     * Slots are resolved from the core's position and facing; an empty list means that grade's
     * blueprint is complete.
     */
    private List<WorkshopBlueprint.Slot> missing(ServerLevel level, int grade) {
        return WorkshopBlueprint.forGrade(MagusFamily.PARACELSUS, grade).missing(level, worldPosition, front());
    }

    /**
     * Re-reads the build. Called by the block on placement and use, and by the tick.
     */
    public void check(ServerLevel level, @Nullable ServerPlayer reportTo) {
        // Refresh the cached race check whenever the owner is online.
        if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer op) {
            // An offline owner keeps the last cached value, which starts as true.
            boolean ok = ParacelsusRace.isParacelsus(op);
            if (ok != ownerOk) {
                ownerOk = ok;
                setChanged();
            }
        }
        List<WorkshopBlueprint.Slot> shellMissing = missing(level, 1);
        boolean woven = owner != null && ownerOk && shellMissing.isEmpty();
        // The grade-2 parts are only scanned once the shell is complete; otherwise the empty list
        // is never reported.
        List<WorkshopBlueprint.Slot> crossingMissing = woven ? missing(level, 2) : List.of();
        // Worked: owner set and cached as Paracelsus, shell complete, three grade-2 slots missing
        // gives 1; any of the first three conditions failing gives 0.
        int now = !woven ? 0 : crossingMissing.isEmpty() ? 2 : 1;

        // grade is reloaded from NBT, so a chunk reload does not re-announce an unchanged grade.
        if (now != grade) {
            boolean up = now > grade;
            grade = now;
            setChanged();
            // Flag 3 notifies neighbours and sends the new state to clients, so previews read the
            // updated GRADE.
            level.setBlock(worldPosition, getBlockState().setValue(LaboratoryCoreBlock.GRADE, grade), 3);
            // A rise plays the brewing sound at pitch 0.8; a fall plays glass breaking at pitch
            // 0.6.
            level.playSound(null, worldPosition,
                    up ? SoundEvents.BREWING_STAND_BREW : SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, up ? 0.8F : 0.6F);
            // The requesting player is skipped because the status report below already tells them
            // the grade.
            if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer op && op != reportTo) {
                op.displayClientMessage(Component.translatable(up ? "fate_tensura_addon.workshop.raised" : "fate_tensura_addon.workshop.fallen", grade)
                        .withStyle(up ? ChatFormatting.GOLD : ChatFormatting.RED), false);
            }
        }

        // Keep the workshop record in step with the current grade.
        if (owner != null) {
            // Runs on every check, even when nothing changed; grade 0 records the grade-1 interior
            // and grade 2 records the grade-2 interior.
            Workshops.set(level, worldPosition, front(), owner, grade,
                    WorkshopBlueprint.forGrade(MagusFamily.PARACELSUS, Math.max(1, grade)).interior(worldPosition),
                    MagusFamily.PARACELSUS);
        }

        if (reportTo == null) {
            return;
        }
        // Manual checks get the full report; the tick only speaks up when something changed.
        reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.status", grade)
                .withStyle(ChatFormatting.GOLD), false);
        if (grade >= 2) {
            reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.complete.2")
                    .withStyle(ChatFormatting.GREEN), false);
        } else if (grade == 1) {
            reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.complete.1")
                    .withStyle(ChatFormatting.GREEN), false);
            // At grade 1 the report lists what grade 2 still lacks.
            reportShell(reportTo, 2, crossingMissing);
        } else {
            // This list can be empty when only the owner or race condition failed, leaving just
            // the status line and, for race, the warning below.
            reportShell(reportTo, 1, shellMissing);
            if (!ownerOk) {
                reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.needs_paracelsus")
                        .withStyle(ChatFormatting.YELLOW), false);
            }
        }
    }

    /** A grouped report of missing parts for one grade, plus coordinates if only a few are missing. */
    private void reportShell(ServerPlayer player, int grade, List<WorkshopBlueprint.Slot> missing) {
        // Nothing at all is sent for a complete grade.
        if (missing.isEmpty()) {
            return;
        }
        // An EnumMap lists parts in enum order with a count each, so three slots of one part and
        // one of another read as x3 then x1.
        Map<WorkshopBlueprint.Part, Integer> byPart = new EnumMap<>(WorkshopBlueprint.Part.class);
        for (WorkshopBlueprint.Slot slot : missing) {
            byPart.merge(slot.part(), 1, Integer::sum);
        }
        MutableComponent message = Component.translatable("fate_tensura_addon.laboratory.shell_missing." + grade, missing.size());
        byPart.forEach((part, count) -> message.append(Component.literal("  ")
                .append(Component.translatable("fate_tensura_addon.workshop.part." + part.name().toLowerCase(Locale.ROOT)))
                .append(" x" + count)));
        player.displayClientMessage(message.withStyle(ChatFormatting.YELLOW), false);

        // Only list coordinates when few parts are missing.
        if (missing.size() <= 12) {
            WorkshopBlueprint blueprint = WorkshopBlueprint.forGrade(MagusFamily.PARACELSUS, grade);
            MutableComponent where = Component.translatable("fate_tensura_addon.workshop.missing_at");
            for (WorkshopBlueprint.Slot slot : missing) {
                // Each missing slot is turned into a world position from the core's position and
                // facing, so the coordinates follow the core's rotation.
                BlockPos pos = blueprint.worldPos(worldPosition, front(), slot);
                where.append(Component.literal("  [" + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "] ")
                        .append(Component.translatable("fate_tensura_addon.workshop.part." + slot.part().name().toLowerCase(Locale.ROOT))));
            }
            player.displayClientMessage(where.withStyle(ChatFormatting.GRAY), false);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            // The key is omitted when there is no owner, and loading then reads null.
            tag.putUUID("Owner", owner);
        }
        tag.putInt("Grade", grade);
        tag.putBoolean("OwnerOk", ownerOk);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // An absent key reads as 0, which is the unbuilt grade.
        grade = tag.getInt("Grade");
        // A tag without OwnerOk defaults to true, matching the field's initial value.
        ownerOk = !tag.contains("OwnerOk") || tag.getBoolean("OwnerOk");
    }
}
