// Stand-in for the host class net.neoforged.neoforge.registries.DeferredItem: only the members this project calls.
package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
