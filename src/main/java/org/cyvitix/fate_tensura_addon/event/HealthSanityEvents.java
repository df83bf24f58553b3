package org.cyvitix.fate_tensura_addon.event;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

/**
 * Last-resort guards against non-finite health. A living entity whose health is {@code NaN} or
 * infinite is killed; if its max health is non-finite too, non-players are removed instead.
 * Heals by a non-finite amount are cancelled.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HealthSanityEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private HealthSanityEvents() {
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Pre event) {
        // Runs only on the server and only on every tenth tick of each entity, so a bad health
        // value can stay in place for up to 10 ticks before it is caught.
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()
                || living.tickCount % 10 != 0) {
            return;
        }
        if (Float.isFinite(living.getHealth())) {
            return;
        }
        LOGGER.warn("{} had health {} (max {}); letting it die", living, living.getHealth(), living.getMaxHealth());
        // If max health is also non-finite, the entity is not killed the normal way. Non-players
        // are removed outright. Players are only logged and left as they are.
        if (!Float.isFinite(living.getMaxHealth())) {
            if (!(living instanceof Player)) {
                living.remove(Entity.RemovalReason.KILLED);
            }
            return;
        }
        living.setHealth(0.0F);
        living.die(living.damageSources().genericKill());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHeal(LivingHealEvent event) {
        // Highest priority runs first, so listeners that skip cancelled events never see a NaN or
        // infinite heal amount.
        if (!Float.isFinite(event.getAmount())) {
            event.setCanceled(true);
        }
    }
}
