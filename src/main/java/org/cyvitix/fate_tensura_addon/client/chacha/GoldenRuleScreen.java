/*
 * Shows the gold, stat tiers and shop offers that the server sent in a CompoundTag, and sends each
 * purchase back as a ChachaPayloads.Buy packet; the screen never changes gold or tiers itself.
 * open either creates the screen or swaps new data into the one already open and reruns init, so a
 * fresh server snapshot redraws in place. init clears every widget and rebuilds them from the
 * fields data, shopTab, category, search and page, so each tab, page or search change just sets a
 * field and calls init again. The shop tab exists only while the data's plus flag is set.
 */
package org.cyvitix.fate_tensura_addon.client.chacha;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.GoldenRule;
import org.cyvitix.fate_tensura_addon.network.ChachaPayloads;

/** The Golden Rule screen: treasury upgrades, plus a shop tab of skill purchases in the "plus" form. */
public class GoldenRuleScreen extends Screen {
    /**
     * The latest server snapshot; this screen reads the keys gold, plus, tiers and shop from it.
     */
    private CompoundTag data;
    private GoldenRule.Category category = GoldenRule.Category.COMMON;
    /**
     * Kept across rebuilds so the new EditBox created by each init can be given back the typed
     * text.
     */
    private String search = "";
    /**
     * Zero-based page into the filtered, sorted offers; every category, search or tab change
     * resets it to 0 so it cannot point past the end of a shorter list.
     */
    private int page;
    private boolean shopTab;

    /**
     * Pixel height of one shop row; it also spaces the first offer below the search box and places
     * the pager.
     */
    private static final int ROW = 20;
    private static final int PER_PAGE = 8;

    private record Offer(ManasSkill skill, String id, long price) {
    }

    public GoldenRuleScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.skill.golden_rule_wicked"));
        this.data = data;
    }

    public static void open(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GoldenRuleScreen screen) {
            screen.data = data;
            // init is called directly instead of setScreen, so the current tab, category, search
            // and page survive the data update.
            screen.init(); // refresh in place
        } else mc.setScreen(new GoldenRuleScreen(data));
    }

    private long gold() {
        // Gold arrives as a double and is truncated toward zero, e.g. 1234.9 becomes 1234, both
        // for display and for the affordability checks.
        return (long) data.getDouble("gold");
    }

    @Override
    protected void init() {
        this.clearWidgets();
        int x = this.width / 2 - 130;
        int y = this.height / 2 - 96;
        boolean plus = data.getBoolean("plus");
        // Without plus the screen falls back to the treasury, so a shopTab left true from earlier
        // data cannot show the shop.
        if (!plus) shopTab = false;

        if (plus) {
            Button treasuryTab = Button.builder(Component.translatable("fate_tensura_addon.golden_rule.tab.treasury"),
                    b -> {
                        this.shopTab = false;
                        this.init();
                    }).bounds(x, y, 128, 18).build();
            Button shopTabButton = Button.builder(Component.translatable("fate_tensura_addon.golden_rule.tab.shop"),
                    b -> {
                        this.shopTab = true;
                        this.page = 0;
                        this.init();
                    }).bounds(x + 132, y, 128, 18).build();
            treasuryTab.active = shopTab; // only the other tab is clickable
            shopTabButton.active = !shopTab;
            this.addRenderableWidget(treasuryTab);
            this.addRenderableWidget(shopTabButton);
        }

        // Content always starts 22 px below the tab row; without plus that row simply stays empty.
        if (shopTab) initShop(x, y + 22);
        else initTreasury(x, y + 22);
    }

    private void initTreasury(int x, int y) {
        CompoundTag tiers = data.getCompound("tiers");
        GoldenRule.Stat[] stats = GoldenRule.Stat.values();
        for (int i = 0; i < stats.length; i++) {
            GoldenRule.Stat stat = stats[i];
            int tier = tiers.getInt(stat.key());
            // Ten is the tier cap: a maxed stat shows the maxed text instead of a price and its
            // button is disabled.
            boolean maxed = tier >= 10;
            long cost = GoldenRule.tierCost(tier);
            // The displayed bonus is perTier times the current tier, and for ENERGY that product
            // is also multiplied by 100.
            double bonus = stat.perTier * tier * (stat == GoldenRule.Stat.ENERGY ? 100 : 1);

            Component label = Component.translatable("fate_tensura_addon.golden_rule.stat." + stat.key())
                    .withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("  " + tier + "/10  ").withStyle(ChatFormatting.GRAY))
                    .append(Component.translatable("fate_tensura_addon.golden_rule.bonus." + stat.key(), fmt(bonus))
                            .withStyle(ChatFormatting.GREEN))
                    .append(maxed
                            ? Component.translatable("fate_tensura_addon.golden_rule.maxed").withStyle(ChatFormatting.GOLD)
                            : Component.literal("   " + String.format(Locale.ROOT, "%,d", cost) + " G")
                            .withStyle(ChatFormatting.YELLOW));
            Button button = Button.builder(label,
                    b -> PacketDistributor.sendToServer(new ChachaPayloads.Buy(false, stat.key()))
            ).bounds(x, y + i * 24, 260, 20).build();
            // Clickable only when the stat is below the cap and the truncated gold covers the next
            // tier's cost.
            button.active = !maxed && gold() >= cost;
            this.addRenderableWidget(button);
        }

        // Depositing reuses the treasury Buy packet with the key "deposit"; the button sits 6 px
        // below the last stat row.
        this.addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.golden_rule.deposit_button"),
                b -> PacketDistributor.sendToServer(new ChachaPayloads.Buy(false, "deposit"))
        ).bounds(x + 60, y + stats.length * 24 + 6, 140, 20).build());
    }

    private static String fmt(double v) {
        // Whole values print without decimals and others with one, e.g. 4.0 gives "4" and 0.75
        // gives "0.8".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    private void initShop(int x, int y) {
        GoldenRule.Category[] cats = GoldenRule.Category.values();
        // Integer division splits 260 px evenly, e.g. four categories would give 65 px each, and
        // each tab is 2 px narrower to leave a gap.
        int w = 260 / cats.length;
        for (int i = 0; i < cats.length; i++) {
            GoldenRule.Category cat = cats[i];
            Button tab = Button.builder(Component.translatable("fate_tensura_addon.golden_rule.cat." + cat.name().toLowerCase(Locale.ROOT)),
                    b -> {
                        this.category = cat;
                        this.page = 0;
                        this.init();
                    }).bounds(x + i * w, y, w - 2, 16).build();
            tab.active = cat != category;
            this.addRenderableWidget(tab);
        }
        y += 20;
        EditBox box = new EditBox(this.font, x, y, 260, 16, Component.translatable("fate_tensura_addon.art.search"));
        box.setHint(Component.translatable("fate_tensura_addon.art.search"));
        box.setValue(this.search);
        // The equality check rebuilds the screen only when the text really changed, and a new
        // search resets paging.
        box.setResponder(text -> {
            if (!text.equals(this.search)) {
                this.search = text;
                this.page = 0;
                this.init();
            }
        });
        this.addRenderableWidget(box);
        // Focus goes back to the new box after each rebuild so typing can continue.
        this.setInitialFocus(box);

        String filter = this.search.toLowerCase(Locale.ROOT).strip();
        List<Offer> offers = new ArrayList<>();
        for (net.minecraft.nbt.Tag t : data.getList("shop", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(e.getString("id")));
            // Skips entries whose id is not a registered skill and entries whose cat string
            // differs from the selected category's enum name.
            if (skill == null || !category.name().equals(e.getString("cat"))) continue;
            // Case-insensitive substring match on the skill's display name; a blank filter keeps
            // every offer.
            if (!filter.isEmpty() && !skill.getName().getString().toLowerCase(Locale.ROOT).contains(filter)) continue;
            offers.add(new Offer(skill, e.getString("id"), e.getLong("price")));
        }
        // Cheapest first, with ties ordered by display name, so paging is stable between rebuilds.
        offers.sort(java.util.Comparator.comparingLong(Offer::price)
                .thenComparing(o -> o.skill().getName().getString()));

        // Shows one slice of the list, e.g. page 1 with 11 offers shows indices 8 to 10.
        for (int i = page * PER_PAGE; i < Math.min(offers.size(), (page + 1) * PER_PAGE); i++) {
            Offer offer = offers.get(i);
            Component label = offer.skill().getName().copy().withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("   " + String.format(Locale.ROOT, "%,d", offer.price()) + " G")
                            .withStyle(ChatFormatting.YELLOW));
            Button button = Button.builder(label,
                    b -> PacketDistributor.sendToServer(new ChachaPayloads.Buy(true, offer.id()))
            ).bounds(x, y + ROW + (i - page * PER_PAGE) * ROW, 260, 18).build();
            button.active = gold() >= offer.price();
            this.addRenderableWidget(button);
        }

        // The pager sits below the last possible row whatever the page holds, so the arrows do not
        // move between pages.
        int bottom = y + ROW + PER_PAGE * ROW;
        if (page > 0)
            this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                this.page--;
                this.init();
            }).bounds(x, bottom, 30, 18).build());
        // The next arrow appears only if offers remain past this page, e.g. 16 offers on page 1
        // give 2 × 8 = 16, not less than 16, so there is none.
        if ((page + 1) * PER_PAGE < offers.size())
            this.addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                this.page++;
                this.init();
            }).bounds(x + 230, bottom, 30, 18).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The suffix marks the rank, B++ when plus is set and B otherwise.
        g.drawCenteredString(this.font, this.title.copy()
                .append(data.getBoolean("plus") ? " (B++)" : " (B)"), this.width / 2, this.height / 2 - 128, 0xF0C040);
        g.drawCenteredString(this.font, Component.translatable("fate_tensura_addon.golden_rule.gold",
                String.format(Locale.ROOT, "%,d", gold())), this.width / 2, this.height / 2 - 114, 0xFFE070);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in singleplayer.
        return false;
    }
}
