// Stand-in for the host class net.minecraft.world.flag.FeatureFlags: only the members this project calls.
package net.minecraft.world.flag;

public class FeatureFlags {
}
