/*
 * Shows a translated, gold-styled message to players only; other living entities get nothing.
 */
package org.cyvitix.fate_tensura_addon.territory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class NeroSkillMessages {
    private NeroSkillMessages() {
    }

    static void send(LivingEntity entity, String key) {
        // Passing true puts the message on the action bar instead of chat.
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GOLD), true);
    }
}
