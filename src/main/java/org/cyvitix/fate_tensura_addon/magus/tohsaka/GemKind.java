package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.Locale;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;

/**
 * The gem kinds with their sparkle colour, random weight and suited fields. Diamond, emerald
 * and amethyst use vanilla items as their small gem; the rest are mod items.
 */
public enum GemKind {
    /**
     * Weights sum to 37, so a diamond comes up 1 roll in 37. The order of the constants sets both
     * the random roll ranges and which kind Gems.kind matches first.
     */
    AMBER(0xE89A2C, 4, Set.of(MagecraftField.WIND)),
    AMETHYST(0xA070E0, 4, Set.of(MagecraftField.DETECTION, MagecraftField.CURSE)),
    CHRYSOBERYL(0xC8D84A, 2, Set.of()),
    DIAMOND(0xBFF4F0, 1, Set.of()),
    EMERALD(0x2FD06A, 3, Set.of(MagecraftField.WIND, MagecraftField.PROTECTION)),
    IOLITE(0x5A64D8, 3, Set.of(MagecraftField.MIND, MagecraftField.SPACE)),
    JADE(0x4FA878, 4, Set.of(MagecraftField.SUMMONING, MagecraftField.ALCHEMY)),
    MALACHITE(0x1E8A5A, 3, Set.of(MagecraftField.MIND, MagecraftField.SOUL)),
    OBSIDIAN(0x2A2038, 4, Set.of(MagecraftField.LIGHT, MagecraftField.DARKNESS)),
    RUBY(0xD8203C, 3, Set.of(MagecraftField.FIRE, MagecraftField.SEALING)),
    SAPPHIRE(0x2850D8, 3, Set.of(MagecraftField.WATER, MagecraftField.HEALING)),
    TOPAZ(0xF0C040, 3, Set.of(MagecraftField.EXPLOSION));

    /** Sparkle colour for hand feedback. */
    public final int colour;
    /** Relative weight in {@link #random}. */
    public final int weight;
    /** Fields a spell must cast under for this gem to suit it. */
    public final Set<MagecraftField> types;

    GemKind(int colour, int weight, Set<MagecraftField> types) {
        this.colour = colour;
        this.weight = weight;
        this.types = types;
    }

    /** Lower-case name of the kind. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Diamond, emerald and amethyst map to vanilla items. The others are looked up in
     * TohsakaItems.GEMS by kind.
     */
    public Item gem() {
        return switch (this) {
            case DIAMOND -> Items.DIAMOND;
            case EMERALD -> Items.EMERALD;
            case AMETHYST -> Items.AMETHYST_SHARD;
            default -> TohsakaItems.GEMS.get(this).get();
        };
    }

    public Item jewel() {
        return TohsakaItems.JEWELS.get(this).get();
    }

    public Item greaterJewel() {
        return TohsakaItems.GREATER_JEWELS.get(this).get();
    }

    /** The item of this kind at a tier (0 small gem, 1 jewel, 2 or more greater jewel). */
    public Item atTier(int tier) {
        // Any tier of 2 or more, such as the draw stone's 3, maps to the greater jewel.
        return tier >= 2 ? greaterJewel() : tier == 1 ? jewel() : gem();
    }

    /** Whether this kind's small gem is a mod item rather than a vanilla one. */
    public boolean modItem() {
        return this != DIAMOND && this != EMERALD && this != AMETHYST;
    }

    public static GemKind random(RandomSource random) {
        int total = 0;
        for (GemKind k : values()) {
            total += k.weight;
        }
        // roll is in [0, 37). Subtracting weights in declaration order maps 0-3 to AMBER, 4-7 to
        // AMETHYST, and so on.
        int roll = random.nextInt(total);
        for (GemKind k : values()) {
            roll -= k.weight;
            if (roll < 0) {
                return k;
            }
        }
        // Only reached if the weights sum to more than total, which the first loop prevents.
        return TOPAZ; // unreachable: weights sum to total
    }
}
