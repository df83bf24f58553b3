/*
 * Catalogue of carvable puppet parts. Each constant pairs a body slot and tier with a stat block,
 * a bitmask of abilities, a compact cost string, a work time in ticks and an output count. The
 * first call to costs() parses the cost string into Cost lines, which match item stacks by tag or
 * by item and supply a display icon. result() builds the finished stack from the item registry
 * suppliers. Static helpers give per-tier limits, and byId maps lower-case ids back to constants.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

/**
 * Puppet part catalogue. Each part is a Carving with a slot, a tier (1-3),
 * stats, flag bits and a compact cost string; grade = tier + 1.
 */
@SuppressWarnings("null")
public enum PuppetPart implements Carving {

        /**
         * Arguments are slot, tier, stats, flags, cost, ticks and yield. The s() values follow the
         * Stats order: weight, health, armour, attack, action, move, sight, cast, eyes, knockback.
         * So WOODEN_FRAME needs 8 of any item in the planks tag plus 2 string, takes 200 ticks and
         * gives 1 frame, while the leg parts give 2 per carving.
         */
        WOODEN_FRAME(Slot.FRAME, 1, s(4, 10, 0, 0, 0, 0, 0, 0, 0, 0), 0, "#minecraft:planks*8,minecraft:string*2", 200, 1),
        IRON_FRAME(Slot.FRAME, 1, s(7, 22, 4, 0, 0, 0, 0, 0, 0, .10), Flags.METAL,
                        "minecraft:iron_ingot*6,#minecraft:planks*2", 300, 1),
        WOODEN_HEAD(Slot.HEAD, 1, s(1, 0, 0, 0, 0, 0, 8, .10, 2, 0), 0, "#minecraft:planks*3", 100, 1),
        IRON_HEAD(Slot.HEAD, 1, s(2, 4, 2, 0, 0, 0, 6, .05, 2, 0), Flags.METAL, "minecraft:iron_ingot*3", 160, 1),
        GLASS_EYED_HEAD(Slot.HEAD, 1, s(1, 0, 0, 0, 0, 0, 20, .15, 2, 0), 0,
                        "minecraft:bone_meal*4,minecraft:glass_pane*2,minecraft:brown_wool*1", 160, 1),
        WOODEN_ARM(Slot.ARM, 1, s(1, 0, 0, .5, .5, 0, 0, 0, 0, 0), Flags.HAND, "#minecraft:planks*2,minecraft:string*1", 80, 1),
        IRON_ARM(Slot.ARM, 1, s(2, 2, 1, 1.5, .4, 0, 0, 0, 0, 0), Flags.HAND | Flags.METAL,
                        "minecraft:iron_ingot*2,minecraft:string*1", 120, 1),
        BLADE_ARM(Slot.ARM, 1, s(1.5, 0, 0, 4, .4, 0, 0, 0, 0, 0), Flags.METAL,
                        "minecraft:iron_ingot*3,#minecraft:planks*1", 140, 1),
        CRAFTSMAN_ARM(Slot.ARM, 1, s(1, 0, 0, .5, .7, 0, 0, 0, 0, 0), Flags.HAND | Flags.WORKER,
                        "#minecraft:planks*2,minecraft:copper_ingot*2", 120, 1),
        WOODEN_LEGS(Slot.LEGS, 1, s(1, 0, 0, 0, 0, 4.75, 0, 0, 0, 0), 0, "#minecraft:planks*4,minecraft:string*1", 100, 2),
        IRON_LEGS(Slot.LEGS, 1, s(2, 2, 1, 0, 0, 5.5, 0, 0, 0, .15), Flags.METAL, "minecraft:iron_ingot*4", 160, 2),
        SPRUNG_LEGS(Slot.LEGS, 1, s(1, 0, 0, 0, 0, 6.5, 0, 0, 0, 0), 0, "#minecraft:planks*3,minecraft:iron_ingot*2", 140, 2),

        URUZ_PLATE(Slot.FITTING, 1, s(.5, 0, 0, 2, 0, 0, 0, 0, 0, 0), 0, "minecraft:copper_ingot*2,minecraft:lapis_lazuli*1", 120, 1),
        ALGIZ_PLATE(Slot.FITTING, 1, s(1, 0, 4, 0, 0, 0, 0, 0, 0, 0), 0, "minecraft:iron_ingot*2,minecraft:lapis_lazuli*1", 120, 1),
        CLOCKWORK_SPRING(Slot.FITTING, 1, s(.5, 0, 0, 0, .2, 2.5, 0, 0, 0, 0), 0, "minecraft:iron_ingot*1,minecraft:copper_ingot*1,minecraft:redstone*1", 100, 1),
        RESIN_LACQUER(Slot.FITTING, 1, s(.2, 0, 0, 0, 0, 0, 0, 0, 0, 0), Flags.FIREPROOF, "minecraft:honeycomb*2,minecraft:gold_nugget*2", 100, 1),
        SADDLE(Slot.FITTING, 1, s(1, 0, 0, 0, 0, 0, 0, 0, 0, 0), Flags.MOUNT,
                        "minecraft:leather*4,minecraft:string*2,minecraft:iron_nugget*2", 120, 1),

        PORCELAIN_FRAME(Slot.FRAME, 2, s(3, 30, 2, 0, 0, 0, 0, 0, 0, 0), 0,
                        "minecraft:clay_ball*8,minecraft:bone_meal*4,minecraft:quartz*4", 300, 1),
        STEEL_FRAME(Slot.FRAME, 2, s(9, 45, 8, 0, 0, 0, 0, 0, 0, .25), Flags.METAL,
                        "minecraft:iron_ingot*10,minecraft:gold_ingot*2,minecraft:redstone*4", 400, 1),
        DOLL_HEAD(Slot.HEAD, 2, s(1, 4, 0, 0, 0, 0, 24, .30, 2, 0), 0,
                        "minecraft:clay_ball*3,minecraft:bone_meal*2,minecraft:amethyst_shard*2,minecraft:black_wool*1", 200, 1),
        LENS_HEAD(Slot.HEAD, 2, s(2, 6, 3, 0, 0, 0, 40, .15, 1, 0), Flags.METAL,
                        "minecraft:copper_ingot*3,minecraft:spyglass*1,minecraft:gold_ingot*1", 220, 1),
        JOINTED_ARM(Slot.ARM, 2, s(1, 2, 0, 2, .9, 0, 0, 0, 0, 0), Flags.HAND,
                        "minecraft:clay_ball*2,minecraft:bone_meal*2,minecraft:string*2", 140, 1),
        CLAW_ARM(Slot.ARM, 2, s(2.5, 3, 2, 7, .5, 0, 0, 0, 0, 0), Flags.METAL,
                        "minecraft:iron_ingot*4,minecraft:flint*3", 180, 1),
        JOINTED_LEGS(Slot.LEGS, 2, s(1.2, 2, 0, 0, 0, 7.5, 0, 0, 0, 0), 0,
                        "minecraft:clay_ball*3,minecraft:bone_meal*2,minecraft:string*2", 160, 2),
        HOUND_LEGS(Slot.LEGS, 2, s(3, 4, 2, 0, 0, 9, 0, 0, 0, .20), Flags.METAL,
                        "minecraft:iron_ingot*5,minecraft:piston*1", 200, 2),

        CIRCUIT_CORE(Slot.FITTING, 2, s(.5, 0, 0, 0, 0, 0, 0, .30, 0, 0), Flags.CASTER,
                        "minecraft:amethyst_shard*4,minecraft:gold_ingot*2,minecraft:redstone*4", 240, 1),
        WIRE_SPOOL(Slot.FITTING, 2, s(.5, 0, 0, 1.5, .2, 0, 0, 0, 0, 0), Flags.REACH,
                        "minecraft:string*6,minecraft:iron_ingot*2", 160, 1),
        PORCELAIN_GLAZE(Slot.FITTING, 2, s(.2, 6, 4, 0, 0, 0, 0, 0, 0, 0), 0,
                        "minecraft:clay_ball*2,minecraft:lapis_lazuli*2,minecraft:quartz*2", 160, 1),
        /**
         * The empty cost string makes carved() return false for this part, and result()
         * special-cases it to a single prosthetic arm item.
         */
        PROSTHETIC_ARM(Slot.ARM, 2, s(2, 4, 2, 3, .8, 0, 0, 0, 0, 0), Flags.HAND | Flags.METAL | Flags.SPIRIT_STRIKE, "", 0, 1),

        NEAR_HUMAN_FRAME(Slot.FRAME, 3, s(4, 70, 6, 2, .3, 0, 0, 0, 0, .20), Flags.UNCANNY,
                        "tensura:high_quality_magic_crystal*2,minecraft:bone_block*4,minecraft:white_wool*4,tensura:magic_stone*2", 600, 1),
        LIFELIKE_HEAD(Slot.HEAD, 3, s(1, 8, 2, 0, 0, 0, 48, .60, 2, 0), Flags.UNCANNY | Flags.EYE_SOCKET,
                        "tensura:high_quality_magic_crystal*1,minecraft:bone_meal*4,minecraft:brown_wool*2,minecraft:ender_eye*1", 400, 1),
        LIFELIKE_ARM(Slot.ARM, 3, s(1, 4, 1, 3, 1.3, 0, 0, 0, 0, 0), Flags.UNCANNY | Flags.HAND,
                        "minecraft:bone_meal*3,minecraft:white_wool*2,tensura:low_magisteel_nugget*4", 240, 1),
        SCYTHE_ARM(Slot.ARM, 3, s(2.5, 4, 2, 14, .7, 0, 0, 0, 0, 0), Flags.METAL | Flags.REACH,
                        "tensura:high_magisteel_ingot*2,minecraft:iron_ingot*4,minecraft:flint*2", 400, 1),
        LIFELIKE_LEGS(Slot.LEGS, 3, s(1.2, 4, 1, 0, 0, 10, 0, 0, 0, 0), Flags.UNCANNY,
                        "minecraft:white_wool*4,minecraft:leather*2,tensura:low_magisteel_nugget*4", 300, 2),
        CRAWLER_LEGS(Slot.LEGS, 3, s(1.5, 3, 1, 0, 0, 12, 0, 0, 0, .25), 0,
                        "minecraft:bone_block*2,tensura:low_magisteel_ingot*2", 300, 2),

        LATTICE_WINGS(Slot.FITTING, 3, s(1, 0, 0, 0, 0, 2, 0, 0, 0, 0), Flags.FLY,
                        "minecraft:phantom_membrane*4,minecraft:gold_ingot*2,tensura:medium_quality_magic_crystal*1", 400, 1),
        PROJECTOR_EYE(Slot.FITTING, 3, s(1, 0, 0, 0, 0, 0, 8, 0, 0, 0), Flags.PROJECTOR,
                        "minecraft:spyglass*1,minecraft:redstone*4,tensura:fire_elemental_shard*2,minecraft:gold_ingot*1", 400, 1),
        RUNE_HEART(Slot.FITTING, 3, s(.5, 6, 0, 0, 0, 0, 0, .80, 0, 0), Flags.CASTER,
                        "tensura:high_quality_magic_crystal*1,minecraft:gold_ingot*2,minecraft:lapis_lazuli*4", 400, 1);

    /**
     * Each flag is a distinct power of two, so parts combine them with '|' and test them with
     * has(); HAND | METAL, for example, is 9.
     */
    public static final int HAND = 1, WORKER = 2, FIREPROOF = 4, METAL = 8, MOUNT = 16,
                CASTER = 32, REACH = 64, SPIRIT_STRIKE = 128, EYE_SOCKET = 256,
                FLY = 512, PROJECTOR = 1024, UNCANNY = 2048;

    // Short aliases for the flag bits used in the part table above.
    private interface Flags {
        /**
         * Qualified access through this nested interface lets the enum constant arguments above
         * use the flag bits, which are declared after the constants.
         */
        int HAND = PuppetPart.HAND, WORKER = PuppetPart.WORKER, FIREPROOF = PuppetPart.FIREPROOF,
                METAL = PuppetPart.METAL, MOUNT = PuppetPart.MOUNT, CASTER = PuppetPart.CASTER,
                REACH = PuppetPart.REACH, SPIRIT_STRIKE = PuppetPart.SPIRIT_STRIKE,
                EYE_SOCKET = PuppetPart.EYE_SOCKET, FLY = PuppetPart.FLY,
                PROJECTOR = PuppetPart.PROJECTOR, UNCANNY = PuppetPart.UNCANNY;
    }

    public final Slot slot;
    public final int tier;
    public final Stats stats;
    public final int flags;
    private final String cost;
    public final int ticks, yield;
    /**
     * Null until the first costs() call, then holds the parsed list for every later call.
     */
    private List<Cost> costs;

    public enum Slot { FRAME, HEAD, ARM, LEGS, FITTING }

    /**
     * Per-part stat contributions; eyes is the only whole-number field.
     */
    public record Stats(double weight, double health, double armour, double attack, double action,
                        double move, double sight, double cast, int eyes, double knockback) {}

    /**
     * Maps its arguments to the Stats components by position only; the parameter names differ from
     * the record's.
     */
    private static Stats s(double w, double hp, double ar, double dm, double spd, double dist,
                           double vis, double mn, int grip, double lift) { return new Stats(w, hp, ar, dm, spd, dist, vis, mn, grip, lift); }

    /**
     * The parser always sets exactly one of tag or item, leaving the other null.
     */
    public record Cost(@Nullable TagKey<Item> tag, @Nullable Item item, int count) {
        /**
         * A tag takes precedence over the item. Only the stack's item type is checked, never its
         * count.
         */
        public boolean test(ItemStack s) { return tag != null ? s.is(tag) : s.is(item); }
        public ItemStack icon() {
            if (item != null) return new ItemStack(item, count);
            // For a tag cost the icon uses the tag's first entry, and it falls back to an empty
            // stack when the tag is absent or has no members.
            var ts = BuiltInRegistries.ITEM.getTag(tag);
            return ts.isPresent() && ts.get().size() > 0 ? new ItemStack(ts.get().get(0), count) : ItemStack.EMPTY;
        }

        public @Nullable TagKey<Item> tag() { return tag; }
        public @Nullable Item item() { return item; }
    }

    PuppetPart(Slot slot, int tier, Stats stats, int flags, String cost, int ticks, int yield) {
        this.slot = slot; this.tier = tier; this.stats = stats; this.flags = flags;
        this.cost = cost; this.ticks = ticks; this.yield = yield;
    }

    /** Cost lines parsed lazily from the cost string. */
    @Override
    public List<Cost> costs() {
        // Splits on commas, then each entry on '*'; a missing count defaults to 1. For example
        // "#minecraft:planks*8" becomes a planks tag line of count 8, and "minecraft:string" alone
        // would be one string. A non-numeric count throws NumberFormatException.
        if (costs == null) { List<Cost> out = new ArrayList<>();
            for (String part : cost.split(",")) { String[] p = part.split("\\*");
                int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
                // The leading '#' is stripped before the rest is parsed as the tag's resource
                // location.
                if (p[0].startsWith("#")) out.add(new Cost(TagKey.create(Registries.ITEM, ResourceLocation.parse(p[0].substring(1))), null, n));
                else out.add(new Cost(null, BuiltInRegistries.ITEM.get(ResourceLocation.parse(p[0])), n)); }
            costs = out; } return costs;
    }
    @Override
    public int tier() { return tier; }
    @Override
    public int ticks() { return ticks; }
    @Override
    public int yield() { return yield; }
    @Override
    public boolean metal() { return has(METAL); }
    @Override
    public ItemStack result() { return this == PROSTHETIC_ARM
            ? new ItemStack(AozakiItems.PROSTHETIC_ARM.get())
            : new ItemStack(AozakiItems.PUPPET_PARTS.get(this).get(), yield); }

    /** Parse a compact cost string ("#tag*8,item*2") into resource lines. */
    public static List<Cost> parse(String cost) { List<Cost> out = new ArrayList<>();
        // Uses the same rules as costs() but caches nothing and returns a new list on each call.
        for (String part : cost.split(",")) { String[] p = part.split("\\*"); int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
            if (p[0].startsWith("#")) out.add(new Cost(TagKey.create(Registries.ITEM, ResourceLocation.parse(p[0].substring(1))), null, n));
            else out.add(new Cost(null, BuiltInRegistries.ITEM.get(ResourceLocation.parse(p[0])), n)); }
        return out; }

    public boolean carved() { return !cost.isEmpty(); }

    /**
     * True when any bit of the mask is set, so has(HAND | METAL) holds for a part with either
     * flag.
     */
    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * IRON_FRAME, for example, becomes "iron_frame".
     */
    @Override
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Linear scan over all constants; the match is case-sensitive, so only the lower-case form
     * from id() is found. Unknown ids give null.
     */
    public static @Nullable PuppetPart byId(String id) {
        for (PuppetPart p : values()) if (p.id().equals(id)) return p; return null; }

    // Per-tier counts and grade
    public static int fittings(int t) { return t >= 3 ? 4 : Math.max(1, t); }
    /**
     * Frames clamp the tier into 1..3, so tier 0 gives 1 and tier 5 gives 3. Fittings are 1 for
     * tier 1 or below, 2 at tier 2 and 4 from tier 3 up.
     */
    public static int frames(int t)   { return Math.max(1, Math.min(3, t)); }
    /**
     * Tier 3 and above gives 20 pieces, tier 2 gives 14, and any other tier, including 1 or 0,
     * gives 8.
     */
    public static int pieces(int t)   { return t >= 3 ? 20 : (t == 2 ? 14 : 8); }
    /**
     * Tier 1 gives grade 2 and tier 3 gives grade 4.
     */
    public static int gradeFor(int t) { return t + 1; }
}
