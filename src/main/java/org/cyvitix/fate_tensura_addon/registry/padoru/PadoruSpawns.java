/*
 * Tells the game where Padoru may spawn naturally. The annotation subscribes this class to the mod
 * event bus, and its handler adds a placement rule when the spawn-placement registration event
 * fires.
 */
package org.cyvitix.fate_tensura_addon.registry.padoru;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** Natural-spawn placement for Padoru. */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD)
public final class PadoruSpawns {

    private PadoruSpawns() {
    }

    /** Registers Padoru's ground spawn placement, replacing any existing rule. */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent event) {
        // Padoru spawns on solid ground at the top of the motion-blocking heightmap, which ignores
        // leaves. Each candidate position must also pass PadoruEntity.canSpawn.
        event.register((EntityType) AllEntities.PADORU.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PadoruEntity::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
