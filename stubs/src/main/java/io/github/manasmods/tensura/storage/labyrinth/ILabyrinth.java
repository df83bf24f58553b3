// Stand-in for Tensura's ILabyrinth: a level's labyrinth (the dungeon dimension) and its entrances.
package io.github.manasmods.tensura.storage.labyrinth;

import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** The stand-in host generates no labyrinth, so none is ever loaded and it has no entrances. */
public class ILabyrinth {
    @Nullable
    private Vec3 entrancePos;
    @Nullable
    private Vec3 passedEntrancePos;

    public boolean isLoaded() { return entrancePos != null; }

    @Nullable
    public Vec3 getEntrancePos() { return entrancePos; }

    @Nullable
    public Vec3 getPassedEntrancePos() { return passedEntrancePos; }
}
