// Stand-in for Tensura's ThoughtCommunicationSkill: orders to subordinates by thought (attack what I look at).
package io.github.manasmods.tensura.ability.skill.common;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class ThoughtCommunicationSkill extends Skill {
    private static final double RANGE = 30;
    private static final double REACH = 64;

    public ThoughtCommunicationSkill() {
        super(SkillType.COMMON);
    }

    @Override
    public int getModes(ManasSkillInstance instance) { return 2; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) { return mode == 0 ? "attack" : "follow"; }

    /** Mode 0: subordinates attack what the holder looks at; mode 1: they follow again. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (mode == 0) {
            LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, RANGE, false);
            if (target != null) attackCommand(entity, target);
        } else {
            for (Mob mob : subordinates(entity)) SubordinateHelper.setFollow(mob);
        }
    }

    private static java.util.List<Mob> subordinates(LivingEntity owner) {
        return owner.level().getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(REACH),
                mob -> mob != owner && owner.getUUID().equals(SubordinateHelper.getSubordinateOwnerUUID(mob)));
    }

    /** Every subordinate in reach attacks the target. */
    public static void attackCommand(LivingEntity owner, LivingEntity target) {
        for (Mob mob : subordinates(owner)) {
            if (mob != target) mob.setTarget(target);
        }
    }
}
