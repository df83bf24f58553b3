/*
 * Casts a barrage on the server. It collects hostile living entities in a forward cone between
 * MIN_RANGE and MAX_RANGE and spends energy. It then hands a fixed number of bolts round-robin to
 * those foes, nearest first. Each bolt gets a random sky offset and a step of k * 3, which is the
 * staggered cadence. When no foe qualifies, the caster only sees an action-bar notice: no energy
 * is spent and no mastery point is earned.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Magical Bombardment — hurls eight (twelve at mastery) bolts at once, each strike landing on a
 * staggered cadence at foes between 8 and 48 blocks out in front of the caster. The bolts fall
 * from the sky onto the targets.
 */
public class MagicalBombardmentSkill extends BellMagecraft {
    public static final double MIN_RANGE = 8.0;
    public static final double MAX_RANGE = 48.0;
    public static final float DAMAGE = 110f;

    public MagicalBombardmentSkill() {
        super(MagecraftField.LIGHT, FateMagicTier.GREATER, 60_000);
    }

    @Override
    protected int castTicks() {
        return 30;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        // Foes only, within range and roughly in the caster's field of view.
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye).inflate(MAX_RANGE),
                e -> {
                    // The foe test runs first, so allies and excluded entities skip the vector
                    // math.
                    if (!BellMagicFoes.foe(entity, e)) return false;
                    Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
                    double d = to.length();
                    // The search box is a cube 96 blocks wide around the eye, so the distance
                    // check trims it to a spherical shell. The look vector is unit length, so a
                    // dot product above 0.5 keeps targets within 60 degrees of where the caster
                    // faces.
                    return d >= MIN_RANGE && d <= MAX_RANGE && to.normalize().dot(look) > 0.5;
                });
        // This check comes before the energy check, so a cast with nothing to hit costs nothing.
        if (foes.isEmpty()) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.skill.magical_bombardment.none"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        // Nearest-first order decides who gets the extra bolts. For example, with 3 foes and 8
        // shots, k % 3 gives 0,1,2,0,1,2,0,1: the two nearest take 3 bolts each and the farthest
        // takes 2.
        foes.sort(Comparator.comparingDouble(e -> e.distanceToSqr(entity)));
        int shots = instance.isMastered(entity) ? 12 : 8;
        // With mastery 0 and potency 1 this gives 110 per bolt; with mastery 1 it gives 110 * 1.5
        // = 165.
        float damage = (float) (DAMAGE * (1.0 + 0.5 * mastery(instance)) * potency(entity, mode));
        for (int k = 0; k < shots; k++) {
            LivingEntity target = foes.get(k % foes.size());
            // The offset spreads Gaussian on x and z with a standard deviation of 4, and uniformly
            // 0 to 6 upward.
            Vec3 sky = new Vec3(level.random.nextGaussian() * 4, level.random.nextDouble() * 6, level.random.nextGaussian() * 4);
            BellMagic.bolt(entity, instance, target, damage, k * 3, sky);
        }
        level.playSound(null, entity.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5f, 1.2f);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2f, 1.6f);
        instance.addMasteryPoint(entity);
    }

    /** Who the barrage threatens: living, non-allied entities other than the caster, armor stands
     *  and creative or spectating players. */
    private static final class BellMagicFoes {
        /**
         * The alliance test runs both ways, so a one-sided alliance still spares the target.
         */
        static boolean foe(LivingEntity caster, LivingEntity e) {
            return e != caster
                    && e.isAlive()
                    && !((Object) e instanceof ArmorStand)
                    && (!(e instanceof Player p) || !p.isCreative() && !p.isSpectator())
                    && !e.isAlliedTo(caster)
                    && !caster.isAlliedTo(e);
        }
    }
}
