// Stand-in for SmartBrainLib's BrainActivityGroup: the behaviours of one brain activity (core, idle or fight).
package net.tslat.smartbrainlib.api.core;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

/**
 * Core behaviours run every brain tick; idle ones while the owner has no attack target; fight
 * ones while it has one. Which is which follows from the owner method that returns the group.
 *
 * <p>The factories take behaviours of the owner's type or of a subtype ({@code ? extends T}): that
 * is what lets an entity-typed lambda in a chained builder call see the owner's own type when
 * the group's type is only bounded ({@code BrainActivityGroup<? extends Owner>}). Behaviours
 * written for a supertype come in through their builder methods, which narrow.
 */
public class BrainActivityGroup<T extends LivingEntity> {
    private final List<ExtendedBehaviour<? extends T>> behaviours;

    private BrainActivityGroup(List<ExtendedBehaviour<? extends T>> behaviours) {
        this.behaviours = behaviours;
    }

    public List<ExtendedBehaviour<? extends T>> getBehaviours() {
        return behaviours;
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> coreTasks(ExtendedBehaviour<? extends T>... behaviours) {
        return new BrainActivityGroup<T>(List.of(behaviours));
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> idleTasks(ExtendedBehaviour<? extends T>... behaviours) {
        return new BrainActivityGroup<T>(List.of(behaviours));
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> fightTasks(ExtendedBehaviour<? extends T>... behaviours) {
        return new BrainActivityGroup<T>(List.of(behaviours));
    }
}
