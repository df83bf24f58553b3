// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityJoinLevelEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
