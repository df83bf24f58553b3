/*
 * Applies the passive effects of carried treasure items through static NeoForge event handlers:
 * dodging and blocking incoming damage, spending venom charges on melee hits, blocking or
 * weakening poison effects, stopping mobs from targeting, and refreshing attributes once a second.
 * The shared helper carries() decides almost every effect, and unseen() and mundane() feed both
 * the targeting event and the per-second sweep, so the two always apply the same rules. Timed
 * states are persistent-data tick stamps compared with the level's game time. Weapon venom charges
 * live in the item's custom data component.
 */
package org.cyvitix.fate_tensura_addon.event;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.GateTreasureItem;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Event handlers for the passive effects of the gate treasures.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GateTreasureEvents {

    /** Damage above which even the Arrow Amulet is useless. */
    public static final float AMULET_MAX = 30f;
    /** Luck granted by the Tablet of Destinies. */
    public static final double DESTINY_LUCK = 10d;
    /** Distance beyond which an unseen entity cannot be targeted. */
    public static final double UNSEEN_RANGE = 3d;

    /**
     * Fixed id of a luck attribute modifier; onPlayerTick only ever removes a modifier with this
     * id and never adds one.
     */
    private static final ResourceLocation DESTINY =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tablet_of_destinies");
    /**
     * Vanilla bosses are excluded from mundane() even though their registry namespace is vanilla.
     */
    private static final Set<EntityType<?>> BOSSES = Set.of(
            EntityType.WITHER, EntityType.ENDER_DRAGON,
            EntityType.WARDEN, EntityType.ELDER_GUARDIAN);
    /** Base percent chance for the Fortune Gloves to foresee an attack. */
    public static final double FORESEE_CHANCE = 8.0;
    /** Armour granted by the Hydra's Skin. */
    public static final double SKIN_ARMOR = 4.0;

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private GateTreasureEvents() {}

    /** Whether a player has the item anywhere in inventory or body, or another entity holds it in either hand. */
    public static boolean carries(LivingEntity entity, Item item) {
        // For players, a body item is found only through Body.wears and the inventory scan is
        // skipped, so a body item lying loose in the inventory does not count.
        if (entity instanceof Player player) {
            if (Body.isBodyItem(item)) {
                return Body.wears(player, item);
            }
            var inv = player.getInventory();
            // Scans the main inventory, armour and offhand lists and returns on the first matching
            // stack; non-player entities are checked only in their two hands.
            for (var list : List.of(inv.items, inv.armor, inv.offhand)) {
                for (ItemStack stack : list) {
                    if (stack.is(item)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return entity.getMainHandItem().is(item) || entity.getOffhandItem().is(item);
    }

    /** The Tablet of Destinies' luck, if carried. */
    public static double destinyLuck(LivingEntity entity) {
        // Either the full 10 luck or nothing, with no scaling.
        return carries(entity, MagusBlocks.TABLET_OF_DESTINIES.get()) ? DESTINY_LUCK : 0d;
    }

    // ================================================================
    //  Hades' Cap
    // ================================================================

    /** Whether the entity wears Hades' Cap or is still within a timed unseen window. */
    public static boolean unseen(LivingEntity entity) {
        // A missing key reads as 0, so the timed branch is true only while a stored tick is still
        // ahead of the current game time.
        return entity.getItemBySlot(EquipmentSlot.HEAD)
                .is(MagusBlocks.HADES_CAP.get())
                || entity.getPersistentData().getLong("fate_unseen_until") > entity.level().getGameTime();
    }

    private static boolean mundane(LivingEntity mob) {
        // Example: a zombie is vanilla and not listed, so it is mundane; a wither is listed, and
        // any entity from another namespace is never mundane.
        return "minecraft".equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace())
                && !BOSSES.contains(mob.getType());
    }

    /**
     * Fixed id that lets onPlayerTick test for the armour modifier with hasModifier, so the bonus
     * never stacks.
     */
    private static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hydra_skin");

    // ================================================================
    //  Damage, effects and targeting
    // ================================================================

    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // The checks run in order: the gloves first, then venom, then the amulet. A foreseen hit
        // returns early, so no venom charge is spent on it.
        LivingEntity target = event.getEntity();

        // Fortune Gloves: a luck-scaled chance to foresee and avoid an attack.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != target
                && carries(target, MagusBlocks.FORTUNE_GLOVES.get())
                && target.getRandom().nextDouble() * 100d
                        < FateLuck.applyForSelf(target, 8d)) {
            event.setCanceled(true);
            target.level().playSound(null, target.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
            if (target instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.gate_treasure.foreseen")
                                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
            return;
        }

        // Hydra venom charges on the wielder's weapon poison the target.
        if (event.getSource().getDirectEntity() instanceof LivingEntity wielder
                && event.getSource().getEntity() == wielder) {
            var weapon = wielder.getMainHandItem();
            var data = weapon.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
            // A weapon without custom data counts as having no charges.
            int left = data == null ? 0 : data.copyTag().getInt("fate_hydra_venom");
            if (left > 0) {
                net.minecraft.world.item.component.CustomData.update(
                        net.minecraft.core.component.DataComponents.CUSTOM_DATA, weapon, tag -> {
                            // The last charge removes the key instead of storing 0; for example 3
                            // charges become 2, then 1, then the key is removed.
                            if (left <= 1) {
                                tag.remove("fate_hydra_venom");
                            } else {
                                tag.putInt("fate_hydra_venom", left - 1);
                            }
                        });
                // Ordinary venom first, the lethal kind closing after.
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.POISON, 200, 2), wielder);
                // These addEffect calls go through onEffect, so the target's antivenom or Poison
                // Taster can still block or shrink the vanilla poison, which is Poison III for 200
                // ticks; the fatal one lasts 160 ticks.
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        org.cyvitix.fate_tensura_addon.item.gilgamesh.GateTreasureItem.fatalPoison(),
                        160, 0), wielder);
            }
        }

        // From here only projectile hits continue, so melee damage is never stopped by the amulet.
        if (!(event.getSource().getDirectEntity() instanceof Projectile projectile)) {
            return;
        }
        // Arrow Amulet: only mundane projectiles up to a damage cap are stopped.
        if (event.getAmount() > AMULET_MAX) {
            return;
        }
        // Any AbstractArrow counts, including modded arrows; any other vanilla projectile also
        // counts except dragon fireballs and wither skulls; other modded projectiles never count.
        boolean mundane = projectile instanceof AbstractArrow
                || ("minecraft".equals(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType())
                        .getNamespace())
                && !(projectile instanceof net.minecraft.world.entity.projectile
                        .DragonFireball)
                && !(projectile instanceof WitherSkull));
        if (!mundane || !carries(target, MagusBlocks.ARROW_AMULET.get())) {
            return;
        }
        event.setCanceled(true);
        // The blocked projectile is removed from the world instead of remaining after the canceled
        // hit.
        projectile.discard();
        target.level().playSound(null, target.blockPosition(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /**
     * Re-entry guard: onEffect calls addEffect itself, which fires Applicable again on the same
     * thread. While the flag is set, that nested call returns at once, so the reduced effect is
     * not reduced again or blocked.
     */
    private static final ThreadLocal<Boolean> TASTING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent
    public static void onEffect(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable
            event) {
        if (TASTING.get()) {
            return;
        }
        var instance = event.getEffectInstance();
        // An effect without a registry key gets an empty path, matches neither word, and is left
        // alone.
        String path = instance.getEffect().unwrapKey()
                .map(key -> key.location().getPath()).orElse("");
        // Hydra antivenom: poisons and venoms are blocked while it lasts.
        if (path.contains("poison") || path.contains("venom")) {
            // Antivenom is a persistent-data expiry tick; while it is ahead of game time, any
            // effect whose path contains the word is refused before the taster is checked.
            if (event.getEntity().getPersistentData()
                    .getLong("fate_hydra_antivenom_until")
                    > event.getEntity().level().getGameTime()) {
                event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable
                        .Result.DO_NOT_APPLY);
                return;
            }
        } else {
            // Effects that are not poisons or venoms skip both the antivenom and the taster.
            return;
        }
        // Poison Taster: the poison lands at a third of its duration and one level lower.
        if (!carries(event.getEntity(), MagusBlocks.POISON_TASTER.get())) {
            return;
        }
        // The original effect is always refused, and a weaker copy may be added in its place.
        event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable
                .Result.DO_NOT_APPLY);
        // Finite durations are divided by 3 with a floor of 1 tick. For example, 200 ticks become
        // 66 and 45 ticks become 15.
        int duration = instance.isInfiniteDuration()
                ? instance.getDuration() : Math.max(1, instance.getDuration() / 3);
        if (instance.getAmplifier() != 0 || duration >= 20) {
            TASTING.set(true);
            try {
                event.getEntity().addEffect(
                        new net.minecraft.world.effect.MobEffectInstance(
                                instance.getEffect(), duration,
                                Math.max(0, instance.getAmplifier() - 1),
                                instance.isAmbient(), instance.isVisible(),
                                instance.showIcon()),
                        event.getEffectSource());
            } finally {
                // Cleared in finally so that an exception in addEffect cannot leave the thread's
                // filter switched off.
                TASTING.set(false);
            }
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Only mobs that are picking a living target are filtered.
        if (!(event.getEntity() instanceof Mob mob)
                || !(event.getNewAboutToBeSetTarget() instanceof LivingEntity target)) {
            return;
        }
        // The ring takes precedence. Otherwise an unseen target can be acquired only from close
        // range: at 2.5 blocks it goes ahead, but at 4 blocks it is canceled.
        if (mundane(mob) && carries(target, MagusBlocks.WARDING_RING.get())) {
            event.setCanceled(true);
        } else if (unseen(target) && mob.distanceTo(target) > UNSEEN_RANGE) {
            event.setCanceled(true);
        }
    }

    // ================================================================
    //  Per-second upkeep
    // ================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on the server only, once every 20 ticks (tick counts 0, 20, 40 and so on).
        if (!(player.level() instanceof ServerLevel level) || player.tickCount % 20 != 0) {
            return;
        }
        // Runs each second before the treasure-specific upkeep below.
        GateTreasureItem.applyPermanent(player);

        // Hydra's Skin: bonus armour only while carried.
        var armor = player.getAttribute(Attributes.ARMOR);
        // Adding only when the modifier is absent, and removing only when it is present, keeps at
        // most one modifier. Because the modifier is transient it is not saved, so the next upkeep
        // after loading adds it again.
        if (armor != null) {
            boolean skin = carries(player, MagusBlocks.HYDRA_SKIN.get());
            if (skin && !armor.hasModifier(SKIN)) {
                armor.addTransientModifier(new AttributeModifier(
                        SKIN, SKIN_ARMOR, AttributeModifier.Operation.ADD_VALUE));
            } else if (!skin && armor.hasModifier(SKIN)) {
                armor.removeModifier(SKIN);
            }
        }

        // Tablet of Destinies: clear any leftover luck modifier.
        var attribute = player.getAttribute(Attributes.LUCK);
        // Nothing here adds this modifier; the step only strips one left behind.
        if (attribute != null && attribute.hasModifier(DESTINY)) {
            attribute.removeModifier(DESTINY);
        }

        // Hades' Cap grants invisibility while worn on the head.
        if (player.getItemBySlot(EquipmentSlot.HEAD)
                .is(MagusBlocks.HADES_CAP.get())) {
            // Each 40-tick effect outlasts the 20-tick upkeep interval, so invisibility never
            // lapses while the cap is worn. The three false flags hide the particles and the icon.
            player.addEffect(new MobEffectInstance(
                    MobEffects.INVISIBILITY, 40, 0, false, false, false));
        }

        boolean ring = carries(player, MagusBlocks.WARDING_RING.get());
        boolean hidden = unseen(player);
        // Skips the entity search entirely when neither ward applies.
        if (!ring && !hidden) {
            return;
        }
        // Searches a box around the player's block, inflated 48 blocks in each direction, and
        // keeps only mobs whose current target is this player.
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(48),
                m -> m.getTarget() == player)) {
            // Repeats the onTarget rules for targets that mobs already held, such as those
            // acquired before the ring or cap was put on.
            if ((ring && mundane(mob)) || (hidden && mob.distanceTo(player) > UNSEEN_RANGE)) {
                mob.setTarget(null);
            }
        }
    }
}
