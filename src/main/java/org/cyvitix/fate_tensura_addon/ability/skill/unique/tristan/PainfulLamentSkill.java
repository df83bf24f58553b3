/*
 * Runs a two-mode skill that works only on the server, off cooldown for the pressed mode, and with
 * a Failnaught in either hand. Snares mode either clears all snares when sneaking or lays one at
 * the spot found by anchorPoint, with PainfulLament deciding through a supplied energy check
 * whether it goes down. Bind mode aims at a target with VacuumArrows and binds it unless a bind is
 * already running. Cost and cooldown depend on the mode, and only successful lays and binds earn
 * mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;
import org.cyvitix.fate_tensura_addon.item.tristan.PainfulLament;
import org.cyvitix.fate_tensura_addon.item.tristan.VacuumArrows;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Phantasmal Music of the Painful Lament, usable only while holding the Failnaught.
 *
 * <ul>
 * <li>mode 0 — <b>Bind</b>: bind the aimed target.</li>
 * <li>mode 1 — <b>Snares</b>: tap to lay a snare on the block looked at, sneak-tap to clear them.</li>
 * </ul>
 */
public class PainfulLamentSkill extends EmiyaSkill {
    public static final double BIND_COST = 80_000.0;
    public static final double SNARE_COST = 10_000.0;

    public PainfulLamentSkill() {
        super("phantasmal_music_of_the_painful_lament", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // With two modes both directions land on the same mode, so the reverse flag is ignored.
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "lament_snares" : "lament_bind";
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Any mode other than 1 is priced as Bind, at 80,000.
        return mode == 1 ? SNARE_COST : BIND_COST;
    }

    /** The Failnaught must be in the main or off hand. */
    public static boolean holdsFailnaught(LivingEntity entity) {
        return entity.getMainHandItem().getItem() instanceof FailnaughtItem
                || entity.getOffhandItem().getItem() instanceof FailnaughtItem;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Cooldowns are kept per mode, so Bind's long cooldown does not block laying snares.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;

        if (!holdsFailnaught(entity)) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.skill.phantasmal_music_of_the_painful_lament.no_bow"));
            return;
        }

        boolean mastered = instance.isMastered(entity);
        if (mode == 1) {
            // Clearing skips the energy check, cooldown and mastery point; the message reports how
            // many snares were removed.
            if (entity.isShiftKeyDown()) {
                int cleared = PainfulLament.clear(entity);
                message(entity, "fate_tensura_addon.skill.phantasmal_music_of_the_painful_lament.cleared",
                        ChatFormatting.GRAY, cleared);
                return;
            }
            Vec3 at = anchorPoint(entity, level);
            if (at == null) {
                MagecraftHelper.actionBar(entity, Component.translatable(
                        "fate_tensura_addon.skill.phantasmal_music_of_the_painful_lament.no_spot"));
                return;
            }
            // The energy check is passed as a supplier, so anchor chooses whether and when to run
            // it; a null result lays nothing and gives no cooldown or mastery.
            PainfulLament.Laid laid = PainfulLament.anchor(level, entity, at, mastered,
                    () -> !EnergyHelper.isOutOfEnergy(entity, instance, mode));
            if (laid == null) return;                 // refused: nothing laid
            // The key follows the enum name, so Laid.STRUNG yields a key ending in .strung; its
            // arguments are the current snare count and 12 when mastered, otherwise 8.
            String key = "fate_tensura_addon.skill.phantasmal_music_of_the_painful_lament."
                    + laid.name().toLowerCase(Locale.ROOT);
            MagecraftHelper.actionBar(entity, Component.translatable(key,
                    PainfulLament.count(entity), mastered ? 12 : 8));
            // A STRUNG result sets a cooldown of 2, every other result 1.
            instance.setCoolDown(laid != PainfulLament.Laid.STRUNG ? 1 : 2, mode);
        } else {   // Bind: aim at a target up to 48 blocks away
            if (PainfulLament.binding(entity)) return;        // a bind is already active
            LivingEntity target = VacuumArrows.aim(entity, level, 48.0);
            if (target == null) {
                MagecraftHelper.actionBar(entity, Component.translatable(
                        "fate_tensura_addon.skill.phantasmal_music_of_the_painful_lament.no_target"));
                return;
            }
            // Energy is checked only after a target is found, so a miss never reaches this check.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            PainfulLament.bind(level, entity, target, mastered);
            // Mastery shortens the bind cooldown from 120 to 90.
            instance.setCoolDown(mastered ? 90 : 120, mode);
        }

        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** The point just off the block face the caster looks at within 24 blocks, or null if no block is hit. */
    public static Vec3 anchorPoint(LivingEntity entity, ServerLevel level) {
        Vec3 eye = entity.getEyePosition();
        // The ray stops at block collision shapes, passes through fluids and reaches at most 24
        // blocks from the eyes.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(24.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        // Moves the hit 0.05 along the face normal, so a hit on a top face at y 64.0 gives y
        // 64.05, just outside the block.
        return hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.05));
    }
}
