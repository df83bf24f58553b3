package org.cyvitix.fate_tensura_addon.ability.magecraft.curse;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Queues the follow-up strikes of Gyokutenhou. After the first strike,
 * five more kicks land three ticks apart, the first of them four ticks later.
 * A series ends once its kicks are spent, or when the caster is present
 * but either end is dead or gone.
 */
public final class Gyokutenhou {
    /**
     * One pending chain of kicks. next is the game time at which the next kick is due.
     */
    private static final class Series {
        final UUID caster;
        final UUID target;
        final CurseMagecraftSkill skill;
        final int mode;
        int left = 5;
        long next;

        Series(UUID caster, UUID target, CurseMagecraftSkill skill, int mode, long next) {
            this.caster = caster;
            this.target = target;
            this.skill = skill;
            this.mode = mode;
            this.next = next;
        }
    }

    private static final List<Series> SERIES = new ArrayList<>();

    private Gyokutenhou() {}

    /** Queues the follow-ups; the first fires four ticks from now. */
    public static void start(LivingEntity caster, LivingEntity target, CurseMagecraftSkill skill, int mode) {
        SERIES.add(new Series(caster.getUUID(), target.getUUID(), skill, mode,
                caster.level().getGameTime() + 4));
    }

    /** Five strikes, three ticks apart. Both ends must still be alive. */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Series> it = SERIES.iterator();
        while (it.hasNext()) {
            Series s = it.next();
            if (now < s.next) continue;
            // If either end is missing or dead, no kick fires.
            if (!(level.getEntity(s.caster) instanceof LivingEntity caster)
                    || !(level.getEntity(s.target) instanceof LivingEntity target)
                    || !caster.isAlive() || !target.isAlive()) {
                // The series is dropped only when the caster is found here. Otherwise it stays and
                // is retried on later ticks.
                if (level.getEntity(s.caster) != null) it.remove();
                continue;
            }
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(caster)
                    .getSkill(s.skill).orElse(null);
            // Without a skill instance the kick is skipped, but it still uses up a strike.
            if (instance != null) s.skill.kick(instance, caster, target, s.mode);
            s.next = now + 3;
            // Kicks land at start + 4, 7, 10, 13 and 16 ticks.
            if (--s.left <= 0) it.remove();
        }
    }
}
