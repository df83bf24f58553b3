// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingDeathEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
