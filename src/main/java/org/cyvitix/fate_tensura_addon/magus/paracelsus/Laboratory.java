package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;

/**
 * The area around a Paracelsus workshop: a circle around the workshop core, which
 * provides a leyline once the workshop is of grade 2 or higher.
 */
public final class Laboratory {
    private Laboratory() {}

    /** Radius of the laboratory circle around the workshop core. */
    public static final double RADIUS = 32;

    /** Is a point inside the workshop's laboratory circle (horizontal distance only). */
    public static boolean inside(Workshops.Entry entry, double x, double z) {
        // Adding 0.5 measures from the centre of the core block. Height is ignored, so the circle
        // reaches every Y level.
        double dx = x - (entry.core().getX() + 0.5);
        double dz = z - (entry.core().getZ() + 0.5);
        // Squared distances are compared to skip a square root, and the boundary counts as inside.
        // For example, a radius of 32 means dx² + dz² ≤ 1024.
        return dx * dx + dz * dz <= RADIUS * RADIUS;
    }

    /** Does the workshop provide a leyline: grade 2 or higher. */
    public static boolean linked(Workshops.Entry entry) {
        // Workshops of grade 0 or 1 have a laboratory circle but no leyline.
        return entry.grade() >= 2;
    }

    /** The entity's own Paracelsus workshop it is standing in, or null. */
    @org.jetbrains.annotations.Nullable
    public static Workshops.Entry territoryOf(net.minecraft.server.level.ServerLevel level,
                                              net.minecraft.world.entity.LivingEntity entity) {
        // Workshops store their dimension as a string id, so the level's id is compared as a
        // string.
        String dim = level.dimension().location().toString();
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            // Only the entity's own Paracelsus workshop in this dimension counts, whatever its
            // grade.
            if (entry.family() == MagusFamily.PARACELSUS && entry.owner().equals(entity.getUUID())
                    && entry.dimension().equals(dim) && inside(entry, entity.getX(), entity.getZ())) {
                return entry;
            }
        }
        return null;
    }

    /** Is this block within the circle of any linked Paracelsus workshop, whoever owns it. */
    public static boolean leylineAt(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        String dim = level.dimension().location().toString();
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            if (entry.family() == MagusFamily.PARACELSUS && linked(entry) && entry.dimension().equals(dim)
                    && inside(entry, pos.getX() + 0.5, pos.getZ() + 0.5)) {
                return true;
            }
        }
        return false;
    }

    /** The owner's Paracelsus workshop, when there is one. */
    @org.jetbrains.annotations.Nullable
    public static Workshops.Entry of(MinecraftServer server, UUID owner) {
        // Returns the first Paracelsus entry for this owner in any dimension, in the order
        // Workshops.all gives.
        for (Workshops.Entry entry : Workshops.all(server)) {
            if (entry.family() == MagusFamily.PARACELSUS && entry.owner().equals(owner)) {
                return entry;
            }
        }
        return null;
    }
}
