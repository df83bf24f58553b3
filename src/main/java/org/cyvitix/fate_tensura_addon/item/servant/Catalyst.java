package org.cyvitix.fate_tensura_addon.item.servant;

import java.util.List;

/**
 * A relic tied to one or more servants. Consumed catalysts are used up; kept ones stay
 * in the inventory and may grant a loyalty bonus.
 */
public interface Catalyst {
    /** The servant ids this catalyst belongs to. */
    List<String> servants();

    /** Expendable: consumed when used. Non-consumed catalysts stay in the inventory. */
    boolean consumed();

    /** Loyalty bonus granted by this catalyst. */
    default double loyaltyBonus() { return 0.0; }
}
