// Stand-in for NeoForge's ExplosionEvent: an explosion in a level (Detonate: its blocks are known).
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The explosion is about to destroy its blocks; handlers may take positions out of the list. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        /** The explosion's own block list (its getToBlow()): the host destroys what is left in it. */
        public Detonate(Level level, net.minecraft.world.level.Explosion explosion, List<net.minecraft.world.entity.Entity> entities) {
            this(level, explosion.getToBlow());
        }

        /** The list is the one the host destroys afterwards. */
        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
