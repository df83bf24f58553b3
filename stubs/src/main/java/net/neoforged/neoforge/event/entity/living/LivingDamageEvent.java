// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingDamageEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
