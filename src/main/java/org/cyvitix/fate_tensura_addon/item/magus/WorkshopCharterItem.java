/*
 * Lets a player spend charters on a workshop core to commission extensions of this item's kind.
 * useOn first checks that the clicked block entity is a core, and does the real work only on the
 * server. There it rejects anyone but the core's owner, asks the core to commission up to the
 * stack size (three in instabuild), and shrinks the stack by the count the core returns. The
 * tooltip picks its translation key from the kind's key.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;

/**
 * A charter used on a workshop core its player owns commissions extensions of this kind, one per
 * charter in the stack; the charters actually taken are consumed. In instabuild creative it
 * commissions up to three and is never consumed.
 */
public class WorkshopCharterItem extends Item {
    /**
     * The extension kind that every charter of this item commissions; its key also forms the
     * tooltip translation key.
     */
    private final WorkshopExtension kind;

    public WorkshopCharterItem(WorkshopExtension kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Any other block passes, so the click falls through to normal block handling.
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof WorkshopCoreBlockEntity core)) {
            return InteractionResult.PASS;
        }
        // On the client, or with no server player, this returns SUCCESS without commissioning
        // anything; only the server call changes the core.
        if (!(context.getLevel() instanceof ServerLevel level) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }

        // A core with no owner rejects everyone, including this player.
        if (core.owner() == null || !core.owner().equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.not_yours")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        ItemStack charter = context.getItemInHand();
        // The count is the most the core may commission, and the return value is how many it did:
        // if it commissions 2 from a stack of 5, the stack shrinks to 3.
        int commissioned = core.commission(level, player, kind,
                player.getAbilities().instabuild ? 3 : charter.getCount());
        if (commissioned > 0 && !player.getAbilities().instabuild) {
            charter.shrink(commissioned);
        }
        // CONSUME only when at least one extension was commissioned, even in instabuild where
        // nothing is shrunk.
        return commissioned > 0 ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon." + kind.key() + "_charter.desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
