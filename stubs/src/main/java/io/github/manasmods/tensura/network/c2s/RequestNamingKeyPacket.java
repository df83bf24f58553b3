// Stand-in for Tensura's RequestNamingKeyPacket: a player's request to name a creature, and whether it submits.
package io.github.manasmods.tensura.network.c2s;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.entity.PlayerConfig;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RequestNamingKeyPacket {
    private RequestNamingKeyPacket() {}

    /** The target refuses a name while it is too healthy or too strong for the player. */
    public static boolean isNotSubmitting(Player player, LivingEntity target) {
        PlayerConfig.Naming naming = ConfigRegistry.getConfig(PlayerConfig.class).Naming;
        return target.getHealth() > target.getMaxHealth() * naming.lowHPToName
                || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(player) * naming.maximumEPToName;
    }
}
