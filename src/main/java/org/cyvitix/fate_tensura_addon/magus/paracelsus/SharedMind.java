package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.alliance.Alliances;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ParacelsusHomunculusEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Hive-mind squad (Tensura homunculus):
 * 1) Every hostile a homunculus sees is remembered, per owner, for a short while after it was last seen.
 * 2) An idle homunculus takes over a squadmate's live target, or else the closest remembered hostile.
 * 3) A hostile that strikes a homunculus draws every idle squadmate onto it.
 * 4) Only hostiles - enemies, or mobs targeting the owner or one of the owner's homunculi.
 *    Never the owner or their allies.
 */
public final class SharedMind {
    /**
     * Tuning values for the squad.
     */
    public static final float BONUS_PER_MATE = 0.15F;
    public static final double SQUAD_RANGE = 48.0D;
    public static final double SIGHT = 16.0D;
    public static final double REACH = 24.0D;
    public static final int MAX = 3;
    public static final int MAX_MASTERED = 5;

    /**
     * Behaviour value that stops target picking. alarm compares against the same value written as
     * 1.
     */
    private static final int PASSIVE = 1;

    /** per owner: entity id of a hostile -> game tick until which it stays remembered. */
    private static final Map<UUID, Map<Integer, Long>> SEEN = new HashMap<>();

    private SharedMind() {}

    /**
     * Living homunculi of the same owner, excluding body, inside a box reaching 48 blocks along
     * each axis. The list is always empty when body has no owner.
     */
    private static List<ParacelsusHomunculusEntity> squad(ParacelsusHomunculusEntity body) {
        UUID owner = body.getOwnerUUID();
        return body.level().getEntitiesOfClass(ParacelsusHomunculusEntity.class, body.getBoundingBox().inflate(SQUAD_RANGE),
                m -> m != body && m.isAlive() && owner != null && owner.equals(m.getOwnerUUID()));
    }

    /** A hostile: an enemy, or a mob already targeting the owner or one of the owner's homunculi. */
    public static boolean foe(ParacelsusHomunculusEntity body, LivingEntity candidate) {
        // Dead entities, the homunculus itself and its own allies are never hostile.
        if (!candidate.isAlive() || candidate == body || body.isAlliedTo(candidate)) {
            return false;
        }
        // The owner can be null, for example while not loaded. The owner and alliance checks are
        // then skipped.
        LivingEntity owner = body.getOwner();
        // Never strike the owner or their allies.
        if (owner != null && (candidate == owner || candidate.isAlliedTo(owner) || Alliances.between(candidate, owner))) {
            return false;
        }
        // Creative / spectator is invulnerable - never spend the squad on one.
        if (candidate instanceof Player p && (p.isCreative() || p.isSpectator())) {
            return false;
        }
        // Checked before the Enemy test, so a mob that is not an Enemy still counts while it
        // targets the owner or one of the owner's homunculi.
        if (candidate instanceof Mob mob && mob.getTarget() != null) {
            if (mob.getTarget() == owner || (mob.getTarget() instanceof ParacelsusHomunculusEntity s
                    && body.getOwnerUUID() != null && body.getOwnerUUID().equals(s.getOwnerUUID()))) {
                return true;
            }
        }
        return candidate instanceof Enemy;
    }

    /** Per-tick brain: refresh sight, then acquire the shared target. */
    public static void think(ParacelsusHomunculusEntity body) {
        UUID owner = body.getOwnerUUID();
        if (owner == null) {
            return;
        }
        // Without an owner there is no shared memory to use, so an ownerless homunculus does
        // nothing here.
        long now = body.level().getGameTime();
        Map<Integer, Long> seen = SEEN.computeIfAbsent(owner, k -> new HashMap<>());
        // The sight search is a box of 16 blocks along each axis, and only hostiles in line of
        // sight are remembered. This runs before the sit and passive check, so idle homunculi
        // still feed the squad's memory.
        for (LivingEntity e : body.level().getEntitiesOfClass(LivingEntity.class, body.getBoundingBox().inflate(SIGHT), e -> foe(body, e))) {
            if (body.hasLineOfSight(e)) {
                // Remembered for 40 ticks after the last sighting: seen at tick 1000, kept until
                // 1040.
                seen.put(e.getId(), now + 40L);
            }
        }
        // Sitting or passive homunculi pick no targets.
        if (body.isOrderedToSit() || body.getBehaviour() == PASSIVE) {
            return;
        }
        LivingEntity target = body.getTarget();
        if (target != null && target.isAlive()) {
            return; // keep the current target
        }
        // Follow a squadmate who already has a live target.
        for (ParacelsusHomunculusEntity mate : squad(body)) {
            LivingEntity theirs = mate.getTarget();
            // The mate's target is checked again from this body's side before it is adopted.
            if (theirs != null && theirs.isAlive() && foe(body, theirs)) {
                body.setTarget(theirs);
                return;
            }
        }
        // Otherwise pick the closest hostile in the shared memory.
        LivingEntity nearest = null;
        // Squared distance avoids a square root, so only hostiles within REACH blocks are picked.
        double best = REACH * REACH;
        for (Map.Entry<Integer, Long> entry : seen.entrySet()) {
            // Skips expired ids, ids that are no longer a living entity in this level, and
            // entities that have stopped being hostile.
            if (entry.getValue() < now || !(body.level().getEntity(entry.getKey()) instanceof LivingEntity e) || !foe(body, e)) {
                continue;
            }
            double d = e.distanceToSqr(body);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest != null) {
            body.setTarget(nearest);
        }
    }

    /** A hostile struck a homunculus: every idle squadmate in range engages the attacker. */
    public static void alarm(ParacelsusHomunculusEntity body, LivingEntity attacker) {
        // Only an attacker that foe accepts, mob or player, raises the alarm.
        if (!foe(body, attacker)) {
            return;
        }
        for (ParacelsusHomunculusEntity mate : squad(body)) {
            // Only idle mates switch. Mates that are sitting, passive or already on a live target
            // keep what they are doing.
            if (!mate.isOrderedToSit() && mate.getBehaviour() != 1 && (mate.getTarget() == null || !mate.getTarget().isAlive())) {
                mate.setTarget(attacker);
            }
        }
    }

    /** How many other squadmates already target this entity. */
    public static int matesOn(ParacelsusHomunculusEntity body, Entity target) {
        int n = 0;
        for (ParacelsusHomunculusEntity mate : squad(body)) {
            if (mate.getTarget() == target) {
                n++;
            }
        }
        return n;
    }

    /** Ids of the hostiles the owner's squad still remembers that exist in the owner's level. */
    public static int[] seen(ServerPlayer owner) {
        // Returns an empty array when this owner's squad has never recorded a sighting.
        Map<Integer, Long> seen = SEEN.get(owner.getUUID());
        if (seen == null || seen.isEmpty()) {
            return new int[0];
        }
        long now = owner.level().getGameTime();
        // Expired entries are dropped here. This is the only place the memory is pruned.
        seen.values().removeIf(until -> until < now);
        List<Integer> ids = new ArrayList<>();
        for (int id : seen.keySet()) {
            // Ids are checked only in the owner's current level.
            if (owner.level().getEntity(id) != null) {
                ids.add(id);
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Counts the owner's living homunculi across every loaded level, with no range limit.
     */
    public static int count(MinecraftServer server, UUID owner) {
        int n = 0;
        for (ServerLevel level : server.getAllLevels()) {
            n += level.getEntities(AllEntities.PARACELSUS_HOMUNCULUS.get(),
                    e -> e.isAlive() && owner.equals(e.getOwnerUUID())).size();
        }
        return n;
    }
}
