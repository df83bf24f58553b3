/*
 * Defines the client-side guide books as fixed lists of page entries, each pairing a page id with
 * the chapter it belongs to. It opens a book as a GuideScreen with a two-colour style. open
 * chooses a list and style from a MagusFamily, while openBook and openOtherworld open the books
 * that belong to no family. Every list and style is a static constant built once, and the lists
 * come from List.of, so they are immutable and shared by every screen these methods open. Entries
 * are grouped chapter by chapter in their list order. Each opener replaces whatever screen is
 * currently shown.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;

/** Opens the guide screens for each family and the standalone books. */
public final class GuideClient {

    /**
     * Private constructor, because the class holds only static tables and static openers.
     */
    private GuideClient() {}

    /**
     * Short factory that keeps the long entry tables readable. The first argument is the page id,
     * the second the chapter it is filed under.
     */
    private static GuideScreen.Entry e(String id, String chapter) {
        return new GuideScreen.Entry(id, chapter);
    }

    // ---- Einzbern ----

    private static final List<GuideScreen.Entry> EINZBERN = List.of(
            e("family", "basics"),
            e("alchemy", "basics"),
            e("evolving", "basics"),
            e("crest", "basics"),
            e("core", "workshop"),
            e("materials", "workshop"),
            e("grade1", "workshop"),
            e("grade2", "workshop"),
            e("grade3", "workshop"),
            e("grade4", "workshop"),
            e("pool", "workshop"),
            e("winter", "workshop"),
            e("gate", "workshop"),
            e("furnace", "metals"),
            e("casing", "metals"),
            e("magisteel", "metals"),
            e("circuits", "metals"),
            e("homunculus_core", "metals"),
            e("tank", "homunculi"),
            e("experiment", "homunculi"),
            e("planning", "homunculi"),
            e("lesser", "homunculi"),
            e("homunculus", "homunculi"),
            e("greater", "homunculi"),
            e("tasks", "homunculi"),
            e("handling", "homunculi"),
            e("jubstacheit", "homunculi"),
            e("extensions", "estate"),
            e("garden", "estate"),
            e("stables", "estate"),
            e("forge", "estate"),
            e("ledger", "estate"),
            e("work_post", "estate"),
            e("architect", "estate"),
            e("terraform", "estate"),
            e("wire", "magecraft"),
            e("birds", "magecraft"),
            e("healing", "magecraft"),
            e("eyes", "magecraft"),
            e("transmutation", "magecraft"),
            e("transfer", "magecraft"),
            e("summoning", "magecraft"),
            e("fields", "magecraft"),
            e("greater_craft", "magecraft"),
            e("vessel", "grail"),
            e("grail_ritual", "grail"),
            e("servants", "grail"),
            e("avalon", "grail"),
            e("magicien", "grail"));
    /**
     * Pair of fully opaque ARGB colours (alpha FF) handed to GuideScreen.Style, here in dark reds
     * for the Einzbern book.
     */
    private static final GuideScreen.Style EINZBERN_STYLE = new GuideScreen.Style(0xFF4A1C24, 0xFF8E1F2E);

    // ---- Matou (Bugs & Seals) ----

    private static final List<GuideScreen.Entry> MATOU = List.of(
            e("family", "basics"),
            e("absorption", "basics"),
            e("evolving", "basics"),
            e("crest", "basics"),
            e("core", "workshop"),
            e("materials", "workshop"),
            e("grade1", "workshop"),
            e("grade2", "workshop"),
            e("grade3", "workshop"),
            e("grade4", "workshop"),
            e("territory", "workshop"),
            e("pot", "pots"),
            e("lining", "pots"),
            e("breeding", "pots"),
            e("jars", "pots"),
            e("medium_pot", "pots"),
            e("greater_pot", "pots"),
            e("tree", "bugs"),
            e("lesser_bugs", "bugs"),
            e("tunneling", "bugs"),
            e("medium_bugs", "bugs"),
            e("heart_worm", "bugs"),
            e("greater_bugs", "bugs"),
            e("necro_worm", "bugs"),
            e("insect_magic", "magecraft"),
            e("command_insect", "magecraft"),
            e("fields", "magecraft"),
            e("symbiosis", "magecraft"),
            e("swarm_body", "magecraft"),
            e("forge", "seals"),
            e("seals", "seals"),
            e("servants", "seals"),
            e("summoning", "summoning"),
            e("summon_spirit", "summoning"),
            e("summon_beast", "summoning"),
            e("summon_phantasma", "summoning"),
            e("binding", "summoning"),
            e("summon_fae", "summoning"),
            e("fae_pacts", "summoning"),
            e("cup", "magicien"));
    /**
     * Matou style in dark purples. The Matou list keeps the basics and workshop chapters but
     * follows them with pots, bugs, magecraft, seals, summoning and magicien.
     */
    private static final GuideScreen.Style MATOU_STYLE = new GuideScreen.Style(0xFF262033, 0xFF4E3470);

    // ---- Tohsaka ----

    private static final List<GuideScreen.Entry> TOHSAKA = List.of(
            e("family", "basics"),
            e("conversion", "basics"),
            e("evolving", "basics"),
            e("elements", "basics"),
            e("crest", "basics"),
            e("gems", "gems"),
            e("finding", "gems"),
            e("cluster", "gems"),
            e("charging", "gems"),
            e("mana", "gems"),
            e("releasing", "gems"),
            e("diamond", "gems"),
            e("jewels", "gems"),
            e("suited", "gems"),
            e("greater", "gems"),
            e("crucible", "gems"),
            e("barrier", "gems"),
            e("core", "residence"),
            e("mansion", "residence"),
            e("hearth", "residence"),
            e("basement", "residence"),
            e("workbench", "residence"),
            e("upper", "residence"),
            e("channel", "magecraft"),
            e("curses", "magecraft"),
            e("light", "magecraft"),
            e("body_craft", "magecraft"),
            e("jewel_craft", "magecraft"),
            e("projection", "magecraft"),
            e("jade_bird", "magecraft"),
            e("fields", "magecraft"),
            e("shaft", "vein"),
            e("domain", "vein"),
            e("lathe", "vein"),
            e("eyes", "vein"),
            e("blueprint", "root"),
            e("forge", "root"),
            e("sword", "root"),
            e("observation", "root"),
            e("sight", "root"),
            e("gate", "root"),
            e("selves", "root"),
            e("training", "body"),
            e("basic_training", "body"),
            e("advanced_training", "body"),
            e("master_training", "body"));
    /**
     * Tohsaka colours. open also uses them for Paracelsus, because its switch sends both families
     * to the Tohsaka list and this style.
     */
    private static final GuideScreen.Style TOHSAKA_STYLE = new GuideScreen.Style(0xFF5A1414, 0xFFB8862B);

    // ---- Otherworld (spirits, beasts & fae) ----

    private static final List<GuideScreen.Entry> OTHERWORLD = List.of(
            e("spirit_kinds", "spirits"),
            e("spirit_pact", "spirits"),
            e("beast_ranks", "beasts"),
            e("shanshan", "beasts"),
            e("bunyip", "beasts"),
            e("demon_boar", "beasts"),
            e("dyavol_tron", "beasts"),
            e("ammit", "beasts"),
            e("cerberus", "beasts"),
            e("nemean_lion", "beasts"),
            e("quetzalcoatl", "beasts"),
            e("sibuxiang", "beasts"),
            e("divine_bull", "beasts"),
            e("fae", "fae"),
            e("clans", "fae"),
            e("named_fae", "fae"),
            e("lords", "fae"),
            e("lord_spriggan", "fae"),
            e("wild_fae", "fae"),
            e("fae_gifts", "fae"),
            e("codex_recipe", "codex"));
    /**
     * Green style for the otherworld book, which belongs to no family. openOtherworld opens it,
     * and so does any id other than "magecraft" passed to openBook.
     */
    private static final GuideScreen.Style OTHERWORLD_STYLE = new GuideScreen.Style(0xFF1E3A2E, 0xFF3E7A5A);

    // ---- Magecraft ----

    private static final List<GuideScreen.Entry> MAGECRAFT = List.of(
            e("what", "basics"),
            e("menu", "basics"),
            e("search", "basics"),
            e("learning", "learning"),
            e("specialty", "learning"),
            e("ranks", "learning"),
            e("casting", "learning"),
            e("resistance", "learning"),
            e("family_fields", "types"),
            e("elements", "types"),
            e("field_types", "types"),
            e("who", "types"),
            e("book_recipe", "book"));
    /**
     * Reached through openBook with the exact id "magecraft", and by the still empty Aozaki guide.
     */
    private static final GuideScreen.Style MAGECRAFT_STYLE = new GuideScreen.Style(0xFF1C2A4A, 0xFF2F5FA8);

    // ---- openers ----

    public static void open(MagusFamily family, int unused) {
        // Only the family decides the book; the int parameter is never read.
        Minecraft minecraft = Minecraft.getInstance();
        // A switch expression with no default compiles only when it covers every MagusFamily
        // constant, so adding a family requires a new case here.
        minecraft.setScreen(switch (family) {
            case EINZBERN -> new GuideScreen(family, EINZBERN, EINZBERN_STYLE);
            case MATOU -> new GuideScreen(family, MATOU, MATOU_STYLE);
            // Paracelsus has no list of its own, so it gets the Tohsaka entries while the screen
            // still receives the Paracelsus family value.
            case TOHSAKA, PARACELSUS -> new GuideScreen(family, TOHSAKA, TOHSAKA_STYLE);
            // Aozaki has no guide entries yet (0 pages in MagusBlocks), so its book is empty.
            case AOZAKI -> new GuideScreen(family, List.of(), MAGECRAFT_STYLE);
        });
    }

    /** Opens a family-less book: the magecraft guide, otherwise the otherworld guide. */
    public static void openBook(String book) {
        // Exact, case-sensitive match. book must not be null, because equals is called on it.
        if (book.equals("magecraft")) {
            Minecraft.getInstance().setScreen(
                    new GuideScreen("magecraft", MAGECRAFT, MAGECRAFT_STYLE));
        } else {
            // Any other id falls through to the otherworld book instead of failing.
            openOtherworld();
        }
    }

    /**
     * Builds a new GuideScreen on each call. openBook's fallback reuses this method.
     */
    public static void openOtherworld() {
        Minecraft.getInstance().setScreen(
                new GuideScreen("otherworld", OTHERWORLD, OTHERWORLD_STYLE));
    }
}
