package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.mixin.MobTargetAccessor;

/**
 * Draws hostile mobs onto a companion: about once a second, idle player-hunting mobs within
 * {@link #RANGE} blocks that can see the companion are pointed at it. Mobs already fighting a
 * living target are left alone.
 */
public final class CompanionAggro {

    /** Scan radius around the companion. */
    public static final double RANGE = 16.0D;

    /**
     * Static helpers only; never instantiated.
     */
    private CompanionAggro() {
    }

    /** Runs once a second per companion, staggered by entity id. */
    public static void draw(LivingEntity companion, ServerLevel level) {
        // Staggered by id so that companions don't all scan on the same tick. An id of 7 scans at
        // tickCount 13, 33, 53 and so on.
        if (((companion.tickCount + companion.getId()) % 20) != 0 || !companion.isAlive()
                || level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        // An invisible companion draws no aggro.
        if (companion.isInvisible()) {
            return;
        }
        // The box grows by RANGE on every axis, so it is a cube: corner mobs can be about 27.7
        // blocks away, not 16.
        List<Mob> hostiles = level.getEntitiesOfClass(
                Mob.class, companion.getBoundingBox().inflate(RANGE), mob -> huntsPlayers(mob, level));
        for (Mob mob : hostiles) {
            LivingEntity current = mob.getTarget();
            // Never redirect a creature already fighting something alive.
            if (current != null && current.isAlive()) {
                continue;
            }
            if (!mob.getSensing().hasLineOfSight(companion) || mob.isAlliedTo(companion)) {
                continue;
            }
            // Beasts are never drawn onto Enkidu.
            if (EnkiduEvents.beast(mob) && EnkiduEvents.enkidu(companion)) {
                continue;
            }
            BrainUtils.setTargetOfEntity(mob, companion);
            // If the brain call didn't take, the target is set directly.
            if (mob.getTarget() != companion) {
                // Fallback for mobs that don't target through a brain.
                ((MobTargetAccessor) mob).fate$setTarget(companion);
            }
        }
    }

    /**
     * Whether a mob hunts players and so should be drawn onto a companion: a live mob with AI that
     * isn't one of the mod's companions, isn't neutral or player-like, is classified hostile (by
     * {@link Enemy}, {@code MobCategory.MONSTER} or {@link TensuraEntityTags#HOSTILE_MONSTER}) and
     * isn't owned by a player or an owner that can't be found.
     */
    public static boolean huntsPlayers(Mob mob, ServerLevel level) {
        // The mod's own companions and homunculi are excluded, so they are never drawn onto each
        // other.
        if (!mob.isAlive() || mob.isNoAi() || mob instanceof LesserHomunculusEntity || mob instanceof ServantEntity) {
            return false;
        }
        EntityType<?> type = mob.getType();
        if (type.is(TensuraEntityTags.NEUTRAL_MOB)) {
            return false;
        }
        if (mob instanceof PlayerLikeEntity || type.is(TensuraEntityTags.HUMAN_LIKE)) {
            return false;
        }
        boolean hostile = mob instanceof Enemy
                || type.getCategory() == MobCategory.MONSTER
                || type.is(TensuraEntityTags.HOSTILE_MONSTER);
        if (!hostile) {
            return false;
        }
        // An owned mob only counts when its owner is loaded and isn't a player.
        if (mob instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) {
            Entity owner = level.getEntity(ownable.getOwnerUUID());
            if (owner == null || owner instanceof Player) {
                return false;
            }
        }
        return true;
    }

}
