package org.cyvitix.fate_tensura_addon.client.screen.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.AbilitySelectionScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * An AbilitySelectionScreen showing the learned spells of one Magecraft
 * category, with a return button back to the category menu.
 *
 * Magecraft-specific behaviour:
 *   - progress of a not-yet-unlocked spell is shown divided by
 *     Magecraft#learningDifficulty through a transient copy, never
 *     touching the real skill instance;
 *   - the filter accepts #tags (field types, magic tiers of every mode,
 *     the player's affinity, "innate") besides plain name words;
 *   - unlocked spells sort above not-yet-unlocked ones, then by name.
 */
public class MagecraftSelectionScreen extends AbilitySelectionScreen implements MagecraftScreen {
    private final MagecraftCategory category;

    public MagecraftSelectionScreen(MagecraftCategory category) {
        super(AbilityCategoriesScreen.AbilityType.MAGIC, null, null);
        this.category = category;
    }

    @Override
    protected void init() {
        super.init();
        // Swaps the inherited return button for one that reopens the Magecraft category menu.
        this.removeWidget(this.returnButton);
        this.returnButton = new SimpleButton(this.guiLeft + 5, this.guiTop + 28, 18, 10, null, null,
                Component.translatable("tooltip.tensura.return"),
                self -> ScreenHelper.clicked(SoundEvents.UI_BUTTON_CLICK, MagecraftCategoriesScreen::open));
        this.addRenderableWidget(this.returnButton);
    }

    /**
     * Lists only learned skills whose Magecraft category equals this screen's category.
     */
    protected void updateAllAbilities() {
        this.abilities.clear();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(this.player).getLearnedSkills()) {
            if (MagecraftCategory.of(instance.getSkill()) == this.category) {
                this.abilities.add(instance);
            }
        }
    }

    /**
     * Filters by plain name words and #tags, all of which must match. A tag
     * matches when one of the spell's tags starts with it; underscores in a
     * typed tag are ignored.
     */
    protected void updateFilteredAbilities() {
        this.filtered.clear();
        // A null or blank filter yields no words and no tags, so every ability passes.
        final String filter = this.nameFilter == null ? "" : this.nameFilter.toLowerCase(Locale.ROOT).trim();
        // split into plain-name words and #tags
        final java.util.List<String> words = new java.util.ArrayList<>();
        final java.util.List<String> tags = new java.util.ArrayList<>();
        for (String token : filter.split("\\s+")) {
            if (token.startsWith("#")) {
                // A lone "#" is ignored. Underscores are stripped, so "#a_b" is matched as "ab".
                if (token.length() > 1) tags.add(token.substring(1).replace("_", ""));
            } else if (!token.isEmpty()) {
                words.add(token);
            }
        }
        for (ManasSkillInstance instance : this.abilities) {
            String name = instance.getSkill().getName() == null ? ""
                    : instance.getSkill().getName().getString().toLowerCase(Locale.ROOT);
            java.util.List<String> own = tagsOf(instance);
            boolean wordsMatch = words.stream().allMatch(name::contains);
            // Tags match by prefix, so a partial tag such as "#in" matches "innate".
            boolean tagsMatch = tags.stream()
                    .allMatch(t -> own.stream().anyMatch(o -> o.startsWith(t)));
            if (wordsMatch && tagsMatch) this.filtered.add(instance);
        }
        // unlocked first, then by name
        this.filtered.sort(Comparator
                .comparing((ManasSkillInstance i) -> i.getMastery() < 0.0)
                .thenComparing(i -> i.getSkill().getName() == null ? ""
                        : i.getSkill().getName().getString()));
    }

    /**
     * The tags a Magecraft spell answers to: its field types, the magic tier
     * of every mode, the player's affinity and "innate" for innate spells.
     * Other skills have no tags.
     */
    private List<String> tagsOf(ManasSkillInstance instance) {
        List<String> tags = new ArrayList<>();
        if (!(instance.getSkill() instanceof Magecraft magecraft)) return tags;
        for (MagecraftField type : magecraft.types()) {
            tags.add(type.tag());
        }
        // one tag per mode's magic tier
        int modes = Math.max(1, magecraft.getModes(instance));
        for (int mode = 0; mode < modes; mode++) {
            tags.add(magecraft.magicTier(mode).name().toLowerCase(Locale.ROOT));
        }
        // the player's affinity with the spell, without underscores
        tags.add(magecraft.affinity(this.player).name().toLowerCase(Locale.ROOT).replace("_", ""));
        if (magecraft.isInnate()) tags.add("innate");
        return tags;
    }

    @Override
    protected void renderAbility(GuiGraphics graphics, double mouseX, double mouseY) {
        ManasSkillInstance selected = this.selectedAbility;
        // Applies only to spells not yet unlocked (negative mastery) whose difficulty differs from
        // 1.
        if (selected != null && selected.getMastery() < 0.0
                && selected.getSkill() instanceof Magecraft magecraft
                && magecraft.learningDifficulty() != 1.0) {
            // display-only scaling: a transient copy is rendered; the live
            // skill instance is never touched
            ManasSkillInstance shown = selected.copy();
            // For example, mastery -40 with difficulty 2 is shown as -20.
            shown.setMastery(selected.getMastery() / magecraft.learningDifficulty());
            this.selectedAbility = shown;
            // The finally block restores the real instance even if rendering throws, so the scaled
            // copy never outlives this call.
            try {
                super.renderAbility(graphics, mouseX, mouseY);
            } finally {
                this.selectedAbility = selected;
            }
            return;
        }
        super.renderAbility(graphics, mouseX, mouseY);
    }
}
