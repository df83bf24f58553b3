/*
 * Reads and writes all artwork state, including canvas size, preset name, pixel bytes, title,
 * artist, owner, spell, mode and nested storage, inside one compound under TAG in an item's custom
 * data. Reads copy the custom data and return that compound or null. Every write goes through
 * edit(), which changes only the keys it touches. Derived values such as dimensions, mana factor
 * and paint cost are computed from the stored size, preset and pixels.
 */
package org.cyvitix.fate_tensura_addon.art;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Artwork data stored in a single CustomData compound on the item.
 */
public final class Artwork {
    /**
     * Canvas size codes, turned into a side length by side().
     */
    public static final int SMALL = 0, MEDIUM = 1, LARGE = 2;
    /**
     * Valid preset names; each has its own dimensions in PRESET_SIZES.
     */
    public static final List<String> PRESETS = List.of(
            "sunflowers", "starry_night", "yellow_house", "cafe_terrace",
            "wheatfield_with_crows", "bedroom", "almond_blossoms");
    /** Paint colours by pixel index. Pixel value 0 counts as unpainted. */
    public static final int[] PALETTE = {
            -1055024, -393218, -425955, -3715395, -12930086, -75715,
            -8337633, -816214, -12103854, -6447721, -15295332, -7785800,
            -12827478, -8170446, -10585066, -5231066, -14869215, -868050,
            -1531075, -14725476, -15783334, -12611733, -4158914, -6085573,
            -13950176
    };
    /**
     * Key of the artwork compound inside the item's custom data.
     */
    public static final String TAG = "fate_artwork";

    private Artwork() {}

    /**
     * Clamps the code to 0..2 and shifts 16 by it, so SMALL gives 16, MEDIUM 32 and LARGE 64; an
     * out-of-range code such as 7 clamps to 64.
     */
    public static int side(int size) { return 16 << Math.max(0, Math.min(2, size)); }

    /**
     * Returns {width, height}. A preset uses its table entry, and an unknown preset name falls
     * back to 64x64. Otherwise the canvas is square, and null art counts as MEDIUM, giving 32x32.
     */
    public static int[] size(@Nullable CompoundTag art) {
        String preset = art == null ? null : preset(art);
        if (preset != null) return PRESET_SIZES.getOrDefault(preset, new int[]{64, 64});
        int side = side(art == null ? MEDIUM : canvasSize(art));
        return new int[]{side, side};
    }
    private static final Map<String, int[]> PRESET_SIZES = Map.of(
            "sunflowers", new int[]{63, 80}, "starry_night", new int[]{80, 63},
            "yellow_house", new int[]{80, 62}, "cafe_terrace", new int[]{64, 80},
            "wheatfield_with_crows", new int[]{80, 38}, "bedroom", new int[]{80, 64},
            "almond_blossoms", new int[]{80, 63});

    /**
     * Returns a copy taken from the stack's custom data, so changing the returned compound does
     * not touch the stack; use edit() to write.
     */
    @Nullable
    public static CompoundTag data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return null;
        CompoundTag tag = custom.copyTag();
        return tag.contains(TAG) ? tag.getCompound(TAG) : null;
    }

    /**
     * getCompound yields an empty compound when TAG is absent, so the first write creates it; the
     * put is required so that a freshly created compound is actually stored back.
     */
    private static void edit(ItemStack stack, Consumer<CompoundTag> change) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag art = tag.getCompound(TAG);
            change.accept(art);
            tag.put(TAG, art);
        });
    }

    /**
     * Preset and pixels are only written when non-null, so passing null leaves any value already
     * on the item in place.
     */
    public static void write(ItemStack stack, int size, @Nullable String preset,
            @Nullable byte[] pixels, String title, String artist, UUID owner) {
        edit(stack, art -> {
            art.putInt("Size", size);
            if (preset != null) art.putString("Preset", preset);
            if (pixels != null) art.putByteArray("Pixels", pixels);
            art.putString("Title", title);
            art.putString("Artist", artist);
            art.putUUID("Owner", owner);
        });
    }

    /**
     * A missing Size means MEDIUM; the value is not clamped here, only inside side().
     */
    public static int canvasSize(CompoundTag art) { return art.contains("Size") ? art.getInt("Size") : MEDIUM; }
    public static int canvasSize(ItemStack stack) {
        CompoundTag art = data(stack);
        return art == null ? MEDIUM : canvasSize(art);
    }

    public static String spell(ItemStack stack) { CompoundTag a = data(stack); return a == null ? "" : a.getString("Spell"); }
    public static int mode(ItemStack stack) { CompoundTag a = data(stack); return a == null ? 0 : a.getInt("Mode"); }

    /**
     * An empty spell clears both Spell and Mode, so spell() then returns "" and mode() returns 0.
     */
    public static void setSpell(ItemStack stack, String spell, int mode) {
        edit(stack, art -> {
            if (spell.isEmpty()) { art.remove("Spell"); art.remove("Mode"); }
            else { art.putString("Spell", spell); art.putInt("Mode", mode); }
        });
    }

    /** Nested inventory kept on the item itself. */
    public static CompoundTag storage(ItemStack stack) {
        // With no artwork data, or no Storage key, this yields an empty compound.
        CompoundTag art = data(stack);
        return art == null ? new CompoundTag() : art.getCompound("Storage");
    }

    public static void setStorage(ItemStack stack, CompoundTag storage) {
        edit(stack, art -> art.put("Storage", storage));
    }

    @Nullable
    public static String preset(CompoundTag art) { return art.contains("Preset") ? art.getString("Preset") : null; }

    /**
     * Falls back to a blank array when the stored length does not match the canvas; for MEDIUM
     * that means 32*32 = 1024 unpainted bytes. The fallback also covers pixels saved at another
     * size.
     */
    public static byte[] pixels(CompoundTag art) {
        int side = side(canvasSize(art));
        byte[] pixels = art.getByteArray("Pixels");
        return pixels.length == side * side ? pixels : new byte[side * side];
    }

    @Nullable
    public static UUID owner(ItemStack stack) {
        CompoundTag art = data(stack);
        return art != null && art.hasUUID("Owner") ? art.getUUID("Owner") : null;
    }

    /** Distinct paint in the drawing, for the mana-cost discount. */
    public static int colours(@Nullable byte[] pixels) {
        // Counts distinct non-zero bytes, since 0 is unpainted; null counts as 0 colours.
        if (pixels == null) return 0;
        Set<Byte> used = new HashSet<>();
        for (byte b : pixels) if (b != 0) used.add(b);
        return used.size();
    }

    public static final double COLOUR_DISCOUNT = 0.03;
    public static final double MAX_COLOUR_DISCOUNT = 0.5;

    /** Mana cost multiplier: presets -50%, pixel art cheaper per extra colour. */
    public static double mpFactor(@Nullable String preset, @Nullable byte[] pixels) {
        if (preset != null) return 1.0 - MAX_COLOUR_DISCOUNT;
        return 1.0 - Math.min(MAX_COLOUR_DISCOUNT, COLOUR_DISCOUNT * Math.max(0, colours(pixels) - 1));
    }

    /**
     * An item with no artwork data pays full cost, 1.0; pixels are only read when there is no
     * preset.
     */
    public static double mpFactor(ItemStack stack) {
        CompoundTag art = data(stack);
        if (art == null) return 1.0;
        String preset = preset(art);
        return mpFactor(preset, preset == null ? pixels(art) : null);
    }

    public static final int PIXELS_PER_PAINT = 8;
    public static final int PRESET_PIXELS_PER_PAINT = 6;

    /** Paint cost from canvas size, preset and painted pixels. */
    public static int cost(int size, @Nullable String preset, @Nullable byte[] pixels) {
        int side = side(size);
        if (preset != null) return side * side / PRESET_PIXELS_PER_PAINT;
        int painted = 0;
        if (pixels != null) for (byte b : pixels) if (b != 0) painted++;
        return Math.max(1, (painted + PIXELS_PER_PAINT - 1) / PIXELS_PER_PAINT);
    }
}
