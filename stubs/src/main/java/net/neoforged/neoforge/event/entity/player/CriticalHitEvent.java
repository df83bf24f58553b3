// Stand-in for NeoForge's CriticalHitEvent: whether a player's attack is a critical hit, and its multiplier.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private float damageMultiplier;
    private boolean criticalHit;

    /** The host's vanilla rule sets the starting values: a critical hit deals 1.5 times the damage. */
    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean criticalHit) {
        super(player);
        this.target = target;
        this.damageMultiplier = damageMultiplier;
        this.criticalHit = criticalHit;
    }

    public Entity getTarget() {
        return target;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }

    public boolean isCriticalHit() {
        return criticalHit;
    }

    public void setCriticalHit(boolean criticalHit) {
        this.criticalHit = criticalHit;
    }
}
