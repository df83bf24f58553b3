/*
 * Runs research through onHeld, which is called on each tick of a hold with the hold's tick count.
 * An empty offhand or an already-seen item ends the hold at once. Otherwise particles and a
 * progress message appear every 10 ticks until the tier's study time is reached. Then points
 * prices the stack, markSeen appends the item's registry id to the SEEN string list in
 * MagusProgress data, and mastery is paid unless the skill is already mastered. seen and markSeen
 * share that list, so one payout per item type persists across holds.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;

/**
 * Studies the offhand item while the skill is held. After a per-tier time the item is
 * recorded as seen and, once per item, grants mastery scaled by how much the item is worth.
 */
public class ResearchMysterySkill extends Magecraft implements FamilyTierSkill {

    /** Saved-data key: the item ids studied so far (each pays out once). */
    public static final String SEEN = "research_seen";

    /** Ticks of study needed per tier. */
    private static final int[] STUDY_TICKS = {60, 45, 30};
    /** Multiplier on an item's research points when granted as mastery, per tier. */
    private static final double[] MASTERY_FACTOR = {1.0, 0.5, 0.25};
    /** Insight bonus per tier. */
    public static final double[] INSIGHT = {1.25, 1.5, 2.0};

    /**
     * Item tag whose members, like Treasury relics, add the largest bonus in points.
     */
    private static final TagKey<Item> NOBLE_PHANTASM =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "noble_phantasm"));

    /**
     * Indexes the three-element STUDY_TICKS and MASTERY_FACTOR arrays, so onHeld needs a tier of
     * 0, 1 or 2.
     */
    private final int tier;

    public ResearchMysterySkill(int tier) {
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
        return MagecraftField.DETECTION;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        // Tiers above 2 map to the third FateMagicTier constant.
        return FateMagicTier.values()[Math.min(tier, 2)];
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    /**
     * Pressing does nothing; all research work runs in onHeld.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof ServerPlayer player)) {
            // Non-server entities keep the hold alive but do nothing.
            return true;
        }
        ItemStack stack = player.getOffhandItem();
        if (stack.isEmpty()) {
            // Warn only on the first tick so the message is not resent every tick.
            if (heldTicks == 0) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.research.no_item")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // A known item is rejected on any tick of a hold, so swapping one in mid-hold does not
        // count. Returning false ends the hold.
        if (seen(player, stack)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.research.known",
                    stack.getHoverName()).withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        int study = STUDY_TICKS[tier];
        // Progress is integer percent: at tier 1, 45 ticks are needed, so at heldTicks 30 it shows
        // 30*100/45 = 66. Math.min keeps it at 100 or below.
        if (heldTicks % 10 == 0 && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.2, player.getZ(),
                    6, 0.4, 0.3, 0.4, 0.4);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.research.studying",
                            stack.getHoverName(), Math.min(100, heldTicks * 100 / study))
                    .withStyle(ChatFormatting.AQUA), true);
        }
        // The payout happens on the first tick where heldTicks reaches the study time.
        if (heldTicks < study) {
            return true;
        }

        int points = points(stack);
        // Recorded before mastery is paid, so the seen check rejects this item type on every later
        // hold.
        markSeen(player, stack);
        if (!instance.isMastered(player)) {
            // Example: an enchanted RARE item is worth 10+5 = 15 points, which gives 7.5 mastery
            // at tier 1 (factor 0.5).
            addMasteryPoint(instance, player, points * MASTERY_FACTOR[tier]);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.research.done",
                stack.getHoverName(), points).withStyle(ChatFormatting.GOLD), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.7f, 1.2f);
        // One study per hold; the player presses again for the next item.
        return false;
    }

    /** Research points one item is worth. */
    public static int points(ItemStack stack) {
        // The switch expression covers all four Rarity constants, so every stack starts with a
        // base value.
        int points = switch (stack.getRarity()) {
            case COMMON -> 1;
            case UNCOMMON -> 4;
            case RARE -> 10;
            case EPIC -> 25;
        };
        if (stack.isEnchanted()) {
            points += 5;
        }
        if (stack.has(TensuraDataComponents.EP.get())) {
            points += 15; // ep-bearing equipment
        }
        // Item ids in the "fate_tensura_addon" or "tensura" namespace get +2.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if ("fate_tensura_addon".equals(id.getNamespace())
                || "tensura".equals(id.getNamespace())) {
            points += 2; // items from this mod or Tensura
        }
        // Bonuses add up: an EPIC Tensura relic carrying EP is worth 25+15+2+60 = 102 points.
        if (Treasury.relic(stack) || stack.is(NOBLE_PHANTASM)) {
            points += 60; // relics and Noble Phantasms
        }
        return points;
    }

    public static boolean seen(LivingEntity entity, ItemStack stack) {
        // Matching is by item registry id only, so two stacks of the same item with different
        // components count as one study.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // A linear scan over the stored id strings.
        for (Tag tag : MagusProgress.data(entity).getList(SEEN, Tag.TAG_STRING)) {
            if (tag.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void markSeen(LivingEntity entity, ItemStack stack) {
        CompoundTag data = MagusProgress.data(entity);
        // The list is written back with put after appending, so the change reaches the saved data;
        // dirty then flags the data as changed.
        ListTag list = data.getList(SEEN, Tag.TAG_STRING);
        // No duplicate check is made here; onHeld only reaches this after seen returned false.
        list.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
        data.put(SEEN, list);
        MagusProgress.dirty(entity);
    }
}
