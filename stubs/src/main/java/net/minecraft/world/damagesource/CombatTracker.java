// Stand-in for Minecraft's CombatTracker: the damage a living entity took recently.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<CombatEntry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Only appends an entry; unlike Minecraft, no fall location or distance is stored and no
     * combat state is tracked.
     */
    public void recordDamage(DamageSource source, float damage) {
        entries.add(new CombatEntry(source, damage, mob.tickCount));
    }

    public record CombatEntry(DamageSource source, float damage, int tick) {
    }
}
