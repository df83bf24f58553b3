// Stand-in for the host class net.neoforged.neoforge.capabilities.Capabilities: only the members this project calls.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
    public static class ItemHandler {
    }
}
