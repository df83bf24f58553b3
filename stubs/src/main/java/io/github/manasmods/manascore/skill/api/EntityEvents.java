// Stand-in for the host class io.github.manasmods.manascore.skill.api.EntityEvents: only the members this project calls.
package io.github.manasmods.manascore.skill.api;

public class EntityEvents {
    public static class LivingDamageEvent {
    }
    public static class LivingEffectAddedEvent {
    }
}
