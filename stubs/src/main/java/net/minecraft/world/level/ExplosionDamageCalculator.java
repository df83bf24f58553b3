// Stand-in for Minecraft's ExplosionDamageCalculator: decides which entities an explosion hurts.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }
}
