// Stand-in for the host class net.minecraft.core.Holder: only the members this project calls.
package net.minecraft.core;

public class Holder<T> {
    public static class Reference<T> {
    }
}
