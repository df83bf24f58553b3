package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;

/**
 * The ground around a grade-4 Matou workshop: within {@link #RADIUS} of the
 * core, deaths feed the owner's least-fed insect pot.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MatouTerritory {

    /** Workshop grade needed for the territory. */
    public static final int GRADE = 4;

    /** Horizontal reach from the core, in blocks. */
    public static final double RADIUS = 48.0;

    /** Pot food per point of the dead entity's max health. */
    public static final float FOOD_PER_HEALTH = 0.3f;

    private MatouTerritory() {}

    public static boolean inside(Workshops.Entry e, double x, double z) {
        // Measured from the centre of the core block: a core at x 100 is taken as x 100.5.
        double dx = x - (e.core().getX() + 0.5), dz = z - (e.core().getZ() + 0.5);
        // Only horizontal distance counts, so the territory is a column of radius 48 at every
        // height, with 48 squared being 2304.
        return e.family() == MagusFamily.MATOU && e.grade() >= GRADE
                && dx * dx + dz * dz <= RADIUS * RADIUS;
    }

    /**
     * Feeds a death inside a territory to the owner's least-fed pot that
     * still has room.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // LOWEST priority lets every other handler cancel the death first. Cancelled deaths feed
        // nothing.
        if (event.isCanceled() || !(dead.level() instanceof ServerLevel level)) return;
        String dim = level.dimension().location().toString();
        // Only the first matching territory is used; overlapping workshops never both receive food
        // from one death.
        for (Workshops.Entry e : Workshops.all(level.getServer())) {
            if (!e.dimension().equals(dim) || !inside(e, dead.getX(), dead.getZ())) continue;
            // The owner's own bugs don't feed the pots.
            if (dead instanceof MatouBugEntity bug && e.owner().equals(bug.getOwnerUUID())) return;
            InsectPotBlockEntity pot = InsectPotBlockEntity.loaded(level, e.owner(), e.interior()).stream()
                    .filter(p -> p.fedShare() < 1.0)
                    .min(java.util.Comparator.comparingDouble(InsectPotBlockEntity::fedShare))
                    .orElse(null);
            // No later territory is tried, even when its owner has room.
            if (pot == null) return;   // every pot is full
            // Food is rounded and at least 1. 20 max health gives 6, and 1 max health gives
            // round(0.3), which is 0, raised to 1.
            pot.feedFromTerritory(Math.max(1, Math.round(dead.getMaxHealth() * FOOD_PER_HEALTH)));
            level.sendParticles(ParticleTypes.SCULK_SOUL, dead.getX(), dead.getY(0.5), dead.getZ(),
                    4, 0.2, 0.3, 0.2, 0.02);
            return;
        }
    }
}
