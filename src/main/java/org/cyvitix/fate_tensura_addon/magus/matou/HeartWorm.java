/*
 * Links a magus and a host with a pair of UUIDs. The host's UUID goes in the player's
 * "PlayerPersisted" compound, and the magus's UUID goes in the host's persistent data. onInteract
 * catches a heart worm jar used on a living entity and calls implant, which checks family, stage
 * and canHost before writing both sides. onDeath handles two cases: a tagged host dying unlinks
 * the magus, and a linked magus dying uses up the link to move the death onto the host.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.joml.Vector3f;

/**
 * Heart Worm parasitism: a Matou magus implants a worm into an owned or
 * passive host. When the magus takes a killing blow, the host dies in their
 * place and the magus resurfaces at the host's position, weakened but alive.
 * The effect lasts only as long as that one host lives.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HeartWorm {

    /** player data: UUID of the parasitised host / host data: UUID of the magus. */
    private static final String HOST = "fate_heart_worm_host";
    private static final String OF = "fate_heart_worm_of";

    /**
     * Dark red dust at size 1.4, used for the blood effects at implant and rebirth.
     */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.55f, 0.04f, 0.08f), 1.4f);

    private HeartWorm() {
    }

    /**
     * getCompound returns a fresh, unattached tag when the key is absent, so every change must be
     * written back through savePersisted.
     */
    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().getCompound("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag tag) {
        player.getPersistentData().put("PlayerPersisted", tag);
    }

    /** Own or passive creatures only. */
    public static boolean canHost(Player magus, LivingEntity e) {
        // Dead entities, players and the magus can never be hosts.
        if (!e.isAlive() || e instanceof Player || e == magus) {
            return false;
        }
        // Ownership counts through any of three routes: the vanilla owner UUID, a Tensura
        // subordinate link, or the Tensura permanent owner.
        boolean own = (e instanceof OwnableEntity owned && magus.getUUID().equals(owned.getOwnerUUID()))
                || SubordinateHelper.isSubordinate(magus, e)
                || magus.getUUID().equals(TensuraStorages.getExistenceFrom(e).getPermanentOwner());
        // A passive entity is not an Enemy and, if it is a Mob, has no target. A grazing cow
        // qualifies; an unowned wolf that is currently attacking does not.
        boolean passive = !(e instanceof Enemy) && (!(e instanceof Mob m) || m.getTarget() == null);
        return own || passive;
    }

    /** Implants the worm into the host (the jar is consumed by the caller). */
    public static boolean implant(ServerPlayer magus, LivingEntity host) {
        // Needs the Matou family at stage 3 or higher; the family and stage come from MagusRace.
        if (MagusRace.familyOf(magus) != MagusFamily.MATOU || MagusRace.stageOf(magus) < 3) {
            magus.displayClientMessage(Component
                    .translatable("fate_tensura_addon.heart_worm.needs_old_magus")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!canHost(magus, host)) {
            magus.displayClientMessage(Component
                    .translatable("fate_tensura_addon.heart_worm.bad_host")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        CompoundTag tag = persisted(magus);
        // A new implant replaces the old one. The old host's back-link is cleared, but only if it
        // is loaded in one of the levels.
        if (tag.hasUUID(HOST) && magus.server.overworld() != null) {
            clearHostTag(magus, tag.getUUID(HOST));
        }
        tag.putUUID(HOST, host.getUUID());
        savePersisted(magus, tag);
        // The host keeps a back-link so that its own death can find and unlink the magus.
        host.getPersistentData().putUUID(OF, magus.getUUID());
        if (host instanceof Mob mob) {
            // Persistence stops a mob host from despawning and silently breaking the link.
            mob.setPersistenceRequired();
        }
        MagusProgress.set(magus, "immortal", 1);
        ServerLevel level = magus.serverLevel();
        level.sendParticles(BLOOD, host.getX(), host.getY(0.6), host.getZ(),
                30, 0.3, 0.4, 0.3, 0.0);
        level.playSound(null, host.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.6f);
        magus.displayClientMessage(Component
                .translatable("fate_tensura_addon.heart_worm.implanted", host.getDisplayName())
                .withStyle(ChatFormatting.DARK_RED), false);
        return true;
    }

    private static void clearHostTag(ServerPlayer magus, UUID host) {
        for (ServerLevel level : magus.server.getAllLevels()) {
            Entity e = level.getEntity(host);
            if (e != null) {
                e.getPersistentData().remove(OF);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof BugJarItem)
                || BugJarItem.kind(stack) != BugKind.HEART_WORM) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // The event is cancelled on both sides, even when implanting fails, so no other
        // interaction runs for a heart worm jar.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The jar is used up only after a successful server-side implant, and never in creative
        // mode.
        if (event.getEntity() instanceof ServerPlayer magus && implant(magus, target)
                && !magus.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }

        // Host died (by any means): remove the tag; the magus loses access.
        if (dead.getPersistentData().hasUUID(OF) && !(dead instanceof Player)) {
            UUID of = dead.getPersistentData().getUUID(OF);
            if (level.getServer().getPlayerList().getPlayer(of) instanceof ServerPlayer magus) {
                CompoundTag tag = persisted(magus);
                if (tag.hasUUID(HOST) && tag.getUUID(HOST).equals(dead.getUUID())) {
                    tag.remove(HOST);
                    savePersisted(magus, tag);
                    magus.displayClientMessage(Component
                            .translatable("fate_tensura_addon.heart_worm.host_died")
                            .withStyle(ChatFormatting.RED), false);
                }
            }
            return;
        }

        // Magus took a killing blow: the host dies instead and the magus resurfaces there.
        if (dead instanceof ServerPlayer magus && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            CompoundTag tag = persisted(magus);
            if (!tag.hasUUID(HOST)) {
                return;
            }
            UUID hostId = tag.getUUID(HOST);
            LivingEntity host = null;
            ServerLevel hostLevel = null;
            // Searches every level for the host; an unloaded or dead host counts as missing.
            for (ServerLevel serverLevel : magus.server.getAllLevels()) {
                if (serverLevel.getEntity(hostId) instanceof LivingEntity e && e.isAlive()) {
                    host = e;
                    hostLevel = serverLevel;
                    break;
                }
            }
            // The link is removed before the host is checked, so each implant saves the magus at
            // most once. If no host is found, the link is still gone.
            tag.remove(HOST);
            savePersisted(magus, tag);
            if (host == null) {
                return; // no living host found — normal death stands
            }
            // Cancelling the death event keeps the player alive.
            event.setCanceled(true);
            // The back-link is removed before kill, so the host's own death event skips the host
            // branch and sends no "host died" message.
            host.getPersistentData().remove(OF);
            // The position is captured before the host is killed, to be used as the destination
            // for the teleport.
            double x = host.getX();
            double y = host.getY();
            double z = host.getZ();
            hostLevel.sendParticles(BLOOD, x, host.getY(0.6), z, 60, 0.4, 0.5, 0.4, 0.0);
            hostLevel.sendParticles(ParticleTypes.SQUID_INK, x, host.getY(0.5), z, 30, 0.3, 0.3, 0.3, 0.05);
            host.kill();
            magus.teleportTo(hostLevel, x, y, z, magus.getYRot(), magus.getXRot());
            // Health becomes a quarter of the maximum, but at least 1. A magus with 20 max health
            // returns with 5.
            magus.setHealth(Math.max(1.0f, magus.getMaxHealth() * 0.25f));
            magus.clearFire();
            // Debuffs last 1200 ticks, or 60 seconds; amplifier 1 means level II. Hunger lasts 600
            // ticks.
            magus.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 1));
            magus.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 1200, 0));
            magus.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 1200, 1));
            magus.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 1));
            hostLevel.playSound(null, x, y, z, SoundEvents.SILVERFISH_DEATH, SoundSource.PLAYERS, 1.5f, 0.5f);
            hostLevel.playSound(null, x, y, z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.5f, 0.4f);
            magus.displayClientMessage(Component
                    .translatable("fate_tensura_addon.heart_worm.reborn", host.getDisplayName())
                    .withStyle(ChatFormatting.DARK_RED), false);
        }
    }
}
