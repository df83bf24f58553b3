// Stand-in for Minecraft's DyeColor: the sixteen dye colours (added by the level helper for BedBlock.getColor).
package net.minecraft.world.item;

public enum DyeColor {
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"), YELLOW("yellow"), LIME("lime"),
    PINK("pink"), GRAY("gray"), LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"),
    BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
