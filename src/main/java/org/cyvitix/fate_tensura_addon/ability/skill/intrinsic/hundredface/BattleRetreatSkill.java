/*
 * Saves a return point and later teleports the holder back to it. A sneaking press writes the
 * current dimension and coordinates into a compound under the instance tag, and costs nothing. A
 * plain press must pass the cooldown, stored-spot, same-dimension and energy checks in that order.
 * It then teleports, resets fall distance, cleanses through DisengageSkill, heals, and sets the
 * cooldown and a mastery point. A saved spot is only replaced by the next save, so it can be
 * returned to again.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;

/**
 * Battle Retreat: pressing while sneaking saves the current spot, a plain press returns to it,
 * cleanses the holder and heals a share of the maximum health. The spot is kept on the instance tag.
 *
 * Aura is only paid for returning; saving a spot is free.
 */
public class BattleRetreatSkill extends HundredFaceSkill {
    public static final double COST = 1_500;
    /**
     * Mastered holders get the shorter cooldown, chosen when the return succeeds.
     */
    public static final int COOLDOWN = 30, MASTERED_COOLDOWN = 20;
    /**
     * Fractions of maximum health healed on return: with 40 max health, 8 unmastered or 12
     * mastered.
     */
    public static final float HEAL = 0.2f, HEAL_MASTERED = 0.3f;

    private static final String SPOT = "fate_battle_retreat_spot";

    public BattleRetreatSkill() {
        super("battle_retreat", SkillType.INTRINSIC);
    }

    // Saving (while sneaking) is free, returning costs aura.
    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Reads the same sneak state that onPressed uses to choose between saving and returning,
        // so the cost follows that branch.
        return entity.isShiftKeyDown() ? 0 : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Particles and sounds need a ServerLevel, so presses on the client side do nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag persistent = instance.getOrCreateTag();
        // The save branch returns before the cooldown check, so a spot can be set again while a
        // return is cooling down.
        if (entity.isShiftKeyDown()) {
            CompoundTag spot = new CompoundTag();
            spot.putString("Dim", level.dimension().location().toString());
            spot.putDouble("X", entity.getX());
            spot.putDouble("Y", entity.getY());
            spot.putDouble("Z", entity.getZ());
            persistent.put(SPOT, spot);
            instance.markDirty();
            level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + 0.1, entity.getZ(), 20, 0.4, 0.05, 0.4, 0.01);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.6f, 0.8f);
            message(entity, "fate_tensura_addon.skill.battle_retreat.saved", ChatFormatting.GRAY);
            return;
        }

        if (instance.onCoolDown(mode)) return;
        if (!persistent.contains(SPOT)) {
            message(entity, "fate_tensura_addon.skill.battle_retreat.no_spot", ChatFormatting.GRAY);
            return;
        }
        CompoundTag spot = persistent.getCompound(SPOT);
        // The dimension id is compared as text, and a mismatch refuses the return because the
        // teleport below always targets the current level.
        if (!spot.getString("Dim").equals(level.dimension().location().toString())) {
            message(entity, "fate_tensura_addon.skill.battle_retreat.other_dimension", ChatFormatting.GRAY);
            return;
        }
        // Energy is checked only after a usable spot is known to exist.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        smoke(level, entity); // at the departure point
        double x = spot.getDouble("X"), y = spot.getDouble("Y"), z = spot.getDouble("Z");
        // Players use the level-aware overload, which keeps their current yaw and pitch; other
        // entities use the plain coordinate form.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
        } else entity.teleportTo(x, y, z);
        entity.resetFallDistance(); // no fall damage carried over from before the teleport
        DisengageSkill.cleanse(entity);
        entity.heal(entity.getMaxHealth() * (mastered ? HEAL_MASTERED : HEAL));
        smoke(level, entity);

        // Cooldown and mastery are applied only after a completed return, not after a save or a
        // refused attempt.
        instance.setCoolDown(mastered ? MASTERED_COOLDOWN : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Called both before and after the teleport, so the effect shows at the departure and the
     * arrival point.
     */
    private static void smoke(ServerLevel level, LivingEntity entity) {
        level.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY(0.5), entity.getZ(), 24, 0.4, 0.8, 0.4, 0.02);
        level.sendParticles(ParticleTypes.SQUID_INK, entity.getX(), entity.getY(0.5), entity.getZ(), 10, 0.3, 0.6, 0.3, 0.02);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 0.7f);
    }
}
