/*
 * Using the larva on the server asks CommandSeals.add to grant a seal, superior or plain according
 * to the flag fixed at construction. If it is refused, a red action-bar message appears and the
 * use fails. Otherwise the player gets red dust, a sound and a chat line with the new seal total,
 * and the stack shrinks unless the player is in creative. The same flag also picks the tooltip
 * text and whether the item glints.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.matou.CommandSeals;
import org.joml.Vector3f;

/**
 * A command-seal larva. Using it grants the player a command seal (a superior one for the
 * superior larva), unless the player already holds the maximum.
 */
public class SealLarvaItem extends Item {
    /**
     * Built once and shared by every use: a mostly red colour at particle scale 1.4.
     */
    private static final DustParticleOptions SEAL = new DustParticleOptions(new Vector3f(0.85F, 0.05F, 0.1F), 1.4F);
    /**
     * Fixed at construction; it chooses the seal kind passed to CommandSeals.add, the message and
     * tooltip keys, and the glint.
     */
    private final boolean superior;

    public SealLarvaItem(boolean superior, Properties properties) {
        super(properties);
        this.superior = superior;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            // A false result means no seal was granted, so the stack is left whole and the fixed
            // argument 3 is passed to the refusal message.
            if (!CommandSeals.add(player, superior)) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.seal_larva.full",
                        3).withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // Red dust where the larva sinks in.
            server.sendParticles(SEAL,
                    player.getX(), player.getY(0.6), player.getZ(), 30, 0.3, 0.4, 0.3, 0.0);
            server.playSound(null, player.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            // The total is read after add, so the count shown includes the seal just granted.
            player.displayClientMessage(Component.translatable(superior
                            ? "fate_tensura_addon.seal_larva.taken_superior"
                            : "fate_tensura_addon.seal_larva.taken",
                    CommandSeals.total(player)).withStyle(ChatFormatting.DARK_RED), false);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return InteractionResultHolder.consume(stack);
        }
        // The client only reports success and grants nothing; the seal, messages and stack change
        // all happen on the server.
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(superior
                ? "fate_tensura_addon.seal_larva.tooltip_superior"
                : "fate_tensura_addon.seal_larva.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return superior;
    }
}
