// Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: only the members this project calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
