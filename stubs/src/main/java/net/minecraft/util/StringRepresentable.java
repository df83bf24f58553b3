// Stand-in for the host class net.minecraft.util.StringRepresentable: only the members this project calls.
package net.minecraft.util;

public interface StringRepresentable {
}
