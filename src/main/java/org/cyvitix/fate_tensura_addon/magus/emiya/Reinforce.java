package org.cyvitix.fate_tensura_addon.magus.emiya;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The reinforcement record stored in an item's {@link DataComponents#CUSTOM_DATA
 * custom data}: an expiry timestamp (absolute game time) and a power multiplier.
 * A glint marks the effect as live.
 */
public final class Reinforce {
    public static final String KEY = "fate_reinforced";

    /** How long the effect lasts, in seconds. */
    public static final int SECONDS = 60;
    /** How long the effect lasts once mastered, in seconds. */
    public static final int SECONDS_MASTERED = SECONDS * 2;

    public static final double POWER = 0.25;
    public static final double POWER_MASTERED = 0.40;

    private Reinforce() {}

    /** Whether the item can be reinforced: a bow, or anything Projection can analyse. */
    public static boolean reinforceable(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof BowItem || Projection.analysable(stack));
    }

    /** The stored record, or empty if the item has never been reinforced. */
    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // With no custom data, or no record under KEY, this yields an empty tag, so "until" reads
        // 0, "power" 0.0 and "glint" false.
        return data == null ? new CompoundTag() : data.copyTag().getCompound(KEY);
    }

    /** When this item's reinforcement runs out, in absolute game time; 0 = never applied. */
    public static long until(ItemStack stack) {
        return tag(stack).getLong("until");
    }

    /** Whether a reinforcement record is present and unexpired, without removing it. */
    public static boolean active(ItemStack stack, long now) {
        // Strictly greater, so the effect is already inactive on the tick where now equals until.
        return !stack.isEmpty() && until(stack) > now;
    }

    /** The live power multiplier, or 0.0 when the item is unreinforced or expired. */
    public static double power(ItemStack stack, long now) {
        return active(stack, now) ? tag(stack).getDouble("power") : 0.0;
    }

    /** Writes the record and the glint, remembering whether the glint was ours to begin with. */
    public static void apply(ItemStack stack, long until, double power) {
        // True when the item has no glint override, or when an earlier reinforcement set it.
        // Without the second check, reapplying over a live record would store false and expire
        // would leave our glint behind.
        boolean ownGlint = !stack.has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)
                || tag(stack).getBoolean("glint");
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
            CompoundTag r = new CompoundTag();
            r.putLong("until", until);
            r.putDouble("power", power);
            r.putBoolean("glint", ownGlint);
            t.put(KEY, r);
        });
        if (ownGlint) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    /** Strips the reinforcement once its time is up; returns whether anything was stripped.
     *  The glint is ours to remove only when the item didn't carry one to begin with. */
    public static boolean expire(ItemStack stack, long now) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Items never reinforced, or still live, are left alone and report false.
        if (data == null || !data.contains(KEY) || until(stack) > now) return false;
        // Read before the record is removed, because the flag lives inside it.
        boolean glint = tag(stack).getBoolean("glint");
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove(KEY));
        if (glint) stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return true;
    }
}
