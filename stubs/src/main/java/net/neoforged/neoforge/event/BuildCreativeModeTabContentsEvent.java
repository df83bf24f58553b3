// Stand-in for the host class net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent: only the members this project calls.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
