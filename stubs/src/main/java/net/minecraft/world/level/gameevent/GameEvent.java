// Stand-in for the host class net.minecraft.world.level.gameevent.GameEvent: only the members this project calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
