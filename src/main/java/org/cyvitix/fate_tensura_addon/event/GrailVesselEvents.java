package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GrailVesselEvents {

    private GrailVesselEvents() {
    }

    /**
     * Clamps any single incoming hit to 25% of the Vessel's maximum health, so
     * it is insulated from one-shots. Damage flagged
     * {@code minecraft:bypasses_invulnerability} ignores the cap.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        // At LOWEST priority this runs after the other listeners, so the cap applies to the final
        // damage figure.
        if (!(event.getEntity() instanceof GrailVesselEntity vessel)) return;
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Example: 200 max health gives a cap of 50, so a 120 hit lands as 50 and a 30 hit is
        // untouched.
        float cap = vessel.getMaxHealth() * 0.25F;
        if (event.getNewDamage() > cap) event.setNewDamage(cap);
    }

    /** Hands every server-side death to {@link GrailVesselEntity#onDeath}. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Every server-side living death is forwarded, not only vessels, so
        // GrailVesselEntity.onDeath must filter for itself.
        if (event.getEntity().level() instanceof ServerLevel level) {
            GrailVesselEntity.onDeath(level, event.getEntity());
        }
    }
}
