// Stand-in for Minecraft's FeatureFlags: the default feature set.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
