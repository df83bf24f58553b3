// Stand-in for the host class dev.architectury.registry.registries.DeferredSupplier: only the members this project calls.
package dev.architectury.registry.registries;

public class DeferredSupplier {
}
