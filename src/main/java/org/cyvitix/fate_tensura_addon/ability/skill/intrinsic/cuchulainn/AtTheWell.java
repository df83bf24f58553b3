package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Static helpers for the well. Its state lives in the entity's persistent data, not in any skill
 * instance.
 */
public final class AtTheWell {
    /** Length of the well, in seconds. */
    public static final int SECONDS = 60;
    /**
     * Applied by CuDisengageSkill to the well mode, and only when start actually begins a well.
     */
    public static final int COOLDOWN = 600;
    /** A tenth of max HP, restored each second. */
    public static final float HEAL = 0.1F;
    /** A twentieth of max mana, restored each second. */
    public static final double MP = 0.05;
    /** Mana gained when catching death during the well. */
    public static final double GUTS_MP = 100_000;

    /**
     * Absolute game time at which the well ends. The key is present only while the well runs.
     */
    private static final String UNTIL = "fate_well_until";
    /**
     * Set when the well runs dry and kept until clear is called. The death saves check it.
     */
    private static final String DOOM = "fate_well_doom";
    private static final Vector3f WATER = new Vector3f(0.30F, 0.65F, 1.0F);

    private AtTheWell() {
    }

    /** On while the well flows. */
    public static boolean active(LivingEntity entity) {
        return entity.getPersistentData().contains(UNTIL);
    }

    /** True once the well has run dry. */
    public static boolean doomed(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(DOOM);
    }

    /**
     * Turns on the well.
     *
     * @return true if it began
     */
    public static boolean start(LivingEntity entity) {
        var data = entity.getPersistentData();
        // A second start while running is refused, so the end time is never pushed back.
        if (data.contains(UNTIL)) {
            return false;
        }
        // Stored as an end time rather than a countdown: 60 s × 20 = 1200 ticks from now.
        data.putLong(UNTIL, entity.level().getGameTime() + SECONDS * 20);
        entity.addEffect(new MobEffectInstance(AllEffects.AT_THE_WELL, SECONDS * 20, 0, false, true, true));
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WATER, 1.5F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 60, 0.6, 1.0, 0.6, 0.05);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
        tell(entity, "fate_tensura_addon.skill.at_the_well.start", ChatFormatting.AQUA);
        return true;
    }

    /** Run each tick: heals, restores mana, and dooms the bearer when it runs dry. */
    public static void tick(LivingEntity entity) {
        var data = entity.getPersistentData();
        if (!data.contains(UNTIL)) {
            return;
        }
        // Counts down from 1200. At zero or below, the well ends on this tick.
        long left = data.getLong(UNTIL) - entity.level().getGameTime();
        if (left <= 0) {
            // UNTIL is removed and DOOM set before dying. Later ticks then return early, and the
            // death saves see the doom.
            data.remove(UNTIL);
            data.putBoolean(DOOM, true);
            tell(entity, "fate_tensura_addon.skill.at_the_well.end", ChatFormatting.DARK_AQUA);
            // doom: no death save carries the bearer out of the well
            entity.setHealth(0);
            entity.die(entity.damageSources().genericKill());
            return;
        }
        // Runs on every twentieth tick of the entity's own tick count, about once a second. For
        // example, 20 max HP heals 2 each time.
        if (entity.tickCount % 20 != 0) {
            return;
        }
        entity.heal(entity.getMaxHealth() * HEAL);
        DisengageSkill.cleanse(entity);
        gainMp(entity, EnergyHelper.getMaxMagicule(entity) * MP);
        // keep the marking effect running while the well does
        if (!entity.hasEffect(AllEffects.AT_THE_WELL)) {
            // left is at most 1200 here, so the cast cannot overflow, and the effect ends together
            // with the well.
            entity.addEffect(new MobEffectInstance(AllEffects.AT_THE_WELL, (int) left, 0, false, true, true));
        }
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WATER, 0.8F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 6, 0.4, 0.8, 0.4, 0.02);
        }
    }

    /** Catching death during the well grants a burst of mana. */
    public static void onGuts(LivingEntity entity) {
        // Does nothing before the well starts or after it ends.
        if (active(entity)) {
            gainMp(entity, GUTS_MP);
        }
    }

    /** Clears the well's state. */
    public static void clear(LivingEntity entity) {
        entity.getPersistentData().remove(UNTIL);
        entity.getPersistentData().remove(DOOM);
    }

    private static void gainMp(LivingEntity entity, double amount) {
        var existence = TensuraStorages.getExistenceFrom(entity);
        // Without existence data no mana is given.
        if (existence == null) {
            return;
        }
        // Capped at the maximum: 95,000 of 150,000 plus 100,000 gives 150,000.
        existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(entity), existence.getMagicule() + amount));
        existence.markDirty();
    }

    private static void tell(LivingEntity entity, String key, ChatFormatting colour) {
        // Only players get the action-bar line. Other entities get no message.
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(colour), true);
        }
    }
}
