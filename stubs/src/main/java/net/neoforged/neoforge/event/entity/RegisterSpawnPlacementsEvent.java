// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: mods set where their mob types may spawn (mod bus).
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    /** For the launcher: post on the mod bus after registration; getPlacements() holds the rules. */
    public RegisterSpawnPlacementsEvent() {}

    /** Sets the type's spawn rule; REPLACE drops any rule it had. */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        placements.put(entityType, new Placement<>(placementType, heightmap, predicate));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }

    /** One mob type's spawn rule. */
    public record Placement<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate) {
    }

    /** How a rule combines with one already there. */
    public enum Operation {
        REPLACE
    }
}
