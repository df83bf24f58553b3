// Stand-in for GeckoLib's DataTickets: only the keys this project reads.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;

public final class DataTickets {
    private DataTickets() {
    }

    /** The entity being animated (for a replaced entity, the entity drawn in its place). */
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity", Entity.class);
}
