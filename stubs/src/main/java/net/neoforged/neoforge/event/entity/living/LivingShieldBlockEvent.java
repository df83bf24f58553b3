// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingShieldBlockEvent {
}
