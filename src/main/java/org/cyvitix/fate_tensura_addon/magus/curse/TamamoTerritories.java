package org.cyvitix.fate_tensura_addon.magus.curse;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Tamamo's territories, saved with the overworld. Each owner has at most
 * one, marked by a talisman table at its centre. Outsiders weaker than a
 * share of the owner's EP are pushed out, unless the owner owns them or a
 * proposal lets them pass. The same areas back the shelter check
 * (TerritoryShelter).
 */
public final class TamamoTerritories extends SavedData {
    /**
     * Radius of the horizontal circle around the centre block. A radius of 5 spans about 11
     * blocks.
     */
    public static final int RADIUS = 5;   // in blocks
    /** Share of the owner's EP below which outsiders are pushed out. */
    public static final double KEEP_OUT     = 0.15;
    /** The same share once the owner has mastered the skill. */
    public static final double KEEP_OUT_MASTERED = 0.30;

    public static final class Territory {
        public final UUID       owner;
        public final String     dimension;
        public final BlockPos   centre;
        /**
         * Saved, so keep-out keeps using the last known EP while the owner is offline.
         */
        double                  ownerEp;    // refreshed every half-second while the owner is online
        boolean                 mastered;   // refreshed with it

        Territory(UUID owner, String dimension, BlockPos centre, double ownerEp, boolean mastered) {
            this.owner     = owner;
            this.dimension = dimension;
            this.centre    = centre;
            this.ownerEp   = ownerEp;
            this.mastered  = mastered;
        }

        /** Within the radius, from 3 blocks below to 12 above the centre. */
        public boolean contains(net.minecraft.world.phys.Vec3 pos) {
            // Measured from the middle of the centre block, hence the +0.5.
            double dx = pos.x - (this.centre.getX() + 0.5);
            double dz = pos.z - (this.centre.getZ() + 0.5);
            // The vertical bounds are exclusive. A centre at Y 64 covers 61 < y < 76.
            return dx * dx + dz * dz <= (double) (RADIUS * RADIUS)
                    && pos.y > this.centre.getY() - 3 && pos.y < this.centre.getY() + 12;
        }
    }

    private final Map<UUID, Territory> territories = new java.util.LinkedHashMap<>();

    public static java.util.Collection<Territory> all(net.minecraft.server.MinecraftServer server) { return get(server).territories.values(); }

    public static TamamoTerritories get(MinecraftServer server) {
        // Stored in the overworld's data storage whatever dimension the territories lie in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(TamamoTerritories::new, TamamoTerritories::load, null),
                "fate_tensura_addon_tamamo_territories");
    }

    public static String dimension(net.minecraft.world.level.Level level) { return level.dimension().location().toString(); }

    @Nullable
    public static Territory of(MinecraftServer server, UUID owner) {
        return get(server).territories.get(owner);
    }

    @Nullable
    public static Territory at(ServerLevel level, net.minecraft.world.phys.Vec3 pos) {
        // The first territory containing the point wins, in insertion order.
        String dim = dimension(level);
        for (Territory t : get(level.getServer()).territories.values())
            if (t.dimension.equals(dim) && t.contains(pos)) return t;
        return null;
    }

    /** Raise (replacing any older territory) at the talisman's block. */
    public static void raise(ServerLevel level, LivingEntity owner, BlockPos centre, boolean mastered) {
        // fade runs first so the old talisman table is removed. put alone would replace the entry
        // and leave the old block standing.
        fade(level.getServer(), owner.getUUID());   // one territory per owner
        TamamoTerritories data = get(level.getServer());
        data.territories.put(owner.getUUID(), new Territory(owner.getUUID(), dimension(level),
                centre.immutable(), EnergyHelper.getMaxEP(owner), mastered));
        // Mark the centre with the talisman table.
        level.setBlockAndUpdate(centre, org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.TALISMAN_TABLE.get().defaultBlockState());
        data.setDirty();
        syncAll(level.getServer());
    }

    /** Remove the owner's territory, if any. */
    public static void fade(MinecraftServer server, UUID owner) {
        TamamoTerritories data = get(server);
        Territory old = data.territories.remove(owner);
        if (old == null) return;
        // Take away the talisman table if it still stands.
        for (ServerLevel lvl : server.getAllLevels()) {
            // The block is removed only if it is still a talisman table.
            if (dimension(lvl).equals(old.dimension) && lvl.getBlockState(old.centre)
                    .is(org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.TALISMAN_TABLE.get()))
                lvl.removeBlock(old.centre, false);
        }
        data.setDirty();
        syncAll(server);
    }

    /**
     * Every half second: refresh online owners' EP and mastery, then push
     * outsiders out of every loaded territory.
     */
    public static void tick(MinecraftServer server) {
        // Runs every 10 ticks. 200 and 600 are multiples of 10, so those checks fall on these
        // ticks.
        if (server.getTickCount() % 10 != 0) return;
        TamamoTerritories data = get(server);
        for (Territory t : new java.util.ArrayList<>(data.territories.values())) {
            ServerPlayer op = server.getPlayerList().getPlayer(t.owner);
            // Offline owners keep their saved EP and mastery.
            if (op != null) {
                t.ownerEp = EnergyHelper.getMaxEP(op);
                t.mastered = SkillAPI.getSkillsFrom(op).getSkill(PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get())
                        .map(inst -> inst.isMastered(op)).orElse(false);
            }
            // Only territories whose centre chunk is loaded push anyone.
            for (ServerLevel level : server.getAllLevels())
                if (dimension(level).equals(t.dimension) && level.isLoaded(t.centre)) keepOut(level, t);
        }
        // Save the refreshed values every 30 seconds.
        if (server.getTickCount() % 600 == 0) data.setDirty();
        if (server.getTickCount() % 200 == 0)
            org.cyvitix.fate_tensura_addon.magus.curse.TerritoryShelter.server =
                    java.util.List.copyOf(payload(server).areas());
    }

    /** Push outsiders that are too weak outward, away from the centre. */
    private static void keepOut(ServerLevel level, Territory t) {
        // With owner max EP 10000, the limit is 1500, or 3000 once mastered.
        double limit = t.ownerEp * (t.mastered ? KEEP_OUT_MASTERED : KEEP_OUT);
        net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.atBottomCenterOf(t.centre);
        // The box reaches 6.5 blocks sideways, 4 blocks below and 11 above the centre block, so it
        // covers the territory's full height. The 6-block check below trims its corners.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(t.centre)
                .inflate(RADIUS + 1.5, 4, RADIUS + 1.5).expandTowards(0, 7, 0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && !e.getUUID().equals(t.owner))) {
            if (EnergyHelper.getMaxEP(e) >= limit) continue;   // strong enough to stay
            // Creatures the owner owns, and those a proposal lets through, may stay.
            boolean sanctioned = e instanceof net.minecraft.world.entity.OwnableEntity ow
                    && t.owner.equals(ow.getOwnerUUID());
            if (sanctioned || org.cyvitix.fate_tensura_addon.territory.Proposals
                    .passes(e, "tamamo:" + t.owner)) continue;
            // The push is horizontal only, because the y part is zeroed.
            net.minecraft.world.phys.Vec3 out = e.position().subtract(c).multiply(1, 0, 1);
            // An entity standing exactly on the centre is pushed toward +X.
            if (out.lengthSqr() < 0.0001) out = new net.minecraft.world.phys.Vec3(1, 0, 0);
            double dist = out.length();
            // Only within 6 blocks of the centre; harder inside the radius.
            if (dist > 6.0) continue;
            // Keeps 20% of the horizontal speed and leaves vertical speed alone. It adds 0.6
            // inside the radius and 0.35 between 5 and 6 blocks out.
            e.setDeltaMovement(e.getDeltaMovement().multiply(0.2, 1, 0.2)
                    .add(out.normalize().scale(dist < RADIUS ? 0.6 : 0.35)));
            // Marks the entity so the new velocity is sent to clients.
            e.hurtMarked = true;
            // Stops the mob's path so it does not walk straight back in.
            if (e instanceof net.minecraft.world.entity.Mob mob) mob.getNavigation().stop();
        }
    }

    public static TamamoPayloads.Territories payload(MinecraftServer server) {
        java.util.List<TamamoPayloads.Area> list = new java.util.ArrayList<>();
        for (Territory t : get(server).territories.values())
            list.add(new TamamoPayloads.Area(t.dimension, t.centre, RADIUS));
        return new TamamoPayloads.Territories(list);
    }

    public static void syncAll(MinecraftServer server) {
        TamamoPayloads.Territories payload = payload(server);
        // The shelter check (TerritoryShelter) reads the same areas.
        org.cyvitix.fate_tensura_addon.magus.curse.TerritoryShelter.server = java.util.List.copyOf(payload.areas());
        PacketDistributor.sendToAllPlayers(payload);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Territory t : this.territories.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Owner", t.owner);
            entry.putString("Dim", t.dimension);
            // The centre is stored packed into one long.
            entry.putLong("Centre", t.centre.asLong());
            entry.putDouble("EP", t.ownerEp);
            entry.putBoolean("Mastered", t.mastered);
            list.add(entry);
        }
        tag.put("Territories", list);
        return tag;
    }

    private static TamamoTerritories load(CompoundTag tag, HolderLookup.Provider registries) {
        TamamoTerritories data = new TamamoTerritories();
        // 10 is the NBT compound type. Entries of any other type are skipped.
        for (net.minecraft.nbt.Tag raw : tag.getList("Territories", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            UUID owner = entry.getUUID("Owner");
            data.territories.put(owner, new Territory(owner, entry.getString("Dim"),
                    BlockPos.of(entry.getLong("Centre")), entry.getDouble("EP"), entry.getBoolean("Mastered")));
        }
        return data;
    }
}
