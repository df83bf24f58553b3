// Stand-in for the host class net.minecraft.Util: only the members this project calls.
package net.minecraft;

public class Util {
}
