package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Altria Caster — Fly: a toggled upkeep power. While on it grants flight, drains magicules while
 * airborne and charges mastery; when the magicule runs out it toggles itself off. Mastery speeds
 * her flight.
 */
public class FlySkill extends BellMagecraft {
    /** Magicule drained each tick while airborne. */
    public static final double UPKEEP = 200.0;
    /** Flight speed, and the (a little faster) speed once mastered. */
    public static final float SPEED = 0.035F;
    /**
     * Both speeds are below the 0.05 that stop() restores.
     */
    public static final float SPEED_MASTERED = 0.042F;

    /**
     * Marks that this skill granted the flight, so stop() undoes only flight it gave.
     */
    private static final String FLYING = "fate_bell_fly";

    public FlySkill() {
        super(MagecraftField.WIND, FateMagicTier.MEDIUM, 4000.0);
    }

    /** A toggle, not a hold — the cast simply flips it on/off. */
    @Override
    public boolean channels() {
        // False makes the cast flip the toggle instead of holding a channel.
        return false;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) {
            start(sp, instance.isMastered(sp));
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) {
            stop(sp);
        }
    }

    private static void start(ServerPlayer sp, boolean mastered) {
        sp.getPersistentData().putBoolean(FLYING, true);
        sp.getAbilities().mayfly = true;
        sp.getAbilities().setFlyingSpeed(mastered ? SPEED_MASTERED : SPEED);
        sp.onUpdateAbilities();
    }

    private static void stop(ServerPlayer sp) {
        // Without the flag this does nothing. tick() calls stop() every tick while the toggle is
        // off, so flight from other sources is left alone.
        if (!sp.getPersistentData().getBoolean(FLYING)) {
            return;
        }
        sp.getPersistentData().remove(FLYING);
        // Creative and spectator players keep their native flight.
        if (!sp.isCreative() && !sp.isSpectator()) {
            sp.getAbilities().mayfly = false;
            sp.getAbilities().flying = false;
        }
        sp.getAbilities().setFlyingSpeed(0.05F);   // restore the default fly speed
        sp.onUpdateAbilities();
    }

    /**
     * Server tick: while toggled on, keeps flight enabled; while airborne, drains the upkeep,
     * charges a little mastery, and toggles off when the magicule is exhausted. When toggled off
     * (or the skill is missing), clears the granted flight.
     */
    public static void tick(ServerPlayer sp) {
        // Null when the player lacks the skill, which counts as off.
        var held = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(sp)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.BELL_FLY.get())
                .orElse(null);
        boolean on = held != null && held.isToggled();
        if (!on) {
            stop(sp);   // toggled off (or lost the skill) — put her back on the ground
            return;
        }
        // No upkeep is charged while standing and not flying.
        if (!sp.getAbilities().flying && sp.onGround()) {
            if (!sp.getAbilities().mayfly) {
                start(sp, held.isMastered(sp));   // re-arm flight after a reload / respawn
            }
            return;   // on the ground and not flying — don't burn the upkeep
        }
        var energy = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(sp);
        // Creative flies for free. A missing energy store counts as exhausted.
        if (sp.isCreative() || (energy != null && energy.getMagicule() >= UPKEEP)) {
            if (!sp.isCreative()) {
                // 200 per tick is 4000 per second at 20 ticks per second, equal to the toggle
                // cost.
                energy.setMagicule(energy.getMagicule() - UPKEEP);
                energy.markDirty();
            }
            if (!sp.getAbilities().mayfly) {
                start(sp, held.isMastered(sp));   // re-arm after a reload / respawn
            }
            // One call per tick for 20 of every 200 ticks, in bursts.
            if (sp.tickCount % 200 < 20) {
                held.addMasteryPoint(sp);   // a steady trickle of mastery while she flies
            }
        } else {
            // The toggle is cleared and marked dirty before stop(), so the next tick sees it off.
            held.setToggled(false);   // out of magicule — switch the toggle off
            held.markDirty();
            stop(sp);   // back to ground
            org.cyvitix.fate_tensura_addon.magus.MagecraftHelper.actionBar(sp, net.minecraft.network.chat.Component.translatable("fate_tensura_addon.skill.bell_fly.spent"));
        }
    }
}
