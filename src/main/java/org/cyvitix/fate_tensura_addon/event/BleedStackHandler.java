/*
 * Counts how many times a bleed effect has been added to an entity, keeping the count in the
 * entity's persistent data under STACK_KEY, and deletes the count when that effect is removed or
 * expires.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.cyvitix.fate_tensura_addon.effect.BleedEffect;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BleedStackHandler {

    private BleedStackHandler() {}

    /** Stack count, capped at MAX_STACKS, kept in the entity's persistent data. */
    public static final String STACK_KEY = "fate_bleed_stacks";
    private static final int MAX_STACKS = 20;

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEffectInstance().getEffect().value() instanceof BleedEffect)) return;
        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();
        // A missing key reads as 0, so the first application stores 1; once the count is at 20, a
        // further application leaves it at 20.
        int next = Math.min(MAX_STACKS, data.getInt(STACK_KEY) + 1);
        data.putInt(STACK_KEY, next);
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEffect().value() instanceof BleedEffect)) return;
        // Removal and expiry both delete the key rather than lowering it, so the next application
        // starts again from 1.
        event.getEntity().getPersistentData().remove(STACK_KEY);
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEffectInstance().getEffect().value() instanceof BleedEffect)) return;
        event.getEntity().getPersistentData().remove(STACK_KEY);
    }

}
