// Stand-in for NeoForge's LivingShieldBlockEvent: an entity's shield is about to block (or not) a hit.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    /**
     * Final here, with no setter, unlike NeoForge's event, which has setBlockedDamage.
     */
    private final float blockedDamage;
    private boolean blocked;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageSource source, float blockedDamage, boolean blocked) {
        super(blocker);
        this.source = source;
        this.blockedDamage = blockedDamage;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
