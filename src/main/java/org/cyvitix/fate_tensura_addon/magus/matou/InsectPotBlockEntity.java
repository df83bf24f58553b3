package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A sealed pot holding a colony of larvae. It breeds bugs from stored food toward its capacity,
 * and at capacity devours one bug into a power charge; a full charge evolves the chosen kind.
 * From tier 2 on, the pot also eats the living that fall into it.
 */
public class InsectPotBlockEntity extends BlockEntity implements MenuProvider {

    public static final int FOOD_PER_TIER = 128, BREED_TICKS = 600, DEVOUR_TICKS = 400, EVOLVE_POWER = 6, READY_SLOTS = 15,
            DATA_COUNT = 15 + BugKind.values().length, BUGS_PER_EXTRA_FOOD = 6, EAT_TICKS = 1200;
    public static final double SPEED_PER_BUG = 0.25;

    private final int tier;
    @Nullable private UUID owner;
    private int bugs, food, power, breedTimer, devourTimer, eatTimer;
    @Nullable private BugKind choice, breeding, take;
    private final EnumMap<BugKind, Integer> ready = new EnumMap<>(BugKind.class);
    private boolean formed, inWorkshop;
    private final CompoundTag pendingCounts = new CompoundTag();
    private final SimpleContainer input = new SimpleContainer(1) {
        // The slot only accepts what isFood accepts.
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return isFood(stack); }
    };

    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) { return switch (i) {
            case 0 -> bugs;
            case 1 -> shape().capacity();
            case 2 -> food;
            case 3 -> power;
            case 4 -> EVOLVE_POWER;
            case 5 -> readyTotal();
            // 0 means no choice; otherwise the ordinal is shifted by one so ordinal 0 stays
            // distinguishable.
            case 6 -> choice == null ? 0 : choice.ordinal() + 1;
            // Bit 1 is formed and bit 2 is inWorkshop, so 3 means both.
            case 7 -> (formed ? 1 : 0) | (inWorkshop ? 2 : 0);
            // Progress in percent of the active timer. Devour progress shows at capacity, breed
            // progress below it; devourTimer 200 shows 50.
            case 8 -> bugs >= shape().capacity() ? 100 * devourTimer / DEVOUR_TICKS : 100 * breedTimer / BREED_TICKS;
            case 9 -> tier;
            case 10 -> take == null ? 0 : take.ordinal() + 1;
            case 11 -> take == null ? bugs : ready.getOrDefault(take, 0);
            case 12 -> breedingKind().ordinal() + 1;
            case 13 -> birthCost();
            case 14 -> maxFood();
            // Slots from 15 onward hold the ready count for each kind by ordinal, which is why
            // DATA_COUNT is 15 plus the number of kinds.
            default -> { var k = BugKind.byOrdinal(i - 15); yield k == null ? 0 : ready.getOrDefault(k, 0); }
        }; }
        // The menu only reads these values; writes from the client are ignored.
        @Override public void set(int i, int v) {}
        @Override public int getCount() { return DATA_COUNT; }
    };

    public InsectPotBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.INSECT_POT_BE.get(), pos, state);
        // Falls back to tier 1 when the state's block is not an InsectPotBlock.
        this.tier = state.getBlock() instanceof InsectPotBlock ipb ? ipb.tier() : 1;
    }

    public int tier() { return tier; }

    // Per-dimension index of loaded pot positions.
    private static final Map<ResourceKey<Level>, java.util.Set<BlockPos>> LOADED = new ConcurrentHashMap<>();
    /** Client-side counterpart of LOADED. */
    private static final Map<ResourceKey<Level>, java.util.Set<BlockPos>> CLIENT_LOADED = new ConcurrentHashMap<>();

    /** The loaded pots whose frame is lit and which hold bugs — the things that should be SEEN. */
    public static List<InsectPotBlockEntity> swarming(Level l) {
        List<InsectPotBlockEntity> out = new ArrayList<>();
        // Client and server keep separate indices, so a world hosted in the same process doesn't
        // mix the two sides' pots.
        for (BlockPos p : (l.isClientSide() ? CLIENT_LOADED : LOADED).getOrDefault(l.dimension(), java.util.Set.of()))
            if (l.isLoaded(p) && l.getBlockEntity(p) instanceof InsectPotBlockEntity pot && pot.formed && pot.bugs > 0) out.add(pot);
        return out;
    }

    /** The column the pot's larvae crawl in, as a world box. Its top rises with the colony's fill,
     *  reaching near the rim at capacity. Null when empty or unformed. */
    @Nullable
    public net.minecraft.world.phys.AABB swarmBox() {
        var box = shape().box(worldPosition, front());
        if (box == null || bugs <= 0) return null;
        // Clamped so a colony above capacity never draws past the full height.
        float fill = Math.min(1f, (float) bugs / shape().capacity());
        // The top sits at minY + 0.15 + fill × (depth − 0.5). With depth 3 at half fill that is
        // 1.4 above the floor.
        return new net.minecraft.world.phys.AABB(box.minX, box.minY, box.minZ, box.maxX, box.minY + 0.15 + fill * (shape().depth() - 0.5), box.maxZ);
    }

    @Override public void onLoad() {
        super.onLoad();
        if (level != null) (level.isClientSide() ? CLIENT_LOADED : LOADED)
                .computeIfAbsent(level.dimension(), k -> java.util.concurrent.ConcurrentHashMap.newKeySet())
                .add(worldPosition.immutable());
    }

    /** Drops this pot from the loaded index. */
    @Override public void setRemoved() {
        super.setRemoved();
        if (level != null) {
            var set = (level.isClientSide() ? CLIENT_LOADED : LOADED).get(level.dimension());
            if (set != null) set.remove(worldPosition);
        }
    }

    /** The pots this player's matou could feed a swarm from: their OWN, lit, inside their workshop. */
    public static List<InsectPotBlockEntity> loaded(ServerLevel level, UUID owner, net.minecraft.world.phys.AABB area) {
        List<InsectPotBlockEntity> out = new ArrayList<>();
        // Only the server index is read. A pot with no owner never matches, because the equals
        // check is made on the caller's UUID.
        for (BlockPos p : LOADED.getOrDefault(level.dimension(), java.util.Set.of()))
            if (area.contains(p.getCenter()) && level.getBlockEntity(p) instanceof InsectPotBlockEntity pot
                    && pot.formed && pot.inWorkshop && owner.equals(pot.owner)) out.add(pot);
        return out;
    }

    /** The MP each bug is worth, by the pot's tier. */
    public double mpPerBug() { return switch (tier) { case 1 -> 1000; case 2 -> 5000; default -> 20_000; }; }

    /** The drain side of provisioning: a summon takes its bugs, up to what is actually alive. */
    public int drainBugs(int n) {
        int taken = Math.min(n, bugs);
        // A zero or negative request, or an empty colony, takes nothing and skips the sync.
        if (taken <= 0) return 0;
        bugs -= taken;
        setChanged(); sync();
        return taken;
    }

    /** Territory feeding: adds food up to the pot's ceiling. True when this pot took any. */
    public boolean feedFromTerritory(int amount) {
        // True even when only part of the amount fit under the ceiling.
        if (food >= maxFood()) return false;
        food = Math.min(maxFood(), food + amount);
        setChanged();
        return true;
    }

    /** How well fed the colony is, 0..1. */
    public double fedShare() { return (double) food / maxFood(); }

    public InsectPotShape shape() { return InsectPotShape.ofTier(tier); }

    public Direction front() { return getBlockState().getValue(InsectPotBlock.FACING); }

    public int bugs() { return bugs; }

    public ContainerData data() { return data; }

    public SimpleContainer input() { return input; }

    @Nullable public UUID owner() { return owner; }

    public void setOwner(UUID o) { this.owner = o; setChanged(); }

    public boolean formed() { return formed; }
    // formed is also set client-side via handleUpdateTag.

    // ---- tick ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, InsectPotBlockEntity be) {
        // The whole tick runs once every 20 game ticks, so every timer below advances by 20 per
        // call to stay in game ticks.
        if (!(level instanceof ServerLevel sl) || level.getGameTime() % 20 != 0) return;
        be.tick(sl);
    }

    private void tick(ServerLevel level) {
        // Because tick only runs on multiples of 20, this fires on every other call, every 40 game
        // ticks.
        if (level.getGameTime() % 40 == 0) recheck(level);
        feed(level);
        // Feeding, devouring and flushing run before the early return below, so an unformed pot or
        // one outside the workshop still takes food and sends counts.
        if (formed && inWorkshop) devourLiving(level);
        flushCounts(level); // also retries a count that couldn't be sent while the owner was offline
        if (!formed || !inWorkshop) return; // only a formed pot inside its owner's workshop works
        int cap = shape().capacity();
        // Ready evolved bugs eat from the colony: each one adds to the eat timer, and every
        // 1200 ticks of it costs one stored bug.
        if (readyTotal() > 0 && bugs > 0) {
            // Each ready evolved bug adds 20 per call. With 3 ready that is 60 a call, so 1200 is
            // reached after 20 calls (400 game ticks) and costs one stored bug; any overshoot is
            // dropped by the reset.
            eatTimer += 20 * readyTotal();
            if (eatTimer >= 1200) {
                eatTimer = 0;
                bugs--;
                level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.GENERIC_EAT, SoundSource.BLOCKS, 0.6f, 0.6f);
                sync(); setChanged();
            }
        }
        if (bugs < cap) {
            devourTimer = 0; // devouring only runs at capacity
            // Breeding speeds up with the colony by a quarter per bug. With 0 bugs it gains 20 a
            // call and needs 30 calls to reach 600; with 4 bugs it gains round(20 × 2) = 40 and
            // needs 15. Without enough food or breeders the timer keeps its value rather than
            // resetting.
            if (food >= birthCost() && breeds()) breedTimer += (int) Math.round(20 * (1 + bugs * 0.25));
            // Food is checked again because the timer may have filled earlier while food has since
            // run short.
            if (breedTimer >= BREED_TICKS && food >= birthCost()) {
                breedTimer = 0; food -= birthCost(); bugs++;
                credit(level, "larvae");
                sync(); level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.SILVERFISH_STEP, SoundSource.BLOCKS, 0.6f, 0.8f);
            }
        } else {
            devourTimer += 20;
            if (devourTimer >= DEVOUR_TICKS) {
                devourTimer = 0;
                bugs--;
                // Power is capped at EVOLVE_POWER. Without a valid choice it stays full, and each
                // further devour only spends a bug.
                power = Math.min(EVOLVE_POWER, power + 1);
                // A full charge only fills the slot the player chose — with no choice, the
                // devoured bug is simply spent.
                if (choice != null && choice.available() && choice.parent() == breedingKind() && power >= EVOLVE_POWER) {
                    power = 0;
                    ready.merge(choice, 1, Integer::sum);
                    credit(level, counterFor(choice.tier()));
                    level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.BLOCKS, 1f, 0.7f);
                }
                var shape = shape().box(worldPosition, front());
                if (shape != null) level.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                        shape.getCenter().x, shape.minY + 0.3, shape.getCenter().z, 4, 0.6, 0.1, 0.6, 0.0);
                sync(); setChanged();
            }
        }
    }

    /**
     * Food ceiling grows with the square of the tier: 128 at tier 1, 512 at tier 2, 1152 at tier
     * 3.
     */
    public int maxFood() { return FOOD_PER_TIER * tier * tier; }

    /** How much food one new bug costs at the CURRENT stored populace — mouths compound. */
    public int birthCost() { return 1 + bugs / (BUGS_PER_EXTRA_FOOD * tier); }

    /** Higher-tier pots need at least two bugs to breed; tier 1 always breeds. */
    private boolean breeds() { return tier == 1 || bugs >= 2; }

    private static String counterFor(int bugTier) { return switch (bugTier) {
        case 1 -> "lesser_worms";
        case 2 -> "medium_worms";
        default -> "greater_worms";
    }; }

    private void recheck(ServerLevel level) {
        boolean f = formed, w = inWorkshop;
        formed = shape().formed(level, worldPosition, front());
        var wsEntry = org.cyvitix.fate_tensura_addon.magus.workshop.Workshops.containing(level, worldPosition);
        inWorkshop = wsEntry != null && wsEntry.family() == org.cyvitix.fate_tensura_addon.magus.MagusFamily.MATOU
                && owner != null && owner.equals(wsEntry.owner());
        if (formed != f || inWorkshop != w) { setChanged(); sync(); }
    }

    /** A formed pot of tier 2 or more bites the living that fall into it (not the bugs themselves,
     *  not creative or spectator players, not the owner), and what it kills feeds the pot. */
    private void devourLiving(ServerLevel level) {
        if (tier < 2 || bugs <= 0) return;
        var box = shape().box(worldPosition, front());
        if (box == null) return;
        // Reach a little below and above the column.
        net.minecraft.world.phys.AABB pit = new net.minecraft.world.phys.AABB(box.minX, box.minY - 0.5, box.minZ, box.maxX, box.maxY + 1, box.maxZ);
        // Matou bugs, the owner, and creative or spectator players are never bitten.
        var prey = level.getEntitiesOfClass(LivingEntity.class, pit, e -> e.isAlive()
                && !(e instanceof MatouBugEntity)
                && (!(e instanceof net.minecraft.world.entity.player.Player p)
                    || (!p.isCreative() && !p.isSpectator() && !p.getUUID().equals(owner))));
        for (LivingEntity e : prey) {
            // With 20 bugs each bite deals 4 damage.
            float bite = 1f + bugs * 0.15f; // a bigger colony bites harder
            // Clear the post-hit invulnerability so every bite lands.
            e.invulnerableTime = 0;
            e.hurt(level.damageSources().generic(), bite);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    e.getX(), e.getY(0.5), e.getZ(), 2, 0.2, 0.2, 0.2, 0.0); // the pot bites, visibly
            // The kill is checked right after the bite. A mob with 20 max health feeds round(12) =
            // 12 food, never less than 2, capped at maxFood.
            if (!e.isAlive()) { // the kill feeds the pot
                food = Math.min(maxFood(), food + Math.max(2, Math.round(e.getMaxHealth() * 0.6f)));
                setChanged();
            }
        }
    }

    /** Only rotten flesh feeds the pot. */
    public boolean isFood(ItemStack s) { return s.is(net.minecraft.world.item.Items.ROTTEN_FLESH); }

    /** FEED — the inventory slot plus any food item lying in the pot. */
    private void feed(ServerLevel level) {
        ItemStack s = input.getItem(0);
        if (!s.isEmpty() && food < maxFood()) {
            int take = Math.min(s.getCount(), maxFood() - food);
            food += take;
            s.shrink(take);
            setChanged();
        }
        var box = shape().box(worldPosition, front());
        if (box == null || food >= maxFood()) return;
        for (var drop : level.getEntitiesOfClass(ItemEntity.class, box, e -> isFood(e.getItem()))) {
            int take = Math.min(drop.getItem().getCount(), maxFood() - food);
            food += take;
            drop.getItem().shrink(take);
            if (drop.getItem().isEmpty()) drop.discard();
            setChanged();
            // Stops scanning drops once the pot is full so the remaining items are left untouched.
            if (food >= maxFood()) break;
        }
    }

    /** PROGRESS: a grown bug counts toward its owner; the count waits in the block until the
     *  owner is online. */
    private void credit(ServerLevel level, String counter) {
        // The count is stored in the block first, so it survives until an online owner receives
        // it.
        pendingCounts.putInt(counter, pendingCounts.getInt(counter) + 1);
        setChanged();
        flushCounts(level);
    }

    /** Drains the pending store into the owner's LIVE progress — only while the owner is online;
     *  otherwise the counts wait in the block NBT. */
    private void flushCounts(ServerLevel level) {
        if (owner == null || pendingCounts.isEmpty()) return;
        if (!(level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer sp)) return;
        // The keys are copied because entries are removed from the same tag while iterating.
        for (String key : List.copyOf(pendingCounts.getAllKeys())) {
            org.cyvitix.fate_tensura_addon.magus.MagusProgress.add(sp, key, pendingCounts.getInt(key));
            pendingCounts.remove(key);
        }
        setChanged();
    }

    public boolean addFood(ItemStack s) {
        if (!isFood(s) || food >= maxFood()) return false;
        int take = Math.min(s.getCount(), maxFood() - food);
        food += take;
        s.shrink(take);
        setChanged();
        return true;
    }

    /** INJECT — adds one bug of the tier below. A different kind is only accepted while the pot is
     *  empty or unseeded; it becomes the breeding kind and clears a choice that no longer fits. */
    public boolean insert(BugKind kind) {
        // Only bugs exactly one tier below the pot are accepted, and none at capacity.
        if (kind.tier() != tier - 1 || bugs >= shape().capacity()) return false;
        // A seeded pot that still holds bugs refuses a different kind.
        if (bugs > 0 && breeding != null && breeding != kind) return false;
        if (breeding != kind) {
            breeding = kind;
            if (choice != null && choice.parent() != kind) choice = null;
        }
        bugs++;
        setChanged(); sync();
        return true;
    }

    /** The kind the brood breeds — defaults to the first kind of the tier below when none was injected. */
    public BugKind breedingKind() {
        // A breeding kind from another tier is ignored in favour of the first kind of the tier
        // below.
        return breeding != null && breeding.tier() == tier - 1 ? breeding : BugKind.ofTier(tier - 1).get(0);
    }

    public int readyTotal() {
        int n = 0;
        for (int v : ready.values()) n += v;
        return n;
    }

    /** Cycles what extract takes: nothing selected (a live larva) or one of the ready evolved kinds. */
    public void cycleTake() {
        List<BugKind> all = new ArrayList<>();
        all.add(null);
        for (var e : ready.entrySet()) if (e.getValue() > 0) all.add(e.getKey());
        // A take that is no longer ready gives −1 here, so the cycle restarts at null, which means
        // a live larva.
        int at = all.indexOf(take);
        take = all.get((at + 1) % all.size());
        setChanged();
    }

    /** The evolutions past THIS pot's kind — the slot OPTIONS only; each still needs to be available. */
    public List<BugKind> evolutions() {
        List<BugKind> out = new ArrayList<>();
        for (var c : breedingKind().children()) if (c.tier() == tier) out.add(c);
        return out;
    }

    /** Steps the choice to the next AVAILABLE evolution, falling back to none after the last. */
    public void cycleChoice() {
        var options = evolutions();
        int at = choice == null ? -1 : options.indexOf(choice);
        BugKind next = null;
        for (int k = 1; k <= options.size(); k++) {
            int i = at + k;
            // Passing the last option ends at none rather than wrapping. Starting from none begins
            // at the first option.
            if (i >= options.size()) { next = null; break; }
            if (options.get(i).available()) { next = options.get(i); break; }
        }
        choice = next;
        setChanged();
    }

    /** EXTRACT — hands the player a jar: the selected ready kind, else a live larva. */
    public void extract(ServerPlayer player) {
        BugKind kind;
        // A selected kind with nothing ready falls through to a live larva.
        if (take != null && ready.getOrDefault(take, 0) > 0) {
            kind = take;
            ready.merge(take, -1, Integer::sum);
            // The empty entry is removed and the selection reset so cycleTake and the ready total
            // never see a zero count.
            if (ready.get(take) <= 0) { ready.remove(take); take = null; }
        } else if (bugs > 0) {
            kind = breedingKind(); // a live larva banked to the jar
            bugs--;
        } else {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.insect_pot.empty")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        ItemStack set = BugJarItem.of(kind);
        // Dropped at the player's feet when the inventory is full.
        if (!player.getInventory().add(set)) player.drop(set, false);
        level.playSound(null, worldPosition, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 1f);
        setChanged(); sync();
    }

    // ---- menu ----
    @Override public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.insect_pot_" + tier);
    }

    @Nullable
    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new InsectPotMenu(id, inv, this);
    }

    private void sync() { if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3); }

    // ---- persistence ----
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Bugs", bugs); tag.putInt("Food", food); tag.putInt("Power", power);
        var rs = new CompoundTag();
        ready.forEach((k, v) -> rs.putInt(k.id(), v));
        tag.put("ReadyKinds", rs);
        if (take != null) tag.putString("Take", take.id());
        if (breeding != null) tag.putString("Breeding", breeding.id());
        tag.putInt("Eat", eatTimer); tag.putInt("Breed", breedTimer); tag.putInt("Devour", devourTimer);
        if (choice != null) tag.putString("Choice", choice.id());
        tag.putBoolean("Formed", formed); tag.putBoolean("InWorkshop", inWorkshop);
        tag.put("PendingCounts", pendingCounts.copy());
        tag.put("Input", input.createTag(reg));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        bugs = tag.getInt("Bugs"); food = tag.getInt("Food"); power = tag.getInt("Power");
        ready.clear();
        var rs = tag.getCompound("ReadyKinds");
        // Unknown ids and non-positive counts are skipped.
        for (String k : rs.getAllKeys()) { BugKind bk = BugKind.byId(k); if (bk != null && rs.getInt(k) > 0) ready.put(bk, rs.getInt(k)); }
        // A single "Ready" count is credited to the chosen kind, only when no per-kind counts were
        // found.
        if (tag.getInt("Ready") > 0 && ready.isEmpty() && tag.contains("Choice")) { // older saves kept a single ready count
            BugKind legacy = BugKind.byId(tag.getString("Choice"));
            if (legacy != null) ready.put(legacy, tag.getInt("Ready"));
        }
        take = tag.contains("Take") ? BugKind.byId(tag.getString("Take")) : null;
        breeding = tag.contains("Breeding") ? BugKind.byId(tag.getString("Breeding")) : null;
        eatTimer = tag.getInt("Eat");
        breedTimer = tag.getInt("Breed"); devourTimer = tag.getInt("Devour");
        choice = tag.contains("Choice") ? BugKind.byId(tag.getString("Choice")) : null;
        formed = tag.getBoolean("Formed"); inWorkshop = tag.getBoolean("InWorkshop");
        var pc = tag.getCompound("PendingCounts");
        // Copied key by key because the field is final.
        for (String k : pc.getAllKeys()) pendingCounts.putInt(k, pc.getInt(k));
        // 10 is the NBT compound tag type, one per stored slot.
        if (tag.contains("Input")) input.fromTag(tag.getList("Input", 10), reg);
    }

    // ---- client sync ----
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        var tag = new CompoundTag();
        // Only what the client needs is sent. Breeding is sent as the effective kind, so the
        // client never sees an unseeded value.
        tag.putInt("Bugs", bugs); tag.putBoolean("Formed", formed); tag.putString("Breeding", breedingKind().id());
        var rs = new CompoundTag();
        ready.forEach((k, v) -> rs.putInt(k.id(), v));
        tag.put("ReadyKinds", rs);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider reg) {
        bugs = tag.getInt("Bugs"); formed = tag.getBoolean("Formed"); breeding = BugKind.byId(tag.getString("Breeding"));
        ready.clear();
        var rs = tag.getCompound("ReadyKinds");
        for (String k : rs.getAllKeys()) { BugKind bk = BugKind.byId(k); if (bk != null && rs.getInt(k) > 0) ready.put(bk, rs.getInt(k)); }
    }

    /** Read-only view of the ready evolved bugs, by kind. */
    public java.util.Map<BugKind, Integer> readyKinds() { return java.util.Collections.unmodifiableMap(ready); }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider reg) {
        // Packet updates go through the same reader as chunk sync, so both fill the same fields.
        handleUpdateTag(pkt.getTag(), reg);
    }
}
