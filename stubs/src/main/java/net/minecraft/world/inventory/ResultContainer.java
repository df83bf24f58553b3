// Stand-in for Minecraft's ResultContainer: the single output slot of a crafting or smithing menu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }
}
