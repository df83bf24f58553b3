// Stand-in for Minecraft's InputConstants: key identities (a kind of input and a code).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? new Key(Type.SCANCODE, scanCode) : new Key(Type.KEYSYM, keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    public record Key(Type type, int value) {
    }
}
