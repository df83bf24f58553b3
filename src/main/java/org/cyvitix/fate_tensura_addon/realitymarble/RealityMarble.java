package org.cyvitix.fate_tensura_addon.realitymarble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Reality Marble - a private arena inside a shared pocket dimension.
 *
 * <p>The pocket is the "reality_marble" world: every marble claims a slot on a line along
 * the X axis, spaced far enough apart that neighbouring arenas never touch.
 */
public final class RealityMarble {

    /** The pocket dimension's key. */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "reality_marble"));

    /** Default arena radius in blocks; some themes use their own. */
    public static final int ARENA_RADIUS = 40;
    /** Default pull radius. */
    public static final double PULL_RADIUS = 32.0;
    /** Spacing between neighbouring slots along X, in blocks. */
    public static final int SLOT_SPACING = 2048;
    /** Marble duration in ticks. */
    public static final int DURATION_TICKS = 9600;

    /** Theme id: the base arena. */
    public static final String THEME_PAPIYAS = "papiyas";
    /** Theme id: the Billionfold arena. */
    public static final String THEME_BILLIONFOLD = "papiyas_billionfold";
    /** Theme id: the steam arena. */
    public static final String THEME_STEAM = "steam";
    /** The steam theme's arena radius. */
    public static final int STEAM_ARENA_RADIUS = 64;
    /** The steam theme's pull radius. */
    public static final double STEAM_PULL_RADIUS = 40.0;
    /** Minimum distance used by the steam theme. */
    public static final double STEAM_MIN_DISTANCE = 22.0;
    /** Theme id: De Sterrennacht's starry night. */
    public static final String THEME_STARRY = "starry_night";
    /** The starry night theme's arena radius. */
    public static final int STARRY_ARENA_RADIUS = 48;
    /** Theme id: Unlimited Blade Works. */
    public static final String THEME_UBW = "unlimited_blade_works";
    /** Unlimited Blade Works' arena radius. */
    public static final int UBW_ARENA_RADIUS = 56;

    /** Arena radius for the given theme. */
    public static int arenaRadius(String theme) {
        // A null or unknown theme falls back to ARENA_RADIUS, because equals is called on the
        // constant.
        return THEME_STEAM.equals(theme) ? STEAM_ARENA_RADIUS
                : THEME_STARRY.equals(theme) ? STARRY_ARENA_RADIUS
                : THEME_UBW.equals(theme) ? UBW_ARENA_RADIUS
                : ARENA_RADIUS;
    }

    /** Pull radius for the given theme - steam drags from further out. */
    public static double pullRadius(String theme) {
        // Every theme except steam, including null, uses PULL_RADIUS.
        return THEME_STEAM.equals(theme) ? STEAM_PULL_RADIUS : PULL_RADIUS;
    }

    private RealityMarble() {
    }

    /** World-space center of a slot: arenas run along X, all at the same Y. */
    public static BlockPos slotCenter(int slot) {
        // The multiplication is in int, so slots beyond about ±1,048,575 overflow. Every slot sits
        // at Y 64 and Z 0.
        return new BlockPos(slot * SLOT_SPACING, 64, 0);
    }

    /** Which slot a world X belongs to. */
    public static int slotAt(double x) {
        // Adding half a spacing before flooring rounds to the nearest slot centre, so slot N
        // covers X from N*2048-1024 up to N*2048+1024. For example, x=1023.9 gives slot 0, x=1024
        // gives slot 1 and x=-1025 gives slot -1.
        return (int) Math.floor((x + SLOT_SPACING / 2.0) / SLOT_SPACING);
    }
}
