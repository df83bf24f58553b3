package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.network.RitualCirclePayloads;

/**
 * A magecraft ritual: the caster stands in a conjured circle and chants,
 * channelling the totalled cost over a stretch of time while the key is held.
 *
 * <p>The shared circle protocol — hold the key, stand inside, chant lines at
 * intervals — is here; a subclass supplies the cost, duration and outcome.
 * Leaving the circle, running out of magicule or early key release breaks it.
 */
public abstract class RitualMagecraft extends Magecraft {

    /**
     * Horizontal and vertical distance, in blocks, the caster may drift from the circle's centre
     * before the ritual breaks.
     */
    private static final double CIRCLE_LEAVE = 2.0;

    /**
     * Keyed by player; an entry means that player is channelling, and the value is the circle
     * centre fixed at cast time.
     */
    private final Map<UUID, Vec3> circles = new HashMap<>();
    /**
     * Kept after the channel ends, so mode(player) still answers between casts.
     */
    private final Map<UUID, Integer> modes = new HashMap<>();

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.RITUAL;
    }

    protected abstract int channelTicks();

    protected abstract double totalCost();

    protected abstract int chantLines();

    protected int colour() {
        return 0xFF4A4A;
    }

    /** Duration for @p player's currently-selected mode. */
    protected int channelTicks(ServerPlayer player) {
        return channelTicks();
    }

    /** Cost for @p player's currently-selected mode. */
    protected double totalCost(ServerPlayer player) {
        return totalCost();
    }

    /** The mode last cast, or 0 if none has been remembered. */
    protected int mode(ServerPlayer player) {
        return modes.getOrDefault(player.getUUID(), 0);
    }

    /** Cooldown applied on success for @p player's currently-selected mode. Default: none. */
    protected int cooldownSeconds(ServerPlayer player) {
        return 0;
    }

    /** Root of the translation keys for @p player's mode's chant lines (suffixed .chant.N). */
    protected String chantRoot(ServerPlayer player) {
        return "fate_tensura_addon.skill." + (getRegistryName() == null ? "" : getRegistryName().getPath());
    }

    /**
     * Whether @p player may begin the ritual in its current mode. Warn them and return
     * false to refuse, before the circle is drawn.
     */
    protected abstract boolean ready(ServerPlayer player);

    /** Tear down any active side-effects. Called on completion, failure, interrupt and release. */
    protected void ended(ServerPlayer player, boolean completed) {
    }

    /** @return whether @p player is currently channelling this ritual */
    public boolean channelling(ServerPlayer player) {
        return circles.containsKey(player.getUUID());
    }

    /** Breaks @p player's channel, if any, showing the translation key @p message. */
    public void interrupt(ServerPlayer player, String message) {
        if (circles.containsKey(player.getUUID())) {
            fail(player, message);
        }
    }

    /** The ritual's outcome. Called when the channel completes. */
    protected abstract void complete(ServerPlayer player, ManasSkillInstance instance);

    /**
     * No upfront charge; onHeld draws the cost in steps during the channel.
     */
    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity instanceof ServerPlayer player) || instance.getMastery() < 0) {
            return;
        }
        // A stale circle is cleared before the checks, so a cast refused by cooldown or ready()
        // leaves no circle behind.
        circles.remove(player.getUUID());
        // Stored before the checks because ready(), channelTicks(player) and
        // cooldownSeconds(player) read the mode through mode(player).
        modes.put(player.getUUID(), mode);
        if (instance.onCoolDown(mode)) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.ritual.cooldown", instance.getCoolDown(mode))
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!ready(player)) {
            return;
        }
        circles.put(player.getUUID(), player.position());
        RitualCirclePayloads.start(player, player.getX(), player.getY(), player.getZ(),
                3.2f, colour(), channelTicks(player), 0);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.begin", getName())
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        Vec3 centre = circles.get(player.getUUID());
        if (centre == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        // Measured from the centre recorded at cast, not from where the caster is now.
        if (player.position().distanceTo(centre) > CIRCLE_LEAVE) {
            return fail(player, "fate_tensura_addon.ritual.left_circle");
        }
        int total = channelTicks(player);
        // Drain the cost gradually, spread over the channel.
        if (heldTicks % 20 == 0 && heldTicks < total) {
            // Example: cost 30,000 over 600 ticks gives 30,000 * 20 / 600 = 1,000 per second,
            // before affinity and castle multipliers.
            double perSecond = totalCost(player) * 20 / total
                    * affinity(player).costMultiplier * castleDiscount(player);
            if (EnergyHelper.isOutOfEnergy(player, 0, perSecond)) {
                return fail(player, "fate_tensura_addon.ritual.no_mp");
            }
        }
        if (heldTicks % 10 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, centre.x, centre.y + 0.3, centre.z,
                    2, 1.6, 0.2, 1.6, 0.02);
        }
        // The chant — lines spread across the channel.
        int lines = chantLines();
        if (lines > 0) {
            // Spaces the lines evenly, leaving one gap after the last. With 600 ticks and 3 lines,
            // every = 150, and lines 1–3 fall at 150, 300 and 450. The max avoids dividing by zero
            // when the channel is shorter than lines + 1 ticks.
            int every = Math.max(1, total / (lines + 1));
            if (heldTicks > 0 && heldTicks % every == 0 && heldTicks / every <= lines) {
                speak(player, heldTicks / every);
            }
        }
        if (heldTicks % 40 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.PLAYERS, 1.5f, 0.6f + 0.6f * heldTicks / total);
        }
        if (heldTicks < total) {
            return true; // keep channelling
        }
        // Completed: close the circle, then apply the outcome, cooldown and mastery.
        circles.remove(player.getUUID());
        RitualCirclePayloads.stop(player, true);
        ended(player, true);
        level.sendParticles(ParticleTypes.FLASH, centre.x, centre.y + 1, centre.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.END_ROD, centre.x, centre.y + 1, centre.z,
                80, 1.2, 1.0, 1.2, 0.2);
        level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                SoundSource.PLAYERS, 1f, 1.3f);
        int cooldown = cooldownSeconds(player);
        complete(player, instance);
        if (cooldown > 0) {
            // Uses the remembered cast mode rather than the mode passed to this hold call. The
            // cooldown and mastery apply even when complete() places nothing.
            instance.setCoolDown(cooldown, mode(player));
        }
        addMasteryPoint(instance, player);
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Acts only if a circle is still open. After completion or fail() the entry is gone, so
        // "broken" is not shown twice.
        if (entity instanceof ServerPlayer player && circles.remove(player.getUUID()) != null) {
            RitualCirclePayloads.stop(player, false);
            ended(player, false);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.broken")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Always returns false, so onHeld can return its result directly to stop the hold.
     */
    private boolean fail(ServerPlayer player, String key) {
        circles.remove(player.getUUID());
        RitualCirclePayloads.stop(player, false);
        ended(player, false);
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
        return false;
    }

    private void speak(ServerPlayer player, int line) {
        Component text = Component.literal("« ")
                .append(Component.translatable(chantRoot(player) + ".chant." + line)).append(" »")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC);
        for (ServerPlayer near : player.serverLevel().players()) {
            // Squared distance, so this reaches players within 32 blocks.
            if (near.distanceToSqr(player) <= 32 * 32) {
                near.sendSystemMessage(Component.empty().append(player.getDisplayName())
                        .append(": ").append(text));
            }
        }
    }
}
