/*
 * Serves the kingdom panel on the server. `open` sends a snapshot of the owner's burrow. `edit`
 * routes an action id to adding, removing, repairing, staffing, buying or renovating, then reopens
 * the panel so the client sees the new state. Pieces live in the burrow's own list in Burrows;
 * every change to that list is followed by `BurrowWork.invalidate` and a dirty mark on the saved
 * data. `add` checks a plan against grid bounds, overlap, pitfall rules, duplicate passages and
 * contact with existing pieces. `roomAt` and `touches` scan every piece, so their cost grows with
 * the piece count, which `MAX_PIECES` limits.
 */
package org.cyvitix.fate_tensura_addon.territory.burrow;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.PropagationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.Mice;
import org.cyvitix.fate_tensura_addon.network.DaikokutenPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/** Server side of the kingdom panel: builds its snapshot and carries out the owner's edit orders. */
public final class Kingdom {
    /** Grid bounds in cells. */
    public static final int MIN_XZ = -6, MAX_XZ = 7, MIN_Y = -3, MAX_Y = 1;
    /** Per-kingdom piece ceiling, planned or built. */
    public static final int MAX_PIECES = 160;
    /** Edit action ids. */
    public static final int ADD = 0, REMOVE = 1, WORK = 2, FOLLOW = 3, REFRESH = 4, ADD_MANY = 5, REPAIR = 6, BUY = 7, RENOVATE = 9, STAFF_ADD = 10, STAFF_REMOVE = 11;

    private Kingdom() {}

    /**
     * `edit` refuses every order from a player who lacks the Kingdom of Mice skill.
     */
    public static boolean has(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.KINGDOM_OF_MICE.get()).isPresent();
    }

    /** Sends the kingdom snapshot to the owner's panel. */
    public static void open(ServerPlayer player) {
        Burrows.Burrow b = Burrows.of(player.getServer(), player.getUUID());
        // A player without a burrow gets no packet at all.
        if (b == null) return;
        PacketDistributor.sendToPlayer(player, new DaikokutenPayloads.KingdomOpen(snapshot(player, b)));
    }

    /** Snapshot for the panel: origin, pieces (with staff and build progress), mice, mana, caps,
     * worker count, the virtue stat, the Servitude flag and the upgrade levels. */
    public static CompoundTag snapshot(ServerPlayer player, Burrows.Burrow b) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Origin", b.origin.asLong());
        ListTag pieces = new ListTag();
        ServerLevel level = level(player, b);
        // Only mice with a post are gathered here, for the Staff counts. When the burrow's level
        // is unavailable the list is empty, so every Staff count reads zero and no Percent is
        // sent.
        List<? extends DaikokuMouseEntity> mice = level == null ? List.of() : level.getEntities(
                AllEntities.DAIKOKU_MOUSE.get(),
                m -> player.getUUID().equals(m.getOwnerUUID()) && m.getPost() != null);
        for (Burrows.Piece p : b.pieces) {
            CompoundTag t = p.save();
            // Staff is written only for kinds whose staff value is positive. It counts the owner's
            // posted mice that report being posted to this piece.
            if (p.type() != null && p.type().staff() > 0) t.putInt("Staff", (int) mice.stream().filter(m -> m.postedTo(p)).count());
            if (p.status == Burrows.Status.BUILDING && level != null) {
                int[] c = BurrowWork.count(level, b, p);
                // The first count is read as what is left of the second. For 7 left of 120: 700 /
                // 120 = 5, giving 95. A total of zero reads as finished and avoids dividing by
                // zero.
                t.putInt("Percent", c[1] == 0 ? 100 : 100 - c[0] * 100 / c[1]);
            }
            pieces.add(t);
        }
        tag.put("Pieces", pieces);
        tag.putInt("Mice", Mice.count(player.getServer(), player.getUUID()));
        // Mana and its cap are truncated to whole numbers for the panel.
        tag.putInt("Mana", (int) b.mana);
        tag.putInt("ManaCap", (int) b.manaCap());
        tag.putInt("Cap", PropagationSkill.cap(player));
        int workers = 0;
        // Workers are the owner's wandering mice anywhere in the burrow's level, not only inside
        // the burrow.
        if (level != null) workers = level.getEntities(AllEntities.DAIKOKU_MOUSE.get(),
                m -> player.getUUID().equals(m.getOwnerUUID()) && m.isWandering()).size();
        tag.putInt("Workers", workers);
        tag.putInt("Virtue", (int) Virtue.get(player));
        tag.putBoolean("Servitude", SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.SERVITUDE.get()).isPresent());
        int quality = Burrows.quality(player.getServer(), player.getUUID());
        int[] levels = new int[Burrows.LINES];
        // Lines with no stored level report 0.
        for (int i = 0; i < levels.length; i++) levels[i] = Burrows.level(player.getServer(), player.getUUID(), i);
        tag.putIntArray("Levels", levels);
        tag.putInt("Quality", quality);
        // Pieces planned below the current quality.
        int old = 0;
        // These are the pieces the panel can offer to renovate, since each records the quality it
        // was planned at.
        for (Burrows.Piece p : b.pieces) if (p.style < quality) old++;
        tag.putInt("Old", old);
        return tag;
    }

    @Nullable
    private static ServerLevel level(ServerPlayer player, Burrows.Burrow b) {
        // Returns null when the server has no level for the stored dimension key.
        return player.getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(b.dimension)));
    }

    /**
     * After the switch the panel is reopened for any action id, including unknown ones and early
     * breaks.
     */
    public static void edit(ServerPlayer player, int action, CompoundTag data) {
        Burrows.Burrow b = Burrows.of(player.getServer(), player.getUUID());
        if (b == null || !has(player)) return;
        switch (action) {
            case ADD -> {
                String error = add(player, b, data);
                // The error key from `add` becomes the suffix of a translation key.
                if (error != null) player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.kingdom.error." + error)
                        .withStyle(ChatFormatting.RED), true);
            }
            case ADD_MANY -> {
                int ok = 0;
                String error = null;
                // Each entry is checked and added on its own, so earlier successes stay when a
                // later one fails. Only the first error is reported, next to the count that went
                // through.
                for (Tag e : data.getList("List", Tag.TAG_COMPOUND)) {
                    String err = add(player, b, (CompoundTag) e);
                    if (err == null) ok++; else if (error == null) error = err;
                }
                player.displayClientMessage(error == null
                                ? Component.translatable("fate_tensura_addon.kingdom.confirmed", ok)
                                .withStyle(ChatFormatting.GOLD)
                                : Component.translatable("fate_tensura_addon.kingdom.confirmed_some", ok,
                                        Component.translatable("fate_tensura_addon.kingdom.error." + error))
                                .withStyle(ChatFormatting.YELLOW), true);
            }
            case REMOVE -> {
                // A missing Index reads as 0, which the guard below rejects because the first
                // piece is protected.
                int i = data.getInt("Index");
                // The first piece and finished pieces can't be removed.
                if (i > 0 && i < b.pieces.size() && b.pieces.get(i).status != Burrows.Status.DONE) {
                    b.pieces.remove(i);
                    BurrowWork.invalidate(b);
                    Burrows.dirty(player.getServer());
                }
            }
            case WORK, FOLLOW -> {
                // Work sends the unposted mice to the core; follow calls them back to the owner.
                ServerLevel level = level(player, b);
                // `break` leaves the switch without touching any mouse, but the panel is still
                // reopened.
                if (level == null) break;
                for (DaikokuMouseEntity mouse : level.getEntities(AllEntities.DAIKOKU_MOUSE.get(),
                        m -> player.getUUID().equals(m.getOwnerUUID()) && m.getPost() == null)) {
                    mouse.setOrderedToSit(false);
                    mouse.setTarget(null);
                    // Command 1 means work and 0 means follow. Only work also points the mouse's
                    // wander target at the core.
                    mouse.setOwnerCommand(action == WORK ? 1 : 0);
                    if (action == WORK) mouse.setWanderPos(b.core());
                }
            }
            case REPAIR -> {
                ServerLevel home = level(player, b);
                // Every finished piece but the first goes back to building; exits are measured anew.
                for (int i = 1; i < b.pieces.size(); i++) {
                    Burrows.Piece piece = b.pieces.get(i);
                    // Exit lengths are measured again only when the home level is available;
                    // otherwise the old length stays.
                    if (piece.type() == PieceKind.EXIT && home != null) {
                        piece.length = BurrowPieces.exitLength(home, b, piece);
                    }
                    if (piece.status == Burrows.Status.DONE) piece.status = Burrows.Status.BUILDING;
                }
                BurrowWork.invalidate(b);
                Burrows.dirty(player.getServer());
            }
            case BUY -> Upgrades.buy(player, data.getInt("Line"));
            case RENOVATE -> Upgrades.renovate(player, b);
            case STAFF_ADD, STAFF_REMOVE -> staff(player, b, data.getInt("Index"), action == STAFF_ADD);
            default -> {}
        }
        open(player);
    }

    /**
     * Moves one mouse per order: the nearest eligible mouse to the piece's center. Adding picks an
     * unposted mouse that is not a swarm; removing picks one already posted to this piece.
     */
    private static void staff(ServerPlayer player, Burrows.Burrow b, int index, boolean add) {
        ServerLevel level = level(player, b);
        if (level == null || index < 0 || index >= b.pieces.size()) return;
        Burrows.Piece p = b.pieces.get(index);
        PieceKind kind = p.type();
        // A kind that is unknown or takes no staff makes the order do nothing, without a message.
        if (kind == null || kind.staff() <= 0) return;
        Vec3 center = BurrowPieces.box(b, p).getCenter();
        List<DaikokuMouseEntity> mice = new ArrayList<>(level.getEntities(AllEntities.DAIKOKU_MOUSE.get(),
                m -> player.getUUID().equals(m.getOwnerUUID()) && !m.isSwarm()
                        && (add ? m.getPost() == null : m.postedTo(p))));
        mice.sort(Comparator.comparingDouble(m -> m.distanceToSqr(center)));
        if (mice.isEmpty()) {
            player.displayClientMessage(Component
                    .translatable(add ? "fate_tensura_addon.kingdom.staff.none" : "fate_tensura_addon.kingdom.staff.empty")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        DaikokuMouseEntity mouse = mice.get(0);
        // The post stores the piece's cell coordinates. Clearing it sends the mouse back toward
        // the core instead of the piece.
        mouse.setPost(add ? new int[] {p.cx, p.cy, p.cz} : null);
        mouse.setOrderedToSit(false);
        mouse.setTarget(null);
        // This is the same work command that WORK gives, so the mouse heads for its wander
        // position.
        mouse.setOwnerCommand(1);
        mouse.setWanderPos(add ? BlockPos.containing(center) : b.core());
    }

    /** Checks one piece against the plan rules and adds it; returns an error key, or null when added. */
    @Nullable
    private static String add(ServerPlayer player, Burrows.Burrow b, CompoundTag data) {
        // Checks run in this order and the first failure returns its key: kind, locked, full, then
        // placement. Nothing is added unless every check passes.
        PieceKind kind = PieceKind.byId(data.getString("Kind"));
        if (kind == null || !kind.plannable()) return "kind";
        int quality = Burrows.quality(player.getServer(), player.getUUID());
        if (!kind.unlocked(quality)) return "locked";
        if (b.pieces.size() >= MAX_PIECES) return "full";
        Burrows.Piece p = new Burrows.Piece(kind.id,
                Mth.clamp(data.getInt("Variant"), 0, kind.variants(quality) - 1),
                data.getInt("X"), data.getInt("Y"), data.getInt("Z"), data.getInt("Rot") & 3);
        p.style = quality; // planned at the current quality
        // Height is 1 to 3 layers. Any Width of 2 or more becomes 3, and anything else becomes 1.
        p.height = Mth.clamp(data.getInt("Height"), 1, 3);
        p.width = data.getInt("Width") >= 2 ? 3 : 1;
        if (kind.room) {
            // Every occupied cell in bounds and free.
            for (int[] c : BurrowPieces.occupied(p)) {
                if (!inGrid(c[0], c[1], c[2])) return "bounds";
                if (roomAt(b, c[0], c[1], c[2]) != null) return "overlap";
                // No room directly under a pitfall.
                Burrows.Piece above = roomAt(b, c[0], c[1] + 1, c[2]);
                if (above != null && above.type() == PieceKind.PITFALL) return "under_pit";
            }
            // A pitfall needs the cell below it free.
            if (kind == PieceKind.PITFALL && roomAt(b, p.cx, p.cy - 1, p.cz) != null) return "pit_below";
        } else if (kind == PieceKind.PASSAGE) {
            // A passage joins its own cell to the neighbour one step along its facing. With cx=2,
            // cz=3 and a facing that steps +1 in x, the far end is (3, 3).
            Direction d = BurrowPieces.dir(p.rot);
            int bx = p.cx + d.getStepX(), bz = p.cz + d.getStepZ();
            if (!inGrid(p.cx, p.cy, p.cz) || !inGrid(bx, p.cy, bz)) return "bounds";
            // One passage per pair of cells per layer, in either direction.
            for (Burrows.Piece o : b.pieces) {
                if (o.type() != PieceKind.PASSAGE || o.cy != p.cy) continue;
                Direction od = BurrowPieces.dir(o.rot);
                int ox = o.cx + od.getStepX(), oz = o.cz + od.getStepZ();
                // Both orientations are compared, so a passage from A to B and one from B to A
                // count as the same.
                if ((o.cx == p.cx && o.cz == p.cz && ox == bx && oz == bz)
                        || (o.cx == bx && o.cz == bz && ox == p.cx && oz == p.cz)) return "duplicate";
            }
            // One end touching the burrow is enough.
            if (!touches(b, p.cx, p.cy, p.cz) && !touches(b, bx, p.cy, bz)) return "detached";
        } else {
            // Any other plannable kind must sit in the grid, touch the burrow, and have open sky
            // within reach.
            if (!inGrid(p.cx, p.cy, p.cz)) return "bounds";
            if (!touches(b, p.cx, p.cy, p.cz)) return "detached";
            ServerLevel level = level(player, b);
            // A level that is unavailable is reported as a bounds error.
            if (level == null) return "bounds";
            p.length = BurrowPieces.exitLength(level, b, p);
            // A measured length of 80 or more is rejected as having no sky in reach.
            if (p.length >= 80) return "no_sky"; // no open sky within reach
        }
        b.pieces.add(p);
        BurrowWork.invalidate(b);
        Burrows.dirty(player.getServer());
        return null;
    }

    /**
     * Bounds are inclusive: x and z run from -6 to 7 (14 cells each) and y runs from -3 to 1 (5
     * layers).
     */
    public static boolean inGrid(int x, int y, int z) {
        return x >= MIN_XZ && x <= MAX_XZ && z >= MIN_XZ && z <= MAX_XZ && y >= MIN_Y && y <= MAX_Y;
    }

    /** Which piece, if any, already occupies a cell. */
    @Nullable
    public static Burrows.Piece roomAt(Burrows.Burrow b, int x, int y, int z) {
        // The scan follows list order, so the earliest piece covering the cell is returned.
        for (Burrows.Piece p : b.pieces) {
            for (int[] c : BurrowPieces.occupied(p)) {
                if (c[0] == x && c[1] == y && c[2] == z) return p;
            }
        }
        return null;
    }

    /** A cell touches the burrow when a piece occupies it or either end of a passage on its layer lies there. */
    public static boolean touches(Burrows.Burrow b, int x, int y, int z) {
        // Passage ends are checked separately below, and only on the same layer, so a passage
        // reaches nothing above or below it.
        if (roomAt(b, x, y, z) != null) return true;
        for (Burrows.Piece p : b.pieces) {
            if (p.type() != PieceKind.PASSAGE || p.cy != y) continue;
            Direction d = BurrowPieces.dir(p.rot);
            if ((p.cx == x && p.cz == z) || (p.cx + d.getStepX() == x && p.cz + d.getStepZ() == z)) return true;
        }
        return false;
    }
}
