// Stand-in for the host class com.mojang.blaze3d.platform.GlStateManager: only the members this project calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static class DestFactor {
    }
    public static class SourceFactor {
    }
}
