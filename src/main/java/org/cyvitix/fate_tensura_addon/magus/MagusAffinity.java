/*
 * Fixed affinity tiers, each carrying three constant tuning values for cost, speed and potency.
 */
package org.cyvitix.fate_tensura_addon.magus;

public enum MagusAffinity {
    /**
     * From SPECIALTY to NON_MAGUS, cost rises from 1.0 to 2.5 while speed and potency both fall.
     */
    SPECIALTY(1.0, 1.0, 1.5),
    SECONDARY(1.2, 0.75, 1.25),
    OTHER_MAGUS(1.5, 0.5, 1.0),
    NON_MAGUS(2.5, 0.2, 0.8);

    public final double costMultiplier;
    public final double speedMultiplier;
    public final double potency;

    MagusAffinity(double costMultiplier, double speedMultiplier, double potency) {
        this.costMultiplier = costMultiplier;
        this.speedMultiplier = speedMultiplier;
        this.potency = potency;
    }
}
