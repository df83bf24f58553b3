// Stand-in for NeoForge's FMLClientSetupEvent: client setup, after common setup (mod bus).
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    /** For the launcher: post on the mod bus after FMLCommonSetupEvent. */
    public FMLClientSetupEvent() {}
}
