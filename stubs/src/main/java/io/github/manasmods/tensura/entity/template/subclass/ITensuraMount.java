// Stand-in for Tensura's ITensuraMount: a mount its rider steers, flying ones included.
package io.github.manasmods.tensura.entity.template.subclass;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface ITensuraMount {
    /** A flying mount sinks while its rider asks it down. */
    default void descending(Entity self, Player rider) {
        self.setDeltaMovement(self.getDeltaMovement().add(0, -0.15, 0));
    }
}
