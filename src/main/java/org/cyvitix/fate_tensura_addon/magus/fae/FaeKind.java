/*
 * Defines each kind of fae creature as a constant that carries its game data: clan, whether it
 * flies or is hostile, lineage names, a pool of item offerings and base combat stats. Callers read
 * that data through accessors. They can draw a random lineage or offering from a kind's lists, or
 * turn its stats into an attribute builder for its entity type. Upkeep, spawn-egg colours, scale
 * and entity type are chosen by switches on the constant rather than stored in fields. A static
 * lookup maps an entity type back to its kind by scanning all constants.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Each constant passes, in order: id, clan, flies, hostile, lineages, offerings, then health,
 * attack, armour, ground speed and flying speed. Non-flying kinds pass 0 for flying speed, because
 * attributes() only reads it when flies is true.
 */
public enum FaeKind {
    // clan fairies
    WIND_FAIRY("wind_fairy", FaeClan.WIND, true, false,
            List.of("heart_of_the_wind"),
            List.of(o(Items.HONEY_BOTTLE, 16), o(Items.LILY_OF_THE_VALLEY, 48), o(Items.FEATHER, 64),
                    o(Items.PHANTOM_MEMBRANE, 12), o(Items.GOLDEN_APPLE, 3)),
            60, 6, 4, 0.30, 0.60),
    EARTH_FAIRY("earth_fairy", FaeClan.EARTH, false, false,
            List.of("heart_of_the_earth"),
            List.of(o(Items.IRON_BLOCK, 8), o(Items.GOLD_BLOCK, 4), o(Items.DIAMOND, 8),
                    o(Items.COPPER_BLOCK, 32), o(Items.DIAMOND_PICKAXE, 1)),
            120, 8, 12, 0.24, 0),
    FANG_FAIRY("fang_fairy", FaeClan.FANG, false, false,
            List.of("fang_lineage"),
            List.of(o(Items.BEEF, 64), o(Items.MUTTON, 64), o(Items.LEATHER, 48),
                    o(Items.GOAT_HORN, 1), o(Items.BONE_BLOCK, 32)),
            140, 14, 8, 0.35, 0),
    WING_FAIRY("wing_fairy", FaeClan.WING, true, false,
            List.of("shrinking_world"),
            List.of(o(Items.WHITE_WOOL, 64), o(Items.STRING, 64), o(Items.PINK_WOOL, 48),
                    o(Items.LOOM, 4), o(Items.CAKE, 1)),
            20, 3, 2, 0.30, 0.90),
    MIRROR_FAIRY("mirror_fairy", FaeClan.MIRROR, true, false,
            List.of("mirror_sight"),
            List.of(o(Items.AMETHYST_BLOCK, 16), o(Items.GLASS, 64), o(Items.ENDER_EYE, 8),
                    o(Items.QUARTZ_BLOCK, 32), o(Items.SPYGLASS, 1)),
            80, 8, 6, 0.30, 0.60),
    /**
     * This is the only kind with two lineages, so randomLineage gives each of them an equal
     * chance.
     */
    RAIN_FAIRY("rain_fairy", FaeClan.RAIN, true, false,
            List.of("heart_of_the_rain", "peaceful_rain_cairn"),
            List.of(o(Items.GLOW_BERRIES, 64), o(Items.LANTERN, 16), o(Items.PRISMARINE_CRYSTALS, 32),
                    o(Items.HEART_OF_THE_SEA, 1), o(Items.GLOW_INK_SAC, 24)),
            70, 5, 6, 0.30, 0.60),
    // unique fairies
    CORAL("coral", FaeClan.WIND, true, false,
            List.of("transfiguration"),
            List.of(o(Items.ENCHANTED_GOLDEN_APPLE, 1), o(Items.AMETHYST_CLUSTER, 16),
                    o(Items.PINK_PETALS, 64), o(Items.HONEYCOMB_BLOCK, 16)),
            140, 10, 6, 0.32, 0.70),
    ONPHAM("onpham", FaeClan.EARTH, false, false,
            List.of("sound_of_the_forge"),
            List.of(o(Items.NETHERITE_INGOT, 2), o(Items.DIAMOND_BLOCK, 3),
                    o(Items.ANVIL, 8), o(Items.SMITHING_TABLE, 16)),
            240, 14, 16, 0.24, 0),
    BOGGART("boggart", FaeClan.FANG, false, false,
            List.of("loveless"),
            List.of(o(Items.NETHERITE_SWORD, 1), o(Items.GOLDEN_CARROT, 64),
                    o(Items.TOTEM_OF_UNDYING, 1), o(Items.GOLD_BLOCK, 12)),
            320, 22, 12, 0.36, 0),
    HABETROT("habetrot", FaeClan.WING, true, false,
            List.of("lucky_spinning"),
            List.of(o(Items.WHITE_WOOL, 64), o(Items.STRING, 64), o(Items.LOOM, 16), o(Items.GOLD_BLOCK, 4)),
            80, 6, 4, 0.32, 0.90),
    MAD("mad", FaeClan.KING, false, false,
            List.of("immortal_citadel"),
            List.of(o(Items.NETHERITE_INGOT, 4), o(Items.DIAMOND_BLOCK, 8),
                    o(Items.EMERALD_BLOCK, 16), o(Items.ENCHANTED_GOLDEN_APPLE, 2)),
            1500, 38, 28, 0.32, 0),
    // Fairy Lords
    AURORA("aurora", FaeClan.WIND, true, false,
            List.of("voice_of_the_wind"),
            List.of(o(Items.NETHER_STAR, 1), o(Items.ENCHANTED_GOLDEN_APPLE, 4),
                    o(Items.DIAMOND_BLOCK, 16), o(Items.ELYTRA, 1)),
            1200, 26, 18, 0.32, 0.80),
    WOODWOSE("woodwose", FaeClan.FANG, false, false,
            List.of("lungs_of_the_planet"),
            List.of(o(Items.NETHER_STAR, 1), o(Items.NETHERITE_BLOCK, 1),
                    o(Items.TOTEM_OF_UNDYING, 4), o(Items.ENCHANTED_GOLDEN_APPLE, 4)),
            1800, 42, 28, 0.34, 0),
    MURYAN("muryan", FaeClan.WING, true, false,
            List.of("fae_domain"),
            List.of(o(Items.NETHER_STAR, 1), o(Items.BEACON, 1),
                    o(Items.DIAMOND_BLOCK, 16), o(Items.ENCHANTED_GOLDEN_APPLE, 4)),
            900, 22, 16, 0.34, 0.90),
    CNOC_NA_RIABH("cnoc_na_riabh", FaeClan.KING, false, false,
            List.of("overlord"),
            List.of(o(Items.NETHER_STAR, 2), o(Items.NETHERITE_BLOCK, 2),
                    o(Items.DRAGON_HEAD, 1), o(Items.ENCHANTED_GOLDEN_APPLE, 8)),
            1500, 38, 28, 0.34, 0),
    LORD_SPRIGGAN("lord_spriggan", FaeClan.EARTH, false, false,
            List.of("secret_of_the_earth"),
            List.of(o(Items.NETHER_STAR, 1), o(Items.NETHERITE_BLOCK, 1),
                    o(Items.GOLD_BLOCK, 32), o(Items.ANCIENT_DEBRIS, 8)),
            1600, 36, 26, 0.32, 0),
    // fairies without a clan
    HUMAN_EATING_FAIRY("human_eating_fairy", null, true, true,
            List.of("devour"),
            List.of(o(Items.ROTTEN_FLESH, 64), o(Items.BEEF, 48),
                    o(Items.SPIDER_EYE, 32), o(Items.CHICKEN, 48)),
            16, 5, 0, 0.30, 0.80),
    /**
     * This kind is clanless but, unlike HUMAN_EATING_FAIRY and BLACK_DOG, not flagged hostile. It
     * is also the only kind given full knockback resistance in attributes().
     */
    SPRIGGAN("spriggan", null, false, false,
            List.of("stone_body"),
            List.of(o(Items.IRON_BLOCK, 12), o(Items.EMERALD_BLOCK, 6),
                    o(Items.MOSSY_STONE_BRICKS, 64), o(Items.DIAMOND_BLOCK, 2),
                    o(Items.ANCIENT_DEBRIS, 2)),
            300, 22, 16, 0.22, 0),
    BLACK_DOG("black_dog", null, false, true,
            List.of("soul_hound"),
            List.of(o(Items.BONE_BLOCK, 32), o(Items.SOUL_SAND, 64),
                    o(Items.ECHO_SHARD, 4), o(Items.WITHER_SKELETON_SKULL, 1),
                    o(() -> {
                        // The registry lookup runs only when the supplier is called, which happens
                        // each time stack() builds this offering. The item is therefore resolved
                        // from the addon's own id at use time, not captured as a fixed Item like
                        // the other entries.
                        return BuiltInRegistries.ITEM.get(
                                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "preserved_soul"));
                    }, 1)),
            180, 16, 6, 0.40, 0);

    private final String id;
    /**
     * This is null for HUMAN_EATING_FAIRY, SPRIGGAN and BLACK_DOG, so callers of clan() must
     * handle null.
     */
    @Nullable private final FaeClan clan;
    private final boolean flies;
    private final boolean hostile;
    /**
     * The list must hold at least one name, because randomLineage indexes it with nextInt(size).
     */
    private final List<String> lineages;
    private final List<Offering> offerings;
    private final double health;
    private final double attack;
    private final double armour;
    private final double speed;
    private final double flySpeed;

    /**
     * Holds one possible offering: an item held behind a supplier, plus a stack size, so entries
     * can be resolved lazily.
     */
    public record Offering(Supplier<Item> item, int count) {
        public ItemStack stack() {
            // The supplier is called again on every call, so each call returns a new stack.
            return new ItemStack(item.get(), count);
        }
    }

    FaeKind(String id, @Nullable FaeClan clan, boolean flies, boolean hostile,
            List<String> lineages, List<Offering> offerings,
            double health, double attack, double armour, double speed, double flySpeed) {
        this.id = id;
        this.clan = clan;
        this.flies = flies;
        this.hostile = hostile;
        this.lineages = lineages;
        this.offerings = offerings;
        this.health = health;
        this.attack = attack;
        this.armour = armour;
        this.speed = speed;
        this.flySpeed = flySpeed;
    }

    /**
     * Wraps an item that already exists in a constant supplier, so both overloads produce the same
     * Offering shape.
     */
    private static Offering o(Item item, int count) {
        return new Offering(() -> item, count);
    }

    /**
     * Keeps the given supplier as is, for items that must be looked up at use time rather than at
     * enum initialisation.
     */
    private static Offering o(Supplier<Item> item, int count) {
        return new Offering(item, count);
    }

    public String id() {
        return id;
    }

    @Nullable public FaeClan clan() {
        return clan;
    }

    public boolean flies() {
        return flies;
    }

    public boolean hostile() {
        return hostile;
    }

    public List<String> lineages() {
        return lineages;
    }

    /**
     * random.nextInt(size) yields an index in [0, size) and would throw on an empty list. For
     * RAIN_FAIRY, nextInt(2) returns 0 or 1, so each of its two lineages is chosen half the time.
     */
    public String randomLineage(RandomSource random) {
        return lineages.get(random.nextInt(lineages.size()));
    }

    /**
     * Picks uniformly among the kind's offerings. WIND_FAIRY has five, so each is drawn with a
     * chance of 1 in 5. As with lineages, the list must not be empty.
     */
    public Offering randomOffering(RandomSource random) {
        return offerings.get(random.nextInt(offerings.size()));
    }

    /**
     * The switch covers all 19 constants with no default, so adding a kind fails to compile until
     * it is given an upkeep value. Values range from 6 for HUMAN_EATING_FAIRY to 200 for each
     * lord.
     */
    public int upkeep() {
        return switch (this) {
            case WIND_FAIRY, EARTH_FAIRY, RAIN_FAIRY -> 15;
            case FANG_FAIRY -> 20;
            case WING_FAIRY -> 8;
            case MIRROR_FAIRY -> 40;
            case CORAL, ONPHAM -> 40;
            case BOGGART -> 60;
            case HABETROT -> 30;
            case MAD -> 150;
            case AURORA, WOODWOSE, MURYAN, CNOC_NA_RIABH, LORD_SPRIGGAN -> 200;
            case HUMAN_EATING_FAIRY -> 6;
            case SPRIGGAN, BLACK_DOG -> 30;
        };
    }

    /**
     * Lords also count as unique, so whenever lord() is true, unique() is true. Clan fairies and
     * the three clanless kinds are neither.
     */
    public boolean unique() {
        return this == CORAL || this == ONPHAM || this == BOGGART
                || this == HABETROT || this == MAD || lord();
    }

    public boolean lord() {
        return this == AURORA || this == WOODWOSE || this == MURYAN
                || this == CNOC_NA_RIABH || this == LORD_SPRIGGAN;
    }

    /**
     * MIRROR_FAIRY is the only kind excluded; every other kind, lords included, reports true.
     */
    public boolean summonable() {
        return this != MIRROR_FAIRY;
    }

    /** spawn-egg colours, background then spots */
    public int[] eggColours() {
        // Builds a new array on each call, so callers may change it without affecting other
        // callers. Like upkeep(), the switch covers every constant, so a new kind needs its own
        // colours.
        return switch (this) {
            case WIND_FAIRY -> new int[]{0xECE6D6, 0x3C6E54};
            case EARTH_FAIRY -> new int[]{0x705038, 0x6E8248};
            case FANG_FAIRY -> new int[]{0xC4966A, 0x60406E};
            case WING_FAIRY -> new int[]{0xD69678, 0xECD2A0};
            case MIRROR_FAIRY -> new int[]{0xD8DCEC, 0x8070C0};
            case RAIN_FAIRY -> new int[]{0x546E96, 0x96C8F0};
            case CORAL -> new int[]{0xF4C4D2, 0xF6A6C4};
            case ONPHAM -> new int[]{0xC4642A, 0x8C8A86};
            case BOGGART -> new int[]{0xE8E8EE, 0x284670};
            case HABETROT -> new int[]{0xECBAB0, 0x6E482C};
            case MAD -> new int[]{0xE8C050, 0xC02030};
            case AURORA -> new int[]{0xF6E6B0, 0x70C8F0};
            case WOODWOSE -> new int[]{0x3A3050, 0xEEEEF0};
            case MURYAN -> new int[]{0x7AC050, 0xB89AE0};
            case CNOC_NA_RIABH -> new int[]{0x1E1C22, 0xF0A0B4};
            case LORD_SPRIGGAN -> new int[]{0x4A3226, 0xB02A2A};
            case HUMAN_EATING_FAIRY -> new int[]{0x1E2846, 0x5AAAFF};
            case SPRIGGAN -> new int[]{0x969692, 0x6E4628};
            case BLACK_DOG -> new int[]{0x12141A, 0x28E6DC};
        };
    }

    public float scale() {
        // Unlike the other switches, this one has a default. WIND_FAIRY, CORAL, MAD, AURORA,
        // CNOC_NA_RIABH, LORD_SPRIGGAN and any new constant therefore fall back to 0.9.
        return switch (this) {
            case WING_FAIRY -> 0.45f;
            case RAIN_FAIRY, MIRROR_FAIRY -> 0.80f;
            case FANG_FAIRY -> 0.95f;
            case EARTH_FAIRY, ONPHAM, BLACK_DOG -> 1.0f;
            case HABETROT -> 0.7f;
            case BOGGART -> 1.2f;
            case HUMAN_EATING_FAIRY -> 0.4f;
            case SPRIGGAN, WOODWOSE -> 1.3f;
            case MURYAN -> 0.65f;
            default -> 0.9f;
        };
    }

    /**
     * Adds the constant's stats on top of FaeEntity.createMobAttributes() and sets follow range to
     * 32 for every kind. For WING_FAIRY this adds health 20, attack 3, armour 2 and movement speed
     * 0.30, and, because it flies, flying speed 0.90.
     */
    public AttributeSupplier.Builder attributes() {
        // Knockback resistance is 1.0 for SPRIGGAN, 0.6 for EARTH_FAIRY and 0 for every other
        // kind, LORD_SPRIGGAN included.
        AttributeSupplier.Builder b = FaeEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.ATTACK_DAMAGE, attack)
                .add(Attributes.ARMOR, armour)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE,
                        this == SPRIGGAN ? 1.0 : this == EARTH_FAIRY ? 0.6 : 0.0);
        // Flying speed is only added for kinds that fly. For the rest, the stored flySpeed (0 in
        // each of their constants) is never read.
        if (flies) {
            b.add(Attributes.FLYING_SPEED, flySpeed);
        }
        return b;
    }

    /**
     * Each call goes through AllEntities to fetch the registered type, with no caching. The switch
     * covers every constant, so a new kind must be wired here as well.
     */
    public EntityType<FaeEntity> type() {
        return switch (this) {
            case WIND_FAIRY -> AllEntities.WIND_FAIRY.get();
            case EARTH_FAIRY -> AllEntities.EARTH_FAIRY.get();
            case FANG_FAIRY -> AllEntities.FANG_FAIRY.get();
            case WING_FAIRY -> AllEntities.WING_FAIRY.get();
            case MIRROR_FAIRY -> AllEntities.MIRROR_FAIRY.get();
            case RAIN_FAIRY -> AllEntities.RAIN_FAIRY.get();
            case CORAL -> AllEntities.CORAL.get();
            case ONPHAM -> AllEntities.ONPHAM.get();
            case BOGGART -> AllEntities.BOGGART.get();
            case HABETROT -> AllEntities.HABETROT.get();
            case MAD -> AllEntities.MAD.get();
            case AURORA -> AllEntities.AURORA.get();
            case WOODWOSE -> AllEntities.WOODWOSE.get();
            case MURYAN -> AllEntities.MURYAN.get();
            case CNOC_NA_RIABH -> AllEntities.CNOC_NA_RIABH.get();
            case LORD_SPRIGGAN -> AllEntities.LORD_SPRIGGAN.get();
            case HUMAN_EATING_FAIRY -> AllEntities.HUMAN_EATING_FAIRY.get();
            case SPRIGGAN -> AllEntities.SPRIGGAN.get();
            case BLACK_DOG -> AllEntities.BLACK_DOG.get();
        };
    }

    /**
     * Runs a linear search that calls type() on each constant in declaration order. It returns the
     * first constant whose type is the same object as the argument.
     */
    public static FaeKind of(EntityType<?> type) {
        for (FaeKind kind : values()) {
            if (kind.type() == type) {
                return kind;
            }
        }
        // Any type that matches no constant falls back to WIND_FAIRY instead of failing. Callers
        // therefore cannot tell an unknown type from a real wind fairy.
        return WIND_FAIRY;
    }
}
