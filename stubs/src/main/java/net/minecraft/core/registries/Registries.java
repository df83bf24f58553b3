// Stand-in for the host class net.minecraft.core.registries.Registries: only the members this project calls.
package net.minecraft.core.registries;

public class Registries {
}
