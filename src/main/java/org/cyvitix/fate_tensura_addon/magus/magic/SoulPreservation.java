package org.cyvitix.fate_tensura_addon.magus.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.intrinsic.PossessionSkill;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.item.magus.PreservedSoulItem;
import org.cyvitix.fate_tensura_addon.network.PreservedSoulPayload;
import org.jetbrains.annotations.Nullable;

/**
 * Soul preservation: when an entity marked by a magus dies, its soul is kept.
 *
 * A marked player does not die but stays behind as a soul, preserved by the magus.
 * Everything else drops a Preserved Soul item instead.
 * <p>
 * A preserved soul can later be fitted into another body through possession
 * (see {@link #ensoul}).
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class SoulPreservation {

    /**
     * Holds the UUID of the magus who marked the entity. It is removed when the marked entity
     * dies, or when the same magus toggles it off.
     */
    private static final String MARK = "fate_soul_mark";
    /**
     * Set on a player who is kept as a soul, holding the magus's UUID. Only released removes it.
     */
    private static final String PRESERVED_BY = "fate_preserved_by";

    /** How far a preserved soul may be from the body it is fitted into. */
    public static final double ENSOUL_RANGE = 24;

    private SoulPreservation() {
    }

    /**
     * Returns null when the entity carries no mark.
     */
    @Nullable
    public static UUID markedBy(final LivingEntity entity) {
        final CompoundTag data = entity.getPersistentData();
        return data.hasUUID(MARK) ? data.getUUID(MARK) : null;
    }

    /** Marks/unmarks a target as a standing Soul Preservation order. @return whether it is now marked. */
    public static boolean toggleMark(final LivingEntity target, final Player magicien) {
        // Only the marking magus unmarks. A mark from another magus is overwritten and this
        // returns true.
        if (magicien.getUUID().equals(markedBy(target))) {
            target.getPersistentData().remove(MARK);
            return false;
        }
        target.getPersistentData().putUUID(MARK, magicien.getUUID());
        return true;
    }

    /**
     * A player preserved by some magus who is currently a soul ({@code HeavensFeel}).
     * Persistent-data only; cleared once the player stops being a soul (see {@link #released}).
     */
    public static boolean isPreservedSoul(final LivingEntity entity) {
        return entity instanceof Player
                && entity.getPersistentData().hasUUID(PRESERVED_BY)
                && HeavensFeel.isSoul(entity);
    }

    /**
     * Runs at HIGH priority, ahead of normal listeners. The isCanceled check skips deaths that an
     * earlier listener already called off.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(final LivingDeathEvent event) {
        final LivingEntity dead = event.getEntity();
        if (event.isCanceled() || !(dead.level() instanceof final ServerLevel level)) {
            return;
        }
        // without a mark, the Cup of Heaven's salvation preserves the soul as well
        UUID magicien = markedBy(dead);
        if (magicien == null) {
            magicien = CupOfHeaven.salvationOf(dead);
        }
        // With neither a mark nor a salvation, the death goes ahead unchanged.
        if (magicien == null || (event.getSource().is(DamageTypes.GENERIC_KILL)
                || event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD))) { // /kill and the void preserve nothing
            return;
        }
        // The mark is used up here, before the creative/spectator exit below, so those players
        // lose it without being preserved.
        dead.getPersistentData().remove(MARK);
        // This is null when the magus is offline. Only the chat messages depend on it.
        final Player invoker = level.getServer().getPlayerList().getPlayer(magicien);

        if (dead instanceof final ServerPlayer player) {
            if (player.isCreative() || player.isSpectator()) {
                return;
            }
            // Cancelling the death keeps the player in the world as a soul instead of dying.
            event.setCanceled(true);
            // This is stored before sync so that isPreservedSoul already holds for the tracking,
            // login and dimension re-syncs.
            player.getPersistentData().putUUID(PRESERVED_BY, magicien);
            HeavensFeel.becomeSoul(player);
            sync(player, true);
            level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1, player.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
            level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 2, 1);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.soul_preservation.saved_you")
                    .withStyle(ChatFormatting.GOLD), false);
            // Avoids a second message when players marked themselves.
            if (invoker != null && invoker != player) {
                invoker.displayClientMessage(Component.translatable("fate_tensura_addon.soul_preservation.saved_player",
                        player.getName()).withStyle(ChatFormatting.GOLD), false);
            }
            return;
        }

        // any other entity: drop its soul as an item
        final ItemEntity drop = new ItemEntity(level, dead.getX(), dead.getY() + 0.5, dead.getZ(),
                PreservedSoulItem.of(dead));
        // Without unlimited lifetime, the soul item would despawn like any dropped item.
        drop.setUnlimitedLifetime();
        level.addFreshEntity(drop);
        level.sendParticles(ParticleTypes.SOUL, dead.getX(), dead.getY() + 1, dead.getZ(), 20, 0.3, 0.5, 0.3, 0.05);
        if (invoker != null) {
            invoker.displayClientMessage(Component.translatable("fate_tensura_addon.soul_preservation.saved_mob",
                    dead.getName()).withStyle(ChatFormatting.GOLD), false);
        }
    }

    /**
     * Whether a preserved soul can be fitted to {@code body}: a living non-player body that
     * is not itself a soul, and either a lesser homunculus owned by {@code magicien} or a body
     * that passes possession's own checks.
     */
    public static boolean fitBody(final LivingEntity body, final Player magicien) {
        // Players, souls, dead bodies and the magus itself can never take a soul.
        if (body == magicien || !body.isAlive() || body instanceof Player || HeavensFeel.isSoul(body)) {
            return false;
        }
        // A homunculus owned by this magus skips possession's resistance and health checks.
        if (body instanceof final LesserHomunculusEntity homunculus && homunculus.isOwnedBy(magicien)) {
            return true;
        }
        return PossessionSkill.canPossess(body, magicien,
                (PossessionSkill) IntrinsicSkills.POSSESSION.get(), PossessionSkill.CONFIG.resistanceMultiplier,
                PossessionSkill.CONFIG.hpMultiplier, PossessionSkill.CONFIG.shpMultiplier,
                PossessionSkill.CONFIG.epMultiplier, true);
    }

    /**
     * Fits the {@code magicien}'s nearest preserved soul into {@code body} through possession.
     *
     * @return whether a soul was found.
     */
    public static boolean ensoul(final ServerPlayer magicien, final LivingEntity body) {
        final ServerPlayer soul = nearestSoul(magicien, body);
        if (soul == null) {
            return false;
        }
        // A soul lacking the Possession skill uses a default instance, so possess always receives
        // one.
        final ManasSkillInstance possession = SkillAPI.getSkillsFrom(soul)
                .getSkill((ManasSkill) IntrinsicSkills.POSSESSION.get())
                .orElseGet(() -> ((PossessionSkill) IntrinsicSkills.POSSESSION.get()).createDefaultInstance());
        PossessionSkill.possess(possession, soul, TensuraStorages.getExistenceFrom(soul), body,
                PossessionSkill.CONFIG.maxAttack, PossessionSkill.CONFIG.maxHealth);
        // once the possession has taken, the player is no longer a soul and no longer preserved
        if (!HeavensFeel.isSoul(soul)) {
            soul.displayClientMessage(Component.translatable("fate_tensura_addon.soul_preservation.ensouled")
                    .withStyle(ChatFormatting.GOLD), false);
            released(soul);
        }
        // This is true even when possession did not take. In that case the player stays a
        // preserved soul.
        return true;
    }

    /** The {@code magicien}'s nearest preserved soul of their own within range of {@code body}. */
    @Nullable
    public static ServerPlayer nearestSoul(final ServerPlayer magicien, final LivingEntity body) {
        ServerPlayer soul = null;
        // Compares squared distances and starts at 24² = 576. Only souls strictly closer than 24
        // blocks are picked, with no square root needed.
        double best = ENSOUL_RANGE * ENSOUL_RANGE;
        // Only players in the magus's own level are searched.
        for (final ServerPlayer p : magicien.serverLevel().players()) {
            // isPreservedSoul runs first, so getUUID is only read when PRESERVED_BY exists.
            if (!isPreservedSoul(p)
                    || !magicien.getUUID().equals(p.getPersistentData().getUUID(PRESERVED_BY))) {
                continue;
            }
            final double d = p.distanceToSqr(body);
            if (d < best) {
                best = d;
                soul = p;
            }
        }
        return soul;
    }

    /**
     * Clears the preserved state and tells tracking clients and the player.
     */
    private static void released(final ServerPlayer player) {
        player.getPersistentData().remove(PRESERVED_BY);
        sync(player, false);
    }

    /** Using a Preserved Soul on a living entity goes to the item's own interaction. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(final PlayerInteractEvent.EntityInteract event) {
        final ItemStack stack = event.getItemStack();
        if (stack.getItem() instanceof final PreservedSoulItem item
                && event.getTarget() instanceof final LivingEntity body) {
            // Cancelling stops the default entity interaction. The item's own result is used
            // instead.
            event.setCanceled(true);
            event.setCancellationResult(item.interactLivingEntity(stack, event.getEntity(), body, event.getHand()));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // Checks every 10 ticks, i.e. twice a second at 20 ticks per second.
        if (!(event.getEntity() instanceof final ServerPlayer player)
                || player.tickCount % 10 != 0) {
            return;
        }
        final CompoundTag data = player.getPersistentData();
        // a preserved player who is no longer a soul is released
        if (data.hasUUID(PRESERVED_BY) && !HeavensFeel.isSoul(player)) {
            released(player);
        }
    }

    /** Announces a preserved soul to a player who starts tracking it. */
    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        // A player who starts tracking an entity has not received earlier syncs, so it is sent the
        // state now.
        if (event.getTarget() instanceof final Player target && isPreservedSoul(target)
                && event.getEntity() instanceof final ServerPlayer tracker) {
            PacketDistributor.sendToPlayer(tracker, new PreservedSoulPayload(target.getId(), true));
        }
    }

    /** Soul mode is a persistent-data fact; the client only learns it through this payload. */
    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof final ServerPlayer player && isPreservedSoul(player)) {
            sync(player, true);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof final ServerPlayer player && isPreservedSoul(player)) {
            sync(player, true);
        }
    }

    /**
     * Sends to every client tracking the player, plus the player.
     */
    private static void sync(final ServerPlayer player, final boolean preserved) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new PreservedSoulPayload(player.getId(), preserved));
    }

    /** Freezes a live entity into an item payload for PreservedSoulItem. */
    public static CompoundTag saveSoul(final LivingEntity entity) {
        final CompoundTag tag = new CompoundTag();
        // This writes no entity id, so the type key is added by hand for recreating the entity.
        entity.saveWithoutId(tag);
        tag.putString("id", EntityType.getKey(entity.getType()).toString());
        // Dropping the UUID lets a restored entity get a fresh one instead of reusing the dead
        // entity's.
        tag.remove("UUID");
        // Timers are cleared so the entity doesn't return mid death or hurt animation.
        tag.remove("DeathTime");
        tag.remove("HurtTime");
        tag.remove("GrailWar");
        // the soul comes back at full health
        tag.putFloat("Health", entity.getMaxHealth());
        return tag;
    }
}
