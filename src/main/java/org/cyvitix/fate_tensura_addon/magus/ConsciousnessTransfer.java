package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.aozaki.CrystalDamselflyEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.network.ConsciousnessPayloads;
import org.jetbrains.annotations.Nullable;

/**
 * Transfers a player's control into a host entity while the player's own body stays behind, held in place.
 * The link breaks when the host dies, strays too far from the body or the upkeep can no longer be paid;
 * if the host dies, the player loses spiritual health.
 */
public final class ConsciousnessTransfer {

    /** Default distance the host may stray from the body before the link breaks. */
    public static final double MAX_DISTANCE = 64.0D;
    /** Fraction of maximum spiritual health lost when the host dies. */
    public static final double SHP_LOSS_ON_HOST_DEATH = 0.2D;

    /**
     * One link per player. Several players may drive the same host.
     */
    private static final class Link {
        final UUID host;
        /** Energy required once per second to keep the link. */
        final double upkeep;
        final double range;
        /** Where the body was left; the link breaks once the host is beyond range of it. */
        Vec3 body;
        // Latest input the player sent for driving the host.
        float forward;
        float strafe;
        boolean jump;
        boolean sneak;

        float yaw;
        float pitch;
        boolean attack;

        Link(UUID host, double upkeep, double range, Vec3 body) {
            this.host = host;
            this.upkeep = upkeep;
            this.range = range;
            this.body = body;
        }
    }

    /**
     * Keyed by the controlling player's UUID. Server-side state.
     */
    private static final Map<UUID, Link> LINKS = new HashMap<>();

    private ConsciousnessTransfer() {
    }

    /** On the client, the id of the host the local player controls, or -1. */
    public static volatile int clientHost = -1;

    /** Whether this entity is, on the client, the host driven by the local player. */
    public static boolean drivenHere(Entity host) {
        return host.level().isClientSide() && host.getId() == clientHost;
    }

    /** Whether any player currently controls this host. */
    public static boolean isControlled(Entity host) {
        // Linear scan over all links.
        for (Link link : LINKS.values()) {
            if (link.host.equals(host.getUUID())) return true;
        }
        return false;
    }

    public static boolean isTransferred(ServerPlayer player) {
        return LINKS.containsKey(player.getUUID());
    }

    /** Move the player's control into {@code host}, ending any transfer the player already has. */
    public static void start(ServerPlayer player, LivingEntity host, double upkeepPerSecond) {
        start(player, host, upkeepPerSecond, MAX_DISTANCE);
    }

    /** @param range how far the host may stray from the player's body before the link breaks. */
    public static void start(ServerPlayer player, LivingEntity host, double upkeepPerSecond, double range) {
        // A second transfer replaces the first.
        end(player, false);

        LINKS.put(player.getUUID(), new Link(host.getUUID(), upkeepPerSecond, range, player.position()));

        if (host instanceof Mob mob) {
            // Stops the mob's own path so it does not fight the player's input.
            mob.getNavigation().stop();
        }

        PacketDistributor.sendToPlayer(player, new ConsciousnessPayloads.State(host.getId()),
                new CustomPacketPayload[0]);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 1.0F, 1.4F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.transfer.started",
                host.getDisplayName()).withStyle(ChatFormatting.AQUA), true);
    }

    /** Return the player to their body. {@code hostDied} if the host was killed rather than the transfer ended. */
    public static void end(ServerPlayer player, boolean hostDied) {
        Link link = LINKS.remove(player.getUUID());
        // Ending a player with no link sends and shows nothing.
        if (link == null) return;

        PacketDistributor.sendToPlayer(player, new ConsciousnessPayloads.State(-1),
                new CustomPacketPayload[0]);

        if (hostDied) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            if (existence != null) {
                double maxHealth = player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
                // E.g. maximum 100 and current 30 leaves 30 - 20 = 10. The result is never below
                // 1, even if it was already lower.
                existence.setSpiritualHealth(Math.max(1.0D, existence.getSpiritualHealth()
                        - maxHealth * SHP_LOSS_ON_HOST_DEATH));
                existence.markDirty();
            }
            player.displayClientMessage(Component.translatable("fate_tensura_addon.transfer.host_died")
                    .withStyle(ChatFormatting.RED), false);
        } else {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.transfer.returned")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }

    /** Store the latest control input for the player's host. */
    public static void input(ServerPlayer player, float forward, float strafe, boolean jump, boolean sneak,
                             float yaw, float pitch, boolean attack) {
        Link link = LINKS.get(player.getUUID());
        if (link == null) return;
        // Movement axes are kept to -1..1 and pitch to ±90. Yaw is taken as sent.
        link.forward = Mth.clamp(forward, -1.0F, 1.0F);
        link.strafe = Mth.clamp(strafe, -1.0F, 1.0F);
        link.jump = jump;
        link.sneak = sneak;
        link.yaw = yaw;
        link.pitch = Mth.clamp(pitch, -90.0F, 90.0F);
        // Or-ed in so an attack is not lost when a later packet without it arrives before the next
        // tick. drive clears it after striking.
        link.attack |= attack;
    }

    /** If {@code host} dies, every player driving it is sent back to their body. */
    public static void onHostDeath(LivingEntity host) {
        if (!(host.level() instanceof ServerLevel level)) return;
        // Iterates a copy because end removes entries from LINKS.
        for (Map.Entry<UUID, Link> entry : Map.copyOf(LINKS).entrySet()) {
            if (entry.getValue().host.equals(host.getUUID())) {
                var player = level.getServer().getPlayerList().getPlayer(entry.getKey());
                if (player instanceof ServerPlayer serverPlayer) {
                    end(serverPlayer, true);
                }
            }
        }
    }

    /** Run once per server tick: drive every host and break links that can no longer hold. */
    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Link>> it = LINKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Link> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Link link = entry.getValue();
            // An offline player's link is dropped with no packet or message; a dead player is sent
            // only the reset state.
            if (player == null || !player.isAlive()) {
                it.remove();
                if (player != null) {
                    PacketDistributor.sendToPlayer(player, new ConsciousnessPayloads.State(-1),
                            new CustomPacketPayload[0]);
                }
                continue;
            }

            // The host is looked up only in the player's current level. A host in another
            // dimension counts as gone and breaks the link.
            Entity entity = ((ServerLevel) player.level()).getEntity(link.host);
            // Distance is compared squared. Upkeep is checked every 20 of the player's ticks, and
            // never when it is 0.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()
                    || living.distanceToSqr(link.body) > link.range * link.range
                    || (player.tickCount % 20 == 0 && link.upkeep > 0
                    && EnergyHelper.isOutOfEnergy(player, 0, link.upkeep))) {
                // Removed through the iterator; end would change the map mid-loop. This path costs
                // no spiritual health.
                it.remove();
                PacketDistributor.sendToPlayer(player, new ConsciousnessPayloads.State(-1),
                        new CustomPacketPayload[0]);
                player.displayClientMessage(Component.translatable("fate_tensura_addon.transfer.lost")
                        .withStyle(ChatFormatting.RED), true);
                continue;
            }

            // The body stays where it was left; only falling is allowed.
            player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0);
            // Marks the motion so the server sends it to the client.
            player.hurtMarked = true;

            drive(living, link);
        }
    }

    private static void drive(LivingEntity living, Link link) {
        // The host faces where the player looks and moves relative to that direction.
        living.setYRot(link.yaw);
        living.setXRot(link.pitch);
        living.yHeadRot = link.yaw;
        living.yBodyRot = link.yaw;

        // Speed is at least 0.1, and 2.6× for hosts without gravity, e.g. an attribute of 0.25
        // gives 0.25 walking and 0.65 flying.
        double speed = Math.max(0.1D, living.getAttributeValue(Attributes.MOVEMENT_SPEED))
                * (living.isNoGravity() ? 2.6D : 1.0D);
        float rad = link.yaw * Mth.DEG_TO_RAD;
        // Minecraft yaw 0 faces +Z.
        Vec3 forward = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
        // At yaw 0 forward is +Z and right is -X.
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        // A positive strafe moves left, so it is negated against the right vector.
        Vec3 wish = forward.scale(link.forward).add(right.scale(-link.strafe));
        // Diagonal input (length √2) is cut to 1 so it is no faster than straight movement.
        if (wish.lengthSqr() > 1.0D) {
            wish = wish.normalize();
        }
        wish = wish.scale(speed);

        Vec3 motion = living.getDeltaMovement();
        if (living.isNoGravity()) {
            // Flying hosts: jump rises, sneak sinks, and moving forward climbs or dives with the pitch.
            double vertical = (link.jump ? 1 : 0) - (link.sneak ? 1 : 0);
            // Negative pitch looks up, e.g. pitch -30 with full forward adds 0.5 upward.
            double flight = link.forward * -Mth.sin(link.pitch * Mth.DEG_TO_RAD);
            living.setDeltaMovement(wish.x, (vertical + flight) * speed * 0.6D, wish.z);
        } else {
            // Grounded hosts keep their vertical motion and can only jump from the ground.
            double y = motion.y;
            if (link.jump && living.onGround()) {
                // The base jump velocity of vanilla living entities.
                y = 0.42D;
            }
            living.setDeltaMovement(wish.x, y, wish.z);
        }
        living.hurtMarked = true;

        if (living instanceof Mob mob) {
            // Repeated every tick so the mob's own AI cannot start a new path.
            mob.getNavigation().stop();
        }

        if (link.attack) {
            link.attack = false;
            strike(living);
        }
    }

    /**
     * Attack with the host: a damselfly shoots ahead; other hosts swing at the nearest living entity in front of them
     * within reach.
     */
    private static void strike(LivingEntity host) {
        if (host instanceof CrystalDamselflyEntity fly) {
            fly.shootAhead();
            return;
        }

        Vec3 eye = host.getEyePosition();
        Vec3 look = host.getLookAngle();
        LivingEntity best = null;
        // Reach of 3.5 blocks, compared squared.
        double bestDist = 3.5D * 3.5D;
        for (LivingEntity target : host.level().getEntitiesOfClass(LivingEntity.class,
                host.getBoundingBox().inflate(3.5D), e -> e != host && e.isAlive() && !host.isAlliedTo(e))) {
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.5D, 0).subtract(eye);
            // A dot above 0.6 keeps targets within about 53 degrees of the look direction.
            if (to.lengthSqr() < bestDist && to.normalize().dot(look) > 0.6D) {
                bestDist = to.lengthSqr();
                best = target;
            }
        }
        // The swing plays even when nothing is in reach.
        host.swing(InteractionHand.MAIN_HAND);
        if (best == null) return;

        if (host instanceof WireFamiliarEntity familiar) {
            familiar.strike(best);
        } else if (host instanceof Mob mob) {
            mob.doHurtTarget(best);
        } else {
            best.hurt(host.damageSources().mobAttack(host), 4.0F);
        }
    }

    @Nullable
    public static UUID hostOf(ServerPlayer player) {
        Link link = LINKS.get(player.getUUID());
        return link == null ? null : link.host;
    }

    public static void clear() {
        // Links are dropped without sending packets or messages to the players.
        LINKS.clear();
    }
}
