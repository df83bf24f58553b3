package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.jetbrains.annotations.Nullable;

/**
 * Shared behavior for Tohsaka Rin's skills: Magecraft category. Subclasses set
 * their field, rank, and cost and implement {@link #cast}.
 */
public abstract class TohsakaMagecraft extends Magecraft {

    /**
     * Fixed at construction; the same field, rank and cost are reported for every casting mode.
     */
    private final MagecraftField field;
    private final FateMagicTier rank;
    private final double cost;

    protected TohsakaMagecraft(MagecraftField field, FateMagicTier rank, double cost) {
        this.field = field;
        this.rank = rank;
        this.cost = cost;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return field;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return rank;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return cost;
    }

    /** Mastery as 0..1, used to scale the spell each subclass casts. */
    protected static double mastery(ManasSkillInstance instance) {
        // Dividing by at least 1 avoids a zero divisor when max mastery is 0. The clamp keeps the
        // result in 0..1, e.g. 150 of 300 gives 0.5, and mastery above the max gives 1.
        return Math.max(0.0D, Math.min(1.0D, instance.getMastery() / (double) Math.max(1, instance.getMaxMastery())));
    }

    /**
     * Takes one uncharged jewel matching {@code wanted}: the offhand first,
     * then the rest of the inventory. Creative-mode casters never lose a stone.
     * Failing to find one, falls back to {@link PhilosophersStone#drawAsJewel}.
     */
    protected static @Nullable ItemStack takeStone(Player player, Predicate<GemKind> wanted) {
        ItemStack found = null;
        // The offhand is checked first, so a matching offhand jewel is always used before the
        // inventory.
        if (fits(player.getOffhandItem(), wanted)) {
            found = player.getOffhandItem();
        }
        // The loop stops at the first matching slot, so at most one stack is touched.
        for (int i = 0; found == null && i < player.getInventory().getContainerSize(); i++) {
            if (fits(player.getInventory().getItem(i), wanted)) {
                found = player.getInventory().getItem(i);
            }
        }
        // The fallback may also return null, and callers must handle that.
        if (found == null) {
            return PhilosophersStone.drawAsJewel(player, wanted);
        }
        // The single-item copy is taken before shrinking, because shrinking a stack of one leaves
        // the found stack empty.
        ItemStack taken = found.copyWithCount(1);
        // Creative casters still receive the copy, but their inventory is unchanged.
        if (!player.isCreative()) {
            found.shrink(1);
        }
        return taken;
    }

    private static boolean fits(ItemStack stack, Predicate<GemKind> wanted) {
        GemKind kind = Gems.kind(stack);
        // Stacks with no gem kind are rejected before the predicate, so wanted never sees null.
        // Charged jewels are never taken.
        return kind != null && !Gems.charged(stack) && wanted.test(kind);
    }
}
