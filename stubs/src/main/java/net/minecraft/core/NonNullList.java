// Stand-in for the host class net.minecraft.core.NonNullList: only the members this project calls.
package net.minecraft.core;

public class NonNullList<T> {
}
