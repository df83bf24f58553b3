// Stand-in for NeoForge's FMLCommonSetupEvent: common setup, after registration (mod bus).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    /** For the launcher: post on the mod bus after the RegisterEvents. */
    public FMLCommonSetupEvent() {}
}
