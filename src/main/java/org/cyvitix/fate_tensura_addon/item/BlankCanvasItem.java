/*
 * Opens the painting screen when a player uses a canvas of a fixed size. On the server, use looks
 * up the Item Construction art skill on the player. Without the skill, a grey action-bar message
 * is shown and the use fails. With it, an OpenPainting payload is sent to that player, carrying
 * the skill's paint value, whether the skill is mastered, and this canvas size.
 */
package org.cyvitix.fate_tensura_addon.item;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * A blank canvas of a given size. Using it opens the painting screen, but only for a
 * player who has the artist's Item Construction skill.
 */
public class BlankCanvasItem extends Item {
    /**
     * Canvas size, set at construction and passed unchanged in every OpenPainting payload.
     */
    public final int size;

    public BlankCanvasItem(Properties properties, int size) {
        super(properties);
        this.size = size;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side reports success without any checks; only the server instance checks the
        // skill and sends the packet.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(stack);
        }

        Optional<ManasSkillInstance> skill = SkillAPI.getSkillsFrom(player)
            .getSkill((ManasSkill) PersonalFateSkill.ITEM_CONSTRUCTION_ART.get());
        if (skill.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.art.not_a_painter")
                .withStyle(ChatFormatting.GRAY), true);
            // fail is returned on the server so the use does not count as successful for a player
            // without the skill.
            return InteractionResultHolder.fail(stack);
        }

        // The stack is returned untouched, so opening the screen does not consume the canvas.
        PacketDistributor.sendToPlayer(serverPlayer, new VanGoghArtPayloads.OpenPainting(
            VanGoghItemConstructionSkill.paint(skill.get()), skill.get().isMastered(player), size),
            new CustomPacketPayload[0]);
        return InteractionResultHolder.success(stack);
    }
}
