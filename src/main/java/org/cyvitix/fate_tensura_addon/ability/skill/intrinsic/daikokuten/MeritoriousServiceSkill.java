package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** Meritorious Service: boons on the holder's rice balls, learning points that
 *  never drop below zero, and mastery of the holder's non-Daikokuten skills
 *  growing at {@link #MASTERY_SPEED} of the normal rate. The skill itself gains
 *  mastery when someone else is served the holder's food. */
public class MeritoriousServiceSkill extends DaikokutenSkill {
    /** Fraction of normal mastery gain kept by the holder's non-Daikokuten skills. */
    public static final double MASTERY_SPEED = 0.4;

    public MeritoriousServiceSkill() {
        super("meritorious_service", Skill.SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.MERITORIOUS_SERVICE.get()).isPresent();
    }

    /** Boon tier for rice balls this entity makes: 3 when mastered, 2 when held, otherwise 0. */
    public static int boons(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.MERITORIOUS_SERVICE.get())
                .map(i -> i.isMastered(entity) ? 3 : 2).orElse(0);
    }

    /** When someone other than the maker is served, the online maker's
     *  Meritorious Service gains a mastery point. */
    public static void served(MinecraftServer server, UUID maker, LivingEntity eater) {
        // Food with no maker, or eaten by its own maker, earns nothing.
        if (maker == null || maker.equals(eater.getUUID())) return;
        // An offline maker gets nothing; the point is not kept for later.
        ServerPlayer player = server.getPlayerList().getPlayer(maker);
        if (player == null) return;
        SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MERITORIOUS_SERVICE.get()).ifPresent(i -> {
            i.addMasteryPoint(player);
            i.markDirty();
        });
    }

    /**
     * Call once. Each call registers the listeners again, so a second call would scale mastery
     * twice (0.4 × 0.4 = 0.16).
     */
    public static void init() {
        // Learning points never drop below zero while the skill is held.
        TensuraSkillEvents.SKILL_LEARNING.register((instance, entity, stage, growth, newPoint) -> {
            // This clamp applies to every skill the holder is learning, not only Daikokuten ones.
            if (has(entity) && newPoint.get() < 0) newPoint.set(0.0);
            return EventResult.pass();
        });
        // Non-Daikokuten skills keep only MASTERY_SPEED of each mastery gain.
        SkillEvents.SKILL_MASTERY.register((instance, entity, newMastery) -> {
            // Negative mastery and all Daikokuten skills, this one included, keep their full
            // change.
            if (instance.getMastery() < 0 || instance.getSkill() instanceof DaikokutenSkill || !has(entity)) {
                return EventResult.pass();
            }
            // For example, mastery going from 10 to 15 is a gain of 5, so 12 is stored. A loss
            // shrinks by the same factor.
            double gain = newMastery.get() - instance.getMastery();
            newMastery.set(instance.getMastery() + gain * MASTERY_SPEED);
            return EventResult.pass();
        });
    }
}
