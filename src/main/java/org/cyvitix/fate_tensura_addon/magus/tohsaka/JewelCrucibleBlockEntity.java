/*
 * Fuses three identical uncharged tier-1 jewels into one greater jewel over a timed job. A
 * player's cut request passes through the checks in cut; the first failing check stops it, and the
 * inputs are consumed only after all checks pass. The job is then recorded in cutting, cutter,
 * progress and duration. serverTick advances progress each tick and emits effects. When progress
 * reaches duration it writes the greater jewel into the output slot, notifies and rewards the
 * cutter if they are online, and returns to idle. The menu reads the job through the ContainerData
 * view, and NBT keeps both the inventory and a running job across reloads.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * Three same-kind basic jewels + mana -> one Greater jewel, after {@link #CUT_TICKS}.
 * Only usable by a Tohsaka inside their own workshop of grade 3 or higher.
 */
public class JewelCrucibleBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Inputs are slots 0 to 2; this value is both the count and the loop bound for them.
     */
    public static final int SLOTS_IN = 3;
    /**
     * The output slot comes straight after the inputs, so the container must hold at least four
     * stacks.
     */
    public static final int SLOT_OUT = 3;
    /**
     * Base mana price of one fusion, multiplied by the player's jewel affinity cost multiplier in
     * cut.
     */
    public static final double CUT_COST = 20000.0;
    /** 10 seconds. */
    public static final int CUT_TICKS = 200;
    private static final double MASTERY_FUSED = 40.0;

    /**
     * Forwards every inventory edit to the block entity's own setChanged, so slot changes mark it
     * for saving.
     */
    private final SimpleContainer items = new SimpleContainer(4) {
        @Override
        public void setChanged() {
            super.setChanged();
            JewelCrucibleBlockEntity.this.setChanged();
        }
    };

    /**
     * Non-null exactly while a job runs; cut refuses and serverTick works only according to it.
     */
    @Nullable private GemKind cutting;
    /**
     * Kept only to message and reward the player when the job finishes; that player may be offline
     * by then.
     */
    @Nullable private UUID cutter;
    private int progress;
    private int duration;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Duration is reported as at least 1 even when idle or freshly loaded as 0. Index 2
            // gives -1 when idle, otherwise the ordinal of the kind being cut.
            return switch (index) {
                case 0 -> progress;
                case 1 -> Math.max(1, duration);
                case 2 -> cutting == null ? -1 : cutting.ordinal();
                default -> 0;
            };
        }

        // Writes from the menu are ignored, so the server's fields stay the only source of these
        // values.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public JewelCrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(TohsakaItems.JEWEL_CRUCIBLE_BE.get(), pos, state);
    }

    public SimpleContainer items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    /**
     * Outside a server level this always refuses. Otherwise the player must be of the Tohsaka
     * family and stand in a Tohsaka workshop of grade 3 or more that they own.
     */
    public boolean allowed(Player player) {
        if (!(level instanceof ServerLevel server) || MagusRace.familyOf(player) != MagusFamily.TOHSAKA) {
            return false;
        }
        Workshops.Entry workshop = Workshops.containing(server, worldPosition);
        return workshop != null && workshop.family() == MagusFamily.TOHSAKA
                && workshop.grade() >= 3 && workshop.owner().equals(player.getUUID());
    }

    /** The kind of the three jewels if fusable (three same uncharged basics), else null. */
    @Nullable
    private GemKind fusable() {
        // The first valid slot sets the kind and later slots must match it; for example ruby,
        // ruby, sapphire returns null at slot 2.
        GemKind kind = null;
        for (int slot = 0; slot < SLOTS_IN; slot++) {
            ItemStack stack = items.getItem(slot);
            GemKind stoneKind = Gems.kind(stack);
            // An empty or non-jewel slot, a greater jewel or a charged jewel rejects the whole
            // set.
            if (stoneKind == null || Gems.tier(stack) != 1 || Gems.charged(stack)) {
                return null;
            }
            if (kind != null && stoneKind != kind) {
                return null;
            }
            kind = stoneKind;
        }
        return kind;
    }

    public void cut(ServerPlayer player) {
        // A second request during a running job is ignored without any message.
        if (cutting != null) {
            return;
        }
        if (!allowed(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.crucible.not_here")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        GemKind kind = fusable();
        if (kind == null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.crucible.no_jewels")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Completion overwrites the output slot with setItem, so an occupied output is refused
        // before anything is spent.
        if (!items.getItem(SLOT_OUT).isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workbench.full")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // This returns silently when EnergyHelper reports that the player cannot cover the scaled
        // cost.
        if (EnergyHelper.isOutOfEnergy(player, 0,
                CUT_COST * MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier)) {
            return;
        }
        // Only one item leaves each input stack; any surplus stays in its slot.
        for (int slot = 0; slot < SLOTS_IN; slot++) {
            items.getItem(slot).shrink(1);
        }
        cutting = kind;
        cutter = player.getUUID();
        progress = 0;
        duration = CUT_TICKS;
        // Marks the new job for saving so a reload resumes it.
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8F, 1.6F);
    }

    /**
     * With CUT_TICKS at 200, item particles and chimes play at progress 10, 20 and so on, end-rod
     * particles play every 20, and the jewel appears on tick 200.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, JewelCrucibleBlockEntity bench) {
        if (bench.cutting == null || !(level instanceof ServerLevel server)) {
            return;
        }
        bench.progress++;
        if (bench.progress % 10 == 0) {
            server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(bench.cutting.gem())),
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 4, 0.15, 0.05, 0.15, 0.05);
            server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.5F,
                    1.4F + level.random.nextFloat() * 0.4F);
        }
        if (bench.progress % 20 == 0) {
            server.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    6, 0.2, 0.2, 0.2, 0.03);
        }
        if (bench.progress < bench.duration) {
            return;
        }
        GemKind kind = bench.cutting;
        // Replaces whatever is in the output slot; cut already required it to be empty when the
        // job started.
        bench.items.setItem(SLOT_OUT, new ItemStack(kind.greaterJewel()));
        server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.4F, 0.8F);
        server.sendParticles(ParticleTypes.FLASH, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                1, 0, 0, 0, 0);
        // If the cutter is offline the jewel is still produced, but there is no message and no
        // mastery reward.
        if (bench.cutter != null && server.getServer().getPlayerList().getPlayer(bench.cutter) instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.crucible.fused",
                    new ItemStack(kind.greaterJewel()).getHoverName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            GemCasting.conversionMasteryPoints(player, MASTERY_FUSED);
        }
        // Clearing cutting returns the crucible to idle; duration keeps its last value until the
        // next job.
        bench.cutting = null;
        bench.cutter = null;
        bench.progress = 0;
        bench.setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.jewel_crucible");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new JewelCrucibleMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
        // Job fields are written only while a job runs, and Cutter only if it is set.
        if (cutting != null) {
            tag.putString("Cutting", cutting.name());
            tag.putInt("Progress", progress);
            tag.putInt("Duration", duration);
            if (cutter != null) {
                tag.putUUID("Cutter", cutter);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        // Reset first so a missing or unrecognised kind name loads as idle; valueOf throws
        // IllegalArgumentException for unknown names, and that exception is swallowed.
        cutting = null;
        if (tag.contains("Cutting")) {
            try {
                cutting = GemKind.valueOf(tag.getString("Cutting"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // getInt yields 0 for absent keys, so an idle save loads with progress and duration at 0.
        progress = tag.getInt("Progress");
        duration = tag.getInt("Duration");
        cutter = tag.hasUUID("Cutter") ? tag.getUUID("Cutter") : null;
    }
}
