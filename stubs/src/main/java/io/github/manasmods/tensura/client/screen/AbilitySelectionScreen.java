// Stand-in for Tensura's AbilitySelectionScreen: the list of a player's abilities of one kind, filterable by name.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class AbilitySelectionScreen extends Screen {
    private static final int WIDTH = 230;
    private static final int HEIGHT = 166;

    protected final AbilityCategoriesScreen.AbilityType type;
    @Nullable
    protected final Screen previous;
    protected int guiLeft;
    protected int guiTop;
    protected LocalPlayer player;
    protected final List<ManasSkillInstance> abilities = new ArrayList<>();
    protected final List<ManasSkillInstance> filtered = new ArrayList<>();
    @Nullable
    protected String nameFilter;
    @Nullable
    protected ManasSkillInstance selectedAbility;
    protected SimpleButton returnButton;

    public AbilitySelectionScreen(AbilityCategoriesScreen.AbilityType type, @Nullable Screen previous, @Nullable ManasSkillInstance selected) {
        super(Component.translatable("tensura.ability_menu." + type.name().toLowerCase(Locale.ROOT)));
        this.type = type;
        this.previous = previous;
        this.selectedAbility = selected;
    }

    @Override
    protected void init() {
        super.init();
        guiLeft = (width - WIDTH) / 2;
        guiTop = (height - HEIGHT) / 2;
        player = Minecraft.getInstance().player;
        returnButton = new SimpleButton(guiLeft + 5, guiTop + 28, 18, 10, null, null, Component.translatable("tooltip.tensura.return"),
                button -> Minecraft.getInstance().setScreen(previous));
        addRenderableWidget(returnButton);
        updateAllAbilities();
        updateFilteredAbilities();
    }

    /** Every learned ability of the player. */
    protected void updateAllAbilities() {
        abilities.clear();
        if (player != null) abilities.addAll(SkillAPI.getSkillsFrom(player).getLearnedSkills());
    }

    /** The abilities whose name contains the filter. */
    protected void updateFilteredAbilities() {
        filtered.clear();
        String filter = nameFilter == null ? "" : nameFilter.toLowerCase(Locale.ROOT).trim();
        for (ManasSkillInstance instance : abilities) {
            if (instance.getSkill().getName().getString().toLowerCase(Locale.ROOT).contains(filter)) filtered.add(instance);
        }
    }

    /** Draws the selected ability's details (drawing does nothing here). */
    protected void renderAbility(GuiGraphics graphics, double mouseX, double mouseY) {
    }
}
