/*
 * Records that a living entity has killed another, as a flag in its persistent data, and answers
 * hasKilled from that flag. For server players, hasKilled checks the vanilla mob-kill and
 * player-kill statistics first.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class KillRecordHandler {

    /**
     * The flag lives in the entity's persistent NBT, so it is saved with the entity.
     */
    private static final String HAS_KILLED_KEY = "fate_has_killed";

    private KillRecordHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // getEntity is the causing entity, so a shooter is credited for a projectile kill.
        if (!(event.getSource().getEntity() instanceof LivingEntity killer)) return;
        // Self-kills set no flag.
        if (killer == event.getEntity()) return;
        killer.getPersistentData().putBoolean(HAS_KILLED_KEY, true);
    }

    public static boolean hasKilled(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            ServerStatsCounter stats = player.getStats();
            if (stats.getValue(Stats.CUSTOM.get(Stats.MOB_KILLS)) > 0
                    || stats.getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS)) > 0) {
                return true;
            }
        }
        // An entity with no flag stored reads as false.
        return entity.getPersistentData().getBoolean(HAS_KILLED_KEY);
    }
}
