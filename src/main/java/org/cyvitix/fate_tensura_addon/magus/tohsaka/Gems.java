package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Collection;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.jetbrains.annotations.Nullable;

/**
 * Charged gems. A gem's charge lives in a {@code fate_gem} compound inside the item's custom
 * data: {@code MP} for stored magicules, or {@code Skill}, {@code Mode} and {@code Held} for a
 * stored spell, plus {@code Suited} when the gem suits that spell.
 */
public final class Gems {

    /** Namespaced inside custom data so release never touches another mod's {@code Skill} key. */
    public static final String KEY = "fate_gem";

    /** MP capacity of a small gem; each tier multiplies it by ten. */
    public static final double GEM_MP = 1_000;

    /** Capacity multiplier for diamonds. */
    public static final double DIAMOND_FACTOR = 3;

    private Gems() {
    }

    /** The gem kind of an item, covering all three tiers (small gem, jewel, greater jewel). */
    @Nullable
    public static GemKind kind(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        for (GemKind kind : GemKind.values()) {
            // Any of the three tiers matches, and the first kind in declaration order wins.
            if (stack.is(kind.gem()) || stack.is(kind.jewel()) || stack.is(kind.greaterJewel())) {
                return kind;
            }
        }
        return null;
    }

    /** Tier: 0 small gem, 1 jewel, 2 greater jewel, 3 for a {@link PhilosophersStone#isDraw}
     * stone, or -1 when not a gem at all. */
    public static int tier(ItemStack stack) {
        // Checked before the gem kinds, so a draw stone is tier 3 whatever item it is.
        if (PhilosophersStone.isDraw(stack)) {
            return 3;
        }
        GemKind kind = kind(stack);
        if (kind == null) {
            return -1;
        }
        return stack.is(kind.greaterJewel()) ? 2 : stack.is(kind.jewel()) ? 1 : 0;
    }

    /** The strongest spell a gem can store. */
    public static FateMagicTier maxRank(ItemStack stack) {
        // Tier -1 is clamped to index 0. Tier 3 needs FateMagicTier to have at least four values.
        return FateMagicTier.values()[Math.max(0, tier(stack))];
    }

    public static double capacity(ItemStack stack) {
        GemKind kind = kind(stack);
        if (kind == null) {
            return 0;
        }
        // Example: a jewel holds 1000 * 10 = 10,000 MP, and a diamond greater jewel holds 1000 *
        // 100 * 3 = 300,000 MP. A non-gem holds 0.
        return GEM_MP * Math.pow(10, Math.max(0, tier(stack)))
                * (kind == GemKind.DIAMOND ? DIAMOND_FACTOR : 1);
    }

    /** True when the gem's kind carries any of the given fields. */
    public static boolean suits(ItemStack stack, Collection<MagecraftField> types) {
        GemKind kind = kind(stack);
        if (kind == null) {
            return false;
        }
        // One shared field is enough. An empty field list never suits.
        for (MagecraftField type : types) {
            if (kind.types.contains(type)) {
                return true;
            }
        }
        return false;
    }

    public static CompoundTag data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // Always a copy, with an empty compound when no charge is present, so changes only stick
        // through write.
        return custom == null ? new CompoundTag() : custom.copyTag().getCompound(KEY);
    }

    public static boolean holdsSpell(ItemStack stack) {
        return data(stack).contains("Skill");
    }

    public static double storedMp(ItemStack stack) {
        return data(stack).getDouble("MP");
    }

    /** True when the gem holds a spell or any MP. */
    public static boolean charged(ItemStack stack) {
        // A missing MP entry reads as 0, so an empty gem is not charged.
        return holdsSpell(stack) || storedMp(stack) > 0;
    }

    /** True when the gem holds a spell or its MP is within 0.5 of its capacity. */
    public static boolean fullyCharged(ItemStack stack) {
        // The 0.5 margin absorbs floating-point shortfall after repeated pours.
        return holdsSpell(stack) || storedMp(stack) >= capacity(stack) - 0.5;
    }

    /** The offhand item when it is a gem with nothing stored, otherwise {@code null}. */
    @Nullable
    public static ItemStack emptyOffhand(Player player) {
        ItemStack stack = player.getItemInHand(InteractionHand.OFF_HAND);
        return kind(stack) != null && !charged(stack) ? stack : null;
    }

    /** Replaces the gem compound in the item's custom data and makes it glint. */
    public static void write(ItemStack stack, CompoundTag gem) {
        // Other custom-data keys are kept, and only the fate_gem compound is replaced.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(KEY, gem);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    /** Builds the gem compound for a stored spell. */
    public static CompoundTag spell(ManasSkillInstance instance, int mode, int heldTicks) {
        CompoundTag gem = new CompoundTag();
        gem.put("Skill", instance.toNBT());
        gem.putInt("Mode", mode);
        gem.putInt("Held", heldTicks);
        return gem;
    }

    @Nullable
    public static ManasSkillInstance storedSpell(ItemStack stack) {
        CompoundTag gem = data(stack);
        if (!gem.contains("Skill")) {
            return null;
        }
        try {
            // A malformed stored skill reads as no spell instead of throwing.
            return ManasSkillInstance.fromNBT(gem.getCompound("Skill"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Splits one item off {@code source} and writes the compound to it. It goes into the
     * offhand when the source stack is used up, otherwise into the inventory.
     *
     * @return the charged item
     */
    public static ItemStack splitCharged(Player player, ItemStack source, CompoundTag gem) {
        // split(1) shrinks source. When source held a single gem it is now empty, and the charged
        // gem takes its offhand slot.
        ItemStack one = source.split(1);
        write(one, gem);
        if (source.isEmpty()) {
            player.setItemInHand(InteractionHand.OFF_HAND, one);
        } else {
            player.getInventory().placeItemBackInInventory(one);
        }
        return one;
    }
}
