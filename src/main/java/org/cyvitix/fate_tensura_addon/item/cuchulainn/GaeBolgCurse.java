package org.cyvitix.fate_tensura_addon.item.cuchulainn;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Gáe Bolg's curse: every target struck loses maximum health equal to the damage dealt
 * (never below 1). The wound stays while its owner is alive and carries a Gáe Bolg.
 *
 * <p>Gáe Bolg Alter deepens the wound, and every strike with it hurts the wielder for a part of
 * the damage dealt.
 */
public final class GaeBolgCurse {
    /** Persistent-data key for the wound. */
    public static final String KEY = "fate_gae_bolg_wound";

    /** The wound multiplier for strikes with Gáe Bolg Alter (×1.5 instead of ×1). */
    public static final double ALTER_WOUND = 1.5;
    /** The fraction of each Gáe Bolg Alter strike dealt back to the wielder as magic damage. */
    public static final double ALTER_RECOIL = 0.1;

    /**
     * The fixed id lets removeModifier find the single wound modifier, so re-applying replaces it
     * instead of stacking a second one.
     */
    private static final ResourceLocation MODIFIER = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gae_bolg_wound");
    /** Wound particles. */
    private static final Vector3f BLOOD = new Vector3f(0.6F, 0.02F, 0.08F);

    private GaeBolgCurse() {
    }

    /** The Gáe Bolg in the entity's main hand, or null. */
    @Nullable
    public static GaeBolgItem held(LivingEntity entity) {
        return entity.getMainHandItem().getItem() instanceof GaeBolgItem spear ? spear : null;
    }

    /** A hit landed: lay (or deepen) the wound; the Alter also hurts its wielder. */
    public static void struck(LivingEntity attacker, LivingEntity target, GaeBolgItem spear, float dealt) {
        // Strikes dealing zero or negative damage, and self-hits, neither wound nor cause recoil.
        if (dealt <= 0.0F || target == attacker) {
            return;
        }
        // Example: an Alter strike dealing 8 adds 12 to the wound, and the recoil below costs the
        // wielder 0.8.
        wound(target, attacker.getUUID(), dealt * (spear.alter ? ALTER_WOUND : 1.0));
        if (spear.alter) {
            attacker.hurt(attacker.damageSources().magic(), (float) (dealt * ALTER_RECOIL));
        }
    }

    /** Adds to the target's wound; a wound from a different owner starts over from zero. */
    public static void wound(LivingEntity target, UUID owner, double amount) {
        CompoundTag data = target.getPersistentData();
        CompoundTag tag = data.getCompound(KEY);
        // A missing or foreign owner counts as a fresh wound. The old amount is dropped and the
        // owner is overwritten.
        UUID carried = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        double previous = owner.equals(carried) ? tag.getDouble("Amount") : 0.0;
        double total = previous + amount;
        tag.putUUID("Owner", owner);
        tag.putDouble("Amount", total);
        // getCompound may hand back a new empty tag, so it is written back explicitly to persist.
        data.put(KEY, tag);
        apply(target, total);
        if (target.level() instanceof ServerLevel level) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), BLOOD, 1.0F), target.getX(), target.getY(0.6), target.getZ(), 10, 0.25, 0.4, 0.25, 0.02);
        }
    }

    /** (Re)applies the wound's max-health modifier for the accumulated amount, keeping at least 1 max health. */
    private static void apply(LivingEntity target, double amount) {
        AttributeInstance max = target.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) {
            return;
        }
        // The old modifier must be removed first. Otherwise getValue below would already include
        // it and the room would be counted short.
        max.removeModifier(MODIFIER);
        // Example: base max health 20 and a wound of 25 gives a room of 19, a modifier of -19 and
        // max health 1. The stored amount stays 25.
        double room = Math.max(0.0, max.getValue() - 1.0);
        max.addPermanentModifier(new AttributeModifier(MODIFIER, -Math.min(amount, room), AttributeModifier.Operation.ADD_VALUE));
        // Current health is clamped because lowering max health leaves the current value above the
        // new cap.
        if (target.getHealth() > target.getMaxHealth()) {
            target.setHealth(target.getMaxHealth());
        }
    }

    /** Removes the wound and its max-health modifier. */
    public static void lift(LivingEntity target) {
        target.getPersistentData().remove(KEY);
        AttributeInstance max = target.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) {
            max.removeModifier(MODIFIER);
        }
    }

    /**
     * Lifts the wound once its owner is gone, dead, or no longer carries a Gáe Bolg. Without a
     * known owner on the server, a leftover modifier is lifted as well.
     */
    public static void check(LivingEntity target) {
        CompoundTag tag = target.getPersistentData().getCompound(KEY);
        // No owner is recorded, or this is not a server level. Any wound modifier still present is
        // removed.
        if (!tag.hasUUID("Owner") || !(target.level() instanceof ServerLevel level)) {
            if (target.getAttribute(Attributes.MAX_HEALTH) != null && target.getAttribute(Attributes.MAX_HEALTH).getModifier(MODIFIER) != null) {
                lift(target);
            }
            return;
        }
        LivingEntity owner = find(level.getServer(), tag.getUUID("Owner"));
        // An owner that is not found, not alive or not carrying a Gáe Bolg ends the wound.
        if (owner == null || !owner.isAlive() || !carries(owner)) {
            lift(target);
        }
    }

    @Nullable
    private static LivingEntity find(MinecraftServer server, UUID id) {
        // Online players are looked up first. Then every loaded level is searched, and an owner in
        // no loaded level yields null.
        Player player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * Players count if any main-inventory or offhand slot holds a Gáe Bolg; armor slots are not
     * scanned. Other entities count only with one in either hand.
     */
    private static boolean carries(LivingEntity owner) {
        if (owner instanceof Player player) {
            for (ItemStack stack : player.getInventory().items) {
                if (stack.getItem() instanceof GaeBolgItem) {
                    return true;
                }
            }
            for (ItemStack stack : player.getInventory().offhand) {
                if (stack.getItem() instanceof GaeBolgItem) {
                    return true;
                }
            }
            return false;
        }
        return owner.getMainHandItem().getItem() instanceof GaeBolgItem || owner.getOffhandItem().getItem() instanceof GaeBolgItem;
    }
}
