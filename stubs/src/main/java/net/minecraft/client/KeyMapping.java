// Stand-in for Minecraft's KeyMapping: a named binding to a key that counts its presses and knows whether it is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    /** A press of the key (the keyboard and mouse handlers call this): every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    /** The key went down or up: every mapping bound to it is held or released. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /** Every binding is released (their pending clicks stay). */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.setDown(false);
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Takes one pending click, if there is one. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return this.key.equals(key);
    }

    public String getName() {
        return name;
    }
}
