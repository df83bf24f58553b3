/*
 * Extends CharismaOfHopeSkill with its own icon, name and description. After the parent's cast, it
 * lays Desire Bared for BARED_TICKS on hostile living entities near the caster. Whether the
 * parent's cast went through is read from the cooldown: it must be off before the call and on
 * after it. The effect's amplifier is 1 when mastered and 0 otherwise.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CharismaOfHopeSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

public class CharismaOfDesireSkill extends CharismaOfHopeSkill {

    /** Duration of Desire Bared laid on nearby foes, in ticks. */
    public static final int BARED_TICKS = 300;

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/charisma_of_desire.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.charisma_of_desire");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.charisma_of_desire.description");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Returning early while this mode is already cooling down keeps the later cooldown check a
        // true signal of this cast.
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        super.onPressed(instance, entity, keyNumber, mode);
        if (!instance.onCoolDown(mode)) return; // the parent's cast did not go through
        int amp = instance.isMastered(entity) ? 1 : 0;
        // The search area is the caster's bounding box grown 16 blocks on every side, so the reach
        // is a box, not a sphere.
        for (LivingEntity foe : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(16.0), e -> foe(entity, e))) {
            // The caster is passed as the source of each effect.
            foe.addEffect(new MobEffectInstance(AllEffects.DESIRE_BARED, BARED_TICKS, amp), entity);
        }
    }

    /**
     * Excludes the caster, dead entities and anything allied in either direction. It then accepts,
     * in order: any Enemy, any Mob whose target is the caster, and certain players.
     */
    private static boolean foe(LivingEntity queen, LivingEntity e) {
        if (e == queen || !e.isAlive() || e.isAlliedTo(queen) || queen.isAlliedTo(e)) return false;
        if (e instanceof Enemy) return true;
        if (e instanceof Mob mob && mob.getTarget() == queen) return true;
        // A player counts only when neither creative nor spectator and only when they were the
        // last mob to hurt the caster.
        return e instanceof Player p && !p.isCreative() && !p.isSpectator()
                && queen.getLastHurtByMob() == p;
    }
}
