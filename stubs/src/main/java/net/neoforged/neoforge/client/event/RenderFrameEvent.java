// Stand-in for NeoForge's RenderFrameEvent: a client frame is about to be drawn (Pre).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {
        public Pre() {}
    }
}
