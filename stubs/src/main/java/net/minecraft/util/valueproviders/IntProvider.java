// Stand-in for Minecraft's IntProvider: a source of ints sampled from a random source.
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
}
