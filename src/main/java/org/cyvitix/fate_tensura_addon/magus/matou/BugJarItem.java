/*
 * Stores a Matou bug kind on a jar stack and turns a jar back into a live bug. of() writes the
 * kind's id under the Bug key of the stack's custom data, and kind() reads it back through
 * BugKind.byId, so the two must agree on key and id; getName and useOn both rely on kind(). On a
 * server, useOn spawns the kind's entity beside the clicked block, bonds it to the player and
 * spends the jar.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The jar a Matou Bug is kept in. Its {@link BugKind} rides in the stack's
 * custom data.
 *
 * <p>Right-clicking a block with a jar releases its bug beside it, bonded to
 * the user.
 */
public class BugJarItem extends Item {
    /**
     * Shared by of() and kind(); changing it leaves jars already made unreadable as any kind.
     */
    private static final String KEY = "Bug";

    public BugJarItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(BugKind kind) {
        ItemStack stack = new ItemStack(MagusBlocks.BUG_JAR.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY, kind.id());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Nullable
    public static BugKind kind(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Null when the stack has no custom data or its stored id matches no BugKind, which useOn
        // and getName treat as an unknown jar.
        return data == null ? null : BugKind.byId(data.copyTag().getString(KEY));
    }

    public InteractionResult useOn(UseOnContext context) {
        BlockState clicked = context.getLevel().getBlockState(context.getClickedPos());
        // An Insect Pot under the cursor handles the jar itself.
        if (clicked.getBlock() instanceof InsectPotBlock) return InteractionResult.PASS;

        BugKind kind = kind(context.getItemInHand());
        if (kind == null || kind.entityType() == null) return InteractionResult.FAIL;
        // The client only reports success; the spawn, sound and stack shrink happen on the server
        // alone.
        if (!(context.getLevel() instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        // The bug goes into the block next to the clicked face, e.g. clicking the top of a block
        // at y=64 places it at y=65.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        MatouBugEntity bug = kind.entityType().create(server, null, at, MobSpawnType.SPAWN_EGG, true, false);
        if (bug == null) return InteractionResult.FAIL;
        if (context.getPlayer() != null) bug.bornTo(context.getPlayer());
        server.addFreshEntity(bug);
        server.playSound(null, at, SoundEvents.BOTTLE_EMPTY, SoundSource.NEUTRAL, 0.8F, 0.9F);

        Player player = context.getPlayer();
        // Creative players keep the jar; a use with no player still spends one.
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public Component getName(ItemStack stack) {
        BugKind kind = kind(stack);
        // A jar with no readable kind falls back to the plain item name.
        return kind == null
                ? super.getName(stack)
                : Component.translatable("item.fate_tensura_addon.bug_jar.of", kind.displayName());
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The bug's own name is already in the title.
        tooltip.add(Component.translatable("item.fate_tensura_addon.bug_jar.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
