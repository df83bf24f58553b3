/*
 * Global loot modifier that picks a branch from the path prefix of the queried loot table and, for
 * each branch, finds the skill holder among that branch's context entities through king(). Chest
 * and mob rolls run through roll(), which scales the base percentage with FateLuck. The
 * rare-material roll instead adds a luck bonus to RARE_CHANCE itself. Branches that run return
 * early, and only the chest, entity and fallback branches pass the loot through uncursed(), so
 * block drops keep their enchantments.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;

/**
 * Golden Rule of Wealth — passive extra loot for an entity that has the skill:
 *  • chest → chance of a second pull from the chest's loot table;
 *  • mob death (attacker or last damaging player) → chance to duplicate each drop stack;
 *  • ore block → chance to duplicate its own drops;
 *  • stone, dirt or cobblestone break → a small chance of a rare material.
 * Rolls are Fate Luck weighted; chest, mob and other loot has its curses stripped.
 */
public class GoldenRuleLootModifier extends LootModifier {
    /**
     * The codec reads only the base conditions; the modifier has no fields of its own.
     */
    public static final MapCodec<GoldenRuleLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, GoldenRuleLootModifier::new));

    /**
     * Chances are percentages, compared against nextDouble() * 100 after adjustment.
     */
    public static final double CHEST_CHANCE = 50.0;
    public static final double DROP_CHANCE = 40.0;
    public static final double ORE_CHANCE = 30.0;
    public static final double RARE_CHANCE = 1.0;

    /**
     * Suppliers delay the registry lookups until a roll hits. Raw silver and magic ore each appear
     * twice, so each has 2 of 11 picks and every other item has 1 of 11.
     */
    private static final List<Supplier<? extends Item>> RARE = List.of(
            () -> TensuraMaterialItems.RAW_SILVER.get(), () -> TensuraMaterialItems.RAW_SILVER.get(),
            () -> TensuraMaterialItems.MAGIC_ORE.get(), () -> TensuraMaterialItems.MAGIC_ORE.get(),
            () -> Items.DIAMOND, () -> Items.EMERALD, () -> Items.AMETHYST_SHARD,
            () -> TensuraMaterialItems.MAGIC_STONE.get(),
            () -> TensuraMaterialItems.MITHRIL_NUGGET.get(),
            () -> TensuraMaterialItems.ORICHALCUM_NUGGET.get(),
            () -> TensuraMaterialItems.ADAMANTITE_NUGGET.get());

    public GoldenRuleLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Nullable
    private static LivingEntity king(@Nullable Entity e) {
        return e instanceof LivingEntity living
                && GilgameshPassiveSkill.has(living, PersonalFateSkill.GOLDEN_RULE_WEALTH.get()) ? living : null;
    }

    /** One Fate-Luck-weighted roll. */
    private static boolean roll(LivingEntity king, LootContext ctx, double base) {
        // The threshold is what FateLuck returns for the base; a threshold of 60 succeeds for any
        // draw below 0.6.
        return ctx.getRandom().nextDouble() * 100 < FateLuck.applyForSelf(king, base);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext ctx) {
        // Vanilla table ids are grouped by folder, e.g. "chests/simple_dungeon" or
        // "entities/zombie", which is what the prefixes below test.
        String path = ctx.getQueriedLootTableId().getPath();
        LivingEntity king;
        // The chest branch runs only when the entity opening the chest holds the skill; otherwise
        // the path falls through to the later checks.
        if (path.startsWith("chests/") && (king = king(ctx.getParamOrNull(LootContextParams.THIS_ENTITY))) != null) {
            if (roll(king, ctx, CHEST_CHANCE)) {
                // Independent re-roll of the chest's own table.
                LootTable table = ctx.getLevel().getServer().reloadableRegistries()
                        .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ctx.getQueriedLootTableId()));
                // Rolls the same table again with the same context, and the stack splitter appends
                // the new stacks to the existing loot.
                table.getRandomItemsRaw(ctx, LootTable.createStackSplitter(ctx.getLevel(), loot::add));
            }
            // Curses are stripped whether or not the second pull happened.
            return uncursed(loot);
        }
        if (path.startsWith("entities/")) {
            LivingEntity k = king(ctx.getParamOrNull(LootContextParams.ATTACKING_ENTITY));
            // Falls back to the last player who dealt damage when the attacker is missing or lacks
            // the skill.
            if (k == null) k = king(ctx.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER));
            // Without a skill holder the drops are left as they are, curses included.
            if (k == null) return loot;
            // n is fixed at the starting size, so copies added in the loop are never rolled again.
            // Each original stack gets its own roll.
            for (int i = 0, n = loot.size(); i < n; i++) {
                if (roll(k, ctx, DROP_CHANCE)) loot.add(loot.get(i).copy());
            }
            return uncursed(loot);
        }
        LivingEntity k;
        if (path.startsWith("blocks/") && (k = king(ctx.getParamOrNull(LootContextParams.THIS_ENTITY))) != null) {
            BlockState state = ctx.getParamOrNull(LootContextParams.BLOCK_STATE);
            // Without a block state the block cannot be classified, so the drops are returned
            // unchanged.
            if (state == null) return loot;
            if (state.is(Tags.Blocks.ORES)) {
                if (roll(k, ctx, ORE_CHANCE)) {
                    // Duplicate exactly what the ore just dropped.
                    for (int i = 0, n = loot.size(); i < n; i++) loot.add(loot.get(i).copy());
                }
            } else if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
                    || state.is(BlockTags.DIRT) || state.is(Tags.Blocks.STONES) || state.is(Tags.Blocks.COBBLESTONES)) {
                // Luck adds a twentieth of its percent, so a luck percent of 40 gives 1 + 2 = 3
                // percent, drawn directly rather than through roll().
                double chance = RARE_CHANCE + FateLuck.getLuckPercent(k) / 20.0;
                if (ctx.getRandom().nextDouble() * 100 < chance) {
                    loot.add(new ItemStack(RARE.get(ctx.getRandom().nextInt(RARE.size())).get()));
                }
            }
            // Block drops skip uncursed() in both sub-branches.
            return loot;
        }
        // Any other loot opened by the skill owner only has its curses stripped.
        if ((k = king(ctx.getParamOrNull(LootContextParams.THIS_ENTITY))) != null) {
            return uncursed(loot);
        }
        return loot;
    }

    /** Strips every curse enchantment from each stack. */
    private static ObjectArrayList<ItemStack> uncursed(ObjectArrayList<ItemStack> loot) {
        for (var stack : loot) {
            // Edits each stack's enchantments in place by removing every entry tagged as a curse.
            EnchantmentHelper.updateEnchantments(stack, e ->
                    e.removeIf(entry -> entry.is(EnchantmentTags.CURSE)));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
