package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.labyrinth.ILabyrinth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.KaleidoscopePayloads;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.jetbrains.annotations.Nullable;

/**
 * The pool the eye looks into: every online player, every loaded dimension,
 * and the player's own marked spots. Targets are re-verified here at
 * selection time, since the menu only shows a snapshot.
 */
public final class KaleidoscopeTargets {
    /**
     * Static helpers only.
     */
    private KaleidoscopeTargets() {
    }

    private static final String MARKS = "fate_kaleidoscope_marks";
    /**
     * Cap on saved marks; adding beyond it is silently ignored.
     */
    public static final int MAX_MARKS = 24;

    /** A resolved destination for gate, sight, or the Throne. */
    public record Target(ServerLevel level, Vec3 pos, @Nullable ServerPlayer player) {
        @Nullable
        public ServerPlayer player() {
            return player;
        }
    }

    /** Fill a menu with the current pool and open it. */
    public static void open(ServerPlayer player, int focus) {
        List<String> players = new ArrayList<>();
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            // The player itself and anyone in a sight are never offered.
            if (p == player || KaleidoscopeSight.active(p)) continue;
            if (hidden(p.level().dimension())) continue;
            // Boss area players are listed only for focus 1, sight.
            if (focus != 1 && sealedToGates(p.level().dimension()))
                continue;
            // Entry format is "uuid|name|dimension"; the menu splits on "|".
            players.add(p.getUUID() + "|" + p.getGameProfile().getName() + "|"
                    + p.level().dimension().location());
        }
        List<String> dims = new ArrayList<>();
        List<String> places = new ArrayList<>();
        for (ServerLevel level : player.server.getAllLevels()) {
            ResourceKey<Level> dim = level.dimension();
            if (hidden(dim)) continue;
            if (focus != 1 && sealedToGates(dim)) continue;
            // the labyrinth is offered only as a place, resolved to its heart
            if (!labyrinth(dim)) dims.add(dim.location().toString());
            // Overworld entries use the world spawn; other dimensions use x 0, z 0 at sea level.
            BlockPos spawn = dim == Level.OVERWORLD
                    ? level.getSharedSpawnPos()
                    : BlockPos.ZERO.atY(level.getSeaLevel());
            // "@" plus the dimension id as label, then dimension and x|y|z, the same five fields
            // as a mark.
            places.add("@" + dim.location() + "|" + dim.location()
                    + "|" + spawn.getX() + "|" + spawn.getY() + "|" + spawn.getZ());
        }
        ListTag saved = marks(player);
        for (Tag tag : saved) {
            CompoundTag mark = (CompoundTag) tag;
            // marks in the boss area are labelled as reachable by sight only
            if (focus != 1
                    && mark.getString("Dim").equals(BOSS_AREA.toString())) {
                places.add(mark.getString("Name") + " (sight only)|" + mark.getString("Dim") + "|"
                        + mark.getInt("X") + "|" + mark.getInt("Y") + "|" + mark.getInt("Z"));
                continue;
            }
            places.add(mark.getString("Name") + "|" + mark.getString("Dim") + "|"
                    + mark.getInt("X") + "|" + mark.getInt("Y") + "|" + mark.getInt("Z"));
        }
        PacketDistributor.sendToPlayer(player, new KaleidoscopePayloads.Open(focus,
                ObservationRoom.inOwnRoom(player) || KaleidoscopeSight.fromRoom(player),
                players, dims, places, saved.size()));
    }

    /** Apply the chosen method to the chosen destination, re-verified now. */
    public static void choose(ServerPlayer player, int focus, String playerId,
                              String dimension, int x, int y, int z) {
        // Both checks run again on choice, not only when the menu opened.
        if (!ObservationRoom.hasKaleidoscope(player) || !JewelSword.carries(player)) return;
        Target target = resolve(player, playerId, dimension, x, y, z);
        if (target == null) return;
        // Sight is tried before the boss area check, so only sight reaches that dimension.
        if (focus == 1) {
            KaleidoscopeSight.start(player, target);
            return;
        }
        if (sealedToGates(target.level().dimension())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.gate_sealed")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // mode 3 calls a parallel self to the target, only from the own room
        if (focus == 3) {
            // Outside the own room mode 3 does nothing, without a message.
            if (ObservationRoom.inOwnRoom(player)) ParallelSelves.call(player, target);
            return;
        }
        // opening a gate ends any running sight first
        if (KaleidoscopeSight.active(player)) KaleidoscopeSight.end(player);
        KaleidoscopeGate.open(player, target);
    }

    /* ----- resolution ----- */

    /** Dimensions the eye refuses outright: the observation room and the reality marble. */
    static boolean hidden(ResourceKey<Level> dim) {
        // ResourceKey instances are interned, so identity comparison matches.
        return dim == ObservationRoom.DIMENSION
                || dim == RealityMarble.DIMENSION;
    }

    /** The boss area is sight-only for the eye: gates and parallel selves
     * never reach it. */
    static boolean sealedToGates(ResourceKey<Level> dim) {
        // Compares the location rather than the key.
        return dim.location().equals(BOSS_AREA);
    }

    private static final ResourceLocation BOSS_AREA =
            ResourceLocation.fromNamespaceAndPath("tensura", "boss_area");
    /** Tensura's labyrinth dimension. */
    private static final ResourceLocation LABYRINTH =
            ResourceLocation.fromNamespaceAndPath("tensura", "labyrinth");

    static boolean labyrinth(ResourceKey<Level> dim) {
        return dim.location().equals(LABYRINTH);
    }

    /** Where to enter the labyrinth: its passed entrance position if set, else
     * its entrance; null with a message while it is not loaded yet. */
    private static @Nullable Vec3 labyrinthHeart(ServerPlayer player, ServerLevel level) {
        ILabyrinth labyrinth = TensuraStorages.getLabyrinthFrom(level);
        // Null with a message; resolve then returns null and the choice is dropped.
        if (labyrinth == null || !labyrinth.isLoaded()) {
            player.displayClientMessage(Component
                            .translatable("tensura.command.labyrinth.generating")
                            .withStyle(ChatFormatting.GOLD),
                    true);
            return null;
        }
        Vec3 heart = labyrinth.getPassedEntrancePos();
        return heart != null ? heart : labyrinth.getEntrancePos();
    }

    private static ListTag marks(ServerPlayer player) {
        return player.getPersistentData().getList(MARKS, Tag.TAG_COMPOUND);
    }

    /** Add a mark (remove below 0) or remove the mark at that index, then reopen the menu. */
    public static void mark(ServerPlayer player, int focus, String name, int remove) {
        ListTag marks = marks(player);
        if (remove >= 0) {
            // An out-of-range index is ignored; the menu still reopens.
            if (remove < marks.size()) marks.remove(remove);
        } else {
            // the room, the marble and the labyrinth cannot be marked
            if (hidden(player.level().dimension())
                    || labyrinth(player.level().dimension())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.kaleidoscope.no_mark_here")
                        .withStyle(ChatFormatting.GRAY), true);
            } else if (marks.size() < MAX_MARKS) {
                CompoundTag mark = new CompoundTag();
                String clean = name.strip();
                // Blank names become "Mark n" with n = count + 1, e.g. three marks give "Mark 4".
                // Others keep 24 chars, and "|" becomes "/" so menu fields still split.
                mark.putString("Name", clean.isEmpty() ? "Mark " + (marks.size() + 1)
                        : clean.substring(0, Math.min(24, clean.length())).replace("|", "/"));
                mark.putString("Dim", player.level().dimension().location().toString());
                mark.putInt("X", player.getBlockX());
                mark.putInt("Y", player.getBlockY());
                mark.putInt("Z", player.getBlockZ());
                marks.add(mark);
            }
        }
        // Written back every time, including when nothing changed.
        player.getPersistentData().put(MARKS, marks);
        open(player, focus);
    }

    /** The menu's entry, freshly verified: a player by UUID, or a dimension
     * and position. Null when the entry no longer resolves. */
    public static @Nullable Target resolve(ServerPlayer player, String playerId,
                                           String dimension, int x, int y, int z) {
        // A non-empty id means a player entry; the position fields are then ignored.
        if (!playerId.isEmpty()) {
            ServerPlayer target;
            try {
                target = player.server.getPlayerList().getPlayer(UUID.fromString(playerId));
            } catch (IllegalArgumentException notAUuid) {
                // Malformed ids are dropped without a message.
                return null; // not a UUID
            }
            // Players in the boss area are not refused here; choose rejects them for gates and
            // parallel selves.
            if (target == null || target == player || hidden(target.level().dimension())) {
                player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.kaleidoscope.lost_player")
                        .withStyle(ChatFormatting.GRAY), true);
                return null;
            }
            // The feet position; sight adds the eye height itself.
            return new Target(target.serverLevel(), target.position(), target);
        }
        ResourceLocation id = ResourceLocation.tryParse(dimension);
        if (id == null) return null;
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = player.server.getLevel(key);
        if (level == null || hidden(key)) return null;
        if (labyrinth(key)) {
            // the labyrinth is entered at its heart, never at the given spot
            Vec3 heart = labyrinthHeart(player, level);
            return heart == null ? null : new Target(level, heart, null);
        }
        // clamp into the level's build height
        int cy = Math.max(level.getMinBuildHeight(),
                Math.min(level.getMaxBuildHeight() - 3, y));
        int limit = 30_000_000; // the world's coordinate limit
        // x and z are clamped to ±30,000,000 and centred on the block; y is not centred.
        return new Target(level, new Vec3(
                Math.max(-limit, Math.min(limit, x)) + 0.5, cy,
                Math.max(-limit, Math.min(limit, z)) + 0.5), null);
    }

    /** Nudge a destination up to a standable spot in column (x,z). */
    public static Vec3 standable(ServerLevel level, Vec3 pos) {
        BlockPos p = BlockPos.containing(pos);
        // Block to chunk coordinates (>> 4 divides by 16); the call loads the chunk so the block
        // reads are real.
        level.getChunk(p.getX() >> 4, p.getZ() >> 4); // make sure it's loaded
        // Scans at most 96 blocks up, stopping 3 below max build height.
        for (int dy = 0; dy < 96 && p.getY() + dy < level.getMaxBuildHeight() - 3; dy++) {
            BlockPos at = p.above(dy);
            // Needs three stacked blocks with no collision shape; x and z keep their exact values.
            if (level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                    && level.getBlockState(at.above()).getCollisionShape(level, at.above()).isEmpty()
                    && level.getBlockState(at.above(2)).getCollisionShape(level, at.above(2)).isEmpty()) {
                return new Vec3(pos.x, at.getY(), pos.z);
            }
        }
        // No clear spot found: the original position is used unchanged.
        return pos;
    }

    public static double distance(Entity from, Target to) {
        // Across dimensions the distance is infinite.
        return from.level() == to.level() ? from.position().distanceTo(to.pos())
                : Double.POSITIVE_INFINITY;
    }
}
