// Stand-in for NeoForge's VanillaGameEvent: a vanilla game event (step, splash...) is about to be heard.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class VanillaGameEvent extends Event implements ICancellableEvent {
    private final Holder<GameEvent> vanillaEvent;
    private final Entity cause;

    public VanillaGameEvent(Holder<GameEvent> vanillaEvent, Entity cause) {
        this.vanillaEvent = vanillaEvent;
        this.cause = cause;
    }

    public Holder<GameEvent> getVanillaEvent() {
        return vanillaEvent;
    }

    /** The entity that caused it, or null. */
    public Entity getCause() {
        return cause;
    }
}
