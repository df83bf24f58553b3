package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A steam tractor: it breaks what a hoe breaks and, used on the ground, tills the 3x3 patch around
 * the clicked block into farmland in one pass. A Helter Skelter holding it works a farming station.
 */
public class SteamTractorItem extends DiggerItem {

    public SteamTractorItem(Item.Properties properties) {
        // Netherite tier on the hoe's blocks, with attack bonus 1 and speed modifier -2.0.
        super(Tiers.NETHERITE, BlockTags.MINEABLE_WITH_HOE, properties
                .attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.0F))
                .rarity(Rarity.RARE).fireResistant());
    }

    /** Dirt, grass and paths with open air above can be tilled. */
    private static boolean tillable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return (state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH))
                && level.getBlockState(pos.above()).isAir();
    }

    @Override
    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.getLevel();
        BlockPos centre = context.getClickedPos();
        // Like a hoe, only the top or a side of the block can be worked, never its underside.
        if (context.getClickedFace() == Direction.DOWN || !tillable(level, centre)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int tilled = 0;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            if (tillable(level, pos)) {
                level.setBlock(pos, Blocks.FARMLAND.defaultBlockState(), 11);
                tilled++;
            }
        }
        level.playSound(null, centre, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 0.8F);
        Player player = context.getPlayer();
        if (player != null) {
            SteamItems.puff(player, 6);
            // One point of wear per tilled block.
            context.getItemInHand().hurtAndBreak(tilled, player,
                    context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.CONSUME;
    }
}
