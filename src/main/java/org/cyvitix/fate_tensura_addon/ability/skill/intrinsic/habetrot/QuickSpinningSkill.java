/*
 * Lets a skill holder spend part of their own health to give an ally they are looking at, or else
 * themselves, a timed cost discount stored in that target's persistent data. onPressed picks the
 * target with lookedAlly and passes it to spin, which writes an expiry tick under UNTIL and a
 * discount fraction under CUT. charged reports whether that expiry is still ahead, server side
 * only. consume reads the fraction, clears both keys and returns the share still to be paid.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;

public class QuickSpinningSkill extends EmiyaSkill {
    public static final double RANGE = 16.0;
    public static final int SELF_DAMAGE = 10;
    public static final int SELF_DAMAGE_MASTERED = 7;
    /**
     * spin turns this into ticks at 20 per second, so 60 seconds gives an expiry 1200 ticks ahead.
     */
    public static final int SECONDS = 60;
    public static final int COOLDOWN = 20;
    /**
     * Percentages, stored under CUT as the fractions 0.5 or 0.7.
     */
    public static final int DISCOUNT = 50;
    public static final int DISCOUNT_MASTERED = 70;
    public static final String UNTIL = "fate_quick_spin_until";
    public static final String CUT = "fate_quick_spin_cut";

    public QuickSpinningSkill() {
        super("quick_spinning", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Works only on the server and only once this mode's cooldown has run out.
        if (entity.level() instanceof ServerLevel level && !instance.onCoolDown(mode)) {
            LivingEntity target = lookedAlly(entity, RANGE);
            boolean mastered = instance.isMastered(entity);
            // With no ally in line of sight, the owner charges itself.
            spin(level, entity, target == null ? entity : target, mastered);
            instance.setCoolDown(COOLDOWN, mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            message(entity, "fate_tensura_addon.skill.quick_spinning.on", ChatFormatting.LIGHT_PURPLE, (target == null ? entity : target).getDisplayName());
        }
    }

    public static void spin(ServerLevel level, LivingEntity owner, LivingEntity target, boolean mastered) {
        // Unmastered with 20 max health: 20 * 10 / 100 = 2 health lost; the clamp below keeps at
        // least 1, so the cost alone never kills.
        float loss = owner.getMaxHealth() * (mastered ? SELF_DAMAGE_MASTERED : SELF_DAMAGE) / 100f;
        owner.setHealth(Math.max(1.0f, owner.getHealth() - loss));
        owner.hurtMarked = true;
        level.playSound(null, owner.blockPosition(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Stored as an absolute game tick, so charged needs only one comparison.
        target.getPersistentData().putLong(UNTIL, level.getGameTime() + SECONDS * 20L);
        target.getPersistentData().putDouble(CUT, (mastered ? DISCOUNT_MASTERED : DISCOUNT) / 100.0);
        LuckySpinningSkill.thread(level, target);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_CLUSTER_STEP, SoundSource.PLAYERS, 1.2f, 1.8f);
    }

    public static boolean charged(LivingEntity entity) {
        return entity != null && !entity.level().isClientSide() && entity.getPersistentData().getLong(UNTIL) > entity.level().getGameTime();
    }

    /**
     * The expiry is not checked here. With nothing stored, getDouble gives 0 and the result is
     * 1.0; a mastered CUT of 0.7 gives 0.3.
     */
    public static double consume(LivingEntity entity) {
        double cut = entity.getPersistentData().getDouble(CUT);
        entity.getPersistentData().remove(UNTIL);
        entity.getPersistentData().remove(CUT);
        return 1.0 - cut;
    }

    public static LivingEntity lookedAlly(LivingEntity owner, double range) {
        var eye = owner.getEyePosition();
        var end = eye.add(owner.getLookAngle().scale(range));
        // The box is widened by 1 to catch hitboxes near the ray, and the last argument is
        // compared as a squared distance.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(owner, eye, end, new AABB(eye, end).inflate(1.0), e -> e instanceof LivingEntity l && l != owner && l.isAlive() && NobukatsuAllies.ally(owner, l), range * range);
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }
}
