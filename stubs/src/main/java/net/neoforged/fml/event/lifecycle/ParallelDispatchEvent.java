// Stand-in for NeoForge's ParallelDispatchEvent: a setup event whose handlers may queue main-thread work.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    /**
     * The host runs queued work on the main thread once every handler has returned. The stand-in
     * posts on the main thread with no parallel phase, so the work runs at once
     * (and what it throws reaches the poster, as a failed setup does in the host).
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
