/*
 * Client screen that toggles which traits from DeSterrennachtSkill.ALTERABLE are chosen for
 * deification. It starts from a comma-separated list of trait enum names carried by an OpenDeify
 * payload and keeps the selection in an insertion-ordered set. Every toggle click rebuilds a
 * four-column grid of buttons. Confirm sends the selection back as a comma-joined name list in
 * SetDeifyTrait, and Cancel closes without sending anything.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.DeSterrennachtSkill;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;

/** Toggle which alterable {@link FateTrait}s are chosen for deification. */
public class DeifyScreen extends Screen {
    /**
     * Insertion order sets the confirmed string's order: parsed traits first, then traits toggled
     * on later; duplicates collapse.
     */
    private final Set<FateTrait> chosen = new LinkedHashSet<>();

    public DeifyScreen(String current) {
        super(Component.translatable("fate_tensura_addon.skill.de_sterrennacht.menu"));
        // Parses e.g. "A, ,B": blank parts are skipped, the rest are stripped, and names valueOf
        // rejects are dropped.
        Arrays.stream(current.split(",")).filter(s -> !s.isBlank()).forEach(s -> {
            try {
                chosen.add(FateTrait.valueOf(s.strip()));
            } catch (IllegalArgumentException ignored) {
                // Unknown trait names are skipped.
            }
        });
    }

    public static void open(VanGoghArtPayloads.OpenDeify payload) {
        Minecraft.getInstance().setScreen(new DeifyScreen(payload.current()));
    }

    @Override
    protected void init() {
        // Re-entered after every toggle so colours and check marks match the set.
        this.clearWidgets();
        List<FateTrait> traits = DeSterrennachtSkill.ALTERABLE;
        int columns = 4, w = 96, h = 20;
        // Each column is 100 px (96 wide plus a 4 px gap), so four columns put left 200 px before
        // the centre.
        int left = this.width / 2 - columns * (w + 4) / 2;
        // Row count is size / 4 + 1, e.g. 10 traits give 3 rows of 22 px, so top = centre - 33.
        int top = this.height / 2 - ((traits.size() / columns + 1) * (h + 2)) / 2;

        for (int i = 0; i < traits.size(); i++) {
            FateTrait trait = traits.get(i);
            boolean on = chosen.contains(trait);
            Component name = Component.translatable("fate_tensura_addon.trait."
                            + trait.name().toLowerCase(Locale.ROOT))
                    .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY);
            this.addRenderableWidget(Button.builder(
                            on ? Component.literal("\u2714 ").withStyle(ChatFormatting.GOLD).append(name) : name,
                            b -> {
                                // remove returns false when the trait was absent, so this one line
                                // toggles it in or out.
                                if (!chosen.remove(trait)) chosen.add(trait);
                                init();
                            })
                    .bounds(left + (i % columns) * (w + 4), top + (i / columns) * (h + 2), w, h).build());
        }

        // Action buttons sit 6 px under the grid's computed height.
        int bottom = top + ((traits.size() / columns + 1) * (h + 2)) + 6;
        this.addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.skill.de_sterrennacht.confirm"),
                b -> {
                    // Same comma-separated enum-name format the constructor parses; an empty
                    // selection sends an empty string.
                    PacketDistributor.sendToServer(new VanGoghArtPayloads.SetDeifyTrait(
                            String.join(",", chosen.stream().map(Enum::name).toList())));
                    this.onClose();
                }).bounds(this.width / 2 - 102, bottom, 100, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> this.onClose())
                .bounds(this.width / 2 + 2, bottom, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 130, 0x9FB8FF);
        g.drawCenteredString(this.font,
                Component.translatable("fate_tensura_addon.skill.de_sterrennacht.menu_hint"),
                this.width / 2, this.height / 2 - 118, 0x888888);
    }

    /**
     * Returning false means this screen does not pause the game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
