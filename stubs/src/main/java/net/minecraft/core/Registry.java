// Stand-in for the host class net.minecraft.core.Registry: only the members this project calls.
package net.minecraft.core;

public class Registry<T> {
}
