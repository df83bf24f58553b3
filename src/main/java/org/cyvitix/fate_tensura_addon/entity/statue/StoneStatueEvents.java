/*
 * Turns deaths caused by petrification damage into stone statues. onPetrified runs after damage is
 * applied and mutes any victim the petrification hit left dead or dying. onDeath then spawns a
 * StoneStatueEntity, built with copyFrom on the victim, but only on the server and only if no
 * other handler cancelled the death.
 */
package org.cyvitix.fate_tensura_addon.entity.statue;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class StoneStatueEvents {
    private StoneStatueEvents() {
    }

    /**
     * Silences an entity that is dying from petrification damage.
     */
    @SubscribeEvent
    public static void onPetrified(LivingDamageEvent.Post event) {
        // In the Post phase the damage has already been applied, so isDeadOrDying reflects whether
        // this hit was lethal.
        if (event.getSource().is(TensuraDamageTypes.PETRIFICATION) && event.getEntity().isDeadOrDying()) {
            event.getEntity().setSilent(true);
        }
    }

    /**
     * LOWEST priority lets every other death handler run first, so the isCanceled check below sees
     * their final decision.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !event.getSource().is(TensuraDamageTypes.PETRIFICATION)) return;
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;

        StoneStatueEntity statue = AllEntities.STONE_STATUE.get().create(level);
        // create can return null, in which case no statue is spawned.
        if (statue == null) return;
        statue.copyFrom(victim);
        level.addFreshEntity(statue);
    }
}
