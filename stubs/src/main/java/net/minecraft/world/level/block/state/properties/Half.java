// Stand-in for Minecraft's Half: top or bottom half of a stair or trapdoor.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum Half implements StringRepresentable {
    TOP("top"), BOTTOM("bottom");

    private final String name;

    Half(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() { return name; }

    @Override
    public String toString() { return name; }
}
