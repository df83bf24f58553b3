package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.trait.FateStrength;

/** Shared firearm recoil: slows the gunner for a number of ticks (B-rank strength or higher suppresses normal recoil). */
public final class GunRecoil {

    /**
     * Using one fixed ID means an entity carries at most one recoil modifier.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gun_recoil");
    private static final String UNTIL = "fate_gun_recoil_until";

    private GunRecoil() {}

    /** Apply recoil to {@code shooter} for {@code ticks}; {@code custom=true} applies it even to strong gunners. */
    public static void shot(LivingEntity shooter, int ticks, double amount, boolean custom) {
        // Attributes and the expiry time are managed on the server only.
        if (shooter.level().isClientSide()) return;
        if (!custom && FateStrength.atLeastB(shooter)) return; // suppressed
        // normal recoil is capped at 0.8; forced recoil on a gunner below B strength gets +0.2, also capped at 0.8
        if (!custom) amount = Math.min(0.8D, amount);
        else if (!FateStrength.atLeastB(shooter)) amount = Math.min(0.8D, amount + 0.2D);
        AttributeInstance speed = shooter.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        AttributeModifier existing = speed.getModifier(ID);
        // The modifier is replaced only by a stronger slowdown. For example, an existing -0.5
        // stays when a 0.3 shot follows.
        if (existing == null || existing.amount() > -amount) {
            speed.removeModifier(ID);
            // ADD_MULTIPLIED_TOTAL at -0.8 leaves 20% of movement speed. The modifier is
            // transient, so it is never saved.
            speed.addTransientModifier(new AttributeModifier(ID, -amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        long until = shooter.level().getGameTime() + ticks;
        CompoundTag data = shooter.getPersistentData();
        // The expiry only moves later, so a short shot never cuts a longer recoil short.
        data.putLong(UNTIL, Math.max(until, data.getLong(UNTIL)));
    }

    /** Remove the modifier once recoil has expired. */
    public static void tick(LivingEntity entity) {
        // This has to be called every tick for each entity. Without the modifier it does nothing.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null || speed.getModifier(ID) == null) return;
        if (entity.getPersistentData().getLong(UNTIL) <= entity.level().getGameTime()) {
            speed.removeModifier(ID);
        }
    }
}
