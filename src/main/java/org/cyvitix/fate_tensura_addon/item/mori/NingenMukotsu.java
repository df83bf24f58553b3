package org.cyvitix.fate_tensura_addon.item.mori;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.network.MoriPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * 人間無骨 (Ningen Mukotsu): combat logic for the glaive.
 *
 * <p><b>Combat model</b> (wielder's melee-range look-target):
 * <ul>
 *   <li><b>Glaive</b> (default): a 1.5× thrust that PINS the target and the wielder in place
 *       for a moment; a burst during the pin deals 3× plus a flat 40 as {@link #BURST_DAMAGE},
 *       then the glaive flips to the cross form.</li>
 *   <li><b>Cross</b> (set by the burst): a wide frontal slash at 1.2× that hits every target
 *       within {@link #SWEEP_RANGE} in front of the wielder.</li>
 * </ul>
 *
 * <p><b>Armour-peeler:</b> {@link #strike} scales a hit so the target's armour counts at
 * only 60% of its value.
 */
public final class NingenMukotsu {

    public static final double PIERCE = 0.40;

    /** Radius of the cross-form's frontal sweep. */
    public static final double SWEEP_RANGE = 4.0;

    /** Glaive-form thrust: 1.5× the wielder's attack damage. */
    public static final float THRUST = 1.5f;
    /** Cross-form slash: 1.2× the wielder's attack damage. */
    public static final float SLASH = 1.2f;
    /** Burst: 3× plus a flat 40. */
    public static final float BURST_SCALE = 3.0f;
    /**
     * Example: attack damage 10 makes a burst of 10 × 3 + 40 = 70.
     */
    public static final float BURST_FLAT = 40.0f;

    /** Charge time in ticks. */
    public static final int CHARGE_TICKS = 15;
    /** Pin length in ticks: how long the glaive can tack a target (1 second). */
    public static final int PIN_TICKS = 20;
    /** Cross-form lock after a burst (5 seconds). */
    public static final int BURST_LOCK = 20 * 5;

    /** Damage type dealt by the burst. */
    public static final ResourceKey<DamageType> BURST_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ningen_mukotsu"));

    private NingenMukotsu() {
    }

    /** A live pin: the target and the positions both it and the wielder are held at, until a game time. */
    private record Pin(LivingEntity target, Vec3 at, Vec3 holder, long until) {
    }

    /** wielder → the live pin (positions held server-side each tick). */
    private static final Map<LivingEntity, Pin> PINS = new WeakHashMap<>();

    /**
     * Main hand only. Moving the glaive out of the main hand also ends a live pin at the next
     * tick.
     */
    public static boolean holds(LivingEntity living) {
        return living.getMainHandItem().getItem() instanceof NingenMukotsuItem;
    }

    /** Scales the hit so the target's armour counts only at 60% of its value. */
    public static float strike(LivingEntity target, DamageSource source, float buffered) {
        float armor = target.getArmorValue();
        float toughness = (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // With no armour there is nothing to peel, and this also keeps raw from being zero below.
        if (armor <= 0) return buffered;
        float raw = CombatRules.getDamageAfterAbsorb(target, buffered, source, armor, toughness);
        // Same damage and toughness in both calls, so the ratio reflects only the armour cut.
        // Example: buffered 20, raw 12, peeled 15 gives 20 × 15 / 12 = 25.
        float peeled = CombatRules.getDamageAfterAbsorb(target, buffered, source, (float) (armor * 0.6), toughness);
        // Scale by how much more would pass with the reduced armour.
        return raw <= 0 ? buffered : buffered * peeled / raw;
    }

    /** Release of the glaive: a wide slash in cross form, a pinning thrust otherwise. */
    public static void release(LivingEntity attacker) {
        // Runs only on the server, and only while the glaive is in the main hand.
        if (!(attacker.level() instanceof ServerLevel level) || !holds(attacker)) return;
        if (PINS.containsKey(attacker)) return; // no new thrust while a pin is live
        ItemStack glaive = attacker.getMainHandItem();
        // Read from the wielder's attributes, so main-hand modifiers are included.
        float damage = (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE);

        attacker.swing(InteractionHand.MAIN_HAND, true);

        // The cross form always slashes and never creates a pin.
        if (NingenMukotsuItem.cross(glaive)) {
            slash(level, attacker, damage * SLASH);
            return;
        }

        // Glaive form: thrust at the entity the wielder is actually facing.
        double range = attacker.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) + 0.5;
        // Reach plus half a block. Example: reach 3 looks up to 3.5 blocks ahead.
        LivingEntity inReach = ShukuchiSkill.lookedAt(attacker, range);
        level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0f, 0.7f);
        // The throw sound plays before this check, so a miss or an ally still sounds.
        if (inReach == null || attacker.isAlliedTo(inReach)) return;

        inReach.invulnerableTime = 0; // the thrust lands clean
        // If the hit is refused, no pin is made and no effects are sent.
        if (!inReach.hurt(source(attacker), damage * THRUST)) return;

        // PIN: target and wielder are both held in place for PIN_TICKS.
        PINS.put(attacker, new Pin(inReach, inReach.position(), attacker.position(),
                level.getGameTime() + PIN_TICKS));
        // Tells the wielder and the players tracking them to play a lunge lasting the pin's
        // length.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(attacker,
                new MoriPayloads.Lunge(attacker.getId(), PIN_TICKS), new CustomPacketPayload[0]);
        level.playSound(null, inReach.getX(), inReach.getY(), inReach.getZ(),
                SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.sendParticles(AllParticles.CRIMSON_EMBER.get(), inReach.getX(), inReach.getY(0.6),
                inReach.getZ(), 16, 0.2, 0.3, 0.2, 0.08);
    }

    private static DamageSource source(LivingEntity attacker) {
        // Players get a player-attack source and every other entity gets a mob-attack source.
        return attacker instanceof Player player
                ? attacker.damageSources().playerAttack(player)
                : attacker.damageSources().mobAttack(attacker);
    }

    /** The cross form's wide slash: a frontal sweep of SWEEP_RANGE with a visible blade. */
    private static void slash(ServerLevel level, LivingEntity attacker, float damage) {
        // Flattened to the horizontal plane. When looking straight up or down this becomes zero,
        // so the arc test then passes only targets standing at the wielder's own spot.
        Vec3 fwd = attacker.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        // Every living target around the wielder inside a forward arc of SWEEP_RANGE radius takes the slash.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                attacker.getBoundingBox().inflate(SWEEP_RANGE), LivingEntity::isAlive)) {
            // Skips the wielder and allies.
            if (hit == attacker || attacker.isAlliedTo(hit)) continue;
            Vec3 toHit = hit.position().subtract(attacker.position()).multiply(1.0, 0.0, 1.0);
            // Adding the target's width lets wide mobs whose centre lies just past the radius
            // still be hit.
            if (toHit.length() > SWEEP_RANGE + hit.getBbWidth()) continue;
            // A dot of 0.3 is about 72° either side of forward, an arc of roughly 145°. Targets
            // closer than 0.1 blocks skip the test because they have no direction.
            if (toHit.lengthSqr() > 0.01 && toHit.normalize().dot(fwd) < 0.3) continue; // frontal arc only
            // Cleared so every target takes the slash even if it was hit moments ago.
            hit.invulnerableTime = 0;
            hit.hurt(source(attacker), damage);
        }
        // The Mumyou blade sweep, drawn from the wielder's right to left.
        Vec3 eye = attacker.getEyePosition();
        // Forward turned a quarter turn in the horizontal plane, giving the wielder's right side.
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        Vec3 start = eye.add(fwd.scale(1.5)).add(right.scale(2.4)).add(0, -0.4, 0);
        Vec3 stop = eye.add(fwd.scale(1.5)).add(right.scale(-2.4)).add(0, -0.4, 0);
        // With a count of 0, the offset arguments act as the particle's motion, here the path from
        // start to stop.
        level.sendParticles(AllParticles.MUMYOU_SLASH.get(), start.x, start.y, start.z,
                0, stop.x - start.x, stop.y - start.y, stop.z - start.z, 1.0);
        level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    /** Advances the pins (called once a server tick): victim and wielder are re-set each
     *  tick so neither can move off until the pin expires. */
    public static void tick(ServerLevel level) {
        // PINS is weak-keyed by wielder, so entries for collected entities vanish on their own.
        // The others are removed here.
        if (PINS.isEmpty()) return;
        long now = level.getGameTime();
        Iterator<Map.Entry<LivingEntity, Pin>> it = PINS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Pin> entry = it.next();
            Pin pin = entry.getValue();
            LivingEntity wielder = entry.getKey();
            // Each level's tick handles only its own wielders. Entries from other levels are kept
            // for them.
            if (wielder.level() != level) continue; // handled by the wielder's own level
            // Expired or broken pins are removed through the iterator, which avoids a
            // concurrent-modification error.
            if (now > pin.until() || !pin.target().isAlive() || !wielder.isAlive() || !holds(wielder)) {
                it.remove();
                continue;
            }
            hold(pin.target(), pin.at());
            hold(wielder, pin.holder());
        }
    }

    private static void hold(LivingEntity entity, Vec3 at) {
        // 0.04 is 0.2 blocks squared, so small drift is tolerated. Players are teleported so their
        // client is moved too.
        if (entity.position().distanceToSqr(at) > 0.04) {
            if (entity instanceof ServerPlayer player)
                player.teleportTo(at.x, at.y, at.z);
            else
                entity.setPos(at);
        }
        // No horizontal drift and no upward motion; only falling is kept.
        entity.setDeltaMovement(0, Math.min(0, entity.getDeltaMovement().y), 0);
        // Marks the velocity so it is sent to clients.
        entity.hurtMarked = true;
    }

    /** The burst on a pinned target: {@link #BURST_SCALE}× attack plus {@link #BURST_FLAT} as
     *  {@link #BURST_DAMAGE}, a knockback, and the glaive flips to the cross form until
     *  {@link #BURST_LOCK} ticks later. Returns false when there was nothing to burst. */
    public static boolean burst(LivingEntity attacker, ItemStack glaive) {
        // Removed first, so the pin is used up even when the burst fails below.
        Pin pin = PINS.remove(attacker);
        if (pin == null || !(attacker.level() instanceof ServerLevel level)
                || !pin.target().isAlive() || attacker.distanceTo(pin.target()) > 8.0f) return false;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(attacker,
                new MoriPayloads.Lunge(attacker.getId(), 6), new CustomPacketPayload[0]);

        LivingEntity target = pin.target();
        float hit = (float) (attacker.getAttributeValue(Attributes.ATTACK_DAMAGE) * BURST_SCALE + BURST_FLAT);
        target.invulnerableTime = 0;
        // The burst damage type must be registered, or this lookup throws. The attacker is both
        // the direct and the causing entity.
        target.hurt(new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(BURST_DAMAGE), attacker, attacker), hit);
        // Cleared after the hit as well, so the next hit is not blocked.
        target.invulnerableTime = 0; // reset again so following hits are not blocked
        // If both stand at the same point this is zero, and the push only lifts the target.
        Vec3 away = target.position().subtract(attacker.position()).multiply(1, 0, 1).normalize();
        target.push(away.x * 0.8, 0.3, away.z * 0.8);
        target.hurtMarked = true;

        // Cross form lasts until 100 ticks (5 seconds) from now.
        NingenMukotsuItem.setCross(glaive, true, level.getGameTime() + BURST_LOCK);
        level.sendParticles(AllParticles.CRIMSON_EMBER.get(), target.getX(), target.getY(0.6), target.getZ(),
                40, 0.4, 0.5, 0.4, 0.25);
        // A count of 0 makes the offsets direction data for a single star.
        level.sendParticles(AllParticles.MUMYOU_STAR.get(), target.getX(), target.getY(0.6), target.getZ(),
                0, 2.2, 0.0, 0.0, 1.0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.4f, 0.6f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.4f, 0.6f);
        return true;
    }

    /**
     * Stays true after expiry until the next tick removes the pin, or until a burst uses it.
     */
    public static boolean pinning(LivingEntity attacker) {
        return PINS.containsKey(attacker);
    }
}
