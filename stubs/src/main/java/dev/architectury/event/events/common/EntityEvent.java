// Stand-in for the host class dev.architectury.event.events.common.EntityEvent: only the members this project calls.
package dev.architectury.event.events.common;

public class EntityEvent {
    public static class LivingHurt {
    }
}
