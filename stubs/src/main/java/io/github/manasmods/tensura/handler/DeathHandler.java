// Stand-in for Tensura's DeathHandler: a killer (or its master) gains existence points from the kill.
package io.github.manasmods.tensura.handler;

import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.jetbrains.annotations.Nullable;

public final class DeathHandler {
    private DeathHandler() {}

    /** Registered when Tensura loads. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> {
            LivingEntity dead = event.getEntity();
            LivingEntity gainer = getEntityGainingEP(dead, event.getSource());
            if (gainer != null) EnergyHelper.increaseMaxEP(gainer, EnergyHelper.getEPGain(gainer, dead));
        });
    }

    /** Who gains EP from the death: the killer, or the master of a subordinate killer; null for none. */
    @Nullable
    public static LivingEntity getEntityGainingEP(LivingEntity target, DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity killer) || killer == target) return null;
        UUID master = SubordinateHelper.getSubordinateOwnerUUID(killer);
        if (master != null && killer.level() instanceof ServerLevel level
                && level.getEntity(master) instanceof LivingEntity owner) return owner;
        return killer;
    }
}
