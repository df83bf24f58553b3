package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A place that builds workshop blueprints.
 */
public interface BuildSite {
    BlockPos getBlockPos();

    Direction front();

    /** The owner, or null if none is set. */
    @Nullable UUID owner();

    /** The blueprints still to build. */
    List<WorkshopBlueprint> plans();

    /** The blueprints already built. */
    List<WorkshopBlueprint> builtPlans();

    boolean buildWork(ServerLevel level);

    void nothingToBuild(long gameTime);

    void builtSomething();

    void lack(String item, long amount);

    /** Where this build's materials are stored. */
    AABB storeArea();

    /** The block a slot should be built with; null when there is no preference. */
    @Nullable default Block preferred(WorkshopBlueprint.Slot slot) { return null; }

    /** The first plan. */
    default WorkshopBlueprint nextShell() {
        // Throws if plans() is empty, so callers must check for that first.
        return plans().get(0);
    }
}
