/*
 * Lays mines on the ground around the point the caster looks at, capped at 12 active per caster as
 * counted by BellMagic.mines. It computes the free room, spends energy, then places mines at
 * evenly spaced angles with random jitter. Each mine is snapped to the surface height, unless that
 * surface lies far from the look point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Telluric Mines — lays three (five at mastery) mines in a ring around the point the caster looks
 * at, up to twelve active at once.
 */
public class TelluricMinesSkill extends BellMagecraft {
    public static final double RANGE = 20.0;
    public static final float DAMAGE = 180f;

    public TelluricMinesSkill() {
        super(MagecraftField.LIGHT, FateMagicTier.MEDIUM, 20_000);
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return EnumSet.of(MagecraftField.EARTH);
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // For example, with 10 mines active, room is 2, so n = min(2, 3) = 2 and only two mines
        // are laid.
        int room = 12 - BellMagic.mines(entity);
        if (room <= 0) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.skill.telluric_mines.full"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        Vec3 c = BellMagic.lookPoint(entity, RANGE);
        int n = Math.min(room, instance.isMastered(entity) ? 5 : 3);
        float damage = (float) (DAMAGE * (1.0 + 0.5 * mastery(instance)) * potency(entity, mode));
        for (int k = 0; k < n; k++) {
            // The base angles split the circle evenly: for n = 3 they are 0, about 2.09 and about
            // 4.19 radians. Each gets up to 0.5 radians of extra turn.
            double a = (Math.PI * 2 * k) / n + level.random.nextDouble() * 0.5;
            // A lone mine, which happens when room is 1, sits on the centre. Otherwise each mine
            // lies 2 to 4 blocks out.
            double r = n == 1 ? 0 : 2 + level.random.nextDouble() * 2;
            int x = (int) Math.floor(c.x + Math.cos(a) * r);
            int z = (int) Math.floor(c.z + Math.sin(a) * r);
            // The heightmap gives the first free y above the highest motion-blocking, non-leaf
            // block in that column.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // A surface more than 6 blocks above or below the look point, such as a cliff top or a
            // roof over a cave, is ignored in favour of the look point's own height.
            if (Math.abs(y - c.y) > 6) y = (int) Math.floor(c.y);
            // The mine sits at the block's horizontal centre (x + 0.5, z + 0.5) on its bottom
            // face.
            BellMagic.mine(entity, instance, Vec3.atBottomCenterOf(new BlockPos(x, y, z)), damage);
        }
        level.playSound(null, BlockPos.containing(c), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.0f, 1.3f);
        instance.addMasteryPoint(entity);
    }
}
