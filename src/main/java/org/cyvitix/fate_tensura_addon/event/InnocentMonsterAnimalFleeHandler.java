/*
 * Once a second, makes pathfinding mobs with the BEAST trait that are near a server player run
 * away from that player, if the player has learned Innocent Monster, Innocent Monster Flame or
 * Consort of the Sun. The post-tick listener collects those mobs from the player's enlarged
 * bounding box. For each one it picks a random position away from the player and sends the mob's
 * navigation there at the flee speed.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.InnocentMonsterSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Innocent Monster: beasts near the player flee.
 * Beast-traited entities within 12 blocks become scared, so they flee away from the player.
 */
public final class InnocentMonsterAnimalFleeHandler {
    private static final double RADIUS = 12;
    private static final int REFRESH_TICKS = 20;
    private static final double FLEE_SPEED = 1.5;

    private InnocentMonsterAnimalFleeHandler() {}

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(InnocentMonsterAnimalFleeHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // Other entities and off-interval ticks return first, so the skill lookup and the entity
        // scan run only every 20 ticks per player.
        if (!(entity instanceof ServerPlayer player) || player.tickCount % REFRESH_TICKS != 0) return;
        boolean hasSkill = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof InnocentMonsterSkill
                        || skill == PersonalFateSkill.INNOCENT_MONSTER_FLAME.get()
                        || skill == PersonalFateSkill.CONSORT_OF_THE_SUN.get());
        if (!hasSkill) return;

        ServerLevel level = player.serverLevel();
        // The search area is the player's bounding box grown by 12 on each side, which makes it a
        // box rather than a sphere. The filter keeps only PathfinderMob instances with the BEAST
        // trait, which is why the cast below holds.
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RADIUS),
                candidate -> candidate instanceof PathfinderMob && FateTraits.has(candidate, FateTrait.BEAST))) {
            PathfinderMob mob = (PathfinderMob) nearby;
            // Searches up to 16 blocks horizontally and 7 vertically for a spot away from the
            // player. A null result means no spot was found, and that mob keeps its current path.
            Vec3 fleeTarget = DefaultRandomPos.getPosAway(mob, 16, 7, player.position());
            if (fleeTarget != null) {
                mob.getNavigation().moveTo(fleeTarget.x, fleeTarget.y, fleeTarget.z, FLEE_SPEED);
            }
        }
    }
}
