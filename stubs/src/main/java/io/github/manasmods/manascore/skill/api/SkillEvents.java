// Stand-in for ManasCore's SkillEvents: events fired as skills are used, learned and mastered.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    private SkillEvents() {}

    public static final Event<ActivateSkill> ACTIVATE_SKILL = Event.of(ActivateSkill.class);
    public static final Event<ReleaseSkill> RELEASE_SKILL = Event.of(ReleaseSkill.class);
    public static final Event<ToggleSkill> TOGGLE_SKILL = Event.of(ToggleSkill.class);
    public static final Event<SkillMastery> SKILL_MASTERY = Event.of(SkillMastery.class);
    public static final Event<UnlockSkill> UNLOCK_SKILL = Event.of(UnlockSkill.class);

    @FunctionalInterface
    public interface ActivateSkill {
        EventResult activateSkill(Changeable<ManasSkillInstance> instance, LivingEntity entity, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface ReleaseSkill {
        EventResult releaseSkill(Changeable<ManasSkillInstance> instance, LivingEntity entity, int keyNumber, int mode,
                                 Changeable<Integer> heldTicks);
    }

    @FunctionalInterface
    public interface ToggleSkill {
        EventResult toggleSkill(Changeable<ManasSkillInstance> instance, LivingEntity entity);
    }

    @FunctionalInterface
    public interface SkillMastery {
        EventResult mastery(ManasSkillInstance instance, LivingEntity entity, Changeable<Double> newMastery);
    }

    /** A skill is about to be learned; the message is what the learner is told. */
    @FunctionalInterface
    public interface UnlockSkill {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity entity, Changeable<Component> message);
    }
}
