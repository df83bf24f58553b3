// Stand-in for Tensura's AbilityCategoriesScreen: the menu of ability categories of one kind (skills, magic...).
package io.github.manasmods.tensura.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AbilityCategoriesScreen extends Screen {
    public enum AbilityType { MAGIC }

    private static final int WIDTH = 128;
    private static final int HEIGHT = 166;

    protected final AbilityType type;
    /** Its own title, which subclasses may replace. */
    protected Component title;
    protected int guiLeft;
    protected int guiTop;

    public AbilityCategoriesScreen(AbilityType type) {
        super(Component.translatable("tensura.ability_menu." + type.name().toLowerCase()));
        this.type = type;
        this.title = super.getTitle();
    }

    @Override
    public Component getTitle() { return title; }

    @Override
    protected void init() {
        super.init();
        guiLeft = (width - WIDTH) / 2;
        guiTop = (height - HEIGHT) / 2;
        if (type == AbilityType.MAGIC) addMagicCategories();
    }

    /** One button per magic category. */
    protected void addMagicCategories() {
    }
}
