package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

/**
 * End of the World: a storm over the queen's throne territory. While it lasts she heals and is
 * empowered there, and everything else inside that is not hers is slowed, weakened and frozen.
 * Raising costs energy once; the throne's store pays an upkeep every second.
 */
public final class WinterStorm {

    private WinterStorm() {}

    /**
     * One-time cost of raising the storm, charged to the queen through MorganWorks.pay.
     */
    public static final double RAISE = 500_000.0;
    /**
     * Taken from the throne's store every second while the storm lasts.
     */
    public static final double UPKEEP = 20_000.0;
    /**
     * Fraction of max health healed per second. For example, 40 max health gives 0.8 per second.
     */
    public static final double HEAL = 0.02;
    /**
     * Fraction of max health restored when the guts effect triggers.
     */
    public static final double GUTS_LIFE = 0.3;
    public static final float CRIT = 2.0f;
    public static final float OTHER = 1.5f;
    /**
     * Cooldown of the guts effect.
     */
    public static final int GUTS_SECONDS = 300;
    /**
     * Persistent-data key holding the game time until which guts is on cooldown.
     */
    private static final String GUTS_UNTIL = "fate_end_of_world_guts";
    /**
     * Kept in memory only, so no storm survives a server restart.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    /**
     * Whether this queen's storm is raging.
     */
    public static boolean active(UUID queen) {
        return ACTIVE.contains(queen);
    }

    /**
     * Raises or ends the storm; returns the message key to show.
     */
    public static String toggle(ServerPlayer queen) {
        // Ending the storm needs no checks and gives no refund.
        if (ACTIVE.remove(queen.getUUID())) return "fate_tensura_addon.end_of_the_world.ended";
        MorganThrones.Throne throne = MorganThrones.get(queen.server).of(queen.getUUID());
        if (throne == null || !throne.built() || !throne.contains(queen.level().dimension(), queen.position()))
            return "fate_tensura_addon.end_of_the_world.no_empire";
        // Payment happens before activation, so a failed payment leaves the storm off.
        if (!MorganWorks.pay(queen, RAISE)) return "fate_tensura_addon.end_of_the_world.dear";
        ACTIVE.add(queen.getUUID());
        return "fate_tensura_addon.end_of_the_world.raised";
    }

    /**
     * The throne of an active storm covering this entity's position, or null.
     */
    public static MorganThrones.Throne stormAt(Entity who) {
        // Client-side levels always give null.
        if (ACTIVE.isEmpty() || !(who.level() instanceof ServerLevel level)) return null;
        MorganThrones thrones = MorganThrones.get(level.getServer());
        // If territories overlap, the first active storm found covering the position is used.
        for (UUID queen : ACTIVE) {
            MorganThrones.Throne throne = thrones.of(queen);
            if (throne != null && throne.contains(level.dimension(), who.position())) return throne;
        }
        return null;
    }

    public static boolean empowered(Entity who) {
        MorganThrones.Throne storm = stormAt(who);
        // Only the storm's owner is empowered.
        return storm != null && storm.owner.equals(who.getUUID());
    }

    public static boolean chilled(Entity who) {
        MorganThrones.Throne storm = stormAt(who);
        // Everyone else in the storm except the owner's thoughtforms.
        return storm != null && !storm.owner.equals(who.getUUID())
                && !(who instanceof ThoughtformEntity t
                        && storm.owner.equals(t.getOwnerUUID()));
    }

    /**
     * Saves an empowered entity from death by restoring part of its health, at most once per cooldown.
     */
    public static boolean guts(LivingEntity who) {
        if (!empowered(who)) return false;
        long now = who.level().getGameTime();
        // A missing key reads as 0, so the first trigger is always allowed.
        if (who.getPersistentData().getLong(GUTS_UNTIL) > now) return false;
        // The long literal keeps the multiplication in long: 300 × 20 = 6,000 ticks.
        who.getPersistentData().putLong(GUTS_UNTIL, now + GUTS_SECONDS * 20L);

        // Health is set, not added. With 20 max health the entity is left at 6.
        who.setHealth((float) (who.getMaxHealth() * GUTS_LIFE));
        if (who instanceof ServerPlayer p) p.displayClientMessage(
                Component.translatable("fate_tensura_addon.end_of_the_world.guts").withStyle(ChatFormatting.AQUA), false);
        return true;
    }

    public static void tick(MinecraftServer server) {
        // Runs once a second at offset 3, so it never shares a tick with the wall's per-second
        // work at offset 0.
        if (server.getTickCount() % 20 != 3) return;
        MorganThrones thrones = MorganThrones.get(server);
        List<MorganPayloads.WallEntry> storms = new ArrayList<>();
        // A copy is iterated so entries can be removed inside the loop.
        for (UUID uuid : List.copyOf(ACTIVE)) {
            ServerPlayer queen = server.getPlayerList().getPlayer(uuid);
            MorganThrones.Throne throne = thrones.of(uuid);
            // The storm ends when the queen is offline, leaves her territory or the store runs dry.
            if (queen == null || throne == null || !throne.built()
                    || !throne.contains(queen.level().dimension(), queen.position())
                    || throne.stored < UPKEEP) {
                ACTIVE.remove(uuid);
                if (queen != null) queen.displayClientMessage(Component.translatable(
                        throne != null && throne.stored < UPKEEP
                                ? "fate_tensura_addon.end_of_the_world.dry"
                                : "fate_tensura_addon.end_of_the_world.left").withStyle(ChatFormatting.RED), false);
                continue;
            }
            throne.stored -= UPKEEP;
            thrones.setDirty();
            ServerLevel level = queen.serverLevel();
            queen.heal((float) (queen.getMaxHealth() * HEAL));

            int radius = throne.radius();
            Vec3 centre = Vec3.atBottomCenterOf(throne.seat);
            List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(throne.seat).inflate(radius, level.getHeight(), radius),
                    other -> other.isAlive() && other != queen && throne.contains(level.dimension(), other.position())
                            && !(other instanceof Player p && (p.isCreative() || p.isSpectator()))
                            && !(other instanceof ThoughtformEntity t
                                    && uuid.equals(t.getOwnerUUID())));
            for (LivingEntity other : caught) {
                // Effects last 40 ticks, level II, with no particles. They are renewed every 20
                // ticks, so they never lapse while the entity stays inside.
                other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, true, false));
                other.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, true, false));
                // Frozen ticks rise by 30 each second, capped at 130.
                other.setTicksFrozen(Math.min(130, other.getTicksFrozen() + 30));
            }
            storms.add(new MorganPayloads.WallEntry(
                    throne.dim.location(), throne.seat, radius));
        }
        // Each player gets the storms within 64 blocks beyond their radius.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            List<MorganPayloads.WallEntry> near = new ArrayList<>();
            for (var storm : storms) {
                if (!storm.dim().equals(player.level().dimension().location())) continue;
                double dx = player.getX() - storm.seat().getX(), dz = player.getZ() - storm.seat().getZ();
                if (Math.sqrt(dx * dx + dz * dz) < storm.radius() + 64) near.add(storm);
            }
            PacketDistributor.sendToPlayer(player,
                    new MorganPayloads.Storms(near));
        }
    }

    /**
     * Ends every storm.
     */
    public static void clear() {
        ACTIVE.clear();
    }
}
