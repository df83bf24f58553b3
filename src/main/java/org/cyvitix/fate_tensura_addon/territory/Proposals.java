package org.cyvitix.fate_tensura_addon.territory;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BloodFortAndromedaSkill;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.event.TestTerritoryCommand;
import org.cyvitix.fate_tensura_addon.magus.curse.TamamoTerritories;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.morgan.MorganThrones;
import org.cyvitix.fate_tensura_addon.network.RyoumaPayloads;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Gathers every kind of territory in the world behind one lookup, so a
 * proposal can ask about any of them the same way.
 */
public final class Proposals {
    private Proposals() {}

    /** Custom data key the proposal is stored under. */
    public static final String TAG = "fate_proposal";

    /** How far round the overlay reaches. */
    public static final int OVERLAY_RADIUS = 24;

    /** What kind of territory it is. */
    public enum Kind {
        FIELD(0.55f, 0.75f, 1f),
        WORKSHOP(0.8f, 0.55f, 1f),
        TAMAMO(1f, 0.55f, 0.75f),
        BLOOD_FORT(0.85f, 0.1f, 0.15f),
        CLAIMS(1f, 0.8f, 0.3f),
        HAUNTED(0.45f, 0.2f, 0.7f),
        /** Morgan's throne realm. */
        EMPIRE(0.45f, 0.75f, 1f);

        /** The colour drawn in the world for this kind. */
        public final Vector3f colour;

        Kind(float r, float g, float b) {
            this.colour = new Vector3f(r, g, b);
        }

        /** The name written in the criterion, and read back out of one. */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One territory: its key, kind, owner, detail, anchor point and
     * containment test.
     */
    public record Territory(String key, Kind kind, UUID owner, String detail, Vec3 anchor,
                            Predicate<Vec3> contains) {
    }

    /**
     * Every territory whose anchor lies within reach of {@code pos}.
     */
    public static List<Territory> near(ServerLevel level, Vec3 pos, double radius) {
        List<Territory> out = new ArrayList<>();
        // Reach is padded by 32 blocks, so radius 24 gives 56² = 3136. Workshops test against r2 *
        // 4, which is twice the distance (112 blocks). Blood forts and haunted gates test against
        // r2 * 2, about 79 blocks.
        double r2 = (radius + 32) * (radius + 32);
        String dim = BoundedFields.dimension(level);

        for (BoundedField f : BoundedFields.in(level)) {
            Vec3 c = Vec3.atBottomCenterOf(f.center);
            if (c.distanceToSqr(pos) > r2) continue;
            out.add(new Territory("field:" + f.id, Kind.FIELD, f.owner, f.type.id(), c, f::contains));
        }
        // Only one workshop territory per owner. Later cores of an owner already seen are skipped,
        // so keys stay unique.
        Set<UUID> domains = new HashSet<>();
        for (var e : Workshops.all(level.getServer())) {
            // Workshops.all spans the whole server, so entries from other dimensions are dropped
            // here.
            if (!e.dimension().equals(dim) || Vec3.atCenterOf(e.core()).distanceToSqr(pos) > r2 * 4) continue;
            if (!domains.add(e.owner())) continue;
            UUID owner = e.owner();
            out.add(new Territory("workshop:" + owner, Kind.WORKSHOP, owner,
                    e.family().name().toLowerCase(Locale.ROOT), Vec3.atCenterOf(e.core()),
                    p -> owner.equals(Workshops.domainOwnerAt(level, BlockPos.containing(p)))));
        }
        for (TamamoTerritories.Territory t : TamamoTerritories.all(level.getServer())) {
            if (!t.dimension.equals(dim) || Vec3.atCenterOf(t.centre).distanceToSqr(pos) > r2) continue;
            out.add(new Territory("tamamo:" + t.owner, Kind.TAMAMO, t.owner, "",
                    Vec3.atBottomCenterOf(t.centre), t::contains));
        }
        for (Map.Entry<UUID, BloodFortAndromedaSkill.Fort> e : BloodFortAndromedaSkill.ACTIVE.entrySet()) {
            BloodFortAndromedaSkill.Fort fort = e.getValue();
            if (!fort.dimension().equals(dim) || fort.centre().distanceToSqr(pos) > r2 * 2) continue;
            // The fort is a sphere of fort.radius() round its centre, measured in three
            // dimensions.
            out.add(new Territory("bloodfort:" + e.getKey(), Kind.BLOOD_FORT, e.getKey(), "", fort.centre(),
                    p -> p.distanceToSqr(fort.centre()) <= fort.radius() * fort.radius()));
        }
        for (HauntedLand.Gate g : HauntedLand.all(level.getServer())) {
            if (!g.dimension.equals(dim) || Vec3.atCenterOf(g.origin).distanceToSqr(pos) > r2 * 2) continue;
            out.add(new Territory("haunted:" + g.owner, Kind.HAUNTED, g.owner, "",
                    Vec3.atBottomCenterOf(g.origin), g::contains));
        }
        for (MorganThrones.Throne t : MorganThrones.get(level.getServer()).all()) {
            // Thrones that are lowering are left out. Reach widens by each throne's own radius.
            if (t.lowering || !t.dim.equals(level.dimension())) continue;
            if (Vec3.atBottomCenterOf(t.seat).distanceToSqr(pos)
                    > (radius + t.radius() + 32) * (radius + t.radius() + 32)) continue;
            out.add(new Territory("empire:" + t.owner, Kind.EMPIRE, t.owner, "",
                    Vec3.atBottomCenterOf(t.seat), p -> t.contains(level.dimension(), p)));
        }

        // Chunk claims: one territory per owner, anchored at the first claimed chunk found.
        ChunkClaims claims = ChunkClaims.get(level);
        Map<UUID, ChunkPos> claimed = new LinkedHashMap<>();
        ChunkPos here = new ChunkPos(BlockPos.containing(pos));
        // Chunks scanned each way from the player's chunk. Radius 24 gives ceil(1.5) = 2, a 5 x 5
        // square.
        int reach = (int) Math.ceil(radius / 16);
        for (int dx = -reach; dx <= reach; dx++)
            for (int dz = -reach; dz <= reach; dz++) {
                ChunkPos c = new ChunkPos(here.x + dx, here.z + dz);
                UUID owner = claims.getOwner(level.dimension(), c);
                // The first chunk found in dx-then-dz order becomes the anchor. The linked map
                // keeps owners in the order they were found.
                if (owner != null) claimed.putIfAbsent(owner, c);
            }
        // Contained wherever the tested point's chunk is claimed by the same owner.
        claimed.forEach((owner, chunk) -> out.add(new Territory("claims:" + owner, Kind.CLAIMS, owner, "",
                new Vec3(chunk.getMiddleBlockX() + 0.5, pos.y, chunk.getMiddleBlockZ() + 0.5),
                p -> owner.equals(claims.getOwner(level.dimension(), new ChunkPos(BlockPos.containing(p)))))));

        // Order is fields, workshops, tamamo, blood forts, haunted, empires, then claims. pick
        // returns the first that contains the point, and describe names the first member, so this
        // order decides both.
        return out;
    }

    /** Territories that overlap and are treated as one. */
    public record Group(String key, List<Territory> members) {
    }

    /**
     * The territory the player is standing in, gathered together with those
     * it overlaps. Null means there is none in reach.
     */
    @Nullable
    public static Group group(ServerLevel level, Vec3 pos, double radius) {
        // Searched 16 blocks wider than asked, so overlapping neighbours further out can still
        // join.
        List<Territory> near = Proposals.near(level, pos, radius + 16);
        List<Territory> members = new ArrayList<>();
        for (Territory t : near) if (t.contains().test(pos)) members.add(t);
        if (members.isEmpty()) {
            // Used only when the point lies inside nothing. It falls back to the nearest anchor
            // within radius.
            Territory nearest = pick(level, pos, radius); // close enough to be measured
            if (nearest == null) return null;
            members.add(nearest);
        }
        // Pull in whatever overlaps the ones already gathered.
        for (Territory t : near) {
            if (members.stream().anyMatch(m -> m.key().equals(t.key()))) continue;
            // Iterates a copy because members grows inside this loop. It is a single pass, so a
            // territory joins only if it overlaps a member already gathered when it is reached.
            for (Territory m : List.copyOf(members))
                if (overlap(t, m)) { members.add(t); break; }
        }
        // Sorted so the group key does not depend on discovery order, for example
        // "field:a,tamamo:b".
        List<String> keys = new ArrayList<>(members.stream().map(Territory::key).toList());
        Collections.sort(keys);
        return new Group(String.join(",", keys), members);
    }

    /** Do two territories overlap anywhere they can be asked? */
    private static boolean overlap(Territory a, Territory b) {
        // Checks each shape against the other's anchor first, which settles most nested or
        // touching cases.
        if (a.contains().test(b.anchor()) || b.contains().test(a.anchor())) return true;
        // The anchors can be far apart while the shapes still overlap,
        // so sample points between them.
        for (int i = 1; i < 8; i++) {
            // Seven evenly spaced points, i / 8 for i = 1 to 7, strictly between the anchors.
            // Overlap that lies off this line is not found.
            Vec3 p = a.anchor().lerp(b.anchor(), i / 8.0);
            if (a.contains().test(p) && b.contains().test(p)) return true;
        }
        return false;
    }

    /** What gets said, for one or for many bound together. */
    public static Component describe(Group g, ServerLevel level) {
        // A group always has at least one member when built by group(). Only the first is named;
        // the rest are counted.
        Territory first = g.members().get(0);
        Component one = describe(first.kind(), ownerName(level, first.owner()), first.detail());
        return g.members().size() == 1 ? one
                : Component.translatable("fate_tensura_addon.proposal.group", one, g.members().size() - 1);
    }

    /**
     * The one worth weighing. The one you are already in; failing that the
     * nearest within {@code radius}; failing that null.
     */
    @Nullable
    public static Territory pick(ServerLevel level, Vec3 pos, double radius) {
        Territory best = null;
        // Anything whose anchor is at radius or more is ignored. This matters because near()
        // reaches well past radius.
        double bestD = radius * radius;
        for (Territory t : near(level, pos, radius)) {
            // Containment beats distance: the first containing territory in near() order is
            // returned at once.
            if (t.contains().test(pos)) return t;
            double d = t.anchor().distanceToSqr(pos);
            if (d < bestD) { bestD = d; best = t; }
        }
        return best;
    }

    /** What the scroll will call what was seen. */
    public static Component describe(Kind kind, String ownerName, String detail) {
        // Fields are named by their type id from detail. Every other kind is named by its kind id.
        Component what = kind == Kind.FIELD
                ? Component.translatable("fate_tensura_addon.field." + detail)
                : Component.translatable("fate_tensura_addon.proposal.kind." + kind.id());
        return Component.translatable("fate_tensura_addon.proposal.territory", ownerName, what);
    }

    /** The owner's display name, or "?" if it cannot be found. */
    public static String ownerName(ServerLevel level, UUID owner) {
        if (owner.equals(TestTerritoryCommand.TEST_MAGUS)) return "Test Magus";
        // Lookup order: online player, then an entity loaded in this level, then the server's
        // profile cache.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) return player.getGameProfile().getName();
        Entity entity = level.getEntity(owner);
        if (entity != null) return entity.getName().getString();
        GameProfileCache cache = level.getServer().getProfileCache();
        return cache == null ? "?" : cache.get(owner).map(GameProfile::getName).orElse("?");
    }

    /**
     * Send the player a map of every territory in range, following the
     * ground height.
     *
     * <p>Each cell holds a code: 9 where the player passes, 8 where the
     * territory has been analysed to 100, otherwise the kind's ordinal plus
     * one, and 0 for nothing.</p>
     */
    public static void overlay(ServerPlayer player, ToIntFunction<String> analysed) {
        ServerLevel level = player.serverLevel();
        List<Territory> territories = near(level, player.position(), OVERLAY_RADIUS);
        // 24 each way plus the centre gives 49 x 49 = 2401 cells, stored row by row as dz * size +
        // dx.
        int size = OVERLAY_RADIUS * 2 + 1;
        byte[] codes = new byte[size * size];
        int x0 = player.getBlockX() - OVERLAY_RADIUS, z0 = player.getBlockZ() - OVERLAY_RADIUS;
        // When nothing is in reach, no packet is sent at all.
        if (territories.isEmpty()) return; // nothing to draw

        // The code of each territory, settled once. Indexed, so the scan below stays a scan.
        byte[] code = new byte[territories.size()];
        for (int i = 0; i < territories.size(); i++) {
            Territory t = territories.get(i);
            code[i] = (byte) (passes(player, t.key()) ? 9
                    : analysed.applyAsInt(t.key()) >= 100 ? 8 : t.kind().ordinal() + 1);
        }

        for (int dz = 0; dz < size; dz++) {
            for (int dx = 0; dx < size; dx++) {
                int bx = x0 + dx, bz = z0 + dz;
                // Never below the player's own height. Ground under a player standing above it is
                // tested at the player's height instead.
                double y = Math.max(player.getY(), level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz));
                // Test at the surface and at the player's own height.
                Vec3 at = new Vec3(bx + 0.5, y + 0.5, bz + 0.5);
                Vec3 low = new Vec3(bx + 0.5, player.getY() + 0.5, bz + 0.5);
                byte best = 0;
                for (int i = 0; i < territories.size(); i++) {
                    Territory t = territories.get(i);
                    if (!(t.contains().test(at) || t.contains().test(low))) continue;
                    if (code[i] > best) best = code[i]; // the highest code wins where they overlap
                }
                codes[dz * size + dx] = best;
            }
        }
        PacketDistributor.sendToPlayer(player, new RyoumaPayloads.Overlay(x0, z0, size, codes));
    }

    /**
     * Outline the edges of every territory in range with dust particles,
     * visible only to the player.
     */
    public static void show(ServerPlayer player, ToIntFunction<String> analysed) {
        ServerLevel level = player.serverLevel();
        List<Territory> territories = near(level, player.position(), OVERLAY_RADIUS);
        if (territories.isEmpty()) return;

        // Samples every second block out to 24 each way, 25 x 25 points per territory.
        int step = 2;
        int reach = OVERLAY_RADIUS;
        int px = player.getBlockX(), pz = player.getBlockZ();
        for (Territory t : territories) {
            // Green where the player passes, gold once analysed, else the kind's colour.
            Vector3f colour = passes(player, t.key()) ? new Vector3f(0.3f, 1f, 0.4f)
                    : analysed.applyAsInt(t.key()) >= 100 ? new Vector3f(1f, 0.85f, 0.2f) : t.kind().colour;
            DustParticleOptions dust = new DustParticleOptions(colour, 1.4f);
            // Only the boundary: emit at points inside whose neighbour a step away is outside.
            for (int x = -reach; x <= reach; x += step) {
                for (int z = -reach; z <= reach; z += step) {
                    int bx = px + x, bz = pz + z;
                    double y = Math.max(player.getY(), level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz));
                    boolean in = t.contains().test(new Vec3(bx + 0.5, y + 0.5, bz + 0.5));
                    if (!in) continue;
                    // An edge is a point inside whose neighbour two blocks away along x or z is
                    // outside. All four tests use the same height y.
                    boolean edge = !t.contains().test(new Vec3(bx + step + 0.5, y + 0.5, bz + 0.5))
                            || !t.contains().test(new Vec3(bx - step + 0.5, y + 0.5, bz + 0.5))
                            || !t.contains().test(new Vec3(bx + 0.5, y + 0.5, bz + step + 0.5))
                            || !t.contains().test(new Vec3(bx + 0.5, y + 0.5, bz - step + 0.5));
                    // Sent to this player only, with the long-distance flag set. Each burst is
                    // three particles spread 0.3, 0.6, 0.3 and with no speed.
                    if (edge) level.sendParticles(player, dust, true,
                            bx + 0.5, y + 0.6, bz + 0.5, 3, 0.3, 0.6, 0.3, 0);
                }
            }
        }
    }

    /** Write WHAT and WHOM into a sheet. */
    public static ItemStack letter(ServerLevel level, Group group) {
        ItemStack stack = new ItemStack(RyoumaItems.PROPOSAL.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag d = new CompoundTag();
            ListTag list = new ListTag();
            for (Territory t : group.members()) {
                CompoundTag m = new CompoundTag();
                m.putString("key", t.key());
                m.putString("kind", t.kind().id());
                // The owner is stored as a display name resolved now, not the UUID. Only "key" is
                // matched when the sheet is checked.
                m.putString("owner", ownerName(level, t.owner()));
                m.putString("detail", t.detail());
                list.add(m);
            }
            d.put("members", list);
            tag.put(TAG, d);
        });
        return stack;
    }

    /** Read WHAT and WHOM back. */
    public static CompoundTag data(ItemStack paper) {
        CustomData data = paper.get(DataComponents.CUSTOM_DATA);
        // A sheet without custom data, or without the proposal entry, reads as an empty tag.
        return data == null ? new CompoundTag() : data.copyTag().getCompound(TAG);
    }

    /** Is this a proposal that names the territory {@code key}? */
    private static boolean holds(ItemStack stack, String key) {
        if (!stack.is(RyoumaItems.PROPOSAL.get())) return false;
        CompoundTag d = data(stack);
        // Accepts a key at the top level as well as in the members list. Type 10 is the compound
        // tag.
        if (key.equals(d.getString("key"))) return true;
        ListTag list = d.getList("members", 10);
        for (int i = 0; i < list.size(); i++)
            if (key.equals(list.getCompound(i).getString("key"))) return true;
        return false;
    }

    /**
     * Upheld by anything this entity carries: a player's inventory and
     * offhand, another entity's gear, or for an Oryou, whatever its player
     * owner carries.
     */
    public static boolean passes(LivingEntity entity, String key) {
        // An Oryou owned by a player counts as carrying whatever that player carries. An Oryou
        // without a player owner falls through to the equipment check.
        if (entity instanceof OryouEntity oryou && oryou.getOwner() instanceof Player ryouma) {
            return passes(ryouma, key); // it asks in whatever its owner would have brought
        }
        if (entity instanceof Player player) {
            // Players are checked in the main inventory and offhand only. Armour slots are not
            // searched.
            for (ItemStack s : player.getInventory().items) if (holds(s, key)) return true;
            return holds(player.getOffhandItem(), key);
        }
        // Other entities are checked in every equipment slot.
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (holds(entity.getItemBySlot(slot), key)) return true;
        return false;
    }

}
