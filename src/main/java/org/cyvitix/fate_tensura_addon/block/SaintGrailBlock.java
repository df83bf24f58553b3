/*
 * A placed Holy Grail block whose rendering is handed to a GeckoLib block entity.
 * getDestroyProgress lets mining advance only when the main-hand item passes isHighlyMagical,
 * meaning it is in the noble phantasm tag or has a Tensura tool tier at or above pure magisteel.
 * An empty-handed right click on the server removes the block and gives the player a Holy Grail
 * item, dropping it when the inventory is full.
 */
package org.cyvitix.fate_tensura_addon.block;

import com.mojang.serialization.MapCodec;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import io.github.manasmods.tensura.item.tool.MultitoolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

/**
 * Holy Grail placed in the world, rendered through its block entity.
 * Only highly magical tools can break it; right click picks it up.
 */
public class SaintGrailBlock extends Block implements EntityBlock {
    /**
     * Codec built from the one-argument constructor, returned by codec() as the block type
     * requires.
     */
    public static final MapCodec<SaintGrailBlock> CODEC = simpleCodec(SaintGrailBlock::new);

    /** Items counted as noble phantasms. */
    public static final TagKey<Item> NOBLE_PHANTASMS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "noble_phantasm"));

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Minimum per-tick dig progress once hit with something magical enough. */
    private static final float MIN_DESTROY_PROGRESS_PER_TICK = 0.05F;

    public SaintGrailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only noble phantasms and tools of at least the pure magisteel tier make
     * progress; everything else cannot even start the break.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Returning 0 means the break never advances, whatever the player's speed.
        if (!isHighlyMagical(player.getMainHandItem())) return 0;
        // The floor of 0.05 per tick caps a qualifying break at 20 ticks, even if the normal
        // progress would be slower.
        return Math.max(MIN_DESTROY_PROGRESS_PER_TICK, super.getDestroyProgress(state, player, level, pos));
    }

    private static boolean isHighlyMagical(ItemStack stack) {
        if (stack.is(NOBLE_PHANTASMS)) return true;
        // Reads the tier from a plain tiered item or from a Tensura multitool; anything else has
        // no tier and fails the check below.
        Tier tier = stack.getItem() instanceof TieredItem tiered
                ? tiered.getTier()
                : stack.getItem() instanceof MultitoolItem multitool ? multitool.getTier() : null;
        // Compares enum declaration order, so every TensuraToolTiers constant declared after
        // PURE_MAGISTEEL also qualifies, and non-Tensura tiers never do.
        return tier instanceof TensuraToolTiers t && t.ordinal() >= TensuraToolTiers.PURE_MAGISTEEL.ordinal();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Animated entity rendering, so the block model is drawn by the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SaintGrailBlockEntity(pos, state);
    }

    // Right click picks the Grail back up.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Only the server changes the world; the client still returns SUCCESS so its interaction
        // completes.
        if (!level.isClientSide) {
            level.removeBlock(pos, false);
            ItemStack grail = new ItemStack((ItemLike) Fate_tensura_addon.HOLY_GRAIL.get());
            if (!player.addItem(grail)) player.drop(grail, false);
            // A null player plays the sound to everyone nearby, including the clicking player.
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }
}
