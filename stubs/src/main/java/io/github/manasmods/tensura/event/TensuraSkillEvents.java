// Stand-in for Tensura's TensuraSkillEvents: events fired while skills are learned or change the world.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class TensuraSkillEvents {
    private TensuraSkillEvents() {}

    public static final Event<SkillLearning> SKILL_LEARNING = Event.of(SkillLearning.class);
    public static final Event<SkillGrief> SKILL_GRIEF_PRE = Event.of(SkillGrief.class);

    /** Learning progress is about to change; newPoint is the (negative) mastery it will become. */
    @FunctionalInterface
    public interface SkillLearning {
        EventResult learn(ManasSkillInstance instance, LivingEntity entity, int mode, double growth, Changeable<Double> newPoint);
    }

    /** A skill is about to break or change blocks at a position; interrupting stops it. */
    @FunctionalInterface
    public interface SkillGrief {
        EventResult grief(@Nullable ManasSkillInstance instance, Level level, @Nullable Entity user, double x, double y, double z);
    }
}
