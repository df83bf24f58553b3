// Stand-in for NeoForge's EventHooks: posts an event on the game bus and reads back its outcome.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

public final class EventHooks {
    private EventHooks() {}

    /** The amount the entity may heal after LivingHealEvent handlers ran; 0 when one cancelled it. */
    public static float onLivingHeal(LivingEntity entity, float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(entity, amount));
        return event.isCanceled() ? 0 : event.getAmount();
    }

    /** True when a ProjectileImpactEvent handler cancelled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }
}
