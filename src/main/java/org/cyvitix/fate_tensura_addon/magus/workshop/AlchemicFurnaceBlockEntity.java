/*
 * Melts ore items from four input slots into per-metal molten stock using Tensura kiln melting
 * recipes, then spends that stock and an optional catalyst item to fill queued orders into a
 * sixth, output slot. serverTick drives all of it on the server: every 40 ticks it re-checks the
 * 3x3x3 structure, every 20 ticks it tops up MP from a workshop core or a leyline, then each tick
 * it runs meltTick and mixTick and sets the block's LIT state. Both stages spend the shared mp
 * reserve, which infuse and pour also fill. Every state change goes through sync, and writeState
 * feeds both saving and the client update tag, so clients see stock, MP, progress and selection
 * but not the item slots.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.recipe.KilnMeltingRecipe;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.servant.paracelsus.ParacelsusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The alchemic furnace: four ore slots melted into molten stock (at 150% of
 * the recipe's yield), which is then mixed into finished items.
 */
public class AlchemicFurnaceBlockEntity extends BlockEntity {
    /** The four ore slots. */
    public static final int INPUTS = 4;
    /**
     * Slot index of the catalyst; one item is taken from it per finished mix whose recipe names a
     * catalyst.
     */
    public static final int SLOT_CATALYST = 4;
    /**
     * Slot index of the finished items; canMix refuses to run when this slot cannot take a whole
     * output stack.
     */
    public static final int SLOT_OUTPUT = 5;

    /** Melting keeps 150% of the recipe's molten yield. */
    public static final double MELT_YIELD = 1.5;
    /** MP cost per melted item. */
    public static final int MELT_MP = 20;
    /** MP cost per finished mix. */
    public static final int MIX_MP = 100;
    /**
     * Ticks of uninterrupted mixing per finished output; also the divisor for mixProgress(), so 30
     * ticks shows 75%.
     */
    public static final int MIX_TICKS = 40;

    /** MP gained per infusion or per draw. */
    public static final int MP_PER_INFUSION = 1000;
    /** MP capacity. */
    public static final int MAX_MP = 20_000;

    /** Cap of molten stock per metal type. */
    public static final double MAX_MOLTEN = 1000.0;

    /** Blocks accepted as the furnace's shell. */
    public static final TagKey<Block> CASING = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "alchemic_furnace_casing"));

    /**
     * Slots 0-3 hold ores, 4 the catalyst and 5 the output. setChanged is overridden so edits made
     * through the container also mark the block entity dirty and get saved.
     */
    private final SimpleContainer items = new SimpleContainer(6) {
        @Override
        public void setChanged() {
            super.setChanged();
            AlchemicFurnaceBlockEntity.this.setChanged();
        }
    };
    /** Molten metal poured from the ores; drained by mixing. */
    private final Map<ResourceLocation, Double> molten = new TreeMap<>();
    /**
     * Shared MP reserve spent by melting and mixing. infuse and pour clamp it to MAX_MP; the
     * leyline grant in serverTick only runs when a full MP_PER_INFUSION still fits.
     */
    private int mp;
    /**
     * Ticks spent on the item being melted; it is not tied to a slot and drops to 0 whenever no
     * slot can melt.
     */
    private int meltProgress;
    /** Ticks needed to melt the current item. */
    private int meltTime;
    /**
     * Ticks spent on the current mix; reset to 0 whenever the mix cannot proceed or the selection
     * changes.
     */
    private int mixProgress;
    /**
     * Mixes ordered but not yet produced; order caps it at MAX_QUEUE, orderMix raises it to 1 when
     * empty, and each finished mix lowers it by one.
     */
    private int queued;
    /** Cap on queued mixes. */
    public static final int MAX_QUEUE = 64;
    /**
     * Cached result of checkStructure, refreshed every 40 ticks; while false, serverTick returns
     * before drawing MP or doing any work.
     */
    private boolean formed;
    @Nullable
    private ResourceLocation selected;

    public AlchemicFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.ALCHEMIC_FURNACE_BE.get(), pos, state);
    }

    public SimpleContainer items() {
        return this.items;
    }

    public Map<ResourceLocation, Double> molten() {
        return this.molten;
    }

    public int mp() {
        return this.mp;
    }

    public boolean formed() {
        return this.formed;
    }

    /** Progress of the current melt, in percent. */
    public int meltProgress() {
        // meltTime is 0 until the first melt computes it, so this guard avoids dividing by zero;
        // with meltTime 50 and progress 25 it reports 50.
        return this.meltTime <= 0 ? 0 : 100 * this.meltProgress / this.meltTime;
    }

    public int mixProgress() {
        // MIX_TICKS is a fixed 40, so no zero guard is needed; 20 ticks gives 50.
        return 100 * this.mixProgress / MIX_TICKS;
    }

    @Nullable
    public ResourceLocation selected() {
        return this.selected;
    }

    /**
     * The 3x3x3 structure behind the controller: casing everywhere, with a
     * magma block at its centre.
     */
    public boolean checkStructure(Level level) {
        // x steps sideways, y vertically and z backwards from the controller, so the controller
        // sits at the centre of the cube's front face and the cube's centre is at z 1.
        Direction front = this.getBlockState().getValue(AlchemicFurnaceBlock.FACING);
        Direction back = front.getOpposite();
        Direction right = front.getCounterClockWise();
        // Of the 26 positions checked, 1 must be a magma block and the other 25 must carry the
        // casing tag; the first mismatch ends the scan.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = 0; z <= 2; z++) {
                    if (x == 0 && y == 0 && z == 0) continue; // the controller itself
                    BlockPos p = this.worldPosition.relative(right, x).above(y).relative(back, z);
                    BlockState state = level.getBlockState(p);
                    if (x == 0 && y == 0 && z == 1) {
                        if (!state.is(Blocks.MAGMA_BLOCK)) return false;
                    } else if (!state.is(CASING)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AlchemicFurnaceBlockEntity furnace) {
        if (!(level instanceof ServerLevel server)) return;
        // Checking every 40 ticks keeps the 26 block lookups rare; a sync is sent only when the
        // formed flag actually flips.
        if (level.getGameTime() % 40 == 0) {
            boolean formed = furnace.checkStructure(level);
            if (formed != furnace.formed) {
                furnace.formed = formed;
                furnace.sync();
            }
        }
        if (!furnace.formed) return; // an incomplete structure does nothing

        // Draw MP from the serving workshop core, or else from a leyline.
        if (level.getGameTime() % 20 == 0 && furnace.mp <= MAX_MP - MP_PER_INFUSION) {
            WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.serving(server, pos);
            int drawn = core == null ? 0 : core.draw(MP_PER_INFUSION);
            // The leyline is only consulted when the core gave nothing, and it grants a full
            // MP_PER_INFUSION without drawing from anything.
            if (drawn <= 0 && Laboratory.leylineAt(server, pos)) drawn = MP_PER_INFUSION;
            if (drawn > 0) {
                furnace.mp += drawn;
                furnace.sync();
            }
        }

        // The non-short-circuit | makes both stages run every tick; with || mixing would stall on
        // every tick that melting made progress.
        boolean working = furnace.meltTick(server) | furnace.mixTick(server);
        // The block state is written only when LIT differs, so a steady furnace does not cause a
        // block update every tick.
        if (working != state.getValue(AlchemicFurnaceBlock.LIT)) {
            level.setBlock(pos, state.setValue(AlchemicFurnaceBlock.LIT, working), Block.UPDATE_ALL);
        }
        // Progress increments do not sync by themselves, so while working a sync every 10 ticks
        // keeps client progress readouts moving.
        if (working && level.getGameTime() % 10 == 0) furnace.sync();
        if (working && level.random.nextInt(8) == 0) {
            server.sendParticles(ParticleTypes.FLAME,
                    pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
        }
    }

    @Nullable
    private KilnMeltingRecipe meltRecipe(ItemStack stack) {
        // Linear search over every kiln melting recipe; the first one whose input matches wins,
        // and an empty stack or missing level gives null.
        if (stack.isEmpty() || this.level == null) return null;
        for (RecipeHolder<KilnMeltingRecipe> holder : this.level.getRecipeManager()
                .getAllRecipesFor(TensuraRecipes.KILN_MELTING_TYPE.get())) {
            if (holder.value().getInput().test(stack)) return holder.value();
        }
        return null;
    }

    private boolean meltTick(ServerLevel level) {
        // Melting is skipped entirely unless one melt's cost is already in the reserve, even
        // though it is only paid when the item finishes.
        if (this.mp < MELT_MP) return false;
        // Slots are tried in order and only the first one with a recipe and a non-full primary
        // metal advances; later slots wait.
        for (int slot = 0; slot < INPUTS; slot++) {
            ItemStack stack = this.items.getItem(slot);
            KilnMeltingRecipe recipe = this.meltRecipe(stack);
            if (recipe == null) continue;
            double stock = this.molten.getOrDefault(recipe.getMoltenType(), 0.0);
            if (stock >= MAX_MOLTEN) continue; // that metal's stock is full
            // For example, a smelt time of 200 gives 100 ticks, while 12 gives max(10, 6) = 10.
            this.meltTime = Math.max(10, recipe.getSmeltTick() / 2); // half the recipe's smelt time
            // Returning true while still counting keeps the furnace lit between completions.
            if (++this.meltProgress < this.meltTime) return true;
            this.meltProgress = 0;
            stack.shrink(1);
            // The molten amount is scaled by MELT_YIELD, so a recipe amount of 10 adds 15.
            this.add(recipe.getMoltenType(), recipe.getMoltenAmount() * MELT_YIELD);
            // The secondary output is skipped when it is null or the recipe's EMPTY marker; its
            // stock is not checked first, but add still caps it.
            if (recipe.getSecondaryType() != null && !recipe.getSecondaryType().equals(KilnMeltingRecipe.EMPTY)) {
                this.add(recipe.getSecondaryType(), recipe.getSecondaryAmount() * MELT_YIELD);
            }
            this.mp -= MELT_MP;
            level.playSound(null, this.worldPosition, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.6F, 1.0F);
            this.sync();
            return true;
        }
        // No slot could melt this tick, so partial progress is discarded.
        this.meltProgress = 0;
        return false;
    }

    private void add(ResourceLocation type, double amount) {
        // Sums are capped at MAX_MOLTEN and any excess is lost: 990 plus 15 stores 1000.
        this.molten.merge(type, amount, (a, b) -> Math.min(MAX_MOLTEN, a + b));
    }

    private boolean mixTick(ServerLevel level) {
        // Without a selection, or with nothing queued and a selection the stock
        // cannot make, switch to the first available mix (or none).
        List<FurnaceMix> available = this.available();
        if (this.selected == null
                || (this.queued <= 0 && available.stream().noneMatch(m -> m.id().equals(this.selected)))) {
            ResourceLocation first = available.isEmpty() ? null : available.get(0).id();
            if (!Objects.equals(first, this.selected)) {
                this.selected = first;
                this.sync();
            }
        }
        // byOutput gives null when nothing is selected; with a queue pending this falls into the
        // reset branch below.
        FurnaceMix mix = FurnaceMix.byOutput(level, this.selected);
        // Nothing queued: reset progress.
        if (this.queued <= 0) {
            this.mixProgress = 0;
            return false;
        }
        // MIX_MP is only checked here and is deducted when the mix completes.
        if (mix == null || this.mp < MIX_MP || !this.canMix(mix)) {
            this.mixProgress = 0;
            return false;
        }
        if (++this.mixProgress < MIX_TICKS) return true;
        this.mixProgress = 0;
        // Stock is drained by merging a negative amount into the existing entry.
        if (mix.left() != null) this.molten.merge(mix.left(), (double) -mix.leftAmount(), Double::sum);
        if (mix.right() != null) this.molten.merge(mix.right(), (double) -mix.rightAmount(), Double::sum);
        // Values below 0.01 count as empty, so floating-point remainders don't linger as unusable
        // metal entries.
        this.molten.values().removeIf(v -> v < 0.01); // drop drained metals
        if (mix.catalyst() != null) this.items.getItem(SLOT_CATALYST).shrink(1);
        ItemStack out = this.items.getItem(SLOT_OUTPUT);
        // Copying keeps the recipe's own output stack unchanged; growing is safe because canMix
        // already checked that the whole output count fits.
        if (out.isEmpty()) this.items.setItem(SLOT_OUTPUT, mix.output().copy());
        else out.grow(mix.output().getCount());
        this.queued--;
        this.mp -= MIX_MP;
        level.playSound(null, this.worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5F, 1.4F);
        this.sync();
        return true;
    }

    /** The mixes the stock can currently prepare. */
    public List<FurnaceMix> available() {
        // Without a level there are no recipes to look up, so the list is empty.
        if (this.level == null) return List.of();
        // Keeps the order of FurnaceMix.all, so its first craftable entry is what mixTick
        // auto-selects.
        return FurnaceMix.all(this.level).stream().filter(this::hasIngredients).toList();
    }

    private boolean hasIngredients(FurnaceMix mix) {
        // A null left, right or catalyst means the mix does not need that part.
        return (mix.left() == null || this.molten.getOrDefault(mix.left(), 0.0) >= mix.leftAmount())
                && (mix.right() == null || this.molten.getOrDefault(mix.right(), 0.0) >= mix.rightAmount())
                && (mix.catalyst() == null || this.items.getItem(SLOT_CATALYST).is(mix.catalyst()));
    }

    private boolean canMix(FurnaceMix mix) {
        if (!this.hasIngredients(mix)) return false;
        if (mix.left() != null && this.molten.getOrDefault(mix.left(), 0.0) < mix.leftAmount()) return false;
        if (mix.right() != null && this.molten.getOrDefault(mix.right(), 0.0) < mix.rightAmount()) return false;
        if (mix.catalyst() != null && !this.items.getItem(SLOT_CATALYST).is(mix.catalyst())) return false;
        // The output slot must be empty or hold the same item with room for the full count: 60 of
        // 64 accepts an output of 4 but not 5.
        ItemStack out = this.items.getItem(SLOT_OUTPUT);
        return out.isEmpty()
                || (ItemStack.isSameItemSameComponents(out, mix.output())
                && out.getCount() + mix.output().getCount() <= out.getMaxStackSize());
    }

    /**
     * Adds up to MP_PER_INFUSION MP, paid from the player's energy. Only a
     * Magus of stage 2 or higher, or Paracelsus, may infuse.
     */
    public void infuse(ServerPlayer player) {
        // Players who are neither a Magus of stage 2 or above nor Paracelsus get a red action-bar
        // message and nothing changes.
        if (MagusRace.stageOf(player) < 2 && !ParacelsusRace.isParacelsus(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.furnace.not_magus")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The amount is clamped to the free room: at 19,500 MP an infusion adds only 500.
        int amount = Math.min(MP_PER_INFUSION, MAX_MP - this.mp);
        // Nothing is added when the reserve is full or EnergyHelper reports the player out of
        // energy for that amount.
        if (amount <= 0 || EnergyHelper.isOutOfEnergy(player, 0.0, amount)) return;
        this.mp += amount;
        this.level.playSound(null, this.worldPosition, SoundEvents.FIRECHARGE_USE,
                SoundSource.BLOCKS, 0.8F, 1.2F);
        this.sync();
    }

    /** Queues one more of the selected mix, up to MAX_QUEUE. */
    public void order() {
        // The selection is not checked here; mixTick decides what the queue is spent on.
        this.queued = Math.min(MAX_QUEUE, this.queued + 1);
        this.sync();
    }

    /**
     * Makes the given mix the selection and ensures at least one is queued.
     * Returns false if no mix has that output.
     */
    public boolean orderMix(ResourceLocation output) {
        // An unknown output leaves selection, queue and progress untouched.
        if (FurnaceMix.byOutput(this.level, output) == null) return false;
        // Reselecting the current mix keeps its progress; switching restarts it at 0.
        if (!output.equals(this.selected)) {
            this.selected = output;
            this.mixProgress = 0;
        }
        // An existing queue is kept rather than reset to 1.
        if (this.queued <= 0) this.queued = 1;
        this.sync();
        return true;
    }

    /**
     * Adds up to [amount] MP to the reserve; returns the amount actually taken.
     */
    public int pour(int amount) {
        // Clamped to both the request and the free room, never below 0: at 19,800 MP a pour of
        // 1,000 takes 200, and a negative amount takes 0.
        int take = Math.max(0, Math.min(amount, MAX_MP - this.mp));
        this.mp += take;
        if (take > 0) this.sync();
        return take;
    }

    /** Mixes left in the queue. */
    public int queued() {
        return this.queued;
    }

    /** Cycles the selected mix among the available ones. */
    public void select(int delta) {
        if (this.level == null) return;
        List<FurnaceMix> all = this.available();
        if (all.isEmpty()) return;
        int index = -1;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id().equals(this.selected)) index = i;
        }
        // If the selection is not in the list, index stays -1. Then delta +1 picks the first mix
        // and delta -1 picks the last.
        if (index < 0 && delta < 0) index = 0;
        // floorMod wraps both ways: with 3 mixes, index 2 and delta +1 give 0, and index 0 and
        // delta -1 give 2.
        index = Math.floorMod(index + delta, all.size());
        this.selected = all.get(index).id();
        this.mixProgress = 0;
        this.sync();
    }

    private void sync() {
        // sendBlockUpdated leads clients to receive getUpdatePacket, whose data comes from
        // getUpdateTag.
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Drops the item slots; the molten stock is lost. */
    public void dropContents() {
        // Only the six item slots are dropped; MP, molten stock and the queue are lost with the
        // block entity.
        if (this.level != null) Containers.dropContents(this.level, this.worldPosition, items);
    }

    private void writeState(CompoundTag tag) {
        CompoundTag metals = new CompoundTag();
        // Metal ids are stored as string keys, which readState parses back into ResourceLocations.
        this.molten.forEach((k, v) -> metals.putDouble(k.toString(), v));
        tag.put("Molten", metals);
        tag.putInt("Mp", this.mp);
        tag.putInt("MeltProgress", this.meltProgress);
        tag.putInt("MeltTime", this.meltTime);
        tag.putInt("MixProgress", this.mixProgress);
        tag.putInt("Queued", this.queued);
        tag.putBoolean("Formed", this.formed);
        // Selected is left out when there is no selection, and readState maps a missing key back
        // to null.
        if (this.selected != null) tag.putString("Selected", this.selected.toString());
    }

    private void readState(CompoundTag tag) {
        // Clearing first makes metals absent from the tag disappear, including those drained since
        // the last client update.
        this.molten.clear();
        CompoundTag metals = tag.getCompound("Molten");
        for (String key : metals.getAllKeys()) {
            this.molten.put(ResourceLocation.parse(key), metals.getDouble(key));
        }
        this.mp = tag.getInt("Mp");
        this.meltProgress = tag.getInt("MeltProgress");
        this.meltTime = tag.getInt("MeltTime");
        this.mixProgress = tag.getInt("MixProgress");
        this.queued = tag.getInt("Queued");
        this.formed = tag.getBoolean("Formed");
        this.selected = tag.contains("Selected") ? ResourceLocation.parse(tag.getString("Selected")) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The container's six fixed slots are copied into a list because ContainerHelper reads and
        // writes lists.
        NonNullList<ItemStack> list = NonNullList.withSize(6, ItemStack.EMPTY);
        for (int i = 0; i < 6; i++) list.set(i, this.items.getItem(i));
        ContainerHelper.saveAllItems(tag, list, registries);
        this.writeState(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tags from getUpdateTag carry no Items key, so loading one keeps the current slots and
        // only refreshes the state fields.
        if (tag.contains("Items")) {
            NonNullList<ItemStack> list = NonNullList.withSize(6, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag, list, registries);
            for (int i = 0; i < 6; i++) this.items.setItem(i, list.get(i));
        }
        this.readState(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the state fields go into the update tag; item slots are not sent to clients by it.
        CompoundTag tag = new CompoundTag();
        this.writeState(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same state fields without
        // items.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
