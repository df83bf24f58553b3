// Stand-in for Minecraft's Lighting: light setups for drawing, which do nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupLevel() {
    }

    public static void setupFor3DItems() {
    }

    public static void setupForEntityInInventory() {
    }
}
