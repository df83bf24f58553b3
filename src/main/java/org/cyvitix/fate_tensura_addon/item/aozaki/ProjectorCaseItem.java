package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.magus.aozaki.ProjectorCaseBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.ProjectorCaseBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * A case that holds a projector stand. Using it on a block sets the stand up beside that block and
 * leaves the case empty; using it on its owner's stand folds the stand back in. If the stand goes
 * missing while its chunk is loaded, the case records when, and after REBUILD_MINUTES it holds a
 * stand again.
 */
public class ProjectorCaseItem extends TrinketItem {
    //The time a missing stand takes to be rebuilt into the case.
    public static final int REBUILD_MINUTES = 5;

    /**
     * Presence of this key alone means the stand is out; it stores the stand's block position.
     */
    private static final String OUT = "SetUp";
    private static final String DIM = "Dim";
    /**
     * Game time at which the stand was first seen missing, kept until the stand returns, is
     * folded, or is rebuilt.
     */
    private static final String LOST = "LostAt";

    public ProjectorCaseItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Returns a copy, so edits only take effect once written back through put.
     */
    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /**
     * An emptied tag drops the component entirely rather than leaving an empty one on the stack.
     */
    private static void put(ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** Does the case hold the stand, as opposed to having it out somewhere? */
    public static boolean holds(ItemStack stack) {
        // A case with no custom data counts as holding its stand.
        return !data(stack).contains(OUT);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        // The client and a use with no player do nothing; all changes happen on the server.
        if (!(level instanceof ServerLevel server) || player == null) {
            return InteractionResult.SUCCESS;
        }
        CompoundTag tag = data(stack);
        //Fold: use the case on its owner's stand to pack it back in.
        if (level.getBlockState(clicked).getBlock() instanceof ProjectorCaseBlock
                && level.getBlockEntity(clicked) instanceof ProjectorCaseBlockEntity be) {
            // Only the stand at this case's recorded position and dimension, owned by this player,
            // can be folded into it.
            if (holds(stack) || !player.getUUID().equals(be.owner())
                    || !clicked.equals(NbtUtils.readBlockPos(tag, OUT).orElse(null))
                    || !level.dimension().location().toString().equals(tag.getString(DIM))) {
                say(player, "not_this");
                return InteractionResult.FAIL;
            }
            level.removeBlock(clicked, false);
            tag.remove(OUT);
            tag.remove(DIM);
            tag.remove(LOST);
            put(stack, tag);
            server.playSound(null, clicked, SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 0.8F, 1.2F);
            say(player, "folded");
            return InteractionResult.CONSUME;
        }
        //Set up: only a case holding its stand, onto a free block beside the clicked face.
        if (!holds(stack)) {
            say(player, "out");
            return InteractionResult.FAIL;
        }
        BlockPos at = clicked.relative(context.getClickedFace());
        BlockState state = AozakiItems.PROJECTOR.get().defaultBlockState()
                .setValue(ProjectorCaseBlock.FACING, player.getDirection());
        // Fails silently when the target spot is occupied or the stand could not stand there.
        if (!level.getBlockState(at).canBeReplaced() || !state.canSurvive(level, at)) {
            return InteractionResult.FAIL;
        }
        level.setBlock(at, state, Block.UPDATE_ALL);
        if (level.getBlockEntity(at) instanceof ProjectorCaseBlockEntity be) {
            be.setOwner(player.getUUID());
        }
        // Position and dimension together let inventoryTick find the stand from any dimension.
        tag.put(OUT, NbtUtils.writeBlockPos(at));
        tag.putString(DIM, level.dimension().location().toString());
        put(stack, tag);
        server.playSound(null, at, SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 0.8F, 1.2F);
        say(player, "set_up");
        return InteractionResult.CONSUME;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        // Checks every 40 ticks, or two seconds, and only while the stand is out.
        if (!(level instanceof ServerLevel server) || server.getGameTime() % 40 != 0 || holds(stack)) {
            return;
        }
        CompoundTag tag = data(stack);
        BlockPos at = NbtUtils.readBlockPos(tag, OUT).orElse(null);
        if (at == null) {
            return;
        }
        //Resolve the stand's dimension; an unloaded chunk is "no news", never a loss.
        ServerLevel there = null;
        for (ServerLevel l : server.getServer().getAllLevels()) {
            if (l.dimension().location().toString().equals(tag.getString(DIM))) {
                there = l;
            }
        }
        // If the chunk is unloaded, the LOST stamp is left as it is. Time spent unloaded still
        // counts toward the rebuild, because the stamp is game time.
        if (there == null || !there.isLoaded(at)) {
            return;
        }
        if (there.getBlockState(at).getBlock() instanceof ProjectorCaseBlock) {
            if (tag.contains(LOST)) { //the stand came back somehow; it counts again
                tag.remove(LOST);
                put(stack, tag);
            }
            return;
        }
        // The first missing check only stamps the time; the rebuild starts counting from that
        // stamp.
        if (!tag.contains(LOST)) {
            tag.putLong(LOST, server.getGameTime());
            put(stack, tag);
        } else if (server.getGameTime() - tag.getLong(LOST) >= REBUILD_MINUTES * 60L * 20L) {
            // Clearing OUT makes holds() true again, which is what rebuilding means.
            tag.remove(OUT);
            tag.remove(DIM);
            tag.remove(LOST);
            put(stack, tag);
            if (entity instanceof Player player) {
                say(player, "rebuilt");
            }
        }
    }

    private static void say(Player player, String key) {
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.projector_case." + key).withStyle(ChatFormatting.DARK_RED),
                true);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Data edits within the same slot do not replay the equip animation.
        return slotChanged || !oldStack.is(newStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, components, tooltipFlag);
        CompoundTag tag = data(stack);
        if (holds(stack)) {
            components.add(Component.translatable("fate_tensura_addon.projector_case.holds")
                    .withStyle(ChatFormatting.DARK_RED));
        } else {
            // Shows "?" when the stored position can't be read.
            components.add(Component.translatable(tag.contains(LOST)
                    ? "fate_tensura_addon.projector_case.lost" : "fate_tensura_addon.projector_case.is_out",
                    NbtUtils.readBlockPos(tag, OUT).map(Vec3i::toShortString).orElse("?"))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
