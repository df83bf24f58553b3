package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.ShapeshiftPayloads;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.jetbrains.annotations.Nullable;

/**
 * The disguise itself, and everything that has to know about it.
 * <p>
 * A disguise is a {@link CompoundTag} in the player's persisted data under
 * {@value #KEY}. Names, tab list names, mob targeting and iron golems all read it
 * through {@link #of(Player)}; clients get it synced.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class Shapeshift {
    /**
     * Stored inside the "PlayerPersisted" compound of the player's persistent data, not at its top
     * level.
     */
    public static final String KEY = "fate_disguise";

    /** What each player is wearing, as the client knows it. Empty tag = cleared. */
    public static final Map<Integer, CompoundTag> CLIENT = new ConcurrentHashMap<>();

    private Shapeshift() {}

    /* --------------------------------- state -------------------------------- */

    /** The disguise {@code player} is wearing, or {@code null} if they are not. */
    @Nullable
    public static CompoundTag of(Player player) {
        // The client never sees the server's persistent data, so it reads the synced map, keyed by
        // entity id.
        if (player.level().isClientSide()) return CLIENT.get(player.getId());
        CompoundTag tag = player.getPersistentData().getCompound("PlayerPersisted").getCompound(KEY);
        // getCompound gives an empty tag when the key is missing. An empty tag therefore means no
        // disguise.
        return tag.isEmpty() ? null : tag;
    }

    public static boolean disguised(Player player) {
        return of(player) != null;
    }

    /** Copy another player: their uuid, name and gender. */
    public static void asPlayer(ServerPlayer player, Player target) {
        // A player disguise has Kind "player", so passesFor returns null for it. It never fools
        // mobs and never draws iron golems.
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "player");
        tag.putUUID("Uuid", target.getUUID());
        tag.putString("Name", target.getGameProfile().getName());
        tag.putString("Gender", Gender.of(target).name());
        set(player, tag);
    }

    /**
     * Copy a living entity: its type, its saved data, its name and gender. Mobs that
     * are now fooled stop targeting the player.
     */
    public static void asEntity(ServerPlayer player, LivingEntity target) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "entity");
        tag.putString("Type", BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString());
        CompoundTag saved = target.saveWithoutId(new CompoundTag());
        // Strip what belongs to the individual entity rather than to its appearance.
        for (String id : new String[] {"UUID", "Pos", "Motion", "Rotation", "Passengers",
            "Brain", "Offers", "Inventory", "Gossips", "ActiveEffects", "Attributes",
            "Leash", "neoforge:attachments", "NeoForgeData", "CustomName"}) saved.remove(id);
        tag.put("Data", saved);
        tag.putString("Name", target.getDisplayName().getString());
        tag.putString("Gender", Gender.of(target).name());
        set(player, tag);
        // Runs after set so that fooled reads the new disguise.
        calm(player);
    }

    public static void clear(ServerPlayer player) {
        set(player, null);
    }

    private static void set(ServerPlayer player, @Nullable CompoundTag tag) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (tag == null) persisted.remove(KEY);
        else persisted.put(KEY, tag);
        // Put back because getCompound returns a new detached tag when "PlayerPersisted" is
        // absent. Without this, the first disguise would be lost.
        player.getPersistentData().put("PlayerPersisted", persisted);

        // The refreshes re-fire the NameFormat and TabListNameFormat events, which read the new
        // tag.
        player.refreshDisplayName();
        player.refreshTabListName();
        sync(player);
    }

    private static void sync(ServerPlayer player) {
        CompoundTag tag = of(player);
        // An empty tag stands for "cleared". accept on the client relies on this.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new ShapeshiftPayloads.Sync(player.getId(), tag == null ? new CompoundTag() : tag));
    }

    public static void accept(ShapeshiftPayloads.Sync payload, @Nullable Player player) {
        // Removing rather than storing the empty tag keeps of() returning null on the client too.
        if (payload.disguise().isEmpty()) CLIENT.remove(payload.entityId());
        else CLIENT.put(payload.entityId(), payload.disguise());
        // The player is null when the entity is not loaded on this client. The map is still
        // updated for later.
        if (player != null) player.refreshDisplayName();
    }

    /** The entity type a disguise passes for, whatever it actually is. */
    @Nullable
    public static EntityType<?> passesFor(Player player) {
        CompoundTag tag = of(player);
        // Only entity disguises pass for a type.
        if (tag == null || !"entity".equals(tag.getString("Kind"))) return null;
        // A stored type that is not in the registry gives null and is treated like no entity
        // disguise.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("Type")))
            .orElse(null);
    }

    /* --------------------------------- agro --------------------------------- */

    /**
     * Whether this mob takes the disguised player for one of its own. A mob the
     * player hurt within the last 200 ticks is not fooled.
     */
    public static boolean fooled(Mob mob, Player player) {
        EntityType<?> as = passesFor(player);
        if (as == null) return false;
        // 200 ticks is 10 s. A mob the player hurt that recently sees through the disguise.
        if (mob.getLastHurtByMob() == player && mob.tickCount - mob.getLastHurtByMobTimestamp() < 200) return false;
        if (mob.getType() == as) return true;
        // Any monster disguise passes with any enemy, not only with its own type.
        return as.getCategory() == MobCategory.MONSTER && mob instanceof Enemy;
    }

    private static void calm(ServerPlayer player) {
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
            player.getBoundingBox().inflate(32), m -> m.getTarget() == player && fooled(m, player))) {
            mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Cancelled only on the server. Client-side target changes pass through.
        if (!player.level().isClientSide() && fooled(mob, player)) event.setCanceled(true);
    }

    /**
     * Every 10 ticks, calms mobs that were already targeting the disguised player, and
     * sets idle iron golems in sight on a player disguised as a monster.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs twice a second, not every tick.
        if (player.tickCount % 10 != 0 || !disguised(player)) return;
        calm(player);

        EntityType<?> as = passesFor(player);
        // Creative and spectator players never draw golems.
        if (as == null || as.getCategory() != MobCategory.MONSTER || player.isCreative()
            || player.isSpectator()) return;
        for (IronGolem golem : player.level().getEntitiesOfClass(IronGolem.class,
            player.getBoundingBox().inflate(16), g -> g.getTarget() == null && g.hasLineOfSight(player))) {
            golem.setTarget(player);
        }
    }

    /* ------------------------------ presentation ---------------------------- */

    @SubscribeEvent
    public static void onName(PlayerEvent.NameFormat event) {
        CompoundTag tag = of(event.getEntity());
        if (tag != null) event.setDisplayname(Component.literal(tag.getString("Name")));
    }

    @SubscribeEvent
    public static void onTabName(PlayerEvent.TabListNameFormat event) {
        CompoundTag tag = of(event.getEntity());
        if (tag != null) event.setDisplayName(Component.literal(tag.getString("Name")));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof Player player)) return;
        if (!(event.getEntity() instanceof ServerPlayer watching)) return;
        CompoundTag tag = of(player);
        // Sent undisguised too, as an empty tag, so a watcher drops an entry kept from an earlier
        // sighting.
        PacketDistributor.sendToPlayer(watching,
            new ShapeshiftPayloads.Sync(player.getId(), tag == null ? new CompoundTag() : tag));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Resent so the player's own client and its trackers get the current disguise again.
        if (event.getEntity() instanceof ServerPlayer player && disguised(player)) sync(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && disguised(player)) sync(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && disguised(player)) sync(player);
    }
}
