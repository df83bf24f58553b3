/*
 * Base block for horizontal art frames, parameterised by the largest canvas size code it accepts.
 * Using an artwork item mounts it into the ArtDisplayBlockEntity if the frame is empty and the art
 * fits. An empty-handed click either opens the spell screen for an owner who has the Imaginary
 * Number Fine Arts skill, hands a stranger's interaction to ArtSpecials, or takes the art down.
 * The server ticker and onRemove keep ArtSpecials in step with the frame's lifetime.
 */
package org.cyvitix.fate_tensura_addon.block.art;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.art.ArtSpecials;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.item.ArtworkItem;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Frame block. Right click mounts an {@link ArtworkItem} no larger than the
 * frame; subclasses provide their own shapes and placement.
 */
public abstract class ArtDisplayBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Largest Artwork canvas size code this frame accepts, compared against canvasSize().
     */
    public final int size;

    protected ArtDisplayBlock(BlockBehaviour.Properties properties, int size) {
        super(properties);
        this.size = size;
        // Frames default to facing north until placement sets FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    protected abstract VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx);

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArtDisplayBlockEntity(pos, state);
    }

    /** Server-side ticker for the mounted art. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client, or for block entity types other than the art display.
        if (level.isClientSide() || type != AllBlocks.ART_DISPLAY_BLOCK_ENTITY.get()) return null;
        return (lvl, pos, st, be) -> ImaginaryNumberFineArtsSkill.tickArt(
                (ServerLevel) lvl, pos, (ArtDisplayBlockEntity) be);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only artwork items mount; anything else falls through to the empty-hand handling.
        if (!(stack.getItem() instanceof ArtworkItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.getBlockEntity(pos) instanceof ArtDisplayBlockEntity display && display.getArt().isEmpty()) {
            // Art bigger than the frame is refused; smaller art fits.
            if (Artwork.canvasSize(stack) > size) {
                // Shown on the action bar; success is still returned so the item does nothing
                // else.
                if (!level.isClientSide()) player.displayClientMessage(Component.translatable("fate_tensura_addon.art.too_big")
                        .withStyle(ChatFormatting.GRAY), true);
                return ItemInteractionResult.sidedSuccess(level.isClientSide());
            }
            if (!level.isClientSide()) {
                // setArt stores a one-item copy, so the held stack is only shrunk here, and not in
                // creative mode.
                display.setArt(stack);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.PAINTING_PLACE, SoundSource.BLOCKS, 1, 1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // An occupied frame ignores the item, so the default interaction can take the art down.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof ArtDisplayBlockEntity display && !display.getArt().isEmpty()) {
            // The client only reports success; every decision below runs on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            UUID owner = Artwork.owner(display.getArt());
            // Art with no recorded owner counts as the clicker's own.
            boolean mine = player.getUUID().equals(owner) || owner == null;
            boolean channels = mine && SkillAPI.getSkillsFrom(player)
                    .getSkill(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get()).isPresent();
            // Sneaking skips the spell screen, so an owner with the skill can still take the art
            // down.
            if (channels && !player.isShiftKeyDown() && player instanceof ServerPlayer server) {
                PacketDistributor.sendToPlayer(server,
                        new VanGoghArtPayloads.OpenArtSpells(pos, display.getSpell()));
                return InteractionResult.CONSUME;
            }
            // Creative players are exempt and fall through to take the art down even if it is not
            // theirs.
            if (!mine && !player.getAbilities().instabuild) {
                // Someone else's art stays mounted; its special handles the interaction instead.
                if (player instanceof ServerPlayer server)
                    ArtSpecials.use(server, pos, display,
                            !display.getSpell().endsWith("spatial_storage"));
                return InteractionResult.CONSUME;
            }
            // The copy is taken before clearing, because setArt(EMPTY) replaces the held stack.
            ItemStack art = display.getArt().copy();
            display.setArt(ItemStack.EMPTY);
            // Falls back to dropping at the player when the inventory is full.
            if (!player.addItem(art)) player.drop(art, false);
            level.playSound(null, pos, SoundEvents.PAINTING_BREAK, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block really changes, not on a state-only update such as a new
        // facing; otherwise the art would be dropped.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ArtDisplayBlockEntity display
                && !display.getArt().isEmpty()) {
            Block.popResource(level, pos, display.getArt().copy());
            if (level instanceof ServerLevel server)
                ArtSpecials.forget(server, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /**
     * Subclasses decide the placed state, typically including FACING.
     */
    public abstract BlockState getStateForPlacement(BlockPlaceContext context);
}
