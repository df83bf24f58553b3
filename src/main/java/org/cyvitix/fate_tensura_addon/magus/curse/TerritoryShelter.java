package org.cyvitix.fate_tensura_addon.magus.curse;

/**
 * Whether a block lies within a Tamamo territory, answered from the
 * client's or the server's list of areas depending on the level's side.
 */
public final class TerritoryShelter {
    /** Known territory areas on each side; TamamoTerritories publishes the server's. */
    public static volatile java.util.List<org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Area> client  = java.util.List.of();
    /**
     * Each field is replaced whole, never changed in place, so readers on other threads see a
     * complete list.
     */
    public static volatile java.util.List<org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Area> server  = java.util.List.of();

    private TerritoryShelter() {}

    public static boolean sheltered(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        java.util.List<org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Area> areas =
                level.isClientSide() ? client : server;
        if (areas.isEmpty()) return false;
        String dim = level.dimension().location().toString();
        for (org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Area a : areas) {
            if (!a.dimension().equals(dim)) continue;
            // Measured from block corners. For radius 5 a block counts when dx² + dz² ≤ 30.25.
            // There is no vertical limit, unlike Territory.contains.
            double dx = pos.getX() - a.centre().getX();
            double dz = pos.getZ() - a.centre().getZ();
            if (dx * dx + dz * dz <= (a.radius() + 0.5) * (a.radius() + 0.5)) return true;
        }
        return false;
    }
}
