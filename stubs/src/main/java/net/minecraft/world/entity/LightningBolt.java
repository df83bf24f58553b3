// Stand-in for Minecraft's LightningBolt: a strike that (unless visual only) sets nearby entities alight, then vanishes.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        // Hits entities on the first tick only and lights no blocks, unlike Minecraft.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel server) {
            for (Entity entity : server.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                entity.thunderHit(server, this);
            }
        }
        if (--life < 0) discard();
    }
}
