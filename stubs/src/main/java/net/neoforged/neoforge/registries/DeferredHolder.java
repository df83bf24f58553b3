// Stand-in for the host class net.neoforged.neoforge.registries.DeferredHolder: only the members this project calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
