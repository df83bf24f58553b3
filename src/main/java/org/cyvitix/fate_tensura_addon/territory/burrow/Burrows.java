package org.cyvitix.fate_tensura_addon.territory.burrow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.workshop.FieldPool;
import org.jetbrains.annotations.Nullable;

/** Saved data holding every player's burrow and their upgrade levels. */
public final class Burrows extends SavedData {

    /** Horizontal size of a grid cell in blocks. */
    public static final int CELL = 7;
    /** Vertical size of a grid layer in blocks. */
    public static final int LAYER = 6;
    /** Base mana cap; every finished shrine adds to it, luxury shrines more. */
    public static final double MANA_CAP = 200_000.0;
    /**
     * Bonus for each finished plain shrine. A base cap with one plain and one luxury shrine gives
     * 200,000 + 100,000 + 150,000 = 450,000.
     */
    public static final double SHRINE_MANA = 100_000.0;
    public static final double LUXURY_SHRINE_MANA = 150_000.0;
    /** Upgrade line indices and the number of lines. */
    public static final int PICKAXE = 0, QUALITY = 1, KNIFE = 2, HOE = 3, SCYTHE = 4, LINES = 5;

    /** Build state of a piece. */
    public enum Status { PLANNED, BUILDING, DONE }

    /** One planned or built piece. Position is in cell units relative to the burrow origin. */
    public static final class Piece {
        public final String kind;
        public int variant;
        public int cx, cy, cz;
        /** Rotation in quarter turns. */
        public int rot;
        /** Height in layers. */
        public int height;
        public int width; // passages: 1 or 3 blocks
        public int length; // measured exit length
        /** Quality level the piece was planned at. */
        public int style;
        public Status status = Status.PLANNED;
        public int progress;
        /**
         * Cached world box for contains(). It is not saved, so it is rebuilt on first use after
         * load.
         */
        @Nullable
        transient AABB box;

        public Piece(String kind, int variant, int cx, int cy, int cz, int rot) {
            this.kind = kind;
            this.variant = variant;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.rot = rot;
        }

        public PieceKind type() {
            return PieceKind.byId(kind);
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Kind", kind);
            // The array order is the save format, and load() reads it back by index. Style sits
            // last at index 10, so arrays of only ten entries still load, with style 0.
            tag.putIntArray("Data", new int[] { variant, cx, cy, cz, rot, height, width, length,
                    status.ordinal(), progress, style });
            return tag;
        }

        public static Piece load(CompoundTag tag) {
            int[] d = tag.getIntArray("Data");
            // Needs at least ten entries in Data.
            Piece p = new Piece(tag.getString("Kind"), d[0], d[1], d[2], d[3], d[4]);
            p.height = d[5];
            p.width = d[6];
            p.length = d[7];
            // An ordinal above the known range loads as the last status, DONE.
            p.status = Status.values()[Math.min(d[8], Status.values().length - 1)];
            p.progress = d[9];
            if (d.length > 10) p.style = d[10];
            return p;
        }
    }

    /** One player's burrow: its origin, its pieces and its stored mana. */
    public static final class Burrow {
        public final UUID owner;
        public final String dimension;
        public final BlockPos origin;
        public final List<Piece> pieces = new ArrayList<>();
        /** Stored mana, drawn through {@link #pool}. */
        public double mana;
        public Burrow(UUID owner, String dimension, BlockPos origin) {
            this.owner = owner;
            this.dimension = dimension;
            this.origin = origin;
        }

        /** World position of a grid cell. */
        public BlockPos cell(int cx, int cy, int cz) {
            // Cells are 7 blocks wide and layers 6 high, so cell (2, -1, 0) lies at origin + (14,
            // -6, 0).
            return origin.offset(cx * CELL, cy * LAYER, cz * CELL);
        }

        public BlockPos core() {
            return origin.offset(6, 1, 6);
        }

        /** Mana cap: the base plus a bonus for every finished shrine. */
        public double manaCap() {
            double cap = MANA_CAP;
            for (Piece p : pieces) {
                // An unknown kind gives a null type, which fails the SHRINE test and adds nothing.
                if (p.status != Status.DONE || p.type() != PieceKind.SHRINE) continue;
                cap += p.type().isLuxury(p.variant) ? LUXURY_SHRINE_MANA : SHRINE_MANA;
            }
            return cap;
        }

        /** Whether a position lies in any started piece; each piece's box is cached once computed. */
        public boolean contains(Vec3 pos) {
            for (Piece p : pieces) {
                // A piece that is still planned and has no progress has no box yet, so it never
                // counts as inside.
                if (p.status == Status.PLANNED && p.progress == 0) continue;
                if (p.box == null) p.box = BurrowPieces.box(this, p);
                if (p.box.contains(pos)) return true;
            }
            return false;
        }
    }

    /**
     * Insertion order keeps the save order stable. at() returns the first burrow in this order
     * that matches.
     */
    private final Map<UUID, Burrow> burrows = new LinkedHashMap<>();
    /** Upgrade levels per owner, one entry per line. */
    private final Map<UUID, int[]> upgrades = new LinkedHashMap<>();

    /**
     * One instance per server, always kept in the overworld's storage whatever dimension a burrow
     * lies in.
     */
    public static Burrows get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(Burrows::new, Burrows::load, null),
                        "fate_tensura_addon_burrows");
    }

    /** Dimension key of a level as stored in a burrow. */
    public static String dimension(Level level) {
        return level.dimension().location().toString();
    }

    public static Collection<Burrow> all(MinecraftServer server) {
        return get(server).burrows.values();
    }

    @Nullable
    public static Burrow of(MinecraftServer server, UUID owner) {
        return get(server).burrows.get(owner);
    }

    /** The burrow in this level that contains the position, if any. */
    @Nullable
    public static Burrow at(ServerLevel level, Vec3 pos) {
        String dim = dimension(level);
        for (Burrow b : get(level.getServer()).burrows.values()) {
            if (b.dimension.equals(dim) && b.contains(pos)) return b;
        }
        return null;
    }

    /** Whether the entity stands inside the owner's burrow. */
    public static boolean inside(Entity entity, UUID owner) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        Burrow b = of(level.getServer(), owner);
        // Feet rest exactly on a floor's top face. Testing 0.1 higher keeps the point off the
        // boundary between the floor block and the space above.
        return b != null && b.dimension.equals(dimension(level))
                && b.contains(entity.position().add(0, 0.1, 0));
    }

    public static Burrow create(ServerLevel level, UUID owner, BlockPos origin) {
        Burrows data = get(level.getServer());
        // Stores an immutable copy of the position, so a mutable position passed in cannot move
        // the origin later.
        Burrow b = new Burrow(owner, dimension(level), origin.immutable());
        // One burrow per owner: this replaces any earlier burrow of the same owner. Upgrade levels
        // are kept separately and stay.
        data.burrows.put(owner, b);
        data.setDirty();
        return b;
    }

    /** Drops the owner's burrow. */
    public static void abandon(MinecraftServer server, UUID owner) {
        Burrows data = get(server);
        // Marks dirty only when a burrow was actually removed. Upgrades survive abandoning.
        if (data.burrows.remove(owner) != null) data.setDirty();
    }

    /** A removed core, or a block removed inside the first piece, takes its burrow with it. */
    public static void coreRemoved(ServerLevel level, BlockPos pos) {
        Burrows data = get(level.getServer());
        String dim = dimension(level);
        // && binds tighter than ||, so the isEmpty check guards get(0). The box is computed fresh
        // here rather than read from the cache. Every matching burrow in this dimension is
        // removed.
        if (data.burrows.values().removeIf(b -> b.dimension.equals(dim)
                && (b.core().equals(pos) || !b.pieces.isEmpty()
                && BurrowPieces.box(b, b.pieces.get(0)).contains(Vec3.atCenterOf(pos))))) {
            data.setDirty();
        }
    }

    /** Whether the core block of a burrow in this loaded level is no longer a core. */
    public static boolean shrineLost(ServerLevel level, Burrow b) {
        // An unloaded core is never reported as lost, and its chunk is not read.
        return b.dimension.equals(dimension(level)) && level.isLoaded(b.core())
                && !(level.getBlockState(b.core()).getBlock() instanceof BurrowCoreBlock);
    }

    /** The owner's burrow mana as a pool when the position lies inside that burrow, else null. */
    @Nullable
    public static FieldPool pool(MinecraftServer server, UUID owner, String dimension, Vec3 at) {
        Burrow b = of(server, owner);
        if (b == null || !b.dimension.equals(dimension) || !b.contains(at)) return null;
        // The pool reads the burrow captured here. Mana is handed out in whole units: a request of
        // 5.9 with 100 stored gives 5, and a request of 20 with 12.7 stored gives 12 and leaves
        // 0.7.
        return amount -> {
            int given = (int) Math.min(amount, b.mana);
            b.mana -= given;
            // An empty draw leaves the data clean.
            if (given > 0) get(server).setDirty();
            return given;
        };
    }

    public static int level(MinecraftServer server, UUID owner, int line) {
        int[] u = get(server).upgrades.get(owner);
        // A missing owner or a line past the stored array reads as level 0.
        return u != null && line < u.length ? u[line] : 0;
    }

    public static int tools(MinecraftServer server, UUID owner) {
        return level(server, owner, PICKAXE);
    }

    /** Level of the quality line; new pieces record it in {@link Piece#style}. */
    public static int quality(MinecraftServer server, UUID owner) {
        return level(server, owner, QUALITY);
    }

    public static void upgrade(MinecraftServer server, UUID owner, int line, int level) {
        Burrows data = get(server);
        int[] old = data.upgrades.get(owner);
        // Always writes a fresh LINES-long array, so shorter stored arrays grow. The line must be
        // 0 to LINES-1.
        int[] u = new int[LINES];
        if (old != null) System.arraycopy(old, 0, u, 0, Math.min(old.length, u.length));
        u[line] = level;
        data.upgrades.put(owner, u);
        data.setDirty();
    }

    public static void dirty(MinecraftServer server) {
        get(server).setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Burrow b : burrows.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Owner", b.owner);
            t.putString("Dimension", b.dimension);
            t.putLong("Origin", b.origin.asLong());
            t.putDouble("Mana", b.mana);
            ListTag pieces = new ListTag();
            for (Piece p : b.pieces) pieces.add(p.save());
            t.put("Pieces", pieces);
            list.add(t);
        }
        tag.put("Burrows", list);
        ListTag ups = new ListTag();
        for (Map.Entry<UUID, int[]> e : upgrades.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Owner", e.getKey());
            t.putIntArray("Levels", e.getValue());
            ups.add(t);
        }
        tag.put("Upgrades", ups);
        return tag;
    }

    private static Burrows load(CompoundTag tag, HolderLookup.Provider registries) {
        Burrows data = new Burrows();
        for (Tag e : tag.getList("Burrows", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) e;
            Burrow b = new Burrow(t.getUUID("Owner"), t.getString("Dimension"),
                    BlockPos.of(t.getLong("Origin")));
            for (Tag p : t.getList("Pieces", Tag.TAG_COMPOUND)) {
                b.pieces.add(Piece.load((CompoundTag) p));
            }
            b.mana = t.getDouble("Mana");
            data.burrows.put(b.owner, b);
        }
        for (Tag e : tag.getList("Upgrades", Tag.TAG_COMPOUND)) {
            int[] l = ((CompoundTag) e).getIntArray("Levels");
            int[] u = new int[LINES];
            // Stored level arrays are padded or cut to exactly LINES entries.
            System.arraycopy(l, 0, u, 0, Math.min(l.length, u.length));
            data.upgrades.put(((CompoundTag) e).getUUID("Owner"), u);
        }
        return data;
    }
}
