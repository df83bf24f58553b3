package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.RitualMagecraft;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;

/**
 * Magic interruption: breaks chants and channelled rituals on a target and
 * marks it suppressed for a short window.
 */
public final class Suppression {
    private static final String UNTIL = "fate_suppressed_until";
    public static final int TICKS = 5;

    private Suppression() {}

    /** Cut the magic on {@code target}: interrupts every channelling ritual. */
    public static void interrupt(LivingEntity target) {
        if (target.level().isClientSide()) return;
        long now = target.level().getGameTime();
        // Read before the new deadline is written, or it would always be true and the message
        // would never show.
        boolean was = suppressed(target);
        // Each call resets the window to now + 5 ticks rather than adding to it, so repeated hits
        // keep it open without stacking.
        target.getPersistentData().putLong(UNTIL, now + TICKS);
        // Chants are broken on any living target; rituals are checked only for players.
        boolean broke = UnlimitedBladeWorksSkill.breakChant(target);
        if (target instanceof ServerPlayer player) {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                if (instance.getSkill() instanceof RitualMagecraft ritual && ritual.channelling(player)) {
                    ritual.interrupt(player, "fate_tensura_addon.suppression.ritual");
                    broke = true;
                }
            }
            if (broke && !was) // announce only when not already suppressed
                player.displayClientMessage(Component.translatable("fate_tensura_addon.suppression.broken").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /** Whether {@code entity} is currently suppressed. */
    public static boolean suppressed(LivingEntity entity) {
        // Always false on the client. A missing key reads as 0, so an entity that was never marked
        // is not suppressed once game time is above 0.
        return !entity.level().isClientSide() && entity.getPersistentData().getLong(UNTIL) > entity.level().getGameTime();
    }
}
