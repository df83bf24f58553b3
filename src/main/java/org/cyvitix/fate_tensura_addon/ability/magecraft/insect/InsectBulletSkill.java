/*
 * Launches one of the caster's own insects at the entity the caster is looking at. The target is
 * resolved first, then the bug, then energy is spent, so a failed lookup costs nothing. The chosen
 * bug is the lowest-tier idle one, with the nearest winning ties. Damage is worked out here from
 * the bug's tier, its max health and the caster's potency. A MatouBugEntity flies via launchAt,
 * while any other insect strikes at once and dies.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouBugEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

/**
 * <b>Insect Bullet</b> — Matou tactics: launch one of your standing bugs at a
 * distant target (see {@link MatouBugEntity#launchAt}).
 *
 * <p>Damage scales with the bug's <b>tier</b>, its <b>max health</b>, and the
 * caster's potency. Picks the lowest-tier available bug, nearest first.
 */
public class InsectBulletSkill extends InsectMagecraft {

    public static final double RANGE = 32.0;
    public static final double BUG_RANGE = 24.0;

    @Override
    public boolean forbidden(final Player player) {
        return MagusRace.familyOf(player) != MagusFamily.MATOU;
    }

    @Override
    public double baseMagiculeCost(final LivingEntity entity, final ManasSkillInstance instance, final int mode) {
        return 200.0;
    }

    /**
     * Insects that are not MatouBugEntity count as tier 0 and sort with the cheapest bugs.
     */
    private static int tier(final Mob bug) {
        return bug instanceof MatouBugEntity m ? m.kind().tier() : 0;
    }

    @Override
    protected void cast(final ManasSkillInstance instance, final LivingEntity entity, final int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The target is found first, before the bug search and before energy is spent.
        final LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        if (target == null) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.magecraft.insect_bullet.no_target").withStyle(ChatFormatting.RED));
            return;
        }
        // Bugs already flying as bullets are skipped. The minimum is taken by tier, then by
        // squared distance to the caster.
        final Mob bug = ownInsects(level, entity, BUG_RANGE).stream()
                .filter(b -> !(b instanceof MatouBugEntity m && m.isBullet()))
                .min(Comparator.comparingInt(InsectBulletSkill::tier)
                        .thenComparingDouble(b -> b.distanceToSqr(entity)))
                .orElse(null);
        if (bug == null) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.magecraft.insect_bullet.no_bug").withStyle(ChatFormatting.RED));
            return;
        }
        // Energy is checked only once both the target and the bug exist.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // For example, a tier 1 bug with 20 max health and potency 1.5 gives (12 + 10 + 20) * 1.5
        // = 63.
        final float damage = (float) ((12.0 + 10.0 * tier(bug) + bug.getMaxHealth()) * potency(entity));
        if (bug instanceof MatouBugEntity matou) {
            matou.launchAt(target, damage);
        } else {
            // Fallback for other swarm bugs: a direct, sacrificial hit.
            target.hurt(bug.damageSources().mobAttack(bug), damage);
            // The bug dies whether or not hurt registered the hit.
            bug.kill();
        }
        level.playSound(null, bug.blockPosition(), SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.PLAYERS, 1.0F, 1.6F);
        instance.setCoolDown(1, mode);
        instance.addMasteryPoint(entity);
    }
}
