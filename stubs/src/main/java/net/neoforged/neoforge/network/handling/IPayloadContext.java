// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to, and the receiving thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Server-bound: the player who sent it. Client-bound: the player it was sent to. */
    Player player();

    /** Runs the work on the receiving side's main thread (in the stand-in, at once on the posting thread). */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
