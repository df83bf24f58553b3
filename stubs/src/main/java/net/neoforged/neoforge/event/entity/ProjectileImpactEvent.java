// Stand-in for the host class net.neoforged.neoforge.event.entity.ProjectileImpactEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity;

public class ProjectileImpactEvent {
}
