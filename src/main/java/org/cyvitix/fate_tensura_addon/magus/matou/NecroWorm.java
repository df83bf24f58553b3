/*
 * Handles necro-worm infestation: a worm is implanted into a living host, which then rises as an
 * undead subordinate when it dies. Host state is kept only in two UUID tags in the entity's
 * persistent data, an implant tag holding the owner and a risen tag; the handlers here move a host
 * from implanted to risen, and from risen to a freed worm. Implanting starts from a jar used by a
 * player, or from a worm's own attack. A curing heal, gated by the static counter, can undo either
 * state.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.cyvitix.fate_tensura_addon.trait.TraitOverrides;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class NecroWorm {
    private static final String OF = "fate_necro_worm_of";
    private static final String RISEN = "fate_necro_risen";

    private NecroWorm() {
    }

    /**
     * Same as canRaise, but the target must also still be alive, so it can be used for fresh
     * implants.
     */
    public static boolean canHost(LivingEntity e) {
        return e.isAlive() && canRaise(e);
    }

    /**
     * Players, other Matou bugs, bosses and spirits are never valid, and an entity carrying either
     * tag is rejected, so a host is never implanted twice or re-implanted after rising.
     */
    public static boolean canRaise(LivingEntity e) {
        if (e instanceof Player || e instanceof MatouBugEntity) return false;
        if (e.getType().is(Tags.EntityTypes.BOSSES) || FateTraits.has(e, FateTrait.SPIRIT)) return false;
        CompoundTag d = e.getPersistentData();
        return !d.hasUUID(OF) && !d.hasUUID(RISEN);
    }

    /**
     * Marking a mob persistent keeps it from despawning while it carries the worm, so it can still
     * die and rise later.
     */
    public static void implant(ServerLevel level, LivingEntity host, UUID owner) {
        host.getPersistentData().putUUID(OF, owner);
        if (host instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        level.sendParticles(ParticleTypes.SQUID_INK, host.getX(), host.getY(0.6), host.getZ(), 16, 0.25, 0.3, 0.25, 0.02);
        level.playSound(null, host.blockPosition(), SoundEvents.SILVERFISH_STEP, SoundSource.HOSTILE, 1f, 0.6f);
    }

    /**
     * Runs at high priority so the death can be cancelled before normal-priority listeners act on
     * it; deaths already cancelled by an earlier handler are skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level) || event.isCanceled()) return;
        CompoundTag data = dead.getPersistentData();

        // An implanted host is not allowed to die; it rises in place instead.
        if (data.hasUUID(OF)) {
            UUID owner = data.getUUID(OF);
            event.setCanceled(true);
            rise(level, dead, owner);
        } else if (data.hasUUID(RISEN)) {
            NecroWormEntity worm = AllEntities.NECRO_WORM.get().create(level);
            if (worm == null) return;
            worm.moveTo(dead.getX(), dead.getY(), dead.getZ(), dead.getYRot(), 0f);
            worm.setOwnerUUID(data.getUUID(RISEN));
            worm.setTame(true, false);
            level.addFreshEntity(worm);
        }
    }

    /**
     * Swaps the implant tag for the risen tag, so the host's next death takes the worm-spawning
     * branch of onDeath rather than rising again.
     */
    public static void rise(ServerLevel level, LivingEntity host, UUID owner) {
        CompoundTag data = host.getPersistentData();
        data.remove(OF);
        data.putUUID(RISEN, owner);

        // Death was cancelled, so health is reset to max, and effects and fire that might kill it
        // again at once are cleared.
        host.setHealth(host.getMaxHealth());
        host.removeAllEffects();
        host.clearFire();

        for (FateTrait t : new FateTrait[]{FateTrait.UNDEAD, FateTrait.BUGS, FateTrait.CONSTRUCT}) {
            TraitOverrides.set(host, t, true, null);
        }

        IExistence existence = TensuraStorages.getExistenceFrom(host);
        if (existence != null) {
            existence.setPermanentOwner(owner);
            existence.markDirty();
        }

        // The owner is looked up among online players only; if they are offline the host is not
        // tamed and no message is sent, but the tags, traits and existence owner are still set.
        Player master = level.getServer().getPlayerList().getPlayer(owner);
        if (host instanceof TamableAnimal tamable && master != null) {
            tamable.tame(master);
        }
        // Clearing the target stops a hostile mob from going on attacking whatever it fought
        // before it died.
        if (host instanceof Mob mob) {
            mob.setTarget(null);
            mob.setPersistenceRequired();
            SubordinateHelper.setFollow(mob);
        }

        level.sendParticles(ParticleTypes.SCULK_SOUL, host.getX(), host.getY(0.5), host.getZ(), 24, 0.3, 0.5, 0.3, 0.04);
        level.sendParticles(ParticleTypes.SQUID_INK, host.getX(), host.getY(0.5), host.getZ(), 20, 0.3, 0.5, 0.3, 0.03);
        level.playSound(null, host.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.HOSTILE, 1f, 0.6f);

        if (master != null) {
            master.displayClientMessage(Component.translatable("fate_tensura_addon.necro_worm.risen", host.getDisplayName())
                    .withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    // Non-zero while a curing heal is being applied; cleared at the end of every server tick.
    public static int curing = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        curing = 0;
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        LivingEntity healed = event.getEntity();
        if (!(healed.level() instanceof ServerLevel level) || curing <= 0) return;
        CompoundTag data = healed.getPersistentData();

        // Curing an implanted host just removes the worm, and the heal itself still goes through.
        if (data.hasUUID(OF)) {
            data.remove(OF);
            level.sendParticles(ParticleTypes.SQUID_INK, healed.getX(), healed.getY(0.6), healed.getZ(), 20, 0.3, 0.4, 0.3, 0.05);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, healed.getX(), healed.getY(0.6), healed.getZ(), 10, 0.3, 0.4, 0.3, 0.0);
            level.playSound(null, healed.blockPosition(), SoundEvents.SILVERFISH_DEATH, SoundSource.HOSTILE, 1f, 0.6f);
        } else if (data.hasUUID(RISEN)) {
            // Curing a risen host cancels the heal and kills it. The risen tag is removed first,
            // so onDeath finds neither tag and no worm is spawned from the body.
            event.setCanceled(true);
            data.remove(RISEN);
            level.sendParticles(ParticleTypes.SQUID_INK, healed.getX(), healed.getY(0.5), healed.getZ(), 30, 0.3, 0.5, 0.3, 0.05);
            level.playSound(null, healed.blockPosition(), SoundEvents.SILVERFISH_DEATH, SoundSource.HOSTILE, 1f, 0.5f);
            healed.kill();
        }
    }

    /**
     * Runs at high priority so the jar use is handled before other entity-interaction handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        // Only a jar whose stored kind is the necro worm is handled; other jars and items fall
        // through.
        if (!(stack.getItem() instanceof BugJarItem) || BugJarItem.kind(stack) != BugKind.NECRO_WORM) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // The event is cancelled and marked successful before the server-player check, so on the
        // client side, where the player is not a ServerPlayer, the click is also consumed without
        // doing anything.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (!(event.getEntity() instanceof ServerPlayer magus)) return;
        // Only a Matou-family magus at stage 4 or higher may implant.
        if (MagusRace.familyOf(magus) != MagusFamily.MATOU || MagusRace.stageOf(magus) < 4) {
            magus.displayClientMessage(Component.translatable("fate_tensura_addon.necro_worm.needs_head_magus")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!canHost(target)) {
            magus.displayClientMessage(Component.translatable("fate_tensura_addon.necro_worm.bad_host")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        implant(magus.serverLevel(), target, magus.getUUID());
        magus.displayClientMessage(Component.translatable("fate_tensura_addon.necro_worm.implanted", target.getDisplayName())
                .withStyle(ChatFormatting.DARK_PURPLE), false);
        // A jar is used up only after a successful implant, and never in creative build mode.
        if (!magus.getAbilities().instabuild) stack.shrink(1);
    }
}
