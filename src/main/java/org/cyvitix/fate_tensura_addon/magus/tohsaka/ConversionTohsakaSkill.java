/*
 * Defines the innate Tohsaka Jewel magecraft. While a server player holds the skill, it pours mana
 * into an uncharged gem in the off hand every ten ticks through GemCasting.pour, and the amount
 * actually granted becomes conversion mastery. Three per-tier tables, indexed by tier, set the
 * pour rate, the mastery factor and the gem chance. onHeld returns false once no usable gem has
 * been present for ten ticks, or once the gem takes no more mana; otherwise it returns true.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;

/**
 * The Tohsaka family's innate Jewel magecraft: while held, pours mana into the uncharged gem in the
 * off hand.
 */
public class ConversionTohsakaSkill extends Magecraft implements FamilyTierSkill {
    /** Mana poured into the gem per second, by tier. */
    private static final double[] POUR = {100, 400, 1500};

    /** Mastery gained per point of poured mana, by tier. */
    private static final double[] TIER_MASTERY_FACTOR = {2.0, 0.5, 0.25};

    /** Chance, by tier, that Conversion yields a gemstone. */
    private static final double[] GEM_CHANCE = {0.012, 0.018, 0.025};

    /**
     * Index into POUR, TIER_MASTERY_FACTOR and GEM_CHANCE, which have entries only for tiers 0 to
     * 2.
     */
    private final int tier;

    public ConversionTohsakaSkill(int tier) {
        this.tier = tier;
    }

    @Override
    public int tier() {
        return tier;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.TOHSAKA;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.JEWEL;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        // The tier is clamped to 2, so any tier above 2 still maps to the third FateMagicTier
        // constant; mode is not used.
        return FateMagicTier.values()[Math.min(tier, 2)];
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    public double gemChance() {
        return GEM_CHANCE[tier];
    }

    /** Mastery earned for the given points, scaled by tier and the holder's jewel affinity. */
    public double masteryFor(LivingEntity holder, double points) {
        // Example: tier 1 with 200 points and a speedMultiplier of 1.0 gives 200 * 0.5 * 1.0 = 100
        // mastery.
        return points * TIER_MASTERY_FACTOR[tier] * affinity(holder).speedMultiplier;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity holder, int heldTicks, int mode) {
        // Holders that are not server players get true with no effect, so holding on the client is
        // never ended here.
        if (!(holder instanceof ServerPlayer player)) return true;

        ItemStack offhand = player.getOffhandItem();
        // The off-hand item must be a known gem kind that does not already hold a spell.
        if (Gems.kind(offhand) == null || Gems.holdsSpell(offhand)) {
            // The warning is shown only on the first tick, not repeated every tick.
            if (heldTicks == 0) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.gem.no_gem").withStyle(ChatFormatting.RED), true);
            }
            // Returns true for ticks 0 to 9 and false from tick 10 on, which gives the player half
            // a second to put a gem in hand.
            return heldTicks < 10;
        }

        // Only ticks 0, 10, 20 and so on pour; every other tick keeps holding without doing
        // anything.
        if (heldTicks % 10 != 0) return true;

        // Every half second, pour half of the per-second amount.
        double granted = GemCasting.pour(player, POUR[tier] / 2);
        // A zero or negative grant means the gem accepted nothing, so holding ends after the
        // message.
        if (granted <= 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.gem.full")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // Mastery is based on the amount granted, not the amount requested, so a gem near capacity
        // earns less.
        GemCasting.conversionMastery(player, granted);

        // Stored and capacity values are read after the pour and truncated to int for display.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.gem.pouring",
                (int) Gems.storedMp(offhand), (int) Gems.capacity(offhand))
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // Pitch rises with tier: 1.0, 1.2 and 1.4 for tiers 0 to 2.
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.5f, 1f + tier * 0.2f);
        return true;
    }
}
