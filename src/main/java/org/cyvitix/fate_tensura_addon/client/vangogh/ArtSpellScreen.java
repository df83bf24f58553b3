/*
 * Client screen that assigns one of the player's spells, and optionally one of its modes, to the
 * art display block at a given position. It opens from an OpenArtSpells payload that carries the
 * position and the id of the spell the canvas holds now. The screen lists the player's spells,
 * filtered by a search string, eight to a page, and rebuilds every widget through init() whenever
 * the search, the page or the mode state changes. Picking a spell either switches to a mode list
 * through choosingMode, or sends SetArtSpell and closes. Storage and warp canvases also get a
 * button that sends UseArt.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.art.ArtSpecials;
import org.cyvitix.fate_tensura_addon.art.ArtSpells;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;

/** Pick one spell (optionally one mode) for an Imaginary Number Fine Arts canvas. */
public class ArtSpellScreen extends Screen {
    /**
     * ROW is the vertical pitch of one button row, and buttons are ROW - 2 tall to leave a 2 px
     * gap. PER_PAGE is how many spells one page shows.
     */
    private static final int ROW = 20, PER_PAGE = 8;

    private final BlockPos pos;
    /**
     * Skill id string of the spell the canvas holds, empty when it holds nothing; it disables the
     * matching row and decides whether the storage or warp button appears.
     */
    private final String current;
    /**
     * Filtered list from the last list-view init; render reads it to decide whether to show the
     * no-spells message.
     */
    private List<ManasSkillInstance> spells = List.of();
    private int page;
    /**
     * When non-null, init draws the mode picker for this spell instead of the spell list.
     */
    private ManasSkillInstance choosingMode;

    /**
     * Search text survives rebuilds, because clearWidgets discards the EditBox each time init
     * runs.
     */
    private String search = "";
    private EditBox searchBox;

    public ArtSpellScreen(BlockPos pos, String current) {
        super(Component.translatable("fate_tensura_addon.skill.imaginary_number_fine_arts"));
        this.pos = pos;
        this.current = current;
    }

    public static void open(VanGoghArtPayloads.OpenArtSpells payload) {
        Minecraft.getInstance().setScreen(new ArtSpellScreen(payload.pos(), payload.current()));
    }

    /**
     * Reads the canvas item from the block entity at pos on every call, returning EMPTY when there
     * is no client level or the block entity is not an ArtDisplayBlockEntity.
     */
    private ItemStack art() {
        ClientLevel level = Minecraft.getInstance().level;
        return (level != null && level.getBlockEntity(pos) instanceof ArtDisplayBlockEntity display)
                ? display.getArt() : ItemStack.EMPTY;
    }

    @Override
    protected void init() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player there are no spells or magicules to read, so no widgets are built.
        if (player == null) return;
        // init is re-entered by the search responder, the page arrows, pick and Back, so old
        // widgets must go first or they would pile up.
        this.clearWidgets();
        // Panel is 240 px wide, centred, with its top 100 px above the screen centre.
        int x = this.width / 2 - 120, y = this.height / 2 - 100;

        if (choosingMode != null) {
            initModes(x, y);
            return;
        }

        searchBox = new EditBox(this.font, x, y, 240, 16, Component.translatable("fate_tensura_addon.art.search"));
        searchBox.setHint(Component.translatable("fate_tensura_addon.art.search"));
        searchBox.setValue(search);
        // Only a real change rebuilds, and the page resets to 0 because a shorter filtered list
        // may have fewer pages than the current one.
        searchBox.setResponder(value -> {
            if (!value.equals(search)) {
                search = value;
                page = 0;
                init();
            }
        });
        this.addRenderableWidget(searchBox);
        this.setInitialFocus(searchBox);
        // Case-insensitive substring match on the spell's display name; a blank search keeps every
        // spell.
        String filter = search.toLowerCase(Locale.ROOT).strip();
        spells = ImaginaryNumberFineArtsSkill.spells(player).stream()
                .filter(s -> filter.isEmpty()
                        || s.getSkill().getName().getString().toLowerCase(Locale.ROOT).contains(filter))
                .toList();
        ItemStack art = art();
        int size = Artwork.canvasSize(art);
        double factor = Artwork.mpFactor(art);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // A player with no existence data counts as having 0 MP for the affordability check below.
        double mp = existence == null ? 0 : existence.getMagicule();

        // Covers only this page's slice: with 19 spells, page 1 shows indices 8 to 15 and page 2
        // shows 16 to 18.
        for (int i = page * PER_PAGE; i < Math.min(spells.size(), (page + 1) * PER_PAGE); i++) {
            ManasSkillInstance spell = spells.get(i);
            ArtSpells.Kind kind = ArtSpells.kind(spell.getSkill());
            boolean fits = ArtSpells.fits(spell.getSkillId(), size);
            // The base cost is scaled by the canvas factor, e.g. 200 × 0.75 = 150, and the label
            // shows it truncated to an int.
            double cost = ImaginaryNumberFineArtsSkill.cost(player, spell) * factor;
            String id = String.valueOf(spell.getSkillId());
            // Label reads grey kind, white spell name, then either the aqua MP cost when the spell
            // fits the canvas or the red tier name when it does not.
            Component label = Component.translatable("fate_tensura_addon.art.kind." + kind.name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.GRAY)
                    .append(" ")
                    .append(spell.getSkill().getName().copy().withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(fits ? "  " + (int) cost + " MP" : "  ").withStyle(ChatFormatting.AQUA))
                    .append(fits ? Component.empty()
                            : Component.translatable("fate_tensura_addon.art.tier."
                            + ArtSpells.tier(spell.getSkillId()).name().toLowerCase(Locale.ROOT))
                            .withStyle(ChatFormatting.RED));
            // Row position is relative to the page: i = 10 on page 1 sits at y + 22 + 2 × 20 = y +
            // 62, below the search box.
            Button button = this.addRenderableWidget(
                    Button.builder(label, b -> pick(spell)).bounds(x, y + 22 + (i - page * PER_PAGE) * ROW, 240, ROW - 2).build());
            // Enabled only if the spell fits the canvas, is affordable (SPECIAL spells skip the MP
            // check) and is not the spell already held.
            button.active = fits && (kind == ArtSpells.Kind.SPECIAL || cost <= mp) && !id.equals(current);
        }

        // Fixed below the last possible row, y + 182, however many rows this page fills.
        int bottom = y + 22 + PER_PAGE * ROW;
        if (page > 0) this.addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; init(); }).bounds(x, bottom, 30, 18).build());
        // Shown only when spells remain past this page: with 16 spells, page 1 gets no arrow
        // because 16 < 16 is false.
        if ((page + 1) * PER_PAGE < spells.size()) this.addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; init(); }).bounds(x + 210, bottom, 30, 18).build());
        // Clear sends an empty id with mode 0.
        this.addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.skill.imaginary_number_fine_arts.clear"),
                b -> choose("", 0)).bounds(x + 34, bottom, 84, 18).build());
        // The storage and warp buttons share the slot at x + 122; the boolean passed to use is the
        // travel flag.
        if (ArtSpecials.isStorage(current)) {
            this.addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.open_storage"),
                    b -> use(false)).bounds(x + 122, bottom, 84, 18).build());
        }
        if (ArtSpecials.isWarp(current)) {
            this.addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.travel"),
                    b -> use(true)).bounds(x + 122, bottom, 84, 18).build());
        }
    }

    /**
     * Mode picker: one button per mode reachable by cycling from mode 0, then a Back button under
     * them.
     */
    private void initModes(int x, int y) {
        LocalPlayer player = Minecraft.getInstance().player;
        ManasSkillInstance spell = choosingMode;
        List<Integer> modes = new ArrayList<>();
        // Walks nextMode from 0 until a mode repeats or 16 steps pass; e.g. 0→1→2→0 gives [0, 1,
        // 2], and a skill that is not a TensuraSkill stays at 0 and gives just [0].
        for (int mode = 0, guard = 0; guard < 16 && !modes.contains(mode); guard++) {
            modes.add(mode);
            mode = spell.getSkill() instanceof TensuraSkill t ? t.nextMode(player, spell, mode, false) : mode;
        }
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < modes.size(); i++) {
            int m = modes.get(i);
            Component name = modeName(spell, m);
            // Repeated labels get their 1-based position appended, so a second "Fire" at index 1
            // shows as "Fire 2".
            if (seen.contains(name.getString())) name = name.copy().append(" " + (i + 1));
            seen.add(name.getString());
            this.addRenderableWidget(Button.builder(name, b -> choose(String.valueOf(spell.getSkillId()), m))
                    .bounds(x, y + 20 + i * ROW, 240, ROW - 2).build());
        }
        // Back clears choosingMode and rebuilds the list; the search text and page are kept.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> { choosingMode = null; init(); })
                .bounds(x, y + 20 + modes.size() * ROW, 80, 18).build());
    }

    /** Localised mode label - a mode id maps to "<namespace>.skill.mode.<id>", otherwise the skill's own mode name. */
    private static Component modeName(ManasSkillInstance spell, int mode) {
        if (spell.getSkill() instanceof TensuraSkill t) {
            String id = t.getModeId(spell, mode);
            // A null, empty or "default" id falls back to the skill's own mode name; a skill that
            // is not a TensuraSkill gets "#<mode>".
            if (id == null || id.isEmpty() || id.equals("default")) return t.getModeName(spell, mode);
            String ns = spell.getSkillId() == null ? "tensura" : spell.getSkillId().getNamespace();
            return Component.translatable(ns + ".skill.mode." + id);
        }
        return Component.literal("#" + mode);
    }

    /** Number of modes reachable by cycling from mode 0. */
    private static int reachableModes(ManasSkillInstance spell) {
        LocalPlayer player = Minecraft.getInstance().player;
        List<Integer> modes = new ArrayList<>();
        // Same walk as initModes, but only the count of distinct modes is kept.
        for (int mode = 0, guard = 0; guard < 16 && !modes.contains(mode); guard++) {
            modes.add(mode);
            mode = spell.getSkill() instanceof TensuraSkill t ? t.nextMode(player, spell, mode, false) : mode;
        }
        return modes.size();
    }

    /**
     * Megiddo never opens the picker and is always stored with mode 1. Other spells open it only
     * when the declared mode count and the reachable count both exceed 1, otherwise they are
     * stored with mode 0.
     */
    private void pick(ManasSkillInstance spell) {
        boolean megiddo = ArtSpells.is(spell.getSkillId(), "megiddo");
        if (!megiddo && spell.getSkill().getModes(spell) > 1 && reachableModes(spell) > 1) {
            choosingMode = spell;
            init();
        } else {
            choose(String.valueOf(spell.getSkillId()), megiddo ? 1 : 0);
        }
    }

    /**
     * Sends the id and mode for this block position and closes straight away, without waiting for
     * any reply.
     */
    private void choose(String id, int mode) {
        PacketDistributor.sendToServer(new VanGoghArtPayloads.SetArtSpell(pos, id, mode));
        onClose();
    }

    /**
     * travel is true for the warp button and false for the storage button.
     */
    private void use(boolean travel) {
        PacketDistributor.sendToServer(new VanGoghArtPayloads.UseArt(pos, travel));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Title, info line and held-spell line stack at 136, 124 and 112 px above centre, over the
        // panel that starts 100 px above centre.
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 136, 0xE0B0FF);
        ItemStack art = art();
        // Shown as a percentage: a factor of 0.75 gives round(25.0) = 25.
        int discount = (int) Math.round((1.0 - Artwork.mpFactor(art)) * 100);
        g.drawCenteredString(this.font,
                Component.translatable("fate_tensura_addon.art.menu_info",
                        Component.translatable("fate_tensura_addon.art.size." + Artwork.canvasSize(art)), discount),
                this.width / 2, this.height / 2 - 124, 0xAAAAAA);
        Component holds = Component.translatable("fate_tensura_addon.skill.imaginary_number_fine_arts.nothing_held");
        if (!current.isEmpty()) {
            // If no registered skill matches current, the line keeps the nothing-held text.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(current));
            if (skill != null) {
                // Append the held mode when the player knows the skill.
                LocalPlayer player = Minecraft.getInstance().player;
                ManasSkillInstance known = player == null ? null
                        : SkillAPI.getSkillsFrom(player).getSkill(skill).orElse(null);
                holds = Component.translatable("fate_tensura_addon.art.spell", skill.getName());
                // The mode suffix needs the player's own skill instance; the mode number itself is
                // read from the canvas item.
                if (known != null && skill.getModes(known) > 1) {
                    holds = holds.copy().append(Component.literal(" - ").append(modeName(known, Artwork.mode(art))));
                }
            }
        }
        g.drawCenteredString(this.font, holds, this.width / 2, this.height / 2 - 112, 0xF0C0FF);
        // Shown only in list view, and because spells is the filtered list, a search with no match
        // also shows it.
        if (spells.isEmpty() && choosingMode == null) {
            g.drawCenteredString(this.font, Component.translatable("fate_tensura_addon.skill.imaginary_number_fine_arts.no_spells"),
                    this.width / 2, this.height / 2 - 60, 0xAAAAAA);
        }
    }

    /**
     * Returning false means opening the screen does not pause the game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
