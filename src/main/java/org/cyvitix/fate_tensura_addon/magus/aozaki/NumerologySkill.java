package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;

/**
 * Numerology, Magecraft tiers I / II / III.
 *
 * <p>Reflex training: a digit appears on the HUD and the magus has to answer
 * with the matching digit before the window expires. The window shrinks as the
 * chain climbs; a hit refunds magicule as {@code (E * share + flat) * combo}
 * and adds mastery; a miss ends the chain on a cooldown, shorter when mastered.
 *
 * <p>Each digit is drawn by the server itself, and the client's answer runs
 * through {@link #answer(ServerPlayer, int)} where the match is decided.
 * Pressing the skill again closes an open chain without penalty.
 */
public class NumerologySkill extends Magecraft implements FamilyTierSkill {

    // Per-tier reaction window (in ticks). Shrinks by {@link #WINDOW_STEP} per
    // hit and floors at {@link #WINDOW_MIN}.
    private static final int[] WINDOW_START = {40, 34, 28};
    /**
     * Tier 0 starts at 40 ticks and loses 2 per hit, so it reaches its 14-tick floor after 13
     * hits. All per-tier arrays are indexed by tier, so tier must be 0 to 2.
     */
    private static final int[] WINDOW_MIN = {14, 10, 7};
    private static final int WINDOW_STEP = 2;

    // Per-tier magicule refund {@code E * share + flat}, multiplied by the
    // chain-length multiplier (1.0 + 0.1 per hit in the chain, capped at 3.0).
    private static final double[] SHARE = {0.03, 0.04, 0.05};
    /**
     * Example: tier 0 with 10000 max magicule gives 10000 * 0.03 + 30 = 330, or 363 on the first
     * hit at multiplier 1.1.
     */
    private static final double[] FLAT = {30, 150, 600};

    // Per-tier mastery points granted on a clean hit (multiplied by the
    // chain-length multiplier).
    private static final double[] MASTERY = {1.0, 0.4, 0.2};

    // Cooldown applied after a chain ends on a miss. The mastered branch halves it.
    private static final int MISS_COOLDOWN = 10;

    /**
     * One open chain per player, keyed by UUID. An entry exists only while a chain runs, and the
     * static map lets answer and tick reach it without a skill instance.
     */
    private static final Map<UUID, Chain> CHAINS = new ConcurrentHashMap<>();
    private final int tier;

    private static final class Chain {
        NumerologySkill skill;
        int mode;
        int digit;
        int window;
        int count;
        long shownAt;
    }

    public NumerologySkill(int tier) {
        this.tier = tier;
    }

    @Override
    public int tier() {
        return tier;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.AOZAKI;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.values()[Math.min(tier, 2)];
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        // A second press while a chain is open ends it with no cooldown, and the all-zero payload
        // clears the HUD. The cooldown check comes after this, so an open chain can always be
        // closed.
        if (CHAINS.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayer(player, new AozakiPayloads.Numerology(0, 0, 0, 0));
            return;
        }
        if (instance.onCoolDown(mode)) return;
        Chain chain = new Chain();
        chain.skill = this;
        chain.mode = mode;
        chain.window = WINDOW_START[tier];
        CHAINS.put(player.getUUID(), chain);
        next(player, chain, 0);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {}

    /** Handles a digit answered by the client. */
    public static void answer(ServerPlayer player, int digit) {
        Chain chain = CHAINS.get(player.getUUID());
        if (chain == null) return;
        // A player who no longer has the skill loses the chain with no cooldown.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(chain.skill).orElse(null);
        if (instance == null) {
            CHAINS.remove(player.getUUID());
            return;
        }
        // The server holds the digit, so any other value, including one outside 1 to 9, counts as
        // a miss.
        if (digit == chain.digit) chain.skill.hit(instance, player, chain);
        else chain.skill.miss(instance, player, chain.mode, chain);
    }

    /** Ends the chain when the current digit times out. */
    public static void tick(ServerPlayer player) {
        Chain chain = CHAINS.get(player.getUUID());
        if (chain == null) return;
        // Times out only once elapsed ticks exceed the window: a digit shown at tick 100 with a
        // 40-tick window misses at tick 141.
        if (player.level().getGameTime() - chain.shownAt > chain.window) {
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(chain.skill).orElse(null);
            // Lost skill or death ends the chain without cooldown or miss message.
            if (instance == null || !player.isAlive()) {
                CHAINS.remove(player.getUUID());
                PacketDistributor.sendToPlayer(player, new AozakiPayloads.Numerology(0, 0, 0, 0));
                return;
            }
            chain.skill.miss(instance, player, chain.mode, chain);
        }
    }

    /**
     * Drops the chain with no cooldown and no HUD payload.
     */
    public static void forget(ServerPlayer player) {
        CHAINS.remove(player.getUUID());
    }

    private void hit(ManasSkillInstance instance, ServerPlayer player, Chain chain) {
        // Counted before the multiplier, so the first hit already uses 1.1, and the 3.0 cap is
        // reached at the 20th hit.
        chain.count++;
        double grow = Math.min(3.0, 1.0 + 0.1 * chain.count);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence != null) {
            double max = EnergyHelper.getMaxMagicule(player);
            double gain = (max * SHARE[tier] + FLAT[tier]) * grow;
            // The refund never lifts magicule above max. Without an existence the refund is
            // skipped, but mastery and the window still advance.
            existence.setMagicule(Math.min(max, existence.getMagicule() + gain));
            existence.markDirty();
        }
        if (!instance.isMastered(player)) addMasteryPoint(instance, player, MASTERY[tier] * grow);
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.PLAYERS, 0.6F, (float) Math.min(2.0, 0.8 + 0.06 * chain.count));
        // Shrinks after the hit, so the next digit already gets the shorter window.
        chain.window = Math.max(WINDOW_MIN[tier], chain.window - WINDOW_STEP);
        next(player, chain, 1);
    }

    private void miss(ManasSkillInstance instance, ServerPlayer player, int mode, Chain chain) {
        CHAINS.remove(player.getUUID());
        // Mastered halves the cooldown to 5 by integer division.
        instance.setCoolDown(instance.isMastered(player) ? MISS_COOLDOWN / 2 : MISS_COOLDOWN, mode);
        instance.markDirty();
        // Result -1 marks a miss, and the count lets the client show the chain length.
        PacketDistributor.sendToPlayer(player, new AozakiPayloads.Numerology(0, 0, chain.count, -1));
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.numerology.miss", chain.count).withStyle(ChatFormatting.RED), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.PLAYERS, 0.8F, 0.6F);
    }

    private static void next(ServerPlayer player, Chain chain, int result) {
        int digit;
        // Redraws until the digit differs from the previous one. A new chain starts at 0, outside
        // 1 to 9, so its first draw is always kept.
        do {
            digit = 1 + player.getRandom().nextInt(9);
        } while (digit == chain.digit);
        chain.digit = digit;
        // Restarts the timeout clock for the new digit.
        chain.shownAt = player.level().getGameTime();
        PacketDistributor.sendToPlayer(player,
                new AozakiPayloads.Numerology(digit, chain.window, chain.count, result));
    }
}
