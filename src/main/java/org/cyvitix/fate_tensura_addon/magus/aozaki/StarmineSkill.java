/*
 * Defines a three-mode Aozaki magecraft that fires a long-range explosive magic bullet. Casting
 * runs only on the server: it checks energy, works out damage from mastery and the caster's
 * factors, fires one projectile, and adds steering or the octogram effect by mode. The cost per
 * mode comes from the inherited calculation, scaled by AozakiLand.discount. Players off the
 * legitimate Aozaki path are forbidden from using it.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Star Mine: fires a long-range explosive magic bullet.
 * Selector mode lets the shot be steered in flight; Octogram mode adds the octogram effect.
 */
public class StarmineSkill extends Magecraft {
    /**
     * Mode indices run 0 to 2, and MODES is their count, used for wrapping.
     */
    public static final int LAUNCH = 0, SELECTOR = 1, OCTOGRAM = 2, MODES = 3;

    public static final double RANGE = 650.0;
    public static final double SPEED = 3.0;
    public static final double BLAST = 5.0;

    private static final String[] MODE_IDS = {
            "starmine.launch",
            "starmine.selector",
            "starmine.octogram"
    };

    @Override public MagecraftCategory category() { return MagecraftCategory.MAGECRAFT; }
    @Override public MagecraftField field() { return MagecraftField.NUMEROLOGY; }
    @Override public Set<MagecraftField> extraTypes() { return Set.of(MagecraftField.FIRE, MagecraftField.EXPLOSION); }
    @Override public FateMagicTier magicTier(int mode) { return FateMagicTier.GREATER; }
    @Override public int getModes(ManasSkillInstance instance) { return MODES; }

    /** Only players on the legitimate Aozaki path may use it. */
    @Override public boolean forbidden(Player player) { return AozakiRace.pathOf(player) != AozakiPath.LEGITIMATE; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod wraps in both directions: reversing from LAUNCH gives -1, which maps to 2
        // (OCTOGRAM), and advancing from OCTOGRAM gives 3, which maps to 0.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Wrapping keeps any mode inside the array, so mode 4 reads "starmine.selector" and -1
        // reads "starmine.octogram".
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Octogram costs 3200 and both other modes cost 2500.
        return mode == OCTOGRAM ? 3200.0 : 2500.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return super.getMagiculeCost(entity, instance, mode) * AozakiLand.discount(entity);
    }

    @Override public boolean offensive() { return true; }

    private static double mastery(ManasSkillInstance instance) {
        // The ratio is clamped to 0..1, and the divisor is at least 1 so a zero max mastery cannot
        // divide by zero.
        return Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Client-side calls return here, so only the server spawns the bullet.
        if (!(entity.level() instanceof ServerLevel world)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // Damage scales with mastery, potency and MagicBulletSkill's destruction factor.
        float damage = (float) ((70.0 + 70.0 * mastery(instance)) * potency(entity, mode)
                * MagicBulletSkill.destruction(entity));

        // The damage above runs from 70 at no mastery to 140 at full, e.g. 105 at half, before
        // potency and destruction multiply it.
        MagicBulletProjectile shot = MagicBulletProjectile
                .fire(world, entity, entity.getLookAngle(), SPEED, damage, BLAST, 1.1f, instance, mode)
                .style(1)
                .range(RANGE);

        // Modes are exclusive, so at most one of these applies, and LAUNCH gets neither.
        if (mode == SELECTOR) shot.steer();
        if (mode == OCTOGRAM) shot.octogram();

        world.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_BEAM.get(),
                SoundSource.PLAYERS, 1.2f, 1.4f);
        world.playSound(null, entity.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 1f, 0.8f);

        // Mastery is gained only on a cast that actually fired.
        instance.addMasteryPoint(entity);
    }
}
