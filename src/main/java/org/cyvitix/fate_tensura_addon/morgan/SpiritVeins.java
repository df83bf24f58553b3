package org.cyvitix.fate_tensura_addon.morgan;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BloodFortAndromedaSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLands;
import org.cyvitix.fate_tensura_addon.magus.curse.TamamoTerritories;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.fate_tensura_addon.territory.HauntedLand;
import org.cyvitix.fate_tensura_addon.territory.Proposals;

/**
 * Severed spirit veins: areas closed for a while after the queen cuts the
 * vein beneath them, and the spiritual land regions that were laid barren
 * for good.
 * <p>
 * Closing a vein brings down every other owner's territory reaching into the
 * circle and releases the spiritual lands inside it.
 */
public final class SpiritVeins extends SavedData {
    /** How long a severed area stays closed, in ticks. */
    public static final long SEVERED_TICKS = 72_000L;

    /**
     * A closed circle in the x/z plane of one dimension, keyed by its dimension id; until is the
     * overworld game time at which it stops counting.
     */
    record Closed(String dim, double x, double z, double radius, long until) {}

    private final List<Closed> closed = new ArrayList<>();
    private final Set<Long> deadLands = new HashSet<>();

    public SpiritVeins() {
        // Each new instance empties the static copy, so barren regions from a previous world never
        // carry into the next one.
        DEAD.clear();
    }

    public static SpiritVeins get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SpiritVeins::new, SpiritVeins::load, null),
                "fate_tensura_addon_spirit_veins");
    }

    /**
     * Static copy of deadLands, filled on close and on load, so deadLand can answer from it once
     * the saved data is fetched; a concurrent set, so reads need no lock.
     */
    private static final Set<Long> DEAD = ConcurrentHashMap.newKeySet();

    /** Whether the spiritual land region was laid barren by a severed vein. */
    public static boolean deadLand(MinecraftServer server, long region) {
        // Fetching the saved data loads this server's barren regions into the static copy.
        get(server);
        return DEAD.contains(region);
    }

    /** Is {@code p} within a severed area that has not yet expired? */
    public static boolean severed(ServerLevel level, Vec3 p) {
        SpiritVeins d = get(level.getServer());
        if (d.closed.isEmpty()) return false;
        // Overworld time is the clock close stamps into until, whatever dimension level is in.
        long now = level.getServer().overworld().getGameTime();
        String dim = level.dimension().location().toString();
        boolean expired = false;
        for (Closed c : d.closed) {
            // Expired circles never match, even before they are pruned; until equal to now already
            // counts as expired.
            if (c.until <= now) { expired = true; continue; }
            double dx = p.x - c.x, dz = p.z - c.z;
            // Height is ignored, so the area is a vertical cylinder; a point exactly on the rim is
            // inside.
            if (c.dim.equals(dim) && dx * dx + dz * dz <= c.radius * c.radius) return true;
        }
        // Pruning happens only on a call that matches nothing, since a match returns first.
        if (expired) {
            d.closed.removeIf(c -> c.until <= now);
            d.setDirty();
        }
        return false;
    }

    /**
     * Sever the vein beneath {@code at}, {@code radius} around: bring down the
     * territories of others reaching into it and release the spiritual lands
     * within.
     */
    public static void close(ServerLevel level, LivingEntity queen, Vec3 at, double radius) {
        MinecraftServer server = level.getServer();
        UUID me = queen.getUUID();

        int fallen = 0;
        for (Proposals.Territory t : Proposals.near(level, at, radius)) {
            // The queen's own territories never fall.
            if (me.equals(t.owner())) continue;
            if (!reaches(t, at, radius)) continue;
            switch (t.kind()) {
                case FIELD -> {
                    BoundedField f = BoundedFields.byId(server,
                            UUID.fromString(t.key().substring("field:".length())));
                    if (f != null) BoundedFields.remove(level, f);
                }
                case HAUNTED -> HauntedLand.fade(server, t.owner());
                case TAMAMO -> TamamoTerritories.fade(server, t.owner());
                case BLOOD_FORT -> {
                    // A blood fort falls only while its owner is online.
                    ServerPlayer op = server.getPlayerList().getPlayer(t.owner());
                    if (op != null) SkillAPI.getSkillsFrom(op)
                            .getSkill(NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get())
                            .ifPresent(i -> BloodFortAndromedaSkill.fall(i, op, level));
                }
                case EMPIRE -> MorganThrones.get(server).lower(server, t.owner());
                case CLAIMS -> {
                    // only the claimed chunks actually beneath the circle
                    ChunkClaims claims = ChunkClaims.get(level);
                    // Chunks are scanned in a square r chunks around the centre chunk; radius 20
                    // gives r = 2, a 5 by 5 square.
                    int r = (int) Math.ceil(radius / 16.0);
                    ChunkPos c0 = new ChunkPos(BlockPos.containing(at));
                    for (int dx = -r; dx <= r; dx++)
                        for (int dz = -r; dz <= r; dz++) {
                            ChunkPos c = new ChunkPos(c0.x + dx, c0.z + dz);
                            // A chunk is unclaimed when its middle, at the centre's height, lies
                            // within radius plus half a chunk; radius 20 allows 28 blocks, 784
                            // squared.
                            if (Vec3.atCenterOf(c.getMiddleBlockPosition((int) at.y))
                                    .distanceToSqr(at.x, at.y, at.z) <= (radius + 8) * (radius + 8))
                                claims.unclaim(level.dimension(), c, t.owner());
                        }
                }
                // workshops fall too; any other kind is left standing
                case WORKSHOP -> {}
                // This continue skips both the count and the owner's message for kinds not listed.
                default -> { continue; }
            }
            fallen++;
            ServerPlayer op = server.getPlayerList().getPlayer(t.owner());
            if (op != null) op.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.spirit_vein_closing.yours_fell",
                    Component.translatable("fate_tensura_addon.proposal.kind." + t.kind().id()))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }

        // the area stays severed for SEVERED_TICKS
        SpiritVeins d = get(server);
        // The circle is recorded even when nothing fell.
        d.closed.add(new Closed(level.dimension().location().toString(),
                at.x, at.z, radius, server.overworld().getGameTime() + SEVERED_TICKS));

        int dead = 0;
        // Every chunk of the square is probed at y 64, corners included, with no distance test;
        // radius 20 probes 25 chunks.
        int rc = (int) Math.ceil(radius / 16.0);
        ChunkPos c0 = new ChunkPos(BlockPos.containing(at));
        for (int dx = -rc; dx <= rc; dx++)
            for (int dz = -rc; dz <= rc; dz++) {
                ChunkPos c = new ChunkPos(c0.x + dx, c0.z + dz);
                SpiritualLands.Land land = SpiritualLands.at(level, c.getMiddleBlockPosition(64));
                if (land == null) continue;
                // each region is laid barren and released only once
                if (d.deadLands.add(land.region())) {
                    DEAD.add(land.region());
                    SpiritualLands.get(server).release(land);
                    dead++;
                }
            }
        // One setDirty covers both the new circle and any new barren regions.
        d.setDirty();

        if (queen instanceof ServerPlayer p) p.sendSystemMessage(Component.translatable(
                "fate_tensura_addon.spirit_vein_closing.done", fallen, dead, (int) radius)
                .withStyle(ChatFormatting.AQUA));
    }

    /** Does the territory reach into the circle around {@code at}? */
    private static boolean reaches(Proposals.Territory t, Vec3 at, double radius) {
        // Horizontal only: the anchor's own y is used, so height never keeps a territory out.
        if (t.anchor().distanceToSqr(at.x, t.anchor().y, at.z) <= radius * radius) return true;
        if (t.contains().test(at)) return true;
        // anchor out of reach: sample three rings of 16 points for any part
        // of the territory lying inside the circle
        for (double r = radius / 3; r <= radius + 0.1; r += radius / 3)
            for (int k = 0; k < 16; k++) {
                double a = Math.PI * 2 * k / 16;
                if (t.contains().test(new Vec3(at.x + Math.cos(a) * r, at.y,
                        at.z + Math.sin(a) * r))) return true;
            }
        return false;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Closed c : closed) {
            CompoundTag e = new CompoundTag();
            e.putString("dim", c.dim);
            e.putDouble("x", c.x);
            e.putDouble("z", c.z);
            e.putDouble("r", c.radius);
            e.putLong("until", c.until);
            list.add(e);
        }
        tag.put("closed", list);
        tag.putLongArray("dead", deadLands.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    private static SpiritVeins load(CompoundTag tag, HolderLookup.Provider registries) {
        SpiritVeins d = new SpiritVeins();
        DEAD.clear(); // rebuilt from the saved dead lands
        // 10 is the NBT compound tag type, so entries of any other type are not read.
        for (Tag t : tag.getList("closed", 10)) {
            CompoundTag e = (CompoundTag) t;
            d.closed.add(new Closed(e.getString("dim"), e.getDouble("x"),
                    e.getDouble("z"), e.getDouble("r"), e.getLong("until")));
        }
        // Barren regions come back as a set, so duplicates in the array collapse.
        for (long l : tag.getLongArray("dead")) d.deadLands.add(l);
        DEAD.addAll(d.deadLands);
        return d;
    }
}
