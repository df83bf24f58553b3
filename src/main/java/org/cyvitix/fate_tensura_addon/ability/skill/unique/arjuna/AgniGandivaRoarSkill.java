package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaSkill;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Agni Gandiva — Roar: the bow's missile stage. One press looses a fan of {@link #MISSILES}
 * weightless fire missiles (more once mastered); each locks onto the foe nearest the line of sight
 * and keeps hunting targets until it bursts on impact.
 */
public class AgniGandivaRoarSkill extends ArjunaSkill {
    public static final double COST = 100_000.0;
    /** Missiles per volley, and once mastered. */
    public static final int MISSILES = 6;
    public static final int MISSILES_MASTERED = 9;
    /** Impact damage of each missile; its burst adds 40% of it around the hit. */
    public static final float DAMAGE = 120.0F;
    /** Seconds; halved once mastered. */
    public static final int COOLDOWN = 60;
    /** Speed of a loosed missile. */
    public static final float SPEED = 2.5F;
    /** Spread of the fan, in degrees from the look direction to either edge. */
    public static final float FAN = 30.0F;
    /** Reach and half-angle of the first lock-on. */
    public static final double RANGE = 48.0;
    public static final double CONE = 30.0;

    public AgniGandivaRoarSkill() {
        super("agni_gandiva_roar", Skill.SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(mode)) {
            message(entity, "fate_tensura_addon.skill.agni_gandiva_roar.cooldown", ChatFormatting.GRAY);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        boolean mastered = instance.isMastered(entity);
        int count = mastered ? MISSILES_MASTERED : MISSILES;
        // One shared first target; missiles that lose it pick their own in flight.
        LivingEntity target = AgniArrowEntity.findTarget(entity, RANGE, CONE);
        for (int i = 0; i < count; i++) {
            // Spread evenly across the fan: 6 missiles fly at -30, -18, -6, 6, 18 and 30 degrees.
            float yaw = entity.getYRot() + (count == 1 ? 0 : -FAN + 2 * FAN * i / (count - 1));
            AgniArrowEntity missile = AgniArrowEntity.missile(level, entity, DAMAGE);
            missile.shootFromRotation(entity, entity.getXRot() - 5.0F, yaw, 0.0F, SPEED, 0.0F);
            missile.lockOn(target, AgniArrowEntity.MISSILE_TURN);
            level.addFreshEntity(missile);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                AllSounds.AGNI_ROAR_SHOT.get(), SoundSource.PLAYERS, 1.5F, 1.0F);

        instance.setCoolDown(mastered ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }
}
