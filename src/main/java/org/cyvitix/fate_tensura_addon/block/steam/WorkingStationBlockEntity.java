/*
 * Backs a workstation block that employs HelterSkelterEntity workers, burns an integer fuel
 * counter, pulls and pushes items through the item handlers around it, digs an 8x8 mine shaft
 * layer by layer, and times hipokute stems when a greenhouse is fitted. `serverTick` runs every
 * 100 ticks. It prunes workers who moved to another station, sends workers away once the mine is
 * finished, and refreshes this station's entry in the static `GREENHOUSES` map. `inGreenhouse`
 * then reads that map by position alone. Mining progress (`mineLayer`, `mineIndex`, `mineDone`) is
 * saved to NBT; the per-worker `claims` map and `GREENHOUSES` live only in memory.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * 作業小屋のブロックエンティティ。従業員の登録、燃料、周囲のチェスト、採掘の進捗、温室を管理する。
 * 燃料はアイテムではなく int で持つ。
 */
public class WorkingStationBlockEntity extends BlockEntity {
    /** 登録できる従業員の総数はこの 2 倍まで。 */
    public static final int MAX_WORKERS = 8;
    /** 作業小屋階層の上限（拡張で +1、範囲と人数が広がる）。 */
    public static final int MAX_TIER = 3;
    /** 木炭 1 個の燃料。 */
    public static final int FUEL_PER_CHARCOAL = 32;
    /** 燃料上限。 */
    public static final int MAX_FUEL = 2048;
    /** 採掘領域の半辺（穴は 8×8）。 */
    public static final int MINE_HALF = 4;

    /** 最外周一周のマス数（8×8 の外周 = 28）。 */
    private static final int RING = 28;

    @Nullable
    private UUID owner;
    /**
     * Fuel units, not items: a charcoal or coal adds 32 and a coal block adds 288. `feed` stops at
     * `MAX_FUEL`, `hasFuel` refills only from 0 and `burn` takes one unit per call.
     */
    private int fuel;
    /** 温室を嵌めたか。 */
    private boolean greenhouse;
    /**
     * When set, the next `serverTick` clears it, marks the entity changed and pops one compost
     * module item above the block.
     */
    private boolean compost;
    /**
     * Ranges from 0 to `MAX_TIER`. Each step raises the worker and guard caps and the field and
     * lumber radii.
     */
    private int tier;
        /** 最寄りの造窩（AngrbodaBlockEntity）の位置。 */
    @Nullable
    private BlockPos hub;
    /** 登録中の従業員の UUID。 */
    private final List<UUID> workers = new ArrayList<>();

    /** 鉱山の進捗：-1 は本体直下の層、0 以降は採掘層。 */
    private int mineLayer = -1;
    /** 現在の層で次に調べるマスの番号。 */
    private int mineIndex;
    /** 最下層を掘り終えたら true（鉱山作業員は退勤）。 */
    private boolean mineDone;

    public WorkingStationBlockEntity(BlockPos pos, BlockState state) {
        super(AllBlocks.WORKING_STATION_BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    /** 現在の従業員。 */
    public List<UUID> workers() {
        return workers;
    }

    public int tier() {
        return tier;
    }

    /**
     * 拡張を嵌めて階層を 1 上げる。
     * @return 上限未満で拡張できれば true
     */
    public boolean fitExpansion() {
        // A station already at tier 3 refuses, so the caller can keep the expansion item.
        if (tier >= MAX_TIER) return false;
        tier++;
        setChanged();
        return true;
    }

    /** 造窩にコンポストモジュールが付いていれば true。 */
    public boolean clearsLeaves() {
        // Returns false while the level is unset or no hub entity is found at the stored position.
        AngrbodaBlockEntity m = level == null ? null : AngrbodaBlockEntity.at(level, hub);
        return m != null && m.modules(AngrbodaBlockEntity.Module.COMPOST) > 0;
    }

    /** 作業役の頭数上限（2＋2×階層）。保安課と掘り切った鉱山は 0。 */
    public int maxWorkers() {
        // Returns 0 for guard stations and for finished mines, so `hasRoomFor` turns away every
        // new WORK hire there.
        if (job() == WorkingStationBlock.Job.GUARD || (job() == WorkingStationBlock.Job.MINING && mineDone))
            return 0;
        // Tier 0 gives 2 workers and tier 3 gives 8.
        return 2 + 2 * tier;
    }

    /** 作業役の従業員を外し、同じ持ち主の造窩があればそこへ移し、なければ解任する。 */
    private void dismissMiners(ServerLevel level) {
        // The hub is looked up once before the loop; a null hub means every dismissed miner simply
        // leaves.
        AngrbodaBlockEntity m = AngrbodaBlockEntity.at(level, hub);
        // Iterates over a copy because `removeWorker` mutates `workers` inside the loop. Only
        // loaded WORK-role entities are touched, so guards stay registered.
        for (UUID id : java.util.List.copyOf(workers)) {
            if (level.getEntity(id) instanceof org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity hs
                    && hs.getRole() == org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role.WORK) {
                removeWorker(id);
                // The worker joins the hub only when the hub has an owner equal to this station's
                // owner; otherwise it leaves its station.
                if (m != null && m.getOwner() != null && m.getOwner().equals(owner)) m.enlist(hs); else hs.leaveStation();
            }
        }
    }

    // --- 温室 ---


    /** 秘薬ステムごとの成長開始ゲーム時刻（保存される）。 */
    private final java.util.Map<BlockPos, Long> hipokuteSince = new java.util.HashMap<>();

    /** 成長の起点を今の時刻で刻む（上書きでリセット）。 */
    public void hipokuteChanged(BlockPos pos) {
        // `immutable()` keeps a mutable position passed by the caller from changing the map key
        // later. Calling this again resets the stem's clock.
        if (level != null) hipokuteSince.put(pos.immutable(), level.getGameTime());
        setChanged();
    }

    /** ステムが頃合いになるまでのティック数。 */
    public static final int HIPOKUTE_STAGE_TICKS = 4800;

    /** このステムは頃合いか（記録時刻からの経過で判定）。 */
    public boolean hipokuteReady(BlockPos pos) {
        if (level == null) return false;
        Long since = hipokuteSince.get(pos);
        // Calling the ready check on an untracked stem starts its timer, so it becomes ready 4800
        // ticks after this first check.
        if (since == null) { hipokuteChanged(pos); return false; } // 追跡始まる前から居たステムは今から計時
        // For example, a stem recorded at tick 10000 is ready from tick 14800 on.
        return level.getGameTime() - since >= HIPOKUTE_STAGE_TICKS;
    }

    /** ステムの記録を消す。 */
    public void hipokuteGone(BlockPos pos) {
        if (hipokuteSince.remove(pos) != null) setChanged();
    }

    /** 次元ごとの稼働中の温室：位置 → {半径, 最終登録ティック}。 */
    private static final java.util.Map<net.minecraft.resources.ResourceKey<Level>,
            java.util.Map<BlockPos, int[]>> GREENHOUSES = new java.util.concurrent.ConcurrentHashMap<>();

    /** 稼働中の温室の範囲内にあるか。 */
    public static boolean inGreenhouse(Level level, BlockPos pos) {
        // Holds only stations whose `serverTick` saw `growsHipokute()` true. The check goes by
        // position, so any caller in the same dimension can ask.
        java.util.Map<BlockPos, int[]> fields = GREENHOUSES.get(level.dimension());
        if (fields == null) return false;
        long now = level.getGameTime();
        for (var e : fields.entrySet()) {
            int[] f = e.getValue(); // {半径, 最終登録ティック}
            // 400 ティック以上登録の更新が無い温室は無視する
            if ((int) now - f[1] > 20 * 20 || (int) now - f[1] < 0) continue;
            BlockPos c = e.getKey();
            // The area is a square in x and z of side 2r+1 around the station, plus or minus 2
            // blocks in y. At tier 1, r is 6.
            if (Math.abs(pos.getX() - c.getX()) <= f[0]
                    && Math.abs(pos.getZ() - c.getZ()) <= f[0]
                    && Math.abs(pos.getY() - c.getY()) <= 2) return true;
        }
        return false;
    }

        /** 保安役の頭数上限（保安課 2＋2×階層／他職種 1＋階層）。 */
    public int maxGuards() {
        // A guard station at tier 2 allows 6 guards; any other job at tier 2 allows 3.
        return job() == WorkingStationBlock.Job.GUARD ? 2 + 2 * tier : 1 + tier;
    }


        /** 畑区の半径。 */
    public int fieldRadius() {
        // Tier 0 gives 4 and tier 3 gives 10. This radius also sets the greenhouse reach and the
        // seed keep count.
        return 4 + 2 * tier;
    }

    /** 植林区の半径。 */
    public int lumberRadius() {
        return 10 + 3 * tier;
    }

        /** 指定役割の従業員数（読み込まれていない者は作業役として数える）。 */
    public int count(ServerLevel level, org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role role) {
        // Unloaded workers count as WORK here, so a guard that is not loaded can be counted
        // against the worker cap instead.
        int n = 0;
        for (UUID id : workers) {
            var e = level.getEntity(id);
            org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role r =
                    e instanceof org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity hs
                            ? hs.getRole() : org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role.WORK;
            if (r == role) n++;
        }
        return n;
    }

    /** その役割で配備できるか：総数と役割ごとの上限で判定する。 */
    public boolean hasRoomFor(ServerLevel level, org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role role) {
        // The overall cap of 16 applies across all roles before the per-role cap is checked.
        if (workers.size() >= 2 * MAX_WORKERS) return false;
        return role == org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Role.GUARD
                ? count(level, role) < maxGuards() : count(level, role) < maxWorkers();
    }

    /** 総数上限だけで判定する。 */
    public boolean hasRoom() {
        return workers.size() < 2 * MAX_WORKERS;
    }

    /** 従業員を登録する。 */
    public void addWorker(UUID id) {
        // Duplicates are ignored, but `setChanged` runs either way.
        if (!workers.contains(id)) workers.add(id);
        setChanged();
    }

    /** 従業員を除名する。 */
    public void removeWorker(UUID id) {
        if (workers.remove(id)) setChanged();
    }

    /** 別の小屋に所属替えした従業員を除名する。 */
    public void pruneWorkers(ServerLevel level) {
        // Only loaded HelterSkelterEntity instances whose station is some other position are
        // dropped. Unloaded IDs are kept until they can be checked.
        if (workers.removeIf(id -> {
            var e = level.getEntity(id); // 読み込まれていない者は残す
            return e instanceof org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity hs
                    && !this.worldPosition.equals(hs.getStation());
        })) setChanged();
    }

    /** 配下の従業員を全員解任し、登録を空にする。 */
    public void releaseAll(ServerLevel level) {
        // Only workers still pointing at this station are told to leave; the list is then emptied
        // regardless, unloaded IDs included.
        for (UUID id : java.util.List.copyOf(workers)) {
            var e = level.getEntity(id);
            if (e instanceof org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity hs
                    && worldPosition.equals(hs.getStation())) {
                hs.leaveStation();
            }
        }
        workers.clear();
    }

    // --- ワークチェスト ---

    /** 周囲 3x3 の同じ高さと真上にあるアイテムハンドラを集める。 */
    public List<IItemHandler> chests() {
        List<IItemHandler> found = new ArrayList<>();
        if (level == null) return found;
        // Probes the 8 neighbours at the same height plus the block directly above, giving at most
        // 9 positions.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    if (dx == 0 && dz == 0 && dy == 0) continue; // 中心＝本体
                    if (dy == 1 && (dx != 0 || dz != 0)) continue; // 上段は真上だけ
                    IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK,
                            worldPosition.offset(dx, dy, dz), null);
                    // A handler that another position already returned (by `equals`) is listed
                    // once, so items are not counted twice.
                    if (handler != null && !found.contains(handler)) found.add(handler);
                }
            }
        }
        return found;
    }

    public boolean hasChest() {
        return !chests().isEmpty();
    }

    /** 空きスロットが 1 つでもあるか。 */
    public boolean hasSpace() {
        for (IItemHandler handler : chests()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                if (handler.getStackInSlot(i).isEmpty()) return true;
            }
        }
        return false;
    }

    /** チェストへ格納。満杯なら足元に落とす。 */
    public void store(ItemStack stack) {
        // Works on a copy, so the caller's stack is not consumed by the insert calls.
        ItemStack left = stack.copy();
        for (IItemHandler handler : chests()) {
            left = ItemHandlerHelper.insertItemStacked(handler, left, false);
            if (left.isEmpty()) return;
        }
        // Leftovers spawn as an item entity just above the block centre instead of being lost.
        if (level != null && !left.isEmpty()) {
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5, left));
        }
    }

        /** 条件一致のチェスト内総数。 */
    public int count(java.util.function.Predicate<ItemStack> filter) {
        int total = 0;
        for (IItemHandler handler : chests()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (!s.isEmpty() && filter.test(s)) total += s.getCount();
            }
        }
        return total;
    }

    /** 条件一致の 1 個を取り出す。preferred があればそれに合うものを先に探す。 */
    public ItemStack takeOne(java.util.function.Predicate<ItemStack> filter,
                             @Nullable java.util.function.Predicate<ItemStack> preferred) {
        if (preferred != null) {
            // The recursive call passes a null preference, so it recurses at most one level. It
            // finds a match for both predicates before falling back to `filter` alone.
            ItemStack got = takeOne(filter.and(preferred), null);
            if (!got.isEmpty()) return got;
        }
        for (IItemHandler handler : chests()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (!s.isEmpty() && filter.test(s)) {
                    // Extraction is real, not simulated. A handler that refuses to give the item
                    // returns empty, and the scan moves on.
                    ItemStack out = handler.extractItem(i, 1, false);
                    if (!out.isEmpty()) return out; // 取り出せなければ次の候補へ
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** 最寄りの造窩の位置。 */
    @Nullable
    public BlockPos getHub() {
        return hub;
    }

    public void setHub(@Nullable BlockPos hub) {
        this.hub = hub;
    }


    // --- 温室 ---

    public boolean hasGreenhouse() {
        return greenhouse;
    }

    /** 温室を嵌める。 */
    public void fitGreenhouse() {
        greenhouse = true;
        setChanged();
    }

    /** 温室があり、造窩に薬の供給があるときに秘薬を育てる。 */
    public boolean growsHipokute() {
        if (!greenhouse || level == null) return false;
        AngrbodaBlockEntity m = AngrbodaBlockEntity.at(level, this.hub);
        return m != null && m.hasMedicine();
    }

    /** 樹苗。 */
    public static final java.util.function.Predicate<ItemStack> SAPLINGS = s -> s.is(net.minecraft.tags.ItemTags.SAPLINGS);

    /** 作物ブロックを置くアイテム。 */
    public static final java.util.function.Predicate<ItemStack> SEEDS = s -> {
        var item = s.getItem();
        return item instanceof net.minecraft.world.item.BlockItem bi
                && bi.getBlock() instanceof net.minecraft.world.level.block.CropBlock;
    };

    /** tensura の秘薬の種。 */
    public static final java.util.function.Predicate<ItemStack> HIPOKUTE_SEEDS = s ->
            net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).equals(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("tensura", "hipokute_seeds"));

    public static final java.util.function.Predicate<ItemStack> BONE_MEAL =
            s -> s.is(net.minecraft.world.item.Items.BONE_MEAL);

    /** tensura の魔晶石各種（名前で判定）。 */
    public static final java.util.function.Predicate<ItemStack> MAGIC_CRYSTALS = s -> {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem());
        return id.getNamespace().equals("tensura") && id.getPath().endsWith("quality_magic_crystal");
    };

    /** 入力品の基本の保持数。 */
    private static final int KEEP = 64;
    /** 採掘マスの予約が切れるまでのティック数。 */
    private static final int CLAIM_TICKS = 600;

    /** 補充要求：品目の条件と量。 */
    public record Need(java.util.function.Predicate<ItemStack> filter, int amount) {}

    /** 今の職種で不足している品目。 */
    public List<Need> needs() {
        List<Need> out = new ArrayList<>();
        WorkingStationBlock.Job job = job();
        // A fuel request is raised only when the job burns fuel, the counter is under 64 and the
        // chests hold fewer than 8 fuel items. A request asks for 16.
        if (job.needsFuel() && fuel < KEEP && count(WorkingStationBlockEntity::isFuel) < 8) out.add(new Need(WorkingStationBlockEntity::isFuel, 16));
        if (job == WorkingStationBlock.Job.LUMBER && count(SAPLINGS) < 4) out.add(new Need(SAPLINGS, 8));
        if (job == WorkingStationBlock.Job.FARMING && count(SEEDS) < 8) out.add(new Need(SEEDS, 16));
        if (job == WorkingStationBlock.Job.FARMING && count(BONE_MEAL) < 8) out.add(new Need(BONE_MEAL, 16));
        if (job == WorkingStationBlock.Job.FARMING && greenhouse) { // 温室用の種と魔晶石
            if (count(HIPOKUTE_SEEDS) < 4) out.add(new Need(HIPOKUTE_SEEDS, 8));
            if (count(MAGIC_CRYSTALS) < 4) out.add(new Need(MAGIC_CRYSTALS, 8));
        }
        return out;
    }

    /** 畑区のマス数。 */
    public int fieldCells() {
        int side = fieldRadius() * 2 + 1;
        // Tier 0: side 9, so 81 − 9 = 72 cells; tier 3: side 21, so 441 − 9 = 432 cells.
        return side * side - 9; // 中央 3x3 を除く
    }

    /** 入力品の保持数：畑区の種は畑のマス数以上。 */
    private int keep(ItemStack stack) {
        // On a tier 0 farm, seeds are kept up to max(64, 72) = 72, so one planting pass can cover
        // the whole field.
        return job() == WorkingStationBlock.Job.FARMING && SEEDS.test(stack)
                ? Math.max(KEEP, fieldCells()) : KEEP;
    }

    /** 今の職種の入力品か（燃料を含む）。 */
    private boolean isInput(ItemStack stack) {
        // Fuel counts as an input for every job, so it is never treated as surplus up to its keep
        // limit.
        if (isFuel(stack)) return true;
        return switch (job()) {
            case LUMBER -> SAPLINGS.test(stack);
            case FARMING -> SEEDS.test(stack) || BONE_MEAL.test(stack)
                    || (greenhouse && (HIPOKUTE_SEEDS.test(stack) || MAGIC_CRYSTALS.test(stack)));
            default -> false;
        };
    }

    /** 余剰品があるか：入力品は保持数を越えた分、それ以外はすべて。 */
    public boolean hasSurplus() {
        return !surplus(false, 1).isEmpty();
    }

    /** 余剰品を実際に抜き出す。 */
    public List<ItemStack> takeSurplus(int maxStacks) {
        return surplus(true, maxStacks);
    }

    private List<ItemStack> surplus(boolean take, int maxStacks) {
        List<ItemStack> out = new ArrayList<>();
        java.util.Map<net.minecraft.world.item.Item, Integer> kept = new java.util.HashMap<>();
        for (IItemHandler handler : chests()) {
            // `maxStacks` is checked per slot, so `hasSurplus` (maxStacks 1) stops at the first
            // surplus slot it finds.
            for (int i = 0; i < handler.getSlots() && out.size() < maxStacks; i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (s.isEmpty()) continue;
                if (isInput(s)) {
                    // `kept` totals across slots and handlers per item. With two 40-sapling slots
                    // and a limit of 64, the first keeps 40 and gives 0, and the second keeps 24
                    // and gives 16.
                    int already = kept.getOrDefault(s.getItem(), 0);
                    int keep = Math.max(0, Math.min(s.getCount(), keep(s) - already));
                    kept.put(s.getItem(), already + keep);
                    int spare = s.getCount() - keep;
                    // When not taking, copies are returned, so `hasSurplus` leaves the chests
                    // unchanged.
                    if (spare > 0) out.add(take ? handler.extractItem(i, spare, false) : s.copyWithCount(spare));
                } else {
                    // Anything that is not an input for the current job counts as surplus in full.
                    out.add(take ? handler.extractItem(i, s.getCount(), false) : s.copy());
                }
            }
        }
        // Drops empty results from extractions the handler refused, so callers see only real
        // stacks.
        out.removeIf(ItemStack::isEmpty);
        return out;
    }

    /** チェストへ入れ、入り切らなかった分を返す。 */
    public ItemStack insert(ItemStack stack) {
        ItemStack left = stack.copy();
        for (IItemHandler handler : chests()) {
            // Unlike `store`, nothing is dropped; the caller gets the remainder back to handle
            // itself.
            left = ItemHandlerHelper.insertItemStacked(handler, left, false);
            if (left.isEmpty()) break;
        }
        return left;
    }


    public int getFuel() {
        return fuel;
    }

    /** 1 個あたりの燃料（木炭・石炭・石炭ブロック）。 */
    public static int fuelValue(ItemStack stack) {
        if (stack.is(net.minecraft.world.item.Items.CHARCOAL) || stack.is(net.minecraft.world.item.Items.COAL)) return FUEL_PER_CHARCOAL;
        // A coal block is worth nine coal, that is 288 units.
        if (stack.is(net.minecraft.world.item.Items.COAL_BLOCK)) return FUEL_PER_CHARCOAL * 9;
        return 0;
    }

    public static boolean isFuel(ItemStack stack) {
        return fuelValue(stack) > 0;
    }

    /**
     * 上限まで燃料を受け取り、使った個数を返す。
     */
    public int feed(ItemStack stack) {
        int value = fuelValue(stack);
        if (value <= 0) return 0;
        // Only whole items that fit under the cap are taken. With fuel at 2000, one charcoal fits
        // (48 / 32 = 1) but no coal block (48 / 288 = 0).
        int taken = Math.max(0, Math.min(stack.getCount(), (MAX_FUEL - fuel) / value));
        fuel += taken * value;
        if (taken > 0) setChanged();
        return taken;
    }

    /**
     * 燃料が無ければチェストから 1 個補充する。チェストにも無ければ false。
     */
    public boolean hasFuel() {
        if (fuel > 0) return true;
        // 石炭ブロックは他の燃料が無いときだけ使う
        ItemStack burnt = takeOne(WorkingStationBlockEntity::isFuel,
                s -> !s.is(net.minecraft.world.item.Items.COAL_BLOCK));
        // Coal blocks are still used as a last resort because `takeOne` falls back to the plain
        // fuel filter.
        if (burnt.isEmpty()) return false;
        fuel += fuelValue(burnt);
        setChanged();
        return true;
    }

    /** 燃料を 1 消費し、時々煙を出す。 */
    public void burn() {
        // Never goes below zero. `setChanged` runs even when the counter was already empty.
        if (fuel > 0) fuel--;
        setChanged();
        // The 1-in-4 roll means smoke appears on about a quarter of burn calls.
        if (level instanceof ServerLevel sl && sl.random.nextInt(4) == 0) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    worldPosition.getX() + 0.72, worldPosition.getY() + 1.05, worldPosition.getZ() + 0.65,
                    2, 0.05, 0.05, 0.05, 0.02);
        }
    }

    public boolean isMineDone() {
        return mineDone;
    }

    /** 掘り進めた層数。 */
    public int mineDepth() {
        // Layer −1 (the cells under the block) reports depth 0.
        return Math.max(0, mineLayer);
    }

    /** 穴の総深さ（本体の 2 下から最下層の 1 つ上まで）。 */
    public int mineTotal() {
        // Example: a block at y 64 with a minimum build height of −64 gives 126 layers, y 62 down
        // to −63.
        return level == null ? 0 : Math.max(0, worldPosition.getY() - 2 - level.getMinBuildHeight());
    }

    // --- 8x8 採掘領域 ---

    private int x0() {
        return worldPosition.getX() - MINE_HALF;
    }

    private int z0() {
        return worldPosition.getZ() - MINE_HALF;
    }

    /** 8x8 の外周 28 マスの i 番目（上辺→右辺→下辺→左辺の順）。 */
    private BlockPos ringCell(int i, int y) {
        int x0 = x0();
        int z0 = z0();
        // The walk yields 8 + 7 + 7 + 6 = 28 distinct cells, and no corner is repeated.
        int last = MINE_HALF * 2 - 1; // 7
        i = Math.floorMod(i, RING);
        if (i <= last) return new BlockPos(x0 + i, y, z0);                      // 上辺
        // After subtracting 7, the value runs from 1, so the top-right corner is not emitted
        // twice. For example, i = 10 becomes 3, giving (x0+7, z0+3).
        i -= last;
        if (i <= last) return new BlockPos(x0 + last, y, z0 + i);               // 右辺
        i -= last;
        if (i <= last) return new BlockPos(x0 + last - i, y, z0 + last);        // 下辺
        i -= last;
        // Only values 1 to 6 reach here, so (x0, z0) is left to index 0.
        return new BlockPos(x0, y, z0 + last - i);                              // 左辺
    }

    /** 層番号の y 座標（層 0 は本体の 2 下）。 */
    private int layerY(int layer) {
        return worldPosition.getY() - 2 - layer;
    }

    /**
     * 鉱山の穴の真上（同じ x・z 範囲）にあるか。
     */
    public boolean overPit(BlockPos pos) {
        return job() == WorkingStationBlock.Job.MINING && inPit(pos.getX(), pos.getZ());
    }

    private boolean inPit(int x, int z) {
        return x >= x0() && x < x0() + MINE_HALF * 2
                && z >= z0() && z < z0() + MINE_HALF * 2;
    }

    private BlockPos cell(int layer, int index) {
        // Layer −1 sits at y − 1 and uses ring indices 0 and 1. Mining layers scan row by row:
        // index 19 is (x0+3, z0+2).
        int y = layerY(layer);
        return layer < 0 ? ringCell(index, y)
                : new BlockPos(x0() + index % (MINE_HALF * 2), y, z0() + index / (MINE_HALF * 2));
    }

    private int cellsIn(int layer) {
        // Both counts bound `mineIndex` in `mineTarget`.
        return layer < 0 ? 2 : (MINE_HALF * 2) * (MINE_HALF * 2); // 本体直下の層は 2 マス／採掘層は全マス
    }

    /** このマスを掘る必要が無いか。層ごとに外周の 1 マスを丸石の足場にし、液体は消す。 */
    private boolean settled(ServerLevel level, int layer, BlockPos pos) {
        // The step cell for layer n is ring index n, so the cobblestone steps spiral around the
        // shaft wall as it deepens.
        if (layer >= 0 && pos.equals(ringCell(layer, pos.getY()))) {
            // 足場のマス：空気・置き換え可能・落下ブロックなら丸石にする
            BlockState step = level.getBlockState(pos);
            if (step.isAir() || step.canBeReplaced() || step.getBlock() instanceof net.minecraft.world.level.block.FallingBlock)
                level.setBlockAndUpdate(pos, Blocks.COBBLESTONE.defaultBlockState());
            return true; // 足場は掘らない
        }
        var state = level.getBlockState(pos);
        // This changes the world: settling a liquid cell removes it, so checking a cell can also
        // clear it.
        if (!state.getFluidState().isEmpty() && state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            return true;
        }
        // Air, unbreakable blocks and blocks with a block entity count as done and are never
        // handed to a worker.
        return state.isAir()
                || state.getDestroySpeed(level, pos) < 0f // 破壊不能
                || level.getBlockEntity(pos) != null; // ブロックエンティティ付きは触らない
    }

    /**
     * 作業員に次の採掘マスを割り振る。同じマスを 2 人に渡さない。
     * 全層を掘り終えたら null。
     */
    @Nullable
    public BlockPos mineTarget(UUID worker) {
        if (!(level instanceof ServerLevel sl) || mineDone) return null;
        long now = sl.getGameTime();
        // Claims older than 600 ticks, or held by IDs no longer registered, are freed before any
        // cell is chosen.
        claims.entrySet().removeIf(e -> now - e.getValue().since() > CLAIM_TICKS || !workers.contains(e.getKey()));
        // If eight layers are used up in one call, it returns null; the next call resumes from the
        // saved layer.
        for (int guard = 0; guard < 8; guard++) { // 1 回の呼び出しで進む層は 8 まで
            // The layer at the minimum build height itself is never mined; reaching it marks the
            // mine done and frees every claim.
            if (layerY(mineLayer) <= sl.getMinBuildHeight()) {
                mineDone = true;
                claims.clear();
                setChanged();
                return null;
            }
            // Sealing runs once per layer, when the scan starts at index 0, before any cell of
            // that layer is handed out.
            if (mineIndex == 0 && mineLayer >= 0) sealLayer(sl, layerY(mineLayer));
            // `mineIndex` only moves past settled cells, so saved progress never skips an unmined
            // cell.
            while (mineIndex < cellsIn(mineLayer)
                    && settled(sl, mineLayer, cell(mineLayer, mineIndex)))
                mineIndex++;
            // A finished layer clears all claims, because claims on the old layer no longer apply.
            if (mineIndex >= cellsIn(mineLayer)) { mineLayer++; mineIndex = 0; claims.clear(); setChanged(); continue; }
            // 自分の予約がまだ有効ならそのまま続ける
            Claim mine = claims.get(worker);
            // The y check drops a claim left over from an earlier layer.
            if (mine != null && !settled(sl, mineLayer, mine.pos()) && mine.pos().getY() == layerY(mineLayer))
                return mine.pos();
            // Scans from the first unsettled cell; cells that another worker has claimed are
            // skipped, not shared.
            for (int i = mineIndex; i < cellsIn(mineLayer); i++) {
                BlockPos pos = cell(mineLayer, i);
                if (settled(sl, mineLayer, pos)) continue;
                boolean taken = false;
                for (java.util.Map.Entry<UUID, Claim> e : claims.entrySet())
                    if (!e.getKey().equals(worker) && e.getValue().pos().equals(pos)) { taken = true; break; }
                if (taken) continue;
                claims.put(worker, new Claim(pos, now));
                return pos;
            }
            return null; // 残りのマスはすべて他の作業員が予約済み
        }
        return null;
    }

    public void releaseClaim(UUID worker) {
        claims.remove(worker);
    }

    private record Claim(BlockPos pos, long since) {}

    /** 作業員ごとの採掘マスの予約。 */
    private final java.util.Map<UUID, Claim> claims = new java.util.HashMap<>();

    /** 穴の 1 マス外側の液体を丸石で塞ぐ。 */
    private void sealLayer(ServerLevel level, int y) {
        // Covers the one-block border around the 8x8 pit at this y, turning any fluid there into
        // cobblestone so it cannot flow in.
        for (int x = x0() - 1; x <= x0() + MINE_HALF * 2; x++)
            for (int z = z0() - 1; z <= z0() + MINE_HALF * 2; z++) {
                if (inPit(x, z)) continue;
                BlockPos p = new BlockPos(x, y, z);
                if (!level.getFluidState(p).isEmpty())
                    level.setBlockAndUpdate(p, Blocks.COBBLESTONE.defaultBlockState());
            }
    }

        /** ブロックの職種。{@link WorkingStationBlock} でなければ鉱山扱い。 */
    public WorkingStationBlock.Job job() {
        return getBlockState().getBlock() instanceof WorkingStationBlock wsb ? wsb.job()
                : WorkingStationBlock.Job.MINING;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WorkingStationBlockEntity station) {
        // Runs only on the server and only on game times divisible by 100, so all the upkeep below
        // happens every 5 seconds.
        if (level.getGameTime() % 100L != 0L || !(level instanceof ServerLevel sl)) return;
        // Pruning runs first, so the dismissal below sees only workers still assigned here.
        station.pruneWorkers(sl);
        if (station.job() == WorkingStationBlock.Job.MINING && station.mineDone)
            station.dismissMiners(sl);
        if (station.compost) { station.compost = false; station.setChanged(); net.minecraft.world.level.block.Block.popResource(sl, pos.above(), new ItemStack(org.cyvitix.fate_tensura_addon.Fate_tensura_addon.COMPOST_MODULE.get())); }
        java.util.Map<BlockPos, int[]> fields = GREENHOUSES.computeIfAbsent(sl.dimension(), k -> new java.util.concurrent.ConcurrentHashMap<>());
        // Writing the current time renews the entry each tick run; when the greenhouse stops
        // qualifying, the entry is removed at once instead of waiting out the 400 ticks.
        if (station.growsHipokute()) fields.put(pos.immutable(), new int[]{station.fieldRadius(), (int) sl.getGameTime()});
        else fields.remove(pos);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A missing owner writes no key; `loadAdditional` reads that back as null.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Fuel", fuel);
        tag.putBoolean("Greenhouse", greenhouse);

        tag.putBoolean("Compost", compost);
        net.minecraft.nbt.ListTag plants = new net.minecraft.nbt.ListTag();
        for (var e : hipokuteSince.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.put("Pos", net.minecraft.nbt.NbtUtils.writeBlockPos(e.getKey()));
            p.putLong("Since", e.getValue());
            plants.add(p);
        }
        tag.put("Hipokute", plants);
        tag.putInt("Tier", tier);
        ListTag list = new ListTag();
        // Each UUID is stored as an int-array tag, which is why loading asks for list type 11.
        for (UUID id : workers) list.add(net.minecraft.nbt.NbtUtils.createUUID(id));
        tag.put("Workers", list);
        tag.putInt("MineLayer", mineLayer);
        tag.putInt("MineIndex", mineIndex);
        tag.putBoolean("MineDone", mineDone);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        fuel = tag.getInt("Fuel");
        greenhouse = tag.getBoolean("Greenhouse");

        compost = tag.getBoolean("Compost");
        hipokuteSince.clear();
        // Type 10 selects compound entries. Entries whose position cannot be read are skipped.
        for (net.minecraft.nbt.Tag t : tag.getList("Hipokute", 10)) {
            CompoundTag p = (CompoundTag) t;
            net.minecraft.nbt.NbtUtils.readBlockPos(p, "Pos").ifPresent(bp -> hipokuteSince.put(bp, p.getLong("Since")));
        }
        // Clamped so that saved data cannot push the tier above `MAX_TIER`.
        tier = Math.min(MAX_TIER, tag.getInt("Tier"));
        workers.clear();
        for (net.minecraft.nbt.Tag t : tag.getList("Workers", 11))
            workers.add(net.minecraft.nbt.NbtUtils.loadUUID(t));
        // `getInt` would return 0 for a missing key, which would skip the under-block layer; the
        // default of −1 starts there instead.
        mineLayer = tag.contains("MineLayer") ? tag.getInt("MineLayer") : -1; // 無ければ本体直下の層から
        mineIndex = tag.getInt("MineIndex");
        mineDone = tag.getBoolean("MineDone");
    }

    @Nullable
    public static WorkingStationBlockEntity at(Level level, @Nullable BlockPos pos) {
        // The loaded check stops a lookup from reaching into unloaded chunks; an unset position
        // gives null.
        if (pos == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof WorkingStationBlockEntity be ? be : null;
    }

    /** 本体の中心から距離 8 未満か。 */
    public boolean inReach(net.minecraft.world.entity.Entity entity) {
        // Compares squared distances, so the reach is strictly less than 8 blocks from the block
        // centre.
        return entity.distanceToSqr(worldPosition.getCenter()) < 8 * 8;
    }
}
