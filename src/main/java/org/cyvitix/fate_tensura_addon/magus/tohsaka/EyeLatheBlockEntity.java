/*
 * Runs a timed block-entity job that turns an uncharged stone of tier 2 or higher and a
 * chrysoberyl into a jewel eye item. cut starts the job on the server after checking permission,
 * inputs, an empty output slot and energy. serverTick then advances progress once per tick and,
 * when progress reaches duration, writes the eye into the output slot, rewards the cutter if
 * online and clears the job. cutting (null when idle), cutter, progress and duration are the state
 * these methods share. data exposes them to the menu, and saveAdditional and loadAdditional
 * persist them along with the three-slot container.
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

import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelMysticEyesSkill;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * The Eye Lathe: cuts a jewel eye from a stone and a chrysoberyl, inside a Tohsaka workshop of grade 4
 * or higher owned by the cutter.
 *
 * <p>Both input stones are consumed when the cut begins; when it finishes, the eye is placed in the
 * output slot.</p>
 */
public class EyeLatheBlockEntity extends BlockEntity implements MenuProvider {
    /** Slot 0: the stone to be cut. Slot 1: the chrysoberyl. Slot 2: the eye. */
    public static final int SLOT_STONE = 0, SLOT_CHRYSOBERYL = 1, SLOTS_IN = 2, SLOT_OUT = 2;
    /** Energy cost of a cut before the jewel affinity's cost multiplier. */
    public static final double CUT_COST = 100_000;
    /** Length of a cut in ticks. */
    public static final int CUT_TICKS = 30 * 20;
    /** Conversion mastery points granted for a finished eye. */
    private static final double MASTERY_FUSED = 80;

    /**
     * Three slots: two inputs plus one output. The override forwards every container change to the
     * block entity's setChanged so inventory edits are marked for saving.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS_IN + 1) {
        @Override
        public void setChanged() {
            super.setChanged();
            EyeLatheBlockEntity.this.setChanged();
        }
    };
    /**
     * A non-null value means a cut is running; both cut and serverTick test it first.
     */
    @Nullable private GemKind cutting;
    @Nullable private UUID cutter;
    /**
     * progress counts ticks since the cut began, and duration is set to CUT_TICKS when it starts.
     */
    private int progress, duration;

    /**
     * A read-only view for the menu, because set ignores writes. Index 1 never reports 0, even
     * when idle with duration still 0, and index 2 is -1 when idle.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> Math.max(1, duration);
                case 2 -> cutting == null ? -1 : cutting.ordinal();
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() {
            return 3;
        }
    };

    public EyeLatheBlockEntity(BlockPos pos, BlockState state) {
        super(TohsakaItems.EYE_LATHE_BE.get(), pos, state);
    }

    public SimpleContainer items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    public boolean allowed(Player player) {
        // On a client level this is always false, so permission is decided only on the server.
        if (!(level instanceof ServerLevel level)) return false;
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA) return false;
        // The workshop containing the lathe must be Tohsaka, of grade 4 or higher, and owned by
        // this same player.
        var entry = Workshops.containing(level, worldPosition);
        return entry != null && entry.family() == MagusFamily.TOHSAKA
                && entry.grade() >= 4 && entry.owner().equals(player.getUUID());
    }

    /**
     * The eye a stone can be cut into, or null unless it is an uncharged stone of tier 2 or higher
     * of a cuttable kind.
     */
    @Nullable
    public static JewelMysticEyesSkill.Kind eyeOf(ItemStack stone) {
        var kind = Gems.kind(stone);
        if (kind == null || Gems.tier(stone) < 2 || Gems.charged(stone)) return null;
        // TOPAZ yields the GOLD eye; CHRYSOBERYL and every kind not listed yield null.
        return switch (kind) {
            case MALACHITE -> JewelMysticEyesSkill.Kind.MALACHITE;
            case RUBY -> JewelMysticEyesSkill.Kind.RUBY;
            case IOLITE -> JewelMysticEyesSkill.Kind.IOLITE;
            case TOPAZ -> JewelMysticEyesSkill.Kind.GOLD;
            default -> null;
        };
    }

    public static boolean chrysoberyl(ItemStack stack) {
        // Unlike the stone being cut, the chrysoberyl only needs to be tier 1 or higher.
        return Gems.kind(stack) == GemKind.CHRYSOBERYL && Gems.tier(stack) >= 1 && !Gems.charged(stack);
    }

    // ----------- the cut -----------

    /** Starts a cut: checks the workshop, inputs, output slot and energy, then consumes one of each input. */
    public void cut(ServerPlayer player) {
        // A second request while a cut is running is ignored without any message.
        if (cutting != null) return;
        if (!allowed(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.lathe.not_here")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        var kind = eyeOf(items.getItem(SLOT_STONE));
        if (kind == null || !chrysoberyl(items.getItem(SLOT_CHRYSOBERYL))) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.lathe.no_stones")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The finished eye is written with setItem, so the output slot must be empty before the
        // cut begins.
        if (!items.getItem(SLOT_OUT).isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workbench.full")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The kind is read before the shrink below, because shrinking can leave the slot's stack
        // empty.
        var stone = Gems.kind(items.getItem(SLOT_STONE));
        // Example: with a costMultiplier of 0.5 the cut costs 100,000 * 0.5 = 50,000.
        double cost = CUT_COST * MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier;
        // If EnergyHelper reports the player short of the cost, this returns with no message and
        // both stones stay in their slots.
        if (EnergyHelper.isOutOfEnergy(player, 0, cost)) return;
        // Removes one item from each input slot, 0 and 1, in place.
        for (int slot = 0; slot < SLOTS_IN; slot++) items.getItem(slot).shrink(1);
        cutting = stone;
        cutter = player.getUUID();
        progress = 0;
        duration = CUT_TICKS;
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.6f);
    }

    /**
     * Runs every server tick; an idle lathe or a non-server level returns at once.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EyeLatheBlockEntity lathe) {
        if (lathe.cutting == null || !(level instanceof ServerLevel server)) return;
        lathe.progress++;
        // Every 10 ticks it shows item particles of the gem being cut and plays a chime with
        // slightly random pitch; every 20 ticks it adds end-rod particles.
        if (lathe.progress % 10 == 0) {
            server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                            new ItemStack(lathe.cutting.gem())),
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 4, 0.15, 0.05, 0.15, 0.05);
            server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS,
                    0.5f, 1.4f + level.random.nextFloat() * 0.4f);
        }
        if (lathe.progress % 20 == 0) {
            server.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    6, 0.2, 0.2, 0.2, 0.03);
        }
        // With duration set to CUT_TICKS, the cut finishes at progress 600, which is 30 seconds at
        // 20 ticks per second.
        if (lathe.progress < lathe.duration) return;

        var kind = lathe.cutting;
        // The eye is chosen by building a greaterJewel stack of the cut kind and passing it
        // through eyeOf, the same mapping cut used to accept the stone.
        var eye = new ItemStack(TohsakaItems.JEWEL_EYES.get(eyeOf(new ItemStack(kind.greaterJewel())))
                .get());
        lathe.items.setItem(SLOT_OUT, eye);
        server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.4f, 0.8f);
        server.sendParticles(ParticleTypes.FLASH, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                1, 0, 0, 0, 0);
        // The cutter is rewarded only while online; if the cutter is offline the eye is still
        // placed but no message or mastery is given.
        if (lathe.cutter != null && server.getServer().getPlayerList().getPlayer(lathe.cutter) instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.lathe.made",
                    eye.getHoverName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            // A flat 80 points, whatever the stone kind.
            GemCasting.conversionMasteryPoints(player, MASTERY_FUSED);
        }
        // Returns the lathe to idle; duration is left as is and is overwritten by the next cut.
        lathe.cutting = null;
        lathe.cutter = null;
        lathe.progress = 0;
        lathe.setChanged();
    }

    // ----------- menu -----------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.eye_lathe");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new EyeLatheMenu(id, inventory, this);
    }

    // ----------- persistence -----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Items are always written; the job fields are written only while a cut is running.
        tag.put("Items", items.createTag(registries));
        if (cutting != null) {
            tag.putString("Cutting", cutting.name());
            tag.putInt("Progress", progress);
            tag.putInt("Duration", duration);
            if (cutter != null) tag.putUUID("Cutter", cutter);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        // Cleared first, so a tag without Cutting, or with a name no GemKind matches, leaves the
        // lathe idle.
        cutting = null;
        if (tag.contains("Cutting")) {
            try {
                cutting = GemKind.valueOf(tag.getString("Cutting"));
            } catch (IllegalArgumentException ignored) {}
        }
        // Missing keys read as 0, so an idle save restores progress and duration as 0.
        progress = tag.getInt("Progress");
        duration = tag.getInt("Duration");
        cutter = tag.hasUUID("Cutter") ? tag.getUUID("Cutter") : null;
    }
}
