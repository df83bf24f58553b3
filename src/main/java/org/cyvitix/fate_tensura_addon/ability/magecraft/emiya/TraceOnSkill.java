/*
 * Extends the four-slot projection skill with a fifth mode, index 4, for Rho Aias, and passes
 * modes 0 to 3 to the parent. In that mode a plain press is ignored and Shift reaches the parent's
 * warehouse. Holding the key on the server records the hold time each tick and spawns a shield
 * entity if the caster has none. Every 20 held ticks it charges upkeep unless the player is in
 * creative, and the shield is discarded if energy runs out. Releasing discards the shield and
 * starts a short cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.emiya.RhoAiasEntity;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Trace On.
 *
 * <p>Extends the full {@link ProjectionEmiyaSkill} (same slot cycling, same
 * Shift-warehouse) and adds Rho Aias as a fifth mode: holding the key raises
 * a shield that stays for as long as the key is held, draining the owner's
 * magicule while active.
 */
public class TraceOnSkill extends ProjectionEmiyaSkill {

    /**
     * Equal to the parent's slot count, so slots 0 to 3 keep their meaning and this index follows
     * them.
     */
    public static final int RHO_AIAS = 4;
    public static final int MODES = 5;
    public static final double RHO_COST = 3000;
    public static final double RHO_COST_MASTERED = 2000;

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps over five modes: reversing from 0 gives 4, and going forward from 4 gives 0.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        if (mode == RHO_AIAS) return "trace_on.rho_aias";
        return super.getModeId(instance, mode);
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        if (mode == RHO_AIAS) return Component.translatable("fate_tensura_addon.trace_on.rho_aias");
        return super.getModeName(instance, mode);
    }

    /** In Rho Aias mode a plain press does nothing (the shield is raised by holding); Shift still reaches the warehouse. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // With Shift held, the parent opens the warehouse and returns before reading a slot, so
        // mode 4 never reaches a slot lookup.
        if (mode == RHO_AIAS && !entity.isShiftKeyDown()) return;
        super.onPressed(instance, entity, keyNumber, mode);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticks, int mode) {
        if (mode != RHO_AIAS) return super.onHeld(instance, entity, ticks, mode);
        // Shift or an active cooldown ends the hold by returning false.
        if (entity.isShiftKeyDown() || instance.onCoolDown(mode)) return false;
        // The client keeps the hold going but spawns and charges nothing.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        boolean mastered = instance.isMastered(entity);
        // Upkeep: drain per second; out of energy and the shield shatters.
        // Creative players hoist it for free.
        boolean creative = entity instanceof Player p && p.getAbilities().instabuild;
        // Upkeep is charged only on held ticks that are multiples of 20: 3000 per charge
        // unmastered, 2000 mastered.
        if (ticks % 20 == 0 && !creative && EnergyHelper.isOutOfEnergy(entity, 0.0, mastered ? RHO_COST_MASTERED : RHO_COST)) {
            RhoAiasEntity shield = RhoAiasEntity.of(entity);
            if (shield != null) shield.discard();
            return false;
        }
        // Refreshed on every server hold tick, so this key always holds the last game tick the key
        // was held.
        entity.getPersistentData().putLong("fate_rho_aias_held", level.getGameTime());
        // The spawn, sound, message and mastery point happen only when no shield exists, not on
        // every held tick.
        if (RhoAiasEntity.of(entity) == null) {
            RhoAiasEntity shield = new RhoAiasEntity(level, entity, mastered);
            level.addFreshEntity(shield);
            // Stores the new shield's entity id in the caster's persistent data.
            entity.getPersistentData().putInt("fate_rho_aias", shield.getId());
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    AllSounds.RHO_AIAS_OPEN.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
            if (entity instanceof Player player) player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.trace_on.rho_aias_open").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            instance.addMasteryPoint(entity);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticks, int key, int mode) {
        if (mode != RHO_AIAS) {
            super.onRelease(instance, entity, ticks, key, mode);
            return;
        }
        RhoAiasEntity shield = RhoAiasEntity.of(entity);
        // The 10 cooldown is set only when a shield was actually up; releasing with none sets no
        // cooldown.
        if (shield != null) {
            shield.discard();
            instance.setCoolDown(10, mode);
        }
    }
}
