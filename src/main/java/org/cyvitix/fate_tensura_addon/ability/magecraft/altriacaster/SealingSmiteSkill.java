/*
 * Runs a charge-then-release smite. Pressing the key locks a strike point per caster UUID in a
 * static map. While the charge is held, the zone around that point is marked every other tick. The
 * cast reads the point, removes it and delivers the smite. zone() computes a point when none is
 * stored, so a cast still works without a recorded press.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Sealing Smite — hold to charge and bring down a smite upon the point chosen when charging
 * began. While charging, the zone around that point is marked.
 */
public class SealingSmiteSkill extends BellMagecraft {
    public static final double RANGE = 24.0;
    public static final double RADIUS = 5.0;
    public static final float DAMAGE = 350f;
    public static final int HOLD = 40;

    public SealingSmiteSkill() {
        super(MagecraftField.LIGHT, FateMagicTier.MEDIUM, 36_000);
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return EnumSet.of(MagecraftField.SEALING);
    }

    /** Where each charging caster holds the strike. */
    private static final Map<UUID, Vec3> ZONES = new ConcurrentHashMap<>();

    @Override
    protected int castTicks() {
        return HOLD;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Lock the strike point where they began charging.
        if (!entity.level().isClientSide()) ZONES.put(entity.getUUID(), target(entity));
        super.onPressed(instance, entity, keyNumber, mode);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The parent decides whether the charge continues; marking happens only while it does.
        boolean held = super.onHeld(instance, entity, heldTicks, mode);
        // Marking on even ticks halves the effect traffic over the 40-tick charge.
        if (held && heldTicks % 2 == 0 && entity.level() instanceof ServerLevel level) {
            // Mark the zone around the charging strike point.
            BellMagic.markZone(level, zone(entity), RADIUS, level.getGameTime());
        }
        return held;
    }

    private static Vec3 zone(LivingEntity entity) {
        // This fallback is what lets cast and marking work when onPressed stored nothing.
        return ZONES.computeIfAbsent(entity.getUUID(), u -> target(entity));
    }

    private static Vec3 target(LivingEntity entity) {
        LivingEntity aim = MagecraftHelper.lookTarget(entity, RANGE);
        // An aimed entity within RANGE wins, using its feet position; otherwise the look point at
        // RANGE is used.
        return aim != null ? aim.position() : BellMagic.lookPoint(entity, RANGE);
    }

    @Override
    public boolean channels() {
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // If energy runs out, the method returns before the removal, so the stored point stays
        // until the next press.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        Vec3 at = zone(entity);
        ZONES.remove(entity.getUUID());
        BellMagic.smite(entity, instance, at, RADIUS,
                (float) (DAMAGE * (1.0 + 0.5 * mastery(instance)) * potency(entity, mode)), HOLD);
        instance.addMasteryPoint(entity);
    }
}
