package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.entity.aozaki.DemonMawEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Stored simulacrum bodies, one per player. A player on the illegitimate Aozaki path
 * (stage 5 or above) who dies wakes up in their stored body instead, with the inventory
 * that was saved when the body was made.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class Simulacra extends SavedData {

    /**
     * One entry per owner. id is the spawned simulacrum's entity UUID, and items is the inventory
     * list written when the body was made. The record is immutable, so every change puts a new
     * record in its place.
     */
    record Body(UUID id, ResourceKey<Level> dimension, Vec3 at, float yaw, ListTag items, boolean demon) {}

    /** Whether the owner's stored body carries the demon. */
    public static boolean hasDemon(MinecraftServer server, UUID owner) {
        Body b = get(server).bodies.get(owner);
        return b != null && b.demon();
    }

    /** Marks the owner's stored body as carrying the demon. Idempotent. */
    public static void bindDemon(MinecraftServer server, UUID owner) {
        var s = get(server);
        var b = s.bodies.get(owner);
        if (b == null) return; // no body yet, nothing to bind to
        // Rebuilt with only the demon flag set. A second call writes the same values again, so it
        // is idempotent.
        s.bodies.put(owner, new Body(b.id(), b.dimension(), b.at(), b.yaw(), b.items(), true));
        s.setDirty();
    }

    private final Map<UUID, Body> bodies = new HashMap<>();

    /**
     * Kept in the overworld's data storage, so one map covers bodies in every dimension. An empty
     * map is created on first use.
     */
    private static Simulacra get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Simulacra::new, Simulacra::load, null), "fate_tensura_addon_simulacra");
    }

    /** True only when this entity is the owner's current stored body, not an older one. */
    public static boolean waiting(MinecraftServer server, UUID owner, UUID body) {
        var b = get(server).bodies.get(owner);
        return b != null && b.id().equals(body);
    }

    /** The owner's stored body, or null when there is none. */
    @Nullable
    static Body of(MinecraftServer server, UUID owner) {
        return get(server).bodies.get(owner);
    }

    /**
     * The body was moved. Its new place is stored unless it stayed in the same dimension
     * within one block of where it was.
     */
    public static void carried(MinecraftServer server, UUID owner, UUID body, ResourceKey<Level> dim, Vec3 at, float yaw) {
        var s = get(server);
        var b = s.bodies.get(owner);
        if (b == null || !b.id().equals(body)) return;
        // distanceToSqr is squared, so 1.0 means one block. Smaller moves in the same dimension
        // don't rewrite or dirty the data.
        if (b.dimension() == dim && b.at().distanceToSqr(at) < 1.0) return;
        s.bodies.put(owner, new Body(b.id(), dim, at, yaw, b.items(), b.demon()));
        s.setDirty();
    }

    /** The body was destroyed; the owner has none left. */
    public static void destroyed(MinecraftServer server, UUID owner) {
        var s = get(server);
        // Only marks the data dirty when a body was actually removed.
        if (s.bodies.remove(owner) != null) s.setDirty();
    }

    /**
     * Spawns a simulacrum where the player stands and stores it together with a copy of
     * the player's current inventory.
     */
    static void make(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        var body = AllEntities.SIMULACRUM.get().create(level);
        // When the entity can't be created, nothing is spawned and no body is stored.
        if (body == null) return;
        body.setOwner(player.getUUID());
        body.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
        body.setYHeadRot(player.getYRot());
        body.yBodyRot = player.getYRot();
        // Keeps the body from despawning while it waits.
        body.setPersistenceRequired();
        level.addFreshEntity(body);
        var s = get(player.server);
        // Replaces any earlier body for this player. An older simulacrum's UUID then fails
        // waiting(). The demon flag always starts false.
        s.bodies.put(player.getUUID(),
                new Body(body.getUUID(), level.dimension(), player.position(), player.getYRot(), player.getInventory().save(new ListTag()), false));
        s.setDirty();
    }

    /** Sets off the demon maw at the corpse, on behalf of its owner when they are online. */
    public static void burst(ServerLevel level, SimulacrumEntity corpse) {
        // getPlayer gives null for an offline owner, so the maw then bursts with no owner.
        var owner = corpse.owner().map(id -> level.getServer().getPlayerList().getPlayer(id)).orElse(null);
        DemonMawEntity.burst(level, owner, corpse.position());
    }

    /** Cancels a player's death when they wake up in their stored body. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        // HIGHEST priority runs this before lower-priority death listeners. Cancelling the event
        // keeps the player alive.
        if (event.getEntity() instanceof ServerPlayer player && wake(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    // Game tick on which each player last woke, so further deaths in that same tick
    // count as already handled.
    private static final Map<UUID, Long> WOKE = new HashMap<>();

    /**
     * Tries to carry this player out of their own death into their stored body: a corpse is
     * left where they died, the stored inventory replaces the current one, and the player is
     * healed and teleported to the body. Returns false for generic kill damage, for players
     * not on the illegitimate path at stage 5 or above, and when there is no body or its
     * dimension is missing.
     */
    public static boolean wake(ServerPlayer player, DamageSource source) {
        // Generic kill damage always goes through, even with a stored body.
        if (source.is(DamageTypes.GENERIC_KILL)) return false;
        long now = player.serverLevel().getGameTime();
        // A second death in the same tick is cancelled without another swap, because the body was
        // already used.
        if (Long.valueOf(now).equals(WOKE.get(player.getUUID()))) return true; // already woke this tick
        if (AozakiRace.pathOf(player) != AozakiPath.ILLEGITIMATE
                || org.cyvitix.fate_tensura_addon.race.magus.MagusRace.stageOf(player) < 5) return false;

        Body b = of(player.server, player.getUUID());
        if (b == null) return false;
        ServerLevel to = player.server.getLevel(b.dimension());
        if (to == null) return false;

        // The body is used up before anything moves. A later death needs a newly made body.
        WOKE.put(player.getUUID(), now);
        var s = get(player.server);
        s.bodies.remove(player.getUUID());
        s.setDirty();

        // A corpse stays behind where the player died.
        ServerLevel here = player.serverLevel();
        // The corpse has to be made before the demon flag and inventory are replaced below,
        // because it is given the dying player and their current flag.
        var corpse = AllEntities.SIMULACRUM.get().create(here);
        if (corpse != null) {
            corpse.setOwner(player.getUUID());
            corpse.dress(player);
            // The corpse keeps the demon the dying body was wearing.
            corpse.shed(player.getPersistentData().getBoolean(WEARS_DEMON));
            corpse.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
            corpse.yBodyRot = player.getYRot();
            here.addFreshEntity(corpse);
        }
        here.playSound(null, player.blockPosition(), SoundEvents.PLAYER_DEATH, SoundSource.PLAYERS, 1f, 0.8f);

        // The new body's demon flag replaces the old one.
        if (b.demon()) player.getPersistentData().putBoolean(WEARS_DEMON, true);
        else player.getPersistentData().remove(WEARS_DEMON);

        // Swap in the inventory stored with the body, reset the player and move them to it.
        player.getInventory().clearContent();
        // The inventory is cleared first, so only the stored items are present after loading.
        player.getInventory().load(b.items());
        player.removeAllEffects();
        player.clearFire();
        player.setAirSupply(player.getMaxAirSupply());
        player.fallDistance = 0f;
        // Set after effects are removed, so max health is read without effect modifiers.
        player.setHealth(player.getMaxHealth());
        player.stopRiding();
        // An empty relative set makes the coordinates absolute. Pitch is reset to level.
        player.teleportTo(to, b.at().x, b.at().y, b.at().z, java.util.Set.of(), b.yaw(), 0f);
        // Sends the swapped inventory to the client.
        player.inventoryMenu.broadcastChanges();

        // blockPosition is read after the teleport, so the sound plays at the body.
        to.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1f, 0.6f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.simulacrum.woke").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        bodies.forEach((owner, b) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("Owner", owner);
            t.putUUID("Body", b.id());
            // Saved as the dimension id string, which load parses back into a key.
            t.putString("Dim", b.dimension().location().toString());
            t.putDouble("X", b.at().x);
            t.putDouble("Y", b.at().y);
            t.putDouble("Z", b.at().z);
            t.putFloat("Yaw", b.yaw());
            t.put("Items", b.items());
            t.putBoolean("Demon", b.demon());
            list.add(t);
        });
        tag.put("Bodies", list);
        return tag;
    }

    static Simulacra load(CompoundTag tag, HolderLookup.Provider registries) {
        var s = new Simulacra();
        // 10 is the compound tag type. Entries of any other type are not returned, and a missing
        // list loads as no bodies.
        for (var e : tag.getList("Bodies", 10)) {
            var t = (CompoundTag) e;
            s.bodies.put(t.getUUID("Owner"),
                    new Body(t.getUUID("Body"),
                            ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, ResourceLocation.parse(t.getString("Dim"))),
                            new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z")),
                            t.getFloat("Yaw"), t.getList("Items", 10), t.getBoolean("Demon")));
        }
        return s;
    }

    /** Persistent-data flag set while the player's body carries the demon. */
    private static final String WEARS_DEMON = "fate_body_demon";
}
