/*
 * Routes two NeoForge events into ThermopylaeSkill. After each level tick on the server it runs
 * ThermopylaeSkill.tick. For every living entity's incoming damage, it swaps the event's amount
 * for what ThermopylaeSkill.endure returns.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.leonidas.ThermopylaeSkill;

/** Leonidas plumbing: Thermopylae's stands are kept each level tick and shelter from incoming damage. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class LeonidasEvents {

    private LeonidasEvents() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) ThermopylaeSkill.tick(level);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Runs for every hit on every living entity, and endure's result replaces the amount
        // outright.
        event.setAmount(ThermopylaeSkill.endure(event.getEntity(), event.getAmount()));
    }
}
