// Stand-in for the host class net.neoforged.neoforge.event.level.ExplosionEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
