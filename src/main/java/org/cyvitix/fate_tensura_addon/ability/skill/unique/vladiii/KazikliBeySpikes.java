/*
 * Places blade-spike entities on nearby terrain. Three public entry points differ only in how the
 * origin is chosen: a target's block, a given block, or the top of a ground column. All of them
 * pass through one private spawnAt. That method snaps the origin to a nearby block standing on
 * solid ground, falls back to a given entity or the raw origin, and sets damage, height, lifetime
 * and the owning skill. It then adds the spike to the level and starts its "start" animation.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;

/** Spawns blade spikes on the ground and triggers their start animation. */
public final class KazikliBeySpikes {
    /**
     * With a range of 4, findGround tests at most nine positions: the origin, then alternately 1
     * below, 1 above, and so on up to 4 below and 4 above.
     */
    private static final int GROUND_SEARCH_RANGE = 4;

    private KazikliBeySpikes() {
    }

    @SuppressWarnings("java:S107")
    public static KazikliBeySpikeEntity spawn(ServerLevel level, LivingEntity caster, ManasSkillInstance instance, TensuraSkill skill, LivingEntity target, float damage, float height, int lifetimeTicks) {
        // The target is also passed as the fallback, so if no ground is found the spike appears at
        // the target's exact position rather than at its block corner.
        return spawnAt(level, caster, instance, skill, target.blockPosition(), target, damage, height, lifetimeTicks);
    }

    @SuppressWarnings("java:S107")
    public static KazikliBeySpikeEntity spawnAt(ServerLevel level, LivingEntity caster, ManasSkillInstance instance, TensuraSkill skill, BlockPos origin, float damage, float height, int lifetimeTicks) {
        // There is no fallback entity here, so a failed ground search leaves the spike at the
        // centre of the origin block.
        return spawnAt(level, caster, instance, skill, origin, null, damage, height, lifetimeTicks);
    }

    /**
     * Spawn a spike at the motion-blocking height of the ground column at {@code (x, z)}.
     * Used by {@link LordOfExecutionSkill}'s held-mode line.
     */
    @SuppressWarnings("java:S107")
    public static KazikliBeySpikeEntity spawnAlongGround(ServerLevel level, LivingEntity caster, ManasSkillInstance instance, TensuraSkill skill, int x, int z, float damage, float height, int lifetimeTicks) {
        // The motion-blocking heightmap usually puts the origin just above the top block. A column
        // topped by something motion-blocking but not solid, such as water, still goes through
        // findGround's up-and-down search.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        return spawnAt(level, caster, instance, skill, new BlockPos(x, y, z), damage, height, lifetimeTicks);
    }

    @SuppressWarnings("java:S107")
    private static KazikliBeySpikeEntity spawnAt(ServerLevel level, LivingEntity caster, ManasSkillInstance instance, TensuraSkill skill, BlockPos origin, LivingEntity fallbackPositionSource, float damage, float height, int lifetimeTicks) {
        BlockPos groundPos = findGround(level, origin);
        KazikliBeySpikeEntity spike = new KazikliBeySpikeEntity(level, caster);
        // Prefer the found ground, then the fallback entity's position, then the raw origin.
        if (groundPos != null) {
            // Adding 0.5 centres the spike on the block in x and z; y stays at the block's floor.
            spike.setPos(groundPos.getX() + 0.5, groundPos.getY(), groundPos.getZ() + 0.5);
        } else if (fallbackPositionSource != null) {
            spike.setPos(fallbackPositionSource.position());
        } else {
            spike.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        }
        spike.setDamage(damage);
        spike.setHeight(height);
        spike.setLife(lifetimeTicks);
        spike.setSkill(caster, instance, skill, 0);
        level.addFreshEntity(spike);
        // The animation is triggered only after the entity has been added, so the trigger acts on
        // a spike that is already in the level.
        spike.triggerAnim("controller", "start");
        return spike;
    }

    /** Searches alternately below and above {@code origin} for a position standing on a solid block. */
    private static BlockPos findGround(ServerLevel level, BlockPos origin) {
        // A position counts as ground when the block directly beneath it is solid, so the spike
        // stands in the air block above the support.
        if (level.getBlockState(origin.below()).isSolid()) {
            return origin;
        }
        for (int dy = 1; dy <= GROUND_SEARCH_RANGE; dy++) {
            BlockPos below = origin.below(dy);
            // Below is tried before above at each distance. For example, an origin floating two
            // blocks over ground fails the first check, then at dy = 1 origin.below(1) has solid
            // ground under it and is returned.
            if (level.getBlockState(below.below()).isSolid()) {
                return below;
            }
            BlockPos above = origin.above(dy);
            if (level.getBlockState(above.below()).isSolid()) {
                return above;
            }
        }
        // Null means there is no solid support within four blocks either way, and the caller picks
        // the fallback position.
        return null;
    }
}
