package org.cyvitix.fate_tensura_addon.barghest;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.network.BarghestPayloads;
import org.joml.Vector3f;

/**
 * Foul weather - a storm field around the position where it was raised.
 *
 * <ul>
 *   <li><b>Healing</b>: once a second, friendly entities in the field heal a share of their max
 *       health;</li>
 *   <li><b>Occasional lightning</b> (visual only);</li>
 *   <li><b>Damage reduction</b>: incoming damage to friendly entities is reduced by a flat
 *       amount;</li>
 *   <li><b>Break speed</b>: the owner breaks blocks at 50% speed, everyone else at 10%;</li>
 *   <li><b>Explosions</b>: explosions do not destroy blocks within the field.</li>
 * </ul>
 *
 * <p>The field is a vertical cylinder of the given radius and height 2 * radius. It ends when its
 * time runs out or its owner is no longer found in the field's dimension.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class FoulWeather {
    private FoulWeather() {
    }

    /**
     * An active field: owner, dimension, center, radius, end game time, flat damage reduction and
     * healing share.
     */
    public record Zone(UUID owner, int ownerId, ResourceKey<Level> dim, Vec3 center, double radius, long end, float reduction, float regen) {
        /**
         * Cylinder around the center, from center.y - radius to center.y + radius. Example r=8: dx
         * 6, dz 6 gives 72 > 64, outside; dx 4, dz 6 gives 52, inside.
         */
        boolean contains(Vec3 p) {
            double dx = p.x - center.x;
            double dz = p.z - center.z;
            return dx * dx + dz * dz <= radius * radius && Math.abs(p.y - center.y) <= radius;
        }
    }

    /**
     * Client-side copy of a field: owner entity id, center and radius, used for the break speed.
     */
    public record ClientZone(int ownerId, Vec3 center, double radius) {
    }

    /**
     * Copy-on-write iterators work on a snapshot, so drop() and remove() inside the tick loop
     * cannot break the iteration.
     */
    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();
    public static final List<ClientZone> CLIENT = new CopyOnWriteArrayList<>();

    /** Break speed multipliers inside a field: for its owner and for everyone else. */
    public static final float OWNER_BREAK = 0.5f;
    public static final float OTHER_BREAK = 0.1f;

    /**
     * Raises a field at the owner's position, replacing any previous field of the same owner, and
     * sends it to all players in the dimension; plays a thunder sound.
     */
    public static void raise(ServerLevel level, LivingEntity owner, double radius,
                             int ticks, float reduction, float regen) {
        // One field per owner: raising again replaces the old one. The center stays where the
        // owner stood and does not follow them.
        ZONES.removeIf(z -> z.owner().equals(owner.getUUID()));
        Zone zone = new Zone(owner.getUUID(), owner.getId(), level.dimension(),
                owner.position(), radius, level.getGameTime() + ticks, reduction, regen);
        ZONES.add(zone);
        PacketDistributor.sendToPlayersInDimension(level, new BarghestPayloads.Weather(
                owner.getId(), owner.position().toVector3f(), (float) radius, true));
        level.playSound(null, owner.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 4.0f, 0.8f);
    }

    /** Removes the field on the server and tells the players in its dimension to remove it too. */
    private static void drop(ServerLevel level, Zone zone) {
        ZONES.remove(zone);
        PacketDistributor.sendToPlayersInDimension(level, new BarghestPayloads.Weather(
                zone.ownerId(), zone.center().toVector3f(), (float) zone.radius(), false));
    }

    /** Client-side sync; an ownerId below 0 clears all fields. */
    public static void accept(BarghestPayloads.Weather payload) {
        // A negative ownerId is the "clear all" marker sent by resend before the fields are listed
        // again.
        if (payload.ownerId() < 0) {
            CLIENT.clear();
            return;
        }
        // Drops the owner's old copy first, so an "on" payload replaces it and an "off" payload
        // only removes.
        CLIENT.removeIf(z -> z.ownerId() == payload.ownerId());
        if (payload.on()) {
            CLIENT.add(new ClientZone(payload.ownerId(), new Vec3(payload.center()), payload.radius()));
        }
    }

    private static boolean friend(LivingEntity owner, LivingEntity e) {
        return ArquebusVolley.isFriendly(owner, e) || SubordinateHelper.isAlly(owner, e);
    }

    /**
     * Server-side tick method with interval of 1 second: Cleans up expired fields, restores
     * friendly HP, and plays occasional lightning.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Once a second, so expiry is noticed up to 20 ticks after the end time.
        if (ZONES.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;
        for (Zone zone : ZONES) {
            ServerLevel level = event.getServer().getLevel(zone.dim());
            LivingEntity owner = level == null ? null
                    : level.getEntity(zone.owner()) instanceof LivingEntity l ? l : null;
            // Missing level, owner not found by UUID in that level, or time up all end the field;
            // with no level there is nobody to notify, so it is only removed.
            if (level == null || owner == null || level.getGameTime() >= zone.end()) {
                if (level != null) {
                    drop(level, zone);
                } else {
                    ZONES.remove(zone);
                }
                continue;
            }
            // Heal friendly entities by a share of their max health.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    AABB.ofSize(zone.center(), zone.radius() * 2, zone.radius() * 2, zone.radius() * 2),
                    e -> e.isAlive() && zone.contains(e.position()) && friend(owner, e))) {
                if (e.getHealth() < e.getMaxHealth()) {
                    // Example: max health 20 and regen 0.05 heal 1 HP per second. Full-health
                    // entities are skipped.
                    e.heal(e.getMaxHealth() * zone.regen());
                }
            }
            storm(level, zone);
        }
    }

    /**
     * Occasional lightning: with a 1 in 6 chance per call, a visual-only lightning bolt strikes
     * a random spot in the field.
     */
    private static void storm(ServerLevel level, Zone zone) {
        RandomSource rnd = level.random;
        Vec3 c = zone.center();
        double r = zone.radius();
        // 1 in 6 per once-a-second call, so about one bolt every six seconds per field.
        if (rnd.nextInt(6) != 0) return;
        double a = rnd.nextDouble() * Math.PI * 2;
        // The square root spreads strikes evenly over the disc's area instead of bunching them
        // near the center.
        double d = Math.sqrt(rnd.nextDouble()) * r;
        // The bolt lands on the surface at that x/z, so its height ignores the field's vertical
        // limits.
        BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
                BlockPos.containing(c.x + Math.cos(a) * d, c.y, c.z + Math.sin(a) * d));
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(Vec3.atBottomCenterOf(pos));
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    /** Incoming damage to friendly entities in a field is lowered by the field's flat reduction, not below 0. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (ZONES.isEmpty() || !(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity e = event.getEntity();
        for (Zone zone : ZONES) {
            // Only the first field holding the entity with a present, friendly owner applies;
            // reductions from overlapping fields do not stack.
            if (zone.dim() != level.dimension() || !zone.contains(e.position())) continue;
            LivingEntity owner = level.getEntity(zone.owner()) instanceof LivingEntity l ? l : null;
            if (owner == null || !friend(owner, e)) continue;
            // Example: 10 damage with reduction 4 leaves 6; 3 damage leaves 0.
            event.setAmount(Math.max(0, event.getAmount() - zone.reduction()));
            return;
        }
    }

    /** Block breaking speed: owner 50%, others 10%. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Without a block position there is nothing to test against a field.
        if (event.getPosition().isEmpty()) return;
        Vec3 p = Vec3.atCenterOf(event.getPosition().get());
        Player player = event.getEntity();
        // Both sides apply the same multiplier, the client from its synced copies (matched by
        // entity id), the server from the real fields (matched by UUID). Client copies carry no
        // dimension; resend clears them on every dimension change.
        if (player.level().isClientSide()) {
            for (ClientZone z : CLIENT) {
                double dx = p.x - z.center().x;
                double dz = p.z - z.center().z;
                if (dx * dx + dz * dz <= z.radius() * z.radius()
                        && Math.abs(p.y - z.center().y) <= z.radius()) {
                    // Only the first matching field applies. Example: speed 4.0 becomes 2.0 for
                    // the owner and 0.4 for others.
                    event.setNewSpeed(event.getNewSpeed()
                            * (z.ownerId() == player.getId() ? OWNER_BREAK : OTHER_BREAK));
                    return;
                }
            }
            return;
        }
        for (Zone zone : ZONES) {
            if (zone.dim() != player.level().dimension() || !zone.contains(p)) continue;
            event.setNewSpeed(event.getNewSpeed()
                    * (zone.owner().equals(player.getUUID()) ? OWNER_BREAK : OTHER_BREAK));
            return;
        }
    }

    /** Removes blocks affected by explosions inside the field to ensure they are not destroyed. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (ZONES.isEmpty() || event.getLevel().isClientSide()) return;
        ResourceKey<Level> dim = event.getLevel().dimension();
        List<Zone> here = new ArrayList<>();
        for (Zone z : ZONES) {
            if (z.dim() == dim) here.add(z);
        }
        if (here.isEmpty()) return;
        // Only block removal is stopped; entities still take the explosion's damage.
        event.getAffectedBlocks().removeIf(
                pos -> here.stream().anyMatch(zone -> zone.contains(Vec3.atCenterOf(pos))));
    }

    /** Login/dimension switch: the player needs the fields of the new dimension. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        resend(e.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        resend(e.getEntity());
    }

    /** Clears the player's fields and sends all fields in the player's dimension. */
    private static void resend(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Clear first so fields from the previous dimension do not linger on the client.
        PacketDistributor.sendToPlayer(sp, new BarghestPayloads.Weather(-1, new Vector3f(), 0, false));
        for (Zone z : ZONES) {
            if (z.dim() == sp.level().dimension()) {
                PacketDistributor.sendToPlayer(sp, new BarghestPayloads.Weather(
                        z.ownerId(), z.center().toVector3f(), (float) z.radius(), true));
            }
        }
    }

    /** Clearing up all field data when server shutdown completes. */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The lists are static; without this, fields would carry over into the next server started
        // in the same process.
        ZONES.clear();
        CLIENT.clear();
    }
}
