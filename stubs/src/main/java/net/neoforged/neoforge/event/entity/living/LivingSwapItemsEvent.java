// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingSwapItemsEvent {
    public static class Hands {
    }
}
