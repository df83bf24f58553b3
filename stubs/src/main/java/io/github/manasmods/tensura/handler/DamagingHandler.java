// Stand-in for Tensura's DamagingHandler: no friendly fire between a master and its subordinates.
package io.github.manasmods.tensura.handler;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;

public final class DamagingHandler {
    private DamagingHandler() {}

    /** Registered when Tensura loads. */
    public static void init() {
        EntityEvents.LIVING_PRE_DAMAGED.register((entity, source, amount) ->
                source.getEntity() instanceof LivingEntity attacker
                        && SubordinateHelper.isSubordinate(entity, attacker, TensuraStorages.getExistenceFrom(entity))
                        ? EventResult.interruptFalse() : EventResult.pass());
    }
}
