/*
 * Keeps a server-wide registry of magus workshops in saved data attached to the overworld. Each
 * workshop is keyed by a dimension-and-core string, so one core holds at most one entry. Every
 * static set overload funnels into one writer that replaces, skips or erases an entry; on any real
 * change it marks the data dirty and invalidates the WorkshopShells cache. Queries fetch the
 * instance through get on each call and scan every entry, filtering by dimension, owner, family
 * and grade, and domain checks hand shape tests to family-specific classes. A separate set of keys
 * records workshops whose eternal winter is switched off, and it is saved alongside the entries.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouTerritory;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TelluricDomain;
import org.cyvitix.fate_tensura_addon.morgan.SpiritVeins;
import org.jetbrains.annotations.Nullable;

/**
 * 魔术工坊注册表，存于主世界的存档数据中。
 *
 * <p>每座工坊由 {@link Entry} 描述，按「维度 + 核心位置」索引（同一核心再次写入即覆盖）；
 * {@code grade<=0} 的写入会抹除该工坊。查询大多按主人与 {@link MagusFamily} 限定。</p>
 */
public final class Workshops extends SavedData {

    /**
     * 一座工坊：维度、核心位置、朝向、主人、等级、内部范围 {@code interior}、所属家系 {@code family}
     * 与蓝图风格 {@code style}。
     */
    public record Entry(String dimension, BlockPos core, Direction front, UUID owner, int grade, AABB interior,
                        MagusFamily family, int style) {

        /**
         * Seven-argument form for callers without a blueprint style; style defaults to 0, the same
         * value load uses when Style is missing.
         */
        public Entry(String dimension, BlockPos core, Direction front, UUID owner, int grade, AABB interior,
                     MagusFamily family) {
            this(dimension, core, front, owner, grade, interior, family, 0);
        }

        /** 按家系、风格与给定等级取蓝图（{@link WorkshopBlueprint#forGrade}）。 */
        public WorkshopBlueprint shell(int grade) {
            return WorkshopBlueprint.forGrade(family, style, grade);
        }

        /** 是否为 Einzbern 家系的工坊。 */
        public boolean einzbern() {
            return family == MagusFamily.EINZBERN;
        }
    }

    /**
     * Keyed by key(dimension, core); set, load and winterOff all use this same key format, so the
     * two collections line up per workshop.
     */
    private final Map<String, Entry> entries = new HashMap<>();
    /** 永久冬景被关闭的工坊核心键。 */
    private final Set<String> winterOff = new HashSet<>();

    /**
     * Joins the dimension id and the packed BlockPos.asLong of the core with a bar, so the same
     * core in two dimensions gives two distinct keys.
     */
    private static String key(String dimension, BlockPos core) {
        return dimension + "|" + core.asLong();
    }

    /**
     * Always resolves through the overworld's data storage, so workshops in every dimension share
     * one instance; the first call either creates an empty one or builds it with load.
     */
    public static Workshops get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Workshops::new, Workshops::load, null), "fate_tensura_addon_workshops");
    }

    private static String dimension(Level level) {
        return level.dimension().location().toString();
    }

    /** Einzbern 家系的便捷重载。 */
    public static void set(ServerLevel level, BlockPos core, Direction front, UUID owner, int grade, AABB interior) {
        set(level, core, front, owner, grade, interior, MagusFamily.EINZBERN);
    }

    /** 写入某家系的工坊（风格 0；{@code grade<=0} 抹除）。 */
    public static void set(ServerLevel level, BlockPos core, Direction front, UUID owner, int grade, AABB interior, MagusFamily family) {
        set(level, core, front, owner, grade, interior, family, 0);
    }

    /** 带蓝图风格的写入（{@code grade<=0} 抹除）。 */
    public static void set(ServerLevel level, BlockPos core, Direction front, UUID owner, int grade, AABB interior, MagusFamily family, int style) {
        // The stored entry is read before deciding, so an unchanged rewrite can be detected below.
        Workshops data = get(level.getServer());
        String key = key(dimension(level), core);
        Entry old = data.entries.get(key);
        if (grade <= 0) {
            // Erasing a workshop that is not registered changes nothing: the data is not marked
            // dirty and the shell cache is kept.
            if (data.entries.remove(key) != null) {
                data.setDirty();
                WorkshopShells.invalidate();
            }
            return;
        }
        // core.immutable() stops a mutable BlockPos passed by the caller from altering the stored
        // entry later.
        Entry entry = new Entry(dimension(level), core.immutable(), front, owner, grade, interior, family, style);
        // Record equality compares every component, including the AABB, family and style, so any
        // difference in them counts as a change.
        if (!entry.equals(old)) { // 无改动 → 不标脏、不清缓存
            data.entries.put(key, entry);
            data.setDirty();
            WorkshopShells.invalidate();
        }
    }

    /**
     * 同维度、同家系、{@code owner} 拥有、等级 ≥ {@code minGrade}，且 {@code pos} 落在其内部范围
     * （向外膨胀 {@code margin}）内的第一座工坊；无则 null。
     */
    @Nullable
    public static Entry ownedAt(ServerLevel level, BlockPos pos, UUID owner, MagusFamily family, int minGrade, double margin) {
        // The block centre is tested, and AABB.contains excludes the max faces; when several
        // workshops match, the result follows HashMap iteration order.
        String dim = dimension(level);
        Vec3 at = Vec3.atCenterOf(pos);
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (entry.dimension.equals(dim) && entry.family() == family && entry.owner.equals(owner)
                    && entry.grade >= minGrade && entry.interior.inflate(margin).contains(at)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 同维度内距 {@code pos} 核心最近的、{@code owner} 拥有、同家系且等级 ≥ {@code minGrade} 的工坊
     * （无则 null），不要求 {@code pos} 在其范围内。
     */
    @Nullable
    public static Entry nearestOwnedEntry(ServerLevel level, BlockPos pos, UUID owner, MagusFamily family, int minGrade) {
        String dim = dimension(level);
        Entry best = null;
        // Squared distances avoid a square root per entry; on a tie the entry met first in
        // iteration order is kept.
        double bestD = Double.MAX_VALUE;
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (entry.dimension.equals(dim) && entry.family() == family && entry.owner.equals(owner)
                    && entry.grade >= minGrade) {
                double d = entry.core.distSqr(pos);
                if (d < bestD) {
                    bestD = d;
                    best = entry;
                }
            }
        }
        return best;
    }

    /**
     * {@link #nearestOwnedEntry} 的距离版：到最近那座工坊核心的距离（无则 -1）。
     */
    public static double nearestOwned(ServerLevel level, BlockPos pos, UUID owner, MagusFamily family, int minGrade) {
        String dim = dimension(level);
        // -1 means none found, and the best < 0 test lets the first match be accepted whatever its
        // distance.
        double best = -1;
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (entry.dimension.equals(dim) && entry.family() == family && entry.owner.equals(owner)
                    && entry.grade >= minGrade) {
                double d = Math.sqrt(entry.core.distSqr(pos));
                if (best < 0 || d < best) best = d;
            }
        }
        return best;
    }

    /** 内部范围包含 {@code pos} 的任一工坊（不分家系与主人；无则 null）。 */
    @Nullable
    public static Entry containing(ServerLevel level, BlockPos pos) {
        String dim = dimension(level);
        Vec3 at = Vec3.atCenterOf(pos);
        // 灵脉被切断处不算在任何工坊内
        if (SpiritVeins.severed(level, at)) return null;
        // Only the plain interior is tested here, with no margin and no family-specific domain
        // shape.
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (entry.dimension.equals(dim) && entry.interior.contains(at)) return entry;
        }
        return null;
    }

    /** 该区块是否与任一工坊的领域相交。 */
    public static boolean domainTouches(ServerLevel level, ChunkPos chunk) {
        String dim = dimension(level);
        // The chunk is treated as a half-open block range: chunk x 0 spans 0 up to 16, so x1 is
        // the max block plus one.
        double x0 = chunk.getMinBlockX(), z0 = chunk.getMinBlockZ();
        double x1 = chunk.getMaxBlockX() + 1, z1 = chunk.getMaxBlockZ() + 1;
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (!entry.dimension.equals(dim)) continue;
            if (entry.grade >= 3 && entry.einzbern()) { // Einzbern 3 级以上：以核心为圆心、半径 64 的圆
                double cx = entry.core.getX() + 0.5, cz = entry.core.getZ() + 0.5;
                // Clamping the core centre into the chunk rectangle gives the chunk's nearest
                // point; e.g. a centre at x 100.5 against a chunk spanning 0 to 16 clamps to 16,
                // 84.5 away, beyond the 64 radius.
                double nx = Math.max(x0, Math.min(cx, x1)), nz = Math.max(z0, Math.min(cz, z1));
                if ((nx - cx) * (nx - cx) + (nz - cz) * (nz - cz) <= 64.0 * 64.0) return true;
            } else { // 其余：内部范围水平外扩 4 格后的投影
                AABB box = entry.interior.inflate(4, 0, 4);
                // The inequalities are strict, so a box that only shares an edge with the chunk
                // does not count as touching.
                if (box.maxX > x0 && box.minX < x1 && box.maxZ > z0 && box.minZ < z1) return true;
            }
        }
        return false;
    }

    /**
     * {@code pos} 所在领域的工坊主人（取第一座命中的工坊；无则 null）。判定按家系与等级分派到
     * {@link TelluricDomain}、{@link Laboratory}、{@link EternalWinter} 或 {@link MatouTerritory}/外扩的内部范围。
     */
    @Nullable
    public static UUID domainOwnerAt(ServerLevel level, BlockPos pos) {
        String dim = dimension(level);
        Vec3 at = Vec3.atCenterOf(pos);
        if (SpiritVeins.severed(level, at)) return null; // 灵脉被切断：不属任何领域
        for (Entry entry : get(level.getServer()).entries.values()) {
            if (!entry.dimension.equals(dim)) continue;
            // Branches are tried in order: Tohsaka at grade 4 or more, Paracelsus at any grade,
            // Einzbern at grade 3 or more, and otherwise the Matou test or the interior widened by
            // 4. A Tohsaka workshop below grade 4 therefore ends in the last branch.
            boolean inside = entry.family() == MagusFamily.TOHSAKA && entry.grade >= 4
                    ? TelluricDomain.inside(entry, at.x, at.z)
                    : entry.family() == MagusFamily.PARACELSUS
                            ? Laboratory.inside(entry, at.x, at.z)
                    : entry.grade >= 3 && entry.einzbern()
                            ? EternalWinter.inZone(entry.core, at.x, at.z)
                            : MatouTerritory.inside(entry, at.x, at.z) || entry.interior.inflate(4, 0, 4).contains(at);
            // The first hit in map iteration order wins, so overlapping domains have no defined
            // priority.
            if (inside) return entry.owner;
        }
        return null;
    }

    /**
     * 该工坊的永久冬景是否开启（Einzbern、等级 ≥ 3 且未被关闭，见 {@link #toggleWinter}）。
     */
    public static boolean winterOn(MinecraftServer server, Entry entry) {
        // Winter is on by default for a qualifying workshop; only presence of its key in winterOff
        // turns it off.
        return entry.grade >= 3 && entry.einzbern() && !get(server).winterOff.contains(key(entry.dimension, entry.core));
    }

    /** 切换指定工坊的永久冬景。返回切换后是否为「开」。 */
    public static boolean toggleWinter(ServerLevel level, BlockPos core) {
        Workshops data = get(level.getServer());
        String key = key(dimension(level), core);
        boolean on = !data.winterOff.remove(key); // 原本没关 → 现在关（记入 off）；原本关 → 现在开（移出 off）
        if (on) data.winterOff.add(key);
        data.setDirty();
        // Trace: key absent, so remove gives false, on becomes true, the key is added and false is
        // returned, meaning winter is now off; a present key is removed and true is returned.
        return !on;
    }

    public static Collection<Entry> all(MinecraftServer server) {
        // Returns the map's live values view, not a copy, so later set calls show through it.
        return get(server).entries.values();
    }

    /** {@code owner} 拥有的该家系工坊数。 */
    public static int count(MinecraftServer server, UUID owner, MagusFamily family) {
        int n = 0;
        // Counts across every dimension; grade is not checked, since set removes an entry instead
        // of keeping it at grade 0.
        for (Entry entry : get(server).entries.values()) if (entry.owner.equals(owner) && entry.family == family) n++;
        return n;
    }

    /** {@code owner} 所有工坊中的最高等级（无则 0）。 */
    public static int bestGrade(MinecraftServer server, UUID owner) {
        int best = 0;
        // Spans every dimension and family; an owner with no workshops gets 0.
        for (Entry entry : get(server).entries.values()) if (entry.owner.equals(owner)) best = Math.max(best, entry.grade);
        return best;
    }

    /**
     * Each entry becomes a compound in the Workshops list and each disabled-winter key a string in
     * WinterOff; load reads back the same tag names.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag e = new CompoundTag();
            e.putString("Dim", entry.dimension);
            e.putLong("Core", entry.core.asLong());
            e.putUUID("Owner", entry.owner);
            e.putInt("Grade", entry.grade);
            e.putString("Front", entry.front.getSerializedName());
            e.putString("Family", entry.family.id());
            e.putInt("Style", entry.style);
            AABB box = entry.interior;
            // The (int) casts truncate toward zero, so only whole-number box corners return
            // unchanged from load.
            e.putIntArray("Box", new int[]{(int) box.minX, (int) box.minY, (int) box.minZ, (int) box.maxX, (int) box.maxY, (int) box.maxZ});
            list.add(e);
        }
        tag.put("Workshops", list);
        ListTag off = new ListTag();
        for (String key : winterOff) off.add(StringTag.valueOf(key));
        tag.put("WinterOff", off);
        return tag;
    }

    /**
     * Matched against MagusFamily.id(), the same id that save writes.
     */
    private static MagusFamily family(String id) {
        for (MagusFamily f : MagusFamily.values()) if (f.id().equals(id)) return f;
        return MagusFamily.EINZBERN; // 未知 id 回落为 Einzbern
    }

    private static Workshops load(CompoundTag tag, HolderLookup.Provider registries) {
        Workshops data = new Workshops();
        // 10 is the NBT compound tag type and 8, used below, the string type; getList gives an
        // empty list when the stored list holds another type.
        for (Tag t : tag.getList("Workshops", 10)) {
            CompoundTag e = (CompoundTag) t;
            int[] b = e.getIntArray("Box");
            // An entry without a six-int Box is dropped rather than loaded with a guessed
            // interior.
            if (b.length != 6) continue;
            // An unknown or missing Front name makes byName return null, which falls back to
            // NORTH.
            Direction front = Direction.byName(e.getString("Front"));
            Entry entry = new Entry(e.getString("Dim"), BlockPos.of(e.getLong("Core")),
                    front == null ? Direction.NORTH : front, e.getUUID("Owner"), e.getInt("Grade"),
                    new AABB(b[0], b[1], b[2], b[3], b[4], b[5]), family(e.getString("Family")), e.getInt("Style"));
            // Re-keyed from the stored dimension and core, so a later duplicate in the list
            // replaces an earlier one.
            data.entries.put(key(entry.dimension, entry.core), entry);
        }
        for (Tag t : tag.getList("WinterOff", 8)) data.winterOff.add(t.getAsString());
        return data;
    }
}
