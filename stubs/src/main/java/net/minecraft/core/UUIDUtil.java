// Stand-in for the host class net.minecraft.core.UUIDUtil: only the members this project calls.
package net.minecraft.core;

public class UUIDUtil {
}
