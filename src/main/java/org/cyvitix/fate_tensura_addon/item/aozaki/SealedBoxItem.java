package org.cyvitix.fate_tensura_addon.item.aozaki;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.aozaki.DemonMawEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SealedBoxBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SealedBoxBlockEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * A sealed box that may hold a demon. A demon box carries a charge that refills
 * over REFILL_MINUTES while its keeper carries it, or by feeding it FEED_COST MP
 * a quarter; a full box opens into a Daemon Maw. An empty box is only set down
 * as a block, and a placed box keeps its charge.
 */
public class SealedBoxItem extends TrinketItem {
    /** Minutes for a carried demon box to charge from empty to full. */
    public static final int REFILL_MINUTES = 10;
    /** The MP price of a quarter charge. */
    public static final double FEED_COST = 30_000;
    /** A quarter, as a fraction. */
    public static final double FEED_FILL = 0.25;

    /**
     * These tag keys are stored on existing stacks. Renaming them makes old boxes read as empty
     * with zero charge.
     */
    private static final String DEMON = "Demon";
    private static final String CHARGE = "Charge";

    public SealedBoxItem(Properties properties) {
        // One box per stack, since each carries its own demon flag and charge.
        super(properties.stacksTo(1));
    }

    /** A new box, with or without a demon, holding the given charge. */
    public static ItemStack of(boolean demon, double charge) {
        // The charge is stored as given. Only setCharge clamps it to 0..1.
        ItemStack stack = new ItemStack(AozakiItems.SEALED_BOX.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(DEMON, demon);
        tag.putDouble(CHARGE, charge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data reads as an empty tag, so demon is false and charge is 0.
        // The tag is a copy, so edits only take effect once written back with stack.set.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    public static boolean demon(ItemStack stack) {
        return data(stack).getBoolean(DEMON);
    }

    public static double charge(ItemStack stack) {
        return data(stack).getDouble(CHARGE);
    }

    private static void setCharge(ItemStack stack, double charge) {
        CompoundTag tag = data(stack);
        // Clamped to 0..1, e.g. 0.9 + 0.25 stores 1.0.
        tag.putDouble(CHARGE, Math.max(0, Math.min(1, charge)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Only an illegitimate-path Aozaki of stage 4 or more may use the demon. */
    public static boolean keeper(Player player) {
        return MagusRace.of(player) instanceof AozakiRace race
                && race.path() == AozakiPath.ILLEGITIMATE
                && race.stage() >= 4;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no keeper to check, so nothing happens.
        if (player == null) return InteractionResult.PASS;
        // The client reports success and leaves the outcome to the server.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        // The box goes into the block beside the clicked face, not into the clicked block.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        // a demon box tries to open there; an empty one is just set down
        if (demon(stack)) {
            // A demon box is never set down closed this way: it either opens or fails.
            return open(level, player, stack, at) ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }
        if (!setDown(level, player, stack, at, false)) return InteractionResult.FAIL;
        say(player, ChatFormatting.GRAY, "set_down");
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel))
            return InteractionResultHolder.success(stack);
        if (!demon(stack)) {
            say(player, ChatFormatting.GRAY, "empty");
            return InteractionResultHolder.fail(stack);
        }
        if (!keeper(player)) {
            say(player, ChatFormatting.GRAY, "not_yours");
            return InteractionResultHolder.fail(stack);
        }
        double charge = charge(stack);
        // shift: feed it — 30,000 MP for a quarter
        if (player.isShiftKeyDown()) return feed(serverLevel, player, stack, charge);
        // otherwise: open it in front of you
        Vec3 eye = player.getEyePosition();
        // The ray reaches 4 blocks, stops at colliding blocks and passes through fluids.
        BlockHitResult hit = level.clip(new ClipContext(eye,
                eye.add(player.getLookAngle().scale(4)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss, the target is two blocks ahead horizontally from the feet. Looking level
        // along +x gives position + (2, 0, 0); looking straight up gives the feet block.
        BlockPos at = hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos().relative(hit.getDirection())
                : BlockPos.containing(player.position().add(player.getLookAngle().multiply(2, 0, 2)));
        // drop down towards solid floor, at most four blocks
        for (int i = 0; i < 4 && level.getBlockState(at.below()).canBeReplaced(); i++) at = at.below();
        return open(serverLevel, player, stack, at) ? InteractionResultHolder.consume(stack)
                : InteractionResultHolder.fail(stack);
    }

    /** Spend MP for a quarter charge. */
    private InteractionResultHolder<ItemStack> feed(ServerLevel level, Player player, ItemStack stack, double charge) {
        // A full box refuses feeding and takes no MP.
        if (charge >= 1.0) {
            say(player, ChatFormatting.GRAY, "full");
            return InteractionResultHolder.fail(stack);
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // MP is checked before it is deducted, so feeding never drives it below FEED_COST's worth
        // short.
        if (existence.getMagicule() < FEED_COST) {
            say(player, ChatFormatting.RED, "no_mp");
            return InteractionResultHolder.fail(stack);
        }
        existence.setMagicule(existence.getMagicule() - FEED_COST);
        existence.markDirty();
        // A nearly full box still costs the whole 30,000 MP, e.g. 0.9 only rises to 1.0.
        setCharge(stack, charge + FEED_FILL);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 1, 0.6f);
        // The percentage reads back the clamped, stored charge.
        say(player, ChatFormatting.DARK_RED, "fed", Math.round(charge(stack) * 100));
        return InteractionResultHolder.consume(stack);
    }

    /** Open a full demon box: set it down open and open a Daemon Maw there. */
    private boolean open(ServerLevel level, Player player, ItemStack stack, BlockPos at) {
        // The keeper check is repeated here because useOn reaches open without one.
        if (!keeper(player)) {
            say(player, ChatFormatting.GRAY, "not_yours");
            return false;
        }
        double charge = charge(stack);
        // Only an exactly full charge opens. At 0.996 the message shows 100% but the box still
        // refuses.
        if (charge < 1.0) {
            say(player, ChatFormatting.GRAY, "hungry", Math.round(charge * 100));
            return false;
        }
        // If placement fails, the item and its charge stay untouched and no Maw spawns.
        if (!setDown(level, player, stack, at, true)) return false;
        Direction facing = player.getDirection();
        DemonMawEntity.open(level, player, at,
                player.getLookAngle().multiply(1, 0, 1).normalize(), facing);
        return true;
    }

    /** Place the block (consuming the item) or leave it in hand on failure. */
    private static boolean setDown(ServerLevel level, Player player, ItemStack stack, BlockPos at, boolean opening) {
        // The box faces back toward the player.
        BlockState state = AozakiItems.SEALED_BOX_BLOCK.get().defaultBlockState()
                .setValue(SealedBoxBlock.FACING, player.getDirection().getOpposite())
                .setValue(SealedBoxBlock.DEMON, demon(stack))
                .setValue(SealedBoxBlock.OPEN, opening);
        // The target must be replaceable and the box must be able to stand there. Otherwise
        // nothing is placed or consumed.
        if (!level.getBlockState(at).canBeReplaced() || !state.canSurvive(level, at)) return false;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(at, state, 3);
        if (level.getBlockEntity(at) instanceof SealedBoxBlockEntity be) {
            // an opened demon box is already spent
            be.setCharge(opening ? 0 : charge(stack));
        }
        // In creative the stack is kept.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, at, opening ? SoundEvents.CHEST_OPEN : SoundEvents.WOOD_PLACE,
                SoundSource.PLAYERS, 1, 0.5f);
        return true;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // a demon box carried by its keeper charges to full over REFILL_MINUTES, checked once a second
        if (level.isClientSide() || level.getGameTime() % 20L != 0L) return;
        if (!(entity instanceof Player player) || !keeper(player) || !demon(stack)) return;
        double charge = charge(stack);
        // Each check adds 1/600, so an empty box fills in 600 seconds (10 minutes) and a half-full
        // one in 300.
        if (charge < 1.0) setCharge(stack, charge + 1.0D / (REFILL_MINUTES * 60.0));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // charge changes must not replay the equip animation
        return slotChanged || !oldStack.is(newStack.getItem());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint marks a full demon box.
        return demon(stack) && charge(stack) >= 1.0;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows only while a demon box is charging.
        return demon(stack) && charge(stack) < 1.0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide, e.g. a charge of 0.5 rounds 6.5 up to 7.
        return (int) Math.round(13 * charge(stack));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xE0306A;
    }

    private static void say(Player player, ChatFormatting colour, String key, Object... args) {
        // true sends the message to the action bar instead of chat.
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.sealed_box." + key, args).withStyle(colour), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // The shared trinket key-binding text comes first, then the charge or no-demon line.
        super.appendHoverText(stack, context, lines, flag);
        lines.add(demon(stack)
                ? Component.translatable("fate_tensura_addon.sealed_box.charge",
                        Math.round(charge(stack) * 100)).withStyle(ChatFormatting.DARK_RED)
                : Component.translatable("fate_tensura_addon.sealed_box.no_demon").withStyle(ChatFormatting.GRAY));
    }
}
