// Stand-in for Minecraft's KeyMapping: a named binding to a key that counts its presses.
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

    public boolean isDown() {
        return down;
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
