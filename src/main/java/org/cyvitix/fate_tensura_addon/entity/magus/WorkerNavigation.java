package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.tensura.entity.ai.navigator.SwimmableGroundNavigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

import org.jetbrains.annotations.Nullable;

/**
 * The navigation every Magus worker walks the world with.
 * <p>
 * Tensura's {@link SwimmableGroundNavigation} with floating and door use enabled, a node budget of at least
 * {@code RANGE * 16} visited nodes, and a path search range of at least {@link #RANGE} blocks.
 */
public class WorkerNavigation extends SwimmableGroundNavigation {
    /** The minimum path search range, in blocks. */
    public static final int RANGE = 80;

    public WorkerNavigation(Mob mob, Level level) {
        super(mob, level);
        // Float in water and pass through or open doors.
        this.setCanFloat(true);
        this.setCanPassDoors(true);
        this.setCanOpenDoors(true);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // The node budget never falls below 80 * 16 = 1280.
        return super.createPathFinder(Math.max(maxVisitedNodes, RANGE * 16));
    }

    @Nullable
    @Override
    protected Path createPath(Set<BlockPos> targets, int region, boolean inAir, int accuracy) {
        // Search at least RANGE blocks, or further if the mob's follow range is larger.
        return createPath(targets, region, inAir, accuracy,
                (float) Math.max(RANGE, mob.getAttributeValue(Attributes.FOLLOW_RANGE)));
    }
}
