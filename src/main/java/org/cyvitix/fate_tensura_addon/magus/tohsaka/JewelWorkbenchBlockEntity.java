/*
 * Cuts one raw gem from the input slot into a jewel in the output slot over a timed run. cut()
 * checks the input, the room in the output and the player's energy, then takes one gem and records
 * the kind, the cutter, whether the cut is safe and how long it lasts. serverTick advances that
 * run each tick until progress reaches the duration, then either shatters it or adds the jewel,
 * and clears the run. A non-null cutting field marks a running cut and blocks new ones, while data
 * exposes the run to the menu and save/load keep it across reloads.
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
 * Cuts raw gems into jewels.
 *
 * <p>In the cutter's own Tohsaka workshop of grade 2 or above, or their own Paracelsus
 * workshop, the cut is safe, faster and cheaper. Elsewhere it costs double and may
 * shatter.</p>
 */
public class JewelWorkbenchBlockEntity extends BlockEntity implements MenuProvider {

    /** Slot 0 input, slot 1 output. */
    public static final int SLOT_IN = 0;
    public static final int SLOT_OUT = 1;

    /**
     * Base energy per cut, scaled in cost(): for example 800 doubled to 1600 away from a workshop,
     * then multiplied by the player's jewel affinity multiplier.
     */
    public static final double CUT_COST = 800.0;
    public static final int CUT_TICKS = 100;
    /** Cut time at a workshop bench. */
    public static final int WORKSHOP_CUT_TICKS = 60;
    /** Chance an unsafe cut shatters instead of landing. */
    public static final double SHATTER = 0.5;
    /**
     * Conversion mastery points given to the cutter when the cut ends: 12 when the jewel lands, 4
     * when it shatters.
     */
    private static final double MASTERY_CUT = 12;
    private static final double MASTERY_SHATTERED = 4;

    /**
     * Overrides setChanged so that any item change made through the container, including by the
     * menu, also marks the block entity dirty and gets saved.
     */
    private final SimpleContainer items = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            JewelWorkbenchBlockEntity.this.setChanged();
        }
    };

    /** The kind being cut, if a cut is running. */
    private @Nullable GemKind cutting;
    /**
     * Recorded only to message the cutter and award mastery at completion; that player may be
     * offline by then.
     */
    private @Nullable UUID cutter;
    private int progress;
    /**
     * Set per cut: WORKSHOP_CUT_TICKS in a qualifying workshop, otherwise CUT_TICKS.
     */
    private int duration;
    private boolean safe;

    /**
     * Read-only view for the menu, since set ignores any value it is given.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                // Reports at least 1 so that a progress-over-duration ratio never divides by zero
                // while idle, when duration may be 0.
                case 1 -> Math.max(1, duration);
                // -1 signals that no cut is running; otherwise it is the GemKind ordinal.
                case 2 -> cutting == null ? -1 : cutting.ordinal();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public JewelWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(TohsakaItems.JEWEL_WORKBENCH_BE.get(), pos, state);
    }

    public SimpleContainer items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    // -- the craft ---------------------------------------------------------

    /** Is this bench standing in a qualifying workshop owned by {@code player}? */
    public boolean safeFor(Player player) {
        // On the client there is no workshop lookup, so the cut always counts as unsafe there.
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        var entry = Workshops.containing(server, worldPosition);
        // The workshop owner must be this player, and the workshop must be Tohsaka of grade 2 or
        // higher or Paracelsus of any grade.
        return entry != null && entry.owner().equals(player.getUUID())
                && ((entry.family() == MagusFamily.TOHSAKA && entry.grade() >= 2)
                || entry.family() == MagusFamily.PARACELSUS);
    }

    public static double cost(Player player, boolean safe) {
        return CUT_COST * (safe ? 1.0 : 2.0)
                * MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier;
    }

    /** Start a cut. The input must be a raw gem and the output must take the jewel. */
    public void cut(ServerPlayer player) {
        // A running cut blocks a new one, so a second call neither takes a gem nor resets
        // progress.
        if (cutting != null) {
            return;
        }
        ItemStack in = items.getItem(SLOT_IN);
        GemKind kind = Gems.kind(in);
        // Only a recognised gem at tier 0 that is not charged may be cut.
        if (kind == null || Gems.tier(in) != 0 || Gems.charged(in)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workbench.no_gem")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack out = items.getItem(SLOT_OUT);
        // The output must be empty, or hold this kind's jewel with room for at least one more; a
        // full stack or another jewel refuses the cut.
        if (!out.isEmpty() && (!out.is(kind.jewel()) || out.getCount() >= out.getMaxStackSize())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workbench.full")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        boolean inWorkshop = safeFor(player);
        // The energy check comes before the gem is shrunk, so a failed check leaves the input
        // untouched.
        if (EnergyHelper.isOutOfEnergy(player, 0.0, cost(player, inWorkshop))) {
            return;
        }
        // The gem is taken only after every check passes; if the cut later shatters, that gem is
        // lost.
        in.shrink(1);
        cutting = kind;
        cutter = player.getUUID();
        safe = inWorkshop;
        progress = 0;
        duration = inWorkshop ? WORKSHOP_CUT_TICKS : CUT_TICKS;
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.8F, 1.3F);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JewelWorkbenchBlockEntity bench) {
        if (bench.cutting == null || !(level instanceof ServerLevel server)) {
            return;
        }
        bench.progress++;
        // With progress counted from 1, effects fire at ticks 10, 20 and so on, which gives 6
        // bursts for a 60-tick cut.
        if (bench.progress % 10 == 0) {
            server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(bench.cutting.gem())),
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 4, 0.15, 0.05, 0.15, 0.05);
            server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS,
                    0.5F, 1.4F + level.random.nextFloat() * 0.4F);
        }
        // The cut completes on the tick where progress reaches duration.
        if (bench.progress < bench.duration) {
            return;
        }
        // Cut complete.
        GemKind kind = bench.cutting;
        // A safe cut never shatters; an unsafe one shatters when the roll falls below 0.5, so
        // about half of unsafe cuts fail.
        boolean shattered = !bench.safe && level.random.nextDouble() < SHATTER;
        if (shattered) {
            server.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, 1.2F);
            server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(kind.gem())),
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 20, 0.2, 0.1, 0.2, 0.12);
        } else {
            ItemStack out = bench.items.getItem(SLOT_OUT);
            // An empty slot gets a new stack, because growing the empty stack would not place a
            // jewel there.
            if (out.isEmpty()) {
                bench.items.setItem(SLOT_OUT, new ItemStack(kind.jewel()));
            } else {
                out.grow(1);
            }
            server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.0F);
            server.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    8, 0.2, 0.1, 0.2, 0.02);
        }
        // The cutter is messaged and rewarded only if online at completion; the jewel is placed
        // either way.
        if (bench.cutter != null && server.getServer().getPlayerList()
                .getPlayer(bench.cutter) instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(shattered
                            ? "fate_tensura_addon.workbench.shattered" : "fate_tensura_addon.workbench.cut",
                    new ItemStack(kind.jewel()).getHoverName())
                    .withStyle(shattered ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE), true);
            GemCasting.conversionMasteryPoints(player, shattered ? MASTERY_SHATTERED : MASTERY_CUT);
        }
        // Clearing cutting ends the run. Duration and safe are left stale, but cut() sets both
        // again before the next run.
        bench.cutting = null;
        bench.cutter = null;
        bench.progress = 0;
        bench.setChanged();
    }

    // -- menu --------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.jewel_workbench");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new JewelWorkbenchMenu(id, inventory, this);
    }

    // -- persistence -------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
        // The run fields are written only while a cut is running, so an idle bench saves just its
        // items.
        if (cutting != null) {
            tag.putString("Cutting", cutting.name());
            tag.putInt("Progress", progress);
            tag.putInt("Duration", duration);
            tag.putBoolean("Safe", safe);
            if (cutter != null) {
                tag.putUUID("Cutter", cutter);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        // Cutting is cleared before parsing, so a missing or unrecognised kind loads as an idle
        // bench.
        cutting = null;
        if (tag.contains("Cutting")) {
            try {
                cutting = GemKind.valueOf(tag.getString("Cutting"));
            } catch (IllegalArgumentException e) {
                // An unknown kind drops its cut rather than failing the load.
            }
        }
        // These fields are read even when no cut was saved; getInt and getBoolean give 0 and false
        // for absent keys, which suits an idle bench.
        progress = tag.getInt("Progress");
        duration = tag.getInt("Duration");
        safe = tag.getBoolean("Safe");
        cutter = tag.hasUUID("Cutter") ? tag.getUUID("Cutter") : null;
    }
}
