package org.cyvitix.fate_tensura_addon.magus.matou;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Slows living entities (other than bugs, spectators and flying players) inside a
 * swarming pot's swarm box: horizontal movement is dragged, sinking is capped, and
 * pushing against a wall lifts them.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class InsectPotWading {
    /** Fraction of horizontal momentum kept each tick inside a swarm. */
    public static final double DRAG = 0.5;
    /** Sink speed floor and rise speed when pushing against a wall. */
    public static final double SINK = -0.06;
    public static final double CLIMB = 0.12;

    private InsectPotWading() {
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Pre event) {
        // Bugs, spectators and flying players are never slowed.
        if (!(event.getEntity() instanceof LivingEntity e) || e instanceof MatouBugEntity
                || e.isSpectator() || (e instanceof Player p && p.getAbilities().flying)) {
            return;
        }
        // Only swarming pots within 12 blocks are checked against the entity's box.
        net.minecraft.world.phys.AABB body = e.getBoundingBox();
        for (InsectPotBlockEntity pot : InsectPotBlockEntity.swarming(e.level())) {
            // 144 is 12 squared, measured between block positions.
            if (pot.getBlockPos().distSqr(e.blockPosition()) > 144) {
                continue;
            }
            net.minecraft.world.phys.AABB swarm = pot.swarmBox();
            if (swarm != null && swarm.intersects(body)) {
                wade(e);
                // Stops at the first swarm hit, so overlapping pots drag only once per tick.
                return;
            }
        }
    }

    private static void wade(LivingEntity e) {
        Vec3 v = e.getDeltaMovement();
        // Vertical speed is scaled by 0.6 with a floor at SINK. Falling at -0.5 becomes -0.06, and
        // rising at 0.2 becomes 0.12.
        double y = Math.max(v.y * 0.6, SINK);
        // Pushing against a wall lifts the entity.
        if (e.horizontalCollision) {
            y = Math.max(y, CLIMB);
        }
        e.setDeltaMovement(v.x * DRAG, y, v.z * DRAG);
        // Reset every tick inside the swarm, so sinking through it builds no fall damage.
        e.resetFallDistance();
        // Occasional sliding sound while moving, played from the server.
        if (!e.level().isClientSide() && e.tickCount % 12 == 0 && v.horizontalDistanceSqr() > 0.001) {
            e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                    SoundEvents.HONEY_BLOCK_SLIDE, net.minecraft.sounds.SoundSource.BLOCKS, 0.5F, 0.6F);
        }
    }
}
