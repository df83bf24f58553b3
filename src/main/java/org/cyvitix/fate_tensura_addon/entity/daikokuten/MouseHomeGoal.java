/*
 * Brings a wandering, owned mouse back into its owner's burrow and, through the nested Stroll
 * goal, keeps its random wandering inside the burrow's built rooms. Both goals share the static
 * home lookup, which yields a burrow only on the server, for a non-swarm wandering mouse with an
 * owner, when the burrow is in the mouse's dimension. The return goal polls every 40 ticks, then
 * each tick repaths toward a spot two blocks south of the core and counts stuck ticks, teleporting
 * there once the count passes 200.
 */
package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowPieces;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a wandering mouse that has strayed outside its owner's burrow back toward
 * the core, as long as it is within 160 blocks of it.
 */
public class MouseHomeGoal extends Goal {
    private final DaikokuMouseEntity mouse;
    /** Game-ticks between checks. */
    private int cooldown;
    /** Ticks without real progress. */
    private int stuck;
    /**
     * Position seen on the previous tick; starting at the origin, the first comparison normally
     * counts as moving.
     */
    private Vec3 last = Vec3.ZERO;

    public MouseHomeGoal(DaikokuMouseEntity mouse) {
        this.mouse = mouse;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /** The owner's burrow, when this mouse is wandering and the burrow is in its dimension. */
    @Nullable
    static Burrows.Burrow home(DaikokuMouseEntity mouse) {
        // Any failing condition gives null, which both goals read as no home: the return goal
        // stays idle and Stroll falls back to ordinary wandering.
        if (!(mouse.level() instanceof ServerLevel level) || mouse.isSwarm() || !mouse.isWandering()
                || mouse.getOwnerUUID() == null) {
            return null;
        }
        Burrows.Burrow burrow = Burrows.of(level.getServer(), mouse.getOwnerUUID());
        // A burrow registered for another dimension is ignored, so the mouse never paths toward
        // its core coordinates in the wrong world.
        if (burrow == null || !burrow.dimension.equals(Burrows.dimension(level))) {
            return null;
        }
        return burrow;
    }

    private boolean astray(Burrows.Burrow burrow) {
        // A sitting mouse or one with a target is never astray, so sit orders and combat take
        // precedence over going home.
        if (mouse.isOrderedToSit() || mouse.getTarget() != null) {
            return false;
        }
        if (burrow.contains(mouse.position().add(0, 0.1, 0))) {
            return false;
        }
        // Only pull the mouse home while it is within 160 blocks of the core.
        return burrow.core().distSqr(mouse.blockPosition()) < 160 * 160;
    }

    @Override
    public boolean canUse() {
        // The pre-decrement makes the check run on one call in 40: from 0 it goes to -1 and
        // proceeds, cooldown is set to 40, and the next 39 calls return false.
        if (--cooldown > 0) {
            return false;
        }
        cooldown = 40;
        Burrows.Burrow burrow = home(mouse);
        return burrow != null && astray(burrow);
    }

    @Override
    public boolean canContinueToUse() {
        // Checked every tick without cooldown, so the goal ends as soon as the mouse is inside the
        // burrow, gains a target, is told to sit or is 160 blocks or more from the core.
        Burrows.Burrow burrow = home(mouse);
        return burrow != null && astray(burrow);
    }

    @Override
    public void start() {
        stuck = 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        Burrows.Burrow burrow = home(mouse);
        if (burrow == null) {
            return;
        }
        BlockPos to = burrow.core().south(2);
        PathNavigation nav = mouse.getNavigation();
        // A path is requested when the old one finishes and also every 40 ticks, so a stale path
        // is refreshed.
        if (nav.isDone() || mouse.tickCount % 40 == 0) {
            nav.moveTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, 1.0);
        }
        Path path = nav.getPath();
        boolean lost = path == null || !path.canReach();
        boolean moving = mouse.position().distanceToSqr(last) > 0.05 * 0.05;
        last = mouse.position();
        // Stuck resets only when the mouse moved over 0.05 blocks along a reachable path; a
        // missing or unreachable path adds 2, standing still adds 1. With no path, 200 is passed
        // after 101 ticks; stalled on a reachable path, after 201.
        stuck = moving && !lost ? 0 : stuck + (lost ? 2 : 1);
        if (stuck > 200) {
            mouse.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
            stuck = 0;
        }
    }

    /**
     * The wander Goal, except that with a home burrow the random target is drawn
     * from the burrow's own built rooms.
     */
    public static class Stroll extends WaterAvoidingRandomStrollGoal {
        private final DaikokuMouseEntity mouse;

        public Stroll(DaikokuMouseEntity mouse, double speed) {
            super(mouse, speed);
            this.mouse = mouse;
        }

        @Override
        @Nullable
        protected Vec3 getPosition() {
            // Without a home the plain water-avoiding wander target is used.
            Burrows.Burrow burrow = MouseHomeGoal.home(mouse);
            if (burrow == null) {
                return super.getPosition();
            }
            net.minecraft.util.RandomSource r = mouse.getRandom();
            // Up to 10 random pieces are tried; planned pieces, pieces whose box centre is over 40
            // blocks away and spots failing the footing test each use a try, and after 10 misses
            // null means no stroll this time.
            for (int tries = 0; tries < 10; tries++) {
                Burrows.Piece p = burrow.pieces.get(r.nextInt(burrow.pieces.size()));
                if (p.status == Burrows.Status.PLANNED) {
                    continue;
                }
                net.minecraft.world.phys.AABB box = BurrowPieces.box(burrow, p);
                if (box.getCenter().distanceToSqr(mouse.position()) > 40 * 40) {
                    continue;
                }
                BlockPos q = BlockPos.containing(box.minX + r.nextDouble() * box.getXsize(),
                        box.minY + 1, box.minZ + r.nextDouble() * box.getZsize());
                net.minecraft.world.level.Level level = mouse.level();
                // The spot must be free of collision, stand on a block with collision and have its
                // centre inside the burrow.
                if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                        && !level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty()
                        && burrow.contains(Vec3.atCenterOf(q))) {
                    return Vec3.atBottomCenterOf(q);
                }
            }
            return null;
        }
    }
}
