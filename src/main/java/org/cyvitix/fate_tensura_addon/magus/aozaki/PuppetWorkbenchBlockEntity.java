/*
 * Runs a timed carving job on a five-slot container of four inputs and one output. begin checks
 * the player's lineage, the workshop grade and the materials, consumes the inputs and records the
 * carving and its maker; serverTick then advances progress once per tick while that maker is
 * online, and finish puts the result in the output or drops it. The data view gives the menu the
 * selection, progress, grade, carving ordinal and bench kind, and only the first three can be
 * written through it. The catalogue and the title depend on which block holds the entity.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.item.aozaki.ExtractedMysticEyeItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.PuppetPartItem;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * The carving bench: four inputs and one output. The same block entity serves the puppet
 * bench and the tinker bench; the catalogue follows the block.
 *
 * Work advances each tick while the maker is online.
 */
public class PuppetWorkbenchBlockEntity extends BlockEntity implements MenuProvider {
    public static final int INPUTS = 4;
    /**
     * OUTPUT equals INPUTS, so the output is the slot right after inputs 0 to 3, and SLOTS counts
     * all five.
     */
    public static final int OUTPUT = 4;
    public static final int SLOTS = INPUTS + 1;
    /** selection, progress, grade, carving, kind. */
    public static final int DATA_COUNT = 5;

    private final SimpleContainer items = new SimpleContainer(SLOTS);
    /**
     * Index into the catalogue of the current kind; select changes it only while the bench is
     * idle.
     */
    private int selected;
    /** -1 idle, 0.. working. */
    private int progress = -1;
    /**
     * Workshop grade, refreshed by createMenu and begin. saveAdditional does not write it, so
     * after a load it reads 0 until one of those runs.
     */
    private int grade;
    /** What is being carved right now — null while idle. */
    @org.jetbrains.annotations.Nullable
    private Carving carving;
    /**
     * The player whose presence lets serverTick advance the work; cleared by finish.
     */
    @org.jetbrains.annotations.Nullable
    private java.util.UUID maker;
    /** The eye being copied, held until the copy is finished. */
    private net.minecraft.world.item.ItemStack template = net.minecraft.world.item.ItemStack.EMPTY;
    /**
     * Items read from the older nine-slot "Items" tag, waiting to be dropped on the next server
     * tick.
     */
    @org.jetbrains.annotations.Nullable
    private net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> leftovers;

    /** 0 for the puppet bench, 1 for the tinker bench. */
    public int kind() {
        // Decided by the block rather than stored, so the same saved entity follows whichever
        // bench block it sits in.
        return getBlockState().getBlock() instanceof TinkerBenchBlock ? 1 : 0;
    }

    /**
     * Index 3 reports -1 while idle and otherwise the carving's ordinal; set ignores indices 3 and
     * 4 because both are derived, and any other index reads as 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case 0 -> selected;
                case 1 -> progress;
                case 2 -> grade;
                case 3 -> carving == null ? -1 : carving.ordinal();
                case 4 -> kind();
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
            if (i == 0) selected = v;
            else if (i == 1) progress = v;
            else if (i == 2) grade = v;
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public PuppetWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(AozakiItems.PUPPET_WORKBENCH_BE.get(), pos, state);
        // Any slot change marks the block entity dirty, so edits made through the menu are saved.
        items.addListener(c -> setChanged());
    }

    public SimpleContainer items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    public boolean busy() {
        return progress >= 0;
    }

    @Override
    public Component getDisplayName() {
        // The puppet bench and the tinker bench share this entity; the title follows the block.
        return Component.translatable(kind() == 1 ? "fate_tensura_addon.tinker_bench.title"
                : "fate_tensura_addon.puppet_bench.title");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // Refresh the grade so the screen shows the current one.
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            // Only a server level can look up workshops; on the client the grade keeps whatever
            // value it already had.
            grade = atelierGrade(server, worldPosition, player.getUUID());
        }
        return new PuppetWorkbenchMenu(id, inv, this);
    }

    /** The part an item stands for, or null. */
    @org.jetbrains.annotations.Nullable
    public static PuppetPart partIn(net.minecraft.world.item.ItemStack stack) {
        // Prosthetic arms are checked first and map to PROSTHETIC_ARM; puppet part items give
        // their own part, and every other item gives null.
        if (stack.getItem() instanceof org.cyvitix.fate_tensura_addon.item.aozaki.ProstheticArmItem)
            return PuppetPart.PROSTHETIC_ARM;
        return stack.getItem() instanceof PuppetPartItem part ? part.part() : null;
    }

    /**
     * The grade of the Aozaki workshop at this position if it belongs to the given owner;
     * 0 otherwise.
     */
    public static int atelierGrade(net.minecraft.server.level.ServerLevel level, BlockPos pos,
                                   java.util.UUID owner) {
        org.cyvitix.fate_tensura_addon.magus.workshop.Workshops.Entry entry =
                org.cyvitix.fate_tensura_addon.magus.workshop.Workshops.containing(level, pos);
        // The grade counts only for an Aozaki workshop owned by this player, so a foreign or
        // missing workshop gives 0.
        if (entry == null || entry.family() != org.cyvitix.fate_tensura_addon.magus.MagusFamily.AOZAKI
                || !entry.owner().equals(owner)) return 0;
        return entry.grade();
    }

    /** Whether the player is an illegitimate Aozaki of stage 2 or higher. */
    public static boolean heir(Player player) {
        return org.cyvitix.fate_tensura_addon.race.magus.MagusRace.of(player)
                instanceof org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace race
                && race.path() == AozakiPath.ILLEGITIMATE && race.stage() >= 2;
    }

    public Carving selected() {
        return Carving.at(kind(), selected);
    }

    public void select(int index) {
        if (busy() || index < 0 || index >= Carving.catalogue(kind()).size()) return;
        selected = index;
        setChanged();
    }

    /** How many of the materials the bill asks for are present in the inputs. */
    public static int have(net.minecraft.world.Container container, PuppetPart.Cost cost) {
        // Sums whole stack counts over the four inputs and never looks at the output. For example,
        // matching stacks of 3 and 2 give 5.
        int n = 0;
        for (int i = 0; i < INPUTS; i++) {
            net.minecraft.world.item.ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && cost.test(stack)) n += stack.getCount();
        }
        return n;
    }

    @org.jetbrains.annotations.Nullable
    public static String problem(net.minecraft.world.Container container, Carving part, int grade) {
        // Checks run in a fixed order and the first failure wins: grade, then each cost in turn,
        // then the output. An output of 60 of the same item with a yield of 8 fails because 68 is
        // over a stack size of 64.
        if (grade < PuppetPart.gradeFor(part.tier())) return "low_grade";
        for (PuppetPart.Cost cost : part.costs()) {
            if (have(container, cost) < cost.count()) return "missing";
        }
        net.minecraft.world.item.ItemStack out = container.getItem(OUTPUT);
        if (!out.isEmpty() && (!net.minecraft.world.item.ItemStack.isSameItem(out, part.result())
                || out.getCount() + part.yield() > out.getMaxStackSize())) return "output_full";
        return null;
    }

    public void begin(net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player) {
        // A second press while working does nothing and sends no message.
        if (busy()) return;
        if (!heir(player)) {
            say(player, net.minecraft.ChatFormatting.RED, "needs_heir");
            return;
        }
        // Re-read the grade now; it may have changed since the screen was opened.
        grade = atelierGrade(level, worldPosition, player.getUUID());
        // Grade 0 also covers a workshop that is missing or belongs to someone else, so the same
        // message is shown in those cases.
        if (grade < 2) {
            say(player, net.minecraft.ChatFormatting.RED, "needs_atelier");
            return;
        }
        Carving part = selected();
        String why = problem(items, part, grade);
        if (why != null) {
            say(player, net.minecraft.ChatFormatting.RED, why);
            return;
        }
        // Consume what the recipe names, across as many input stacks as needed.
        for (PuppetPart.Cost cost : part.costs()) {
            // Takes from the inputs in slot order until the cost is met. For a cost of 5 with
            // matching stacks of 3 and 4, it takes 3 from the first and 2 from the second; problem
            // has already made sure the total is enough.
            int left = cost.count();
            for (int i = 0; i < INPUTS && left > 0; i++) {
                net.minecraft.world.item.ItemStack stack = items.getItem(i);
                if (!stack.isEmpty() && cost.test(stack)) {
                    int take = Math.min(left, stack.getCount());
                    if (stack.is(org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems
                            .EXTRACTED_MYSTIC_EYE.get())) {
                        // The copy is made before shrink, so the template keeps one eye even when
                        // the stack is emptied. A later eye stack overwrites an earlier template.
                        template = stack.copyWithCount(1);
                    }
                    stack.shrink(take);
                    left -= take;
                }
            }
        }
        // Setting progress to 0 is what makes busy() true and lets serverTick start counting.
        carving = part;
        maker = player.getUUID();
        progress = 0;
        level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                net.minecraft.sounds.SoundSource.BLOCKS, .8f, .8f);
        // Besides marking the entity dirty, this sends a block update so clients see the new
        // state.
        changed();
    }

    public static void serverTick(net.minecraft.world.level.Level level, BlockPos pos,
                                  BlockState state, PuppetWorkbenchBlockEntity bench) {
        // Ticking on the client returns here, so only the server advances work.
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return;
        // Items from an older save format are dropped once the bench ticks.
        if (bench.leftovers != null) {
            net.minecraft.world.Containers.dropContents(level, pos.above(), bench.leftovers);
            bench.leftovers = null;
            bench.setChanged();
        }
        // Idle benches stop here after the leftover drop, which still runs.
        if (bench.progress < 0 || bench.carving == null) return;
        // Work only advances while the maker is online.
        net.minecraft.server.level.ServerPlayer maker = bench.maker == null ? null
                : server.getServer().getPlayerList().getPlayer(bench.maker);
        // While the maker is offline the tick is skipped and progress is kept, so the work resumes
        // when they return.
        if (maker == null) return;
        bench.progress++;
        boolean metal = bench.carving.metal();
        // Every fifteenth tick plays a sound that depends on the material and shows two glow
        // particles above the block.
        if (bench.progress % 15 == 0) {
            server.playSound(null, pos, metal ? net.minecraft.sounds.SoundEvents.ANVIL_USE
                    : net.minecraft.sounds.SoundEvents.WOOD_HIT,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.25f, 1.4f);
            server.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle
                            .FateColoredParticleOptions(
                            org.cyvitix.fate_tensura_addon.registry.particle
                                    .AllParticles.FATE_GLOW_SOFT.get(),
                            new org.joml.Vector3f(0.9f, 0.7f, 0.45f), 0.5f),
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 2, 0.25, 0.1, 0.25, 0);
        }
        // Completes once progress reaches the carving's tick count; otherwise it only marks the
        // entity dirty, with no block update.
        if (bench.progress >= bench.carving.ticks()) bench.finish(server);
        else bench.setChanged();
    }

    private void finish(net.minecraft.server.level.ServerLevel level) {
        net.minecraft.world.item.ItemStack made = carving.result();
        // Copying an eye: the original goes back to the inputs and the copy is the result.
        if (carving == TinkerWork.EYE_COPY && !template.isEmpty()) {
            made = ExtractedMysticEyeItem.copyOf(template);
            boolean back = false;
            // The original eye goes back into the first empty input; if all four are full it is
            // dropped one block above the bench.
            for (int i = 0; i < INPUTS && !back; i++) {
                if (items.getItem(i).isEmpty()) { items.setItem(i, template); back = true; }
            }
            if (!back) net.minecraft.world.Containers.dropItemStack(level,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5, template);
            template = net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack out = items.getItem(OUTPUT);
        // Merging needs the same item and components and room in the stack; otherwise the output
        // is dropped above the bench, so a finished part is never lost.
        if (out.isEmpty()) {
            items.setItem(OUTPUT, made);
        } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(out, made)
                && out.getCount() + made.getCount() <= out.getMaxStackSize()) {
            out.grow(made.getCount());
        } else {
            // No room in the output any more; drop the part instead of losing it.
            net.minecraft.world.Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1, worldPosition.getZ() + 0.5, made);
        }
        level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.VILLAGER_WORK_FLETCHER,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        // Resetting these three fields returns the bench to idle, which unlocks select and begin.
        carving = null;
        progress = -1;
        maker = null;
        changed();
    }

    public void dropContents(net.minecraft.world.level.Level level, BlockPos pos) {
        // The held template is not part of the container, so it is dropped separately and then
        // cleared so it cannot be dropped twice.
        net.minecraft.world.Containers.dropContents(level, pos, items);
        if (!template.isEmpty()) {
            net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), template);
            template = net.minecraft.world.item.ItemStack.EMPTY;
        }
    }

    private void changed() {
        setChanged();
        // Flag 3 updates neighbours and sends the change to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    private static void say(net.minecraft.server.level.ServerPlayer player,
                            net.minecraft.ChatFormatting colour, String key, Object... args) {
        // The key is prefixed with "fate_tensura_addon.puppet_bench.", and true shows the message
        // above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_bench." + key, args)
                .withStyle(colour), true);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag inv = new CompoundTag();
        net.minecraft.world.ContainerHelper.saveAllItems(inv, items.getItems(), registries);
        // Stored under "Bench" so that loadAdditional can tell this format apart from the older
        // "Items" one.
        tag.put("Bench", inv);
        tag.putInt("Selected", selected);
        tag.putInt("Progress", progress);
        // The carving is saved by its id and resolved against the current kind's catalogue on
        // load.
        if (carving != null) tag.putString("Carving", carving.id());
        if (maker != null) tag.putUUID("Maker", maker);
        if (!template.isEmpty()) {
            tag.put("Template", template.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first makes slots missing from the tag load as empty.
        items.clearContent();
        if (tag.contains("Bench")) {
            net.minecraft.world.ContainerHelper.loadAllItems(tag.getCompound("Bench"), items.getItems(), registries);
        } else if (tag.contains("Items")) {
            // The older format stored nine items under "Items"; they are dropped rather than
            // mapped onto the current slots.
            leftovers = net.minecraft.core.NonNullList.withSize(9, net.minecraft.world.item.ItemStack.EMPTY);
            // The nine-slot list is read from the tag's "Items" entry, and serverTick drops it
            // above the block.
            net.minecraft.world.ContainerHelper.loadAllItems(tag, leftovers, registries);
        }
        selected = tag.getInt("Selected");
        carving = tag.contains("Carving") ? Carving.byId(kind(), tag.getString("Carving")) : null;
        // A progress without a carving is treated as idle.
        progress = carving != null && tag.contains("Progress") ? tag.getInt("Progress") : -1;
        maker = tag.hasUUID("Maker") ? tag.getUUID("Maker") : null;
        // A template that fails to parse becomes EMPTY.
        template = tag.contains("Template")
                ? net.minecraft.world.item.ItemStack.parse(registries, tag.getCompound("Template"))
                        .orElse(net.minecraft.world.item.ItemStack.EMPTY)
                : net.minecraft.world.item.ItemStack.EMPTY;
    }
}
