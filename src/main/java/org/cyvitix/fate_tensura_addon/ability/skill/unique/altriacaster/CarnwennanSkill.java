/*
 * Toggles a set of Carnwennan blades from one key. With non-display blades out, a plain press
 * recalls them and a sneak press ray-casts 24 blocks along the look for a foe and commands the
 * blades at it. With none out, a plain press checks energy and looses new blades. Display blades
 * are filtered first, so they neither count as out nor get recalled.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.CarnwennanBladeEntity;

public class CarnwennanSkill extends EmiyaSkill {
    /**
     * Energy checked before loosing blades; creative players skip it, and recall or strike presses
     * never check it.
     */
    public static final double COST = 120_000.0;
    /**
     * Blade damage handed to loose; mastery raises it by half, to 225.
     */
    public static final float DAMAGE = 150.0F;

    public CarnwennanSkill() {
        super("shadow_treading_carnwennan", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // With blades out, a press recalls them and a sneak-press sends them at the target looked at
        List<CarnwennanBladeEntity> out = CarnwennanBladeEntity.of(entity);
        out.removeIf(CarnwennanBladeEntity::isDisplay); // display blades are left alone
        // Any remaining blade means this press recalls or commands; it never looses a second set
        // on top.
        if (!out.isEmpty()) {
            if (entity.isShiftKeyDown()) {
                Vec3 eye = entity.getEyePosition();
                Vec3 end = eye.add(entity.getLookAngle().scale(24.0));
                // Searches the box from the eye to 24 blocks ahead, grown by one block, for foes
                // only; the last argument is the squared reach, 24 × 24 = 576.
                EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity, eye, end,
                    new AABB(eye, end).inflate(1.0),
                    e -> e instanceof LivingEntity l && BellMagic.isFoe(entity, l), 24.0 * 24.0);
                // With no foe on the line nothing happens, but the return still follows, so a
                // sneak press never recalls blades.
                if (hit != null && hit.getEntity() instanceof LivingEntity target) {
                    CarnwennanBladeEntity.command(entity, target);
                    message(entity, "fate_tensura_addon.skill.shadow_treading_carnwennan.strike",
                        ChatFormatting.AQUA, target.getDisplayName());
                }
                return;
            }
            // Each blade gets its own cyan burst at its position before it is discarded.
            out.forEach(b -> {
                BellMagic.burst(level, BellMagic.CYAN, b.position());
                b.discard();
            });
            level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.5F, 0.9F);
            message(entity, "fate_tensura_addon.skill.shadow_treading_carnwennan.back", ChatFormatting.AQUA);
            return;
        }
        // Sneaking without a blade out does nothing
        if (entity.isShiftKeyDown()) return;
        // Creative players skip the cost; otherwise a failed energy check ends the press before
        // any blade appears.
        if (!(entity instanceof ServerPlayer p && p.getAbilities().instabuild) &&
            EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;
        boolean mastered = instance.isMastered(entity);
        CarnwennanBladeEntity.loose(level, entity, instance,
            mastered ? DAMAGE * 1.5F : DAMAGE, Integer.MAX_VALUE); // no expiry: stays until recalled
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
            SoundSource.PLAYERS, 2.0F, 1.4F);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
            SoundSource.PLAYERS, 1.2F, 1.8F);
        message(entity, "fate_tensura_addon.skill.shadow_treading_carnwennan.loosed", ChatFormatting.AQUA);
    }
}
