/*
 * Runs a block that holds up to 24 single-item pieces, links them into a tree of frames and mount
 * points, and turns the linked tree into a spawned lesser puppet after a timed assembly. Each
 * slot's link (parent, mount) and eight adjustment values live in parallel arrays that the
 * ContainerData exposes at fixed indices, so design(Container, ContainerData) can rebuild the tree
 * wherever that data is synced, while shown() reads the arrays directly. Any change to the pieces
 * container runs tidy() to prune broken branches and then changed() to save and push an update to
 * clients. begin() starts the count that serverTick advances once per tick, and finish() spawns
 * the puppet and empties only the slots that were attached.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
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

import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.item.aozaki.ProstheticArmItem;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The puppet stand. Holds up to 24 pieces, attaches them to frames at mount points, lets each
 * piece be adjusted (size, rotation, scale, tint), and assembles the attached pieces into a
 * lesser puppet over {@link #ASSEMBLY} ticks. {@link #design()} reads the build through the menu
 * data; {@link #shown()} reads it from the stand's own fields.
 */
public class PuppetStandBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Assembly length in ticks; at the standard 20 ticks per second, 600 ticks are the 30 seconds
     * named in the section heading, and serverTick reports progress * 100 / ASSEMBLY as a
     * percentage.
     */
    public static final int ASSEMBLY = 600;

    /** Task modes the finished puppet can be given. */
    public static final HomunculusPlan.Task[] TASKS = {
            HomunculusPlan.Task.FOLLOW_FIGHT, HomunculusPlan.Task.GUARD, HomunculusPlan.Task.BUILDER};

    /**
     * Each of the 24 slots takes ten consecutive data indices: field 0 is the parent, field 1 the
     * mount, and fields 2 to 9 the eight adjustment values.
     */
    public static final int PER_SLOT = 10;
    public static final int HEAD = 3;
    /**
     * Three header values (task, progress, grade) plus 24 * 10 slot values give 243 indices.
     */
    public static final int DATA_COUNT = HEAD + 24 * PER_SLOT;

    public static final int BUTTON_TASK = 0;
    public static final int BUTTON_ASSEMBLE = 1;
    public static final int BUTTON_ADJUST = 1000;
    public static final int ADJUST_ACTIONS = 20;
    public static final int BUTTON_DETACH = 1500;
    public static final int BUTTON_ATTACH = 10000;

    /**
     * Action numbers as adjust() reads them: 12 and 13 step the scale (values[6]) down and up, 14
     * and 15 step the tint backward and forward, and 16 or higher restores the defaults; 0 to 11
     * are the size and rotation steps.
     */
    public static final int ACT_SIZE = 12;
    public static final int ACT_TINT = 14;
    public static final int ACT_RESET = 16;

    /**
     * It is one past the last stand slot (0 to 23), so attach() can tell it apart from any stand
     * index.
     */
    public static final int FROM_HAND = 24;                    // the "source" slot when attaching from the menu's carried stack

    /**
     * The cap of 1 keeps each slot a single piece that one tree node stands for.
     */
    private final SimpleContainer pieces = new SimpleContainer(24) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };
    /**
     * Per-slot link: -2 means the piece is not on the tree, -1 marks the root frame, and 0 to 23
     * names the stand slot of the frame it hangs from.
     */
    private final int[] parent = new int[24];
    /**
     * Index of the mount point this slot occupies on its parent frame; it only matters while
     * parent is not -2.
     */
    private final int[] mount = new int[24];
    /**
     * Eight values per slot as adjust() keeps them: three size steps (-24..24), three rotations in
     * degrees within (-180, 180], scale (60..160) and tint (-1 up to the last tint index).
     */
    private final int[][] adjust = new int[24][];
    private int task;
    private int progress = -1;   // -1 idle, 0..ASSEMBLY working
    private int grade;           // the workshop's grade, last seen by someone working here (not persisted)
    @Nullable
    private UUID maker;

    /**
     * get and set share the same index split, so index 25 is slot (25 - 3) / 10 = 2, field 2,
     * which is adjust[2][0].
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= HEAD) {
                int slot = (index - HEAD) / PER_SLOT;
                int field = (index - HEAD) % PER_SLOT;
                return field == 0 ? parent[slot] : field == 1 ? mount[slot] : adjust[slot][field - 2];
            }
            // Negative indices fall to the default and read 0.
            return switch (index) {
                case 0 -> task;
                case 1 -> progress;
                case 2 -> grade;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Writes go straight into the stand's own arrays, so a value set through this data
            // changes the fields that shown() and saving use.
            if (index >= HEAD) {
                int slot = (index - HEAD) / PER_SLOT;
                int field = (index - HEAD) % PER_SLOT;
                if (field == 0) {
                    parent[slot] = value;
                } else if (field == 1) {
                    mount[slot] = value;
                } else {
                    adjust[slot][field - 2] = value;
                }
            } else if (index == 0) {
                task = value;
            } else if (index == 1) {
                progress = value;
            } else if (index == 2) {
                grade = value;
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public PuppetStandBlockEntity(BlockPos pos, BlockState state) {
        super(AozakiItems.PUPPET_STAND_BE.get(), pos, state);
        // Every slot starts off the tree with default adjustments.
        for (int i = 0; i < 24; i++) {
            parent[i] = -2;
            adjust[i] = PuppetDesign.defaults();
        }
        // Any change made through the container, such as a menu slot move or setItem, re-checks
        // the tree and pushes an update, so taking a frame out of its slot also drops everything
        // hanging from it.
        pieces.addListener(c -> {
            tidy();
            changed();
        });
    }

    public SimpleContainer pieces() {
        return pieces;
    }

    public ContainerData data() {
        return data;
    }

    public boolean busy() {
        return progress >= 0;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("fate_tensura_addon.puppet_stand.title");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The grade is only computed on the server; the menu then sees it through data index 2.
        if (level instanceof ServerLevel server) {
            grade = PuppetWorkbenchBlockEntity.atelierGrade(server, worldPosition, player.getUUID());
        }
        return new PuppetStandMenu(id, inventory, this);
    }

    /** The live build, read from the pieces and the menu data. */
    public static PuppetDesign design(Container pieces, ContainerData data) {
        PuppetDesign design = new PuppetDesign();
        for (int i = 0; i < 24; i++) {
            // Slot i's block starts at 3 + 10 * i: the parent at base, the mount at base + 1 and
            // the eight adjustments at base + 2 to base + 9.
            int base = HEAD + i * PER_SLOT;
            int[] values = new int[8];
            for (int k = 0; k < values.length; k++) {
                values[k] = data.get(base + 2 + k);
            }
            // partIn's result is passed through as is, so a node for an empty slot or a non-part
            // stack can carry a null part.
            design.set(i, PuppetWorkbenchBlockEntity.partIn(pieces.getItem(i)),
                    data.get(base), data.get(base + 1), values);
        }
        return design;
    }

    public PuppetDesign design() {
        return design(pieces, data);
    }

    /** A piece that is gone, or whose parent is no longer a valid frame, drops off its branch. */
    private void tidy() {
        // Repeats full passes until one changes nothing, so cutting a frame cascades; with a chain
        // root -> A -> B, emptying A's slot cuts A, and B is cut in the same pass or the next one
        // depending on slot order.
        boolean again = true;
        while (again) {
            again = false;
            for (int i = 0; i < 24; i++) {
                // Slots already off the tree are skipped, so an empty unattached slot is left as
                // it is.
                if (parent[i] == -2) {
                    continue;
                }
                boolean gone = pieces.getItem(i).isEmpty();
                // A parent is invalid when it is out of range, the slot itself, off the tree, or a
                // piece whose part is not a FRAME; -1 (the root) stays valid while the piece is
                // present. The range test comes first, so parent[parent[i]] never indexes past 23.
                boolean bad = parent[i] >= 0 && (parent[i] >= 24 || parent[i] == i
                        || parent[i] != -1 && (parent[parent[i]] == -2
                        || PuppetWorkbenchBlockEntity.partIn(pieces.getItem(parent[i])) == null
                        || PuppetWorkbenchBlockEntity.partIn(pieces.getItem(parent[i])).slot != PuppetPart.Slot.FRAME));
                if (gone || bad) {
                    parent[i] = -2;
                    again = true;
                }
            }
        }
    }

    public HomunculusPlan.Task task() {
        // floorMod keeps a loaded or synced task value of any sign inside the three modes; for
        // example -1 maps to BUILDER.
        return TASKS[Math.floorMod(task, TASKS.length)];
    }

    public void nextTask() {
        if (busy()) {
            return;
        }
        // Cycles FOLLOW_FIGHT, GUARD, BUILDER and back to the start, and is blocked while
        // assembling.
        task = (task + 1) % TASKS.length;
        setChanged();
    }

    public static int cap(int grade) {
        // Grade 1 or lower gives 0, grade 2 gives 4, grade 3 gives 8.
        return 4 * Math.max(0, grade - 1);
    }

    public void adjust(int slot, int action) {
        if (busy() || slot < 0 || slot >= 24) {
            return;
        }
        int[] values = adjust[slot];
        // Even actions lower a value and odd ones raise it; for example action 3 adds one to axis
        // 1.
        if (action < 6) {                                // size: three axes, -/+ each
            int axis = 0 + action / 2;
            values[axis] = Mth.clamp(values[axis] + (action % 2 == 0 ? -1 : 1), -24, 24);
        } else if (action < 12) {                        // rotation: three axes, 15 degree steps
            int axis = 3 + (action - 6) / 2;
            int v = values[axis] + (action % 2 == 0 ? -15 : 15);
            // Example: 180 + 15 = 195 becomes -165, and -165 - 15 = -180 becomes 180.
            values[axis] = v > 180 ? v - 360 : v <= -180 ? v + 360 : v;     // wraps around to stay in (-180, 180]
        } else if (action < 14) {                        // scale
            values[6] = Mth.clamp(values[6] + (action == 12 ? -5 : 5), 60, 160);
        } else if (action < 16) {                        // tint: cycles from -1 through the last tint
            int n = PuppetDesign.TINTS.length;
            // Shifting by one maps -1..n-1 onto 0..n before the floorMod; with four tints, action
            // 14 from -1 gives floorMod(-1, 5) - 1 = 3, and action 15 from 3 gives floorMod(5, 5)
            // - 1 = -1.
            values[7] = Math.floorMod(values[7] + 1 + (action == 14 ? -1 : 1), n + 1) - 1;
        } else {
            // Actions 16 and up replace the whole array with fresh defaults instead of editing it
            // in place.
            adjust[slot] = PuppetDesign.defaults();
        }
        // changed() rather than setChanged alone, so clients also receive the new values through
        // the update tag.
        changed();
    }

    // — Attach / detach —————————————————————————————————————————————————————————

    /**
     * Take a piece off the stand together with every piece hanging from it, and give them back
     * to the player.
     */
    public void detach(Player player, int slot) {
        if (busy() || slot < 0 || slot >= 24) {
            return;
        }
        // Breadth-first collection: the list grows while it is walked, so children, grandchildren
        // and deeper pieces are all added, and the contains check stops a slot being added twice.
        List<Integer> off = new ArrayList<>(List.of(slot));
        for (int k = 0; k < off.size(); k++) {
            for (int i = 0; i < 24; i++) {
                if (parent[i] == off.get(k) && !off.contains(i)) {
                    off.add(i);
                }
            }
        }
        for (int i : off) {
            parent[i] = -2;
        }
        for (int i : off) {
            // removeItemNoUpdate does not call setChanged, so the container listener does not fire
            // for each slot; tidy and changed run once at the end instead.
            ItemStack stack = pieces.removeItemNoUpdate(i);
            // Adjustments are reset too, so a piece placed in this slot later starts from
            // defaults.
            adjust[i] = PuppetDesign.defaults();
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
        // The final pass also drops any other attached piece whose links became invalid.
        tidy();
        changed();
    }

    /**
     * Attach at (frame, mount); frame == -1 asks for the root. {@code fromSlot} is a stand slot
     * (move) or {@link #FROM_HAND} (take the piece out of the menu's carried stack).
     */
    public boolean attach(Player player, AbstractContainerMenu menu, int fromSlot, int frame, int mount) {
        if (busy()) {
            return false;
        }
        // Snapshot of the current tree, used for the root, attachment and free-mount checks below.
        PuppetDesign design = design();
        PuppetPart part;
        if (fromSlot == FROM_HAND) {
            part = PuppetWorkbenchBlockEntity.partIn(menu.getCarried());
        } else if (fromSlot < 0 || fromSlot >= 24) {
            return false;
        } else {
            part = PuppetWorkbenchBlockEntity.partIn(pieces.getItem(fromSlot));
        }
        if (part == null) {
            return false;
        }
        // Pieces that hold a spirit are refused.
        ItemStack piece = fromSlot == FROM_HAND ? menu.getCarried() : pieces.getItem(fromSlot);
        if (ProstheticArmItem.holdsSpirit(piece)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_stand.spirit_inside")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (frame == -1) {
            // Only a FRAME may become the root, and only while no root exists (root() below 0).
            if (part.slot != PuppetPart.Slot.FRAME || design.root() >= 0) {
                return false;
            }
        } else {
            // The target frame must be on the tree and be a FRAME part; mount must index one of
            // that part's mounts and be unoccupied.
            if (frame < 0 || frame >= 24 || !design.attached(frame) || design.node(frame).part().slot != PuppetPart.Slot.FRAME) {
                return false;
            }
            if (mount < 0 || mount >= PuppetDesign.mounts(design.node(frame).part()).size() || design.at(frame, mount) >= 0) {
                return false;
            }
            // Walks upward from the target frame through parents; meeting the moved slot means the
            // target lies in the moved piece's own branch, and the step limit bounds the walk. A
            // FROM_HAND source (24) never matches a stand slot.
            int at = frame;
            for (int steps = 0; at >= 0 && steps <= 24; steps++, at = parent[at]) {
                if (at == fromSlot) {
                    return false; // a piece can't be attached below itself
                }
            }
        }
        int slot = fromSlot;
        if (fromSlot == FROM_HAND) {
            // Drop the piece into a free stand slot, then attach it where asked.
            slot = -1;
            // Takes the lowest empty slot.
            for (int i = 0; i < 24 && slot < 0; i++) {
                if (pieces.getItem(i).isEmpty()) {
                    slot = i;
                }
            }
            if (slot < 0) {
                return false;
            }
            // The link and defaults are set before setItem, so the tidy pass that setItem triggers
            // checks the new link right away.
            parent[slot] = frame;
            this.mount[slot] = mount;
            adjust[slot] = PuppetDesign.defaults();
            // split(1) removes one item from the carried stack and returns it, leaving the rest
            // carried; setCarried then hands that same stack back to the menu.
            pieces.setItem(slot, menu.getCarried().split(1));
            menu.setCarried(menu.getCarried());
        } else {
            // A move keeps the slot's item and adjustments and rewrites only its link; its
            // children follow because they point at this slot.
            parent[slot] = frame;
            this.mount[slot] = mount;
        }
        level.playSound(null, worldPosition, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.6F, 1.4F);
        // The whole tree is checked again after the relink.
        tidy();
        changed();
        return true;
    }

    // — The 30 seconds —————————————————————————————————————————————————————————

    public void begin(ServerLevel level, ServerPlayer player) {
        if (busy()) {
            return;
        }
        // Checks run in order: heir status, then a workshop grade of at least 2, then the design's
        // own problem for the chosen task and grade; the first failure is shown as a key under the
        // stand's prefix.
        if (!PuppetWorkbenchBlockEntity.heir(player)) {
            say(player, ChatFormatting.RED, "needs_heir");
            return;
        }
        grade = PuppetWorkbenchBlockEntity.atelierGrade(level, worldPosition, player.getUUID());
        if (grade < 2) {
            say(player, ChatFormatting.RED, "needs_atelier");
            return;
        }
        String why = design().problem(task(), grade);
        if (why != null) {
            say(player, ChatFormatting.RED, why);
            return;
        }
        // Recording the maker ties the assembly to this player, because ticks only count while
        // they are online.
        maker = player.getUUID();
        progress = 0;
        say(player, ChatFormatting.AQUA, "begun");
        level.playSound(null, worldPosition, SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.BLOCKS, 0.8F, 0.8F);
        changed();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PuppetStandBlockEntity stand) {
        // Idle stands (progress -1) and client levels do nothing.
        if (stand.progress < 0 || !(level instanceof ServerLevel server)) {
            return;
        }
        ServerPlayer maker = stand.maker == null ? null : server.getServer().getPlayerList().getPlayer(stand.maker);
        // While the maker is offline, the count pauses instead of resetting, since progress is
        // neither incremented nor cleared.
        if (maker == null) {
            return;
        }
        stand.progress++;
        boolean metal = stand.design().has(8);
        // Every 20 ticks a sound and three soft glow particles mark the work, which gives 30
        // pulses over 600 ticks, the last one on the finishing tick.
        if (stand.progress % 20 == 0) {
            server.playSound(null, pos, metal ? SoundEvents.ANVIL_USE : SoundEvents.WOOD_HIT,
                    SoundSource.BLOCKS, 0.3F, 1.3F);
            server.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                            new Vector3f(0.9F, 0.4F, 0.4F), 0.6F),
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 3, 0.3, 0.4, 0.3, 0.0);
        }
        // Every 100 ticks the maker sees the percentage, but only within 32 blocks (1024 is 32
        // squared); at progress 300 it shows 300 * 100 / 600 = 50.
        if (stand.progress % 100 == 0 && maker.distanceToSqr(pos.getCenter()) < 1024.0) {
            maker.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_stand.progress",
                    stand.progress * 100 / ASSEMBLY).withStyle(ChatFormatting.AQUA), true);
        }
        if (stand.progress >= ASSEMBLY) {
            stand.finish(server, maker);
        } else {
            // Intermediate ticks only mark the block dirty so progress is saved; no client update
            // is sent each tick.
            stand.setChanged();
        }
    }

    private void finish(ServerLevel level, ServerPlayer maker) {
        PuppetDesign design = design();
        LesserPuppetEntity puppet = AllEntities.LESSER_PUPPET.get().create(level);
        // grade is not saved, so after a reload it may read 0; Math.max(grade, 2) checks the
        // design at no lower than the grade begin() required. A null entity or a failed check ends
        // the run and leaves the pieces in place.
        if (puppet == null || design.problem(task(), Math.max(grade, 2)) != null) {
            progress = -1; // failed: the pieces stay on the stand
            changed();
            return;
        }
        // Copy only the attached nodes into the puppet's design.
        PuppetDesign built = new PuppetDesign();
        // Loose pieces in unattached slots are not copied and stay on the stand.
        List<Integer> used = design.attachedSlots();
        for (int i : used) {
            PuppetDesign.Node n = design.node(i);
            built.set(i, n.part(), n.parent(), n.mount(), n.adjust());
        }
        Direction front = getBlockState().getValue(PuppetStandBlock.FACING);
        // Spawns one block out from the stand's facing side at the block-centre x and z, turned to
        // face that way.
        puppet.moveTo(worldPosition.getX() + 0.5 + front.getStepX(), worldPosition.getY(),
                worldPosition.getZ() + 0.5 + front.getStepZ(), front.toYRot(), 0.0F);
        puppet.bornFrom(new HomunculusPlan(HomunculusPlan.Kind.LESSER, List.of(task()),
                HomunculusPlan.Role.ATTACKER, 0, HomunculusPlan.Design.none(), ""), maker);
        puppet.build(built);
        level.addFreshEntity(puppet);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                        new Vector3f(1.0F, 0.45F, 0.45F), 1.0F),
                puppet.getX(), puppet.getY() + 1.0, puppet.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, worldPosition, SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.BLOCKS, 1.0F, 0.8F);
        // Every finished puppet is counted, and it also counts as a greater puppet when
        // built.tier() is 3 or more; the message then shows the new running total.
        MagusProgress.add(maker, "puppets", 1);
        if (built.tier() >= 3) {
            MagusProgress.add(maker, "greater_puppets", 1);
        }
        maker.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_stand.done",
                MagusProgress.count(maker, "puppets")).withStyle(ChatFormatting.GOLD), false);
        progress = -1;
        this.maker = null;
        // Only the used slots are reset and emptied; each setItem fires the listener, which prunes
        // the links of the now-empty slots.
        for (int i : used) {
            adjust[i] = PuppetDesign.defaults();
            pieces.setItem(i, ItemStack.EMPTY);
        }
        changed();
    }

    public void dropContents(Level level, BlockPos pos) {
        // Drops each stored piece into the world at pos; the link arrays are not touched here.
        Containers.dropContents(level, pos, pieces);
    }

    /**
     * setChanged marks the block for saving, and on the server sendBlockUpdated with flag 3 (block
     * update plus client notification) leads to getUpdatePacket being sent to clients.
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    private static void say(ServerPlayer player, ChatFormatting colour, String key, Object... args) {
        // Every key is prefixed with fate_tensura_addon.puppet_stand., so callers pass only the
        // suffix, such as needs_heir; true shows it above the hotbar.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_stand." + key, args)
                .withStyle(colour), true);
    }

    // — Sync ——————————————————————————————————————————————————————————————————

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save, so clients get the pieces, links, adjustments, task,
        // progress and maker that shown() reads.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The design built from the stand's own fields rather than the menu data. */
    public PuppetDesign shown() {
        // Unlike design(), this needs no menu, so code that has only the block entity, such as a
        // client copy filled from the update tag, can build the same tree.
        PuppetDesign design = new PuppetDesign();
        for (int i = 0; i < 24; i++) {
            design.set(i, PuppetWorkbenchBlockEntity.partIn(pieces.getItem(i)), parent[i], mount[i], adjust[i]);
        }
        return design;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // grade is left out, so after a reload it is recomputed by createMenu or begin.
        ContainerHelper.saveAllItems(tag, pieces.getItems(), registries);
        // Copies are written so the tag does not share the live arrays.
        tag.putIntArray("Parents", parent.clone());
        tag.putIntArray("Mounts", mount.clone());
        CompoundTag adj = new CompoundTag();
        for (int i = 0; i < adjust.length; i++) {
            // Each slot's eight values are stored under its index, "0" to "23", as the key.
            adj.putIntArray(String.valueOf(i), adjust[i].clone());
        }
        tag.put("Adjust", adj);
        tag.putInt("Task", task);
        tag.putInt("Progress", progress);
        if (maker != null) {
            tag.putUUID("Maker", maker);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first matters because loadAllItems only writes the slots present in the tag;
        // clearing also fires the listener, whose tidy edits the old links, and the loop below
        // then overwrites them.
        pieces.clearContent();
        ContainerHelper.loadAllItems(tag, pieces.getItems(), registries);
        int[] parents = tag.getIntArray("Parents");
        int[] mounts = tag.getIntArray("Mounts");
        CompoundTag adj = tag.getCompound("Adjust");
        for (int i = 0; i < 24; i++) {
            // Arrays of the wrong length, including a missing entry that reads as empty, fall back
            // to unattached, mount 0 and default adjustments.
            parent[i] = parents.length == 24 ? parents[i] : -2;
            mount[i] = mounts.length == 24 ? mounts[i] : 0;
            int[] values = adj.getIntArray(String.valueOf(i));
            adjust[i] = values.length == 8 ? values.clone() : PuppetDesign.defaults();
        }
        task = tag.getInt("Task");
        // A tag without Progress loads as idle; a saved mid-run progress resumes once the maker is
        // online.
        progress = tag.contains("Progress") ? tag.getInt("Progress") : -1;
        maker = tag.hasUUID("Maker") ? tag.getUUID("Maker") : null;
    }
}
