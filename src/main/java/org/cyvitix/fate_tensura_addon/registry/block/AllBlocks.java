/*
 * Registers the mod's block entity types in one deferred register, each built from a constructor
 * reference and the blocks allowed to host it. The suppliers run only when the register fires, and
 * each one reads blocks from Fate_tensura_addon at that point, so those blocks must already be
 * registered. Nothing here takes effect until BLOCK_ENTITY_TYPES is attached to the mod event bus.
 */
package org.cyvitix.fate_tensura_addon.registry.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.SaintGrailBlockEntity;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;

public class AllBlocks {
    /**
     * Every id below gets this namespace, so "holy_grail" becomes fate_tensura_addon:holy_grail.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fate_tensura_addon");

    /**
     * The registry id is holy_grail although the field says saint grail, and worlds store the id.
     * Passing null to build means no data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SaintGrailBlockEntity>> SAINT_GRAIL_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("holy_grail", () -> BlockEntityType.Builder.of(SaintGrailBlockEntity::new, (Block) Fate_tensura_addon.SAINT_GRAIL_BLOCK.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LocomotiveDepotBlockEntity>> LOCOMOTIVE_DEPOT_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("locomotive_depot", () -> BlockEntityType.Builder.of(LocomotiveDepotBlockEntity::new, (Block) Fate_tensura_addon.LOCOMOTIVE_DEPOT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AngrbodaBlockEntity>> ANGRBODA_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("steam_engine_angrboda", () -> BlockEntityType.Builder.of(AngrbodaBlockEntity::new, (Block) Fate_tensura_addon.STEAM_ENGINE_ANGRBODA.get()).build(null));

    /**
     * Six blocks share one type: the easel and the art frame, each in a default, small and large
     * size. Only the blocks listed are valid hosts.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArtDisplayBlockEntity>> ART_DISPLAY_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("art_display", () -> BlockEntityType.Builder.of(
                    ArtDisplayBlockEntity::new,
                    (Block) Fate_tensura_addon.EASEL.get(), (Block) Fate_tensura_addon.ART_FRAME.get(),
                    (Block) Fate_tensura_addon.EASEL_SMALL.get(), (Block) Fate_tensura_addon.ART_FRAME_SMALL.get(),
                    (Block) Fate_tensura_addon.EASEL_LARGE.get(), (Block) Fate_tensura_addon.ART_FRAME_LARGE.get()
            ).build(null));

    /**
     * The mining, lumber and farming stations and the guard post all create
     * WorkingStationBlockEntity under the single working_station id.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkingStationBlockEntity>> WORKING_STATION_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("working_station", () -> BlockEntityType.Builder.of(
                    WorkingStationBlockEntity::new,
                    (Block) Fate_tensura_addon.MINING_STATION.get(), (Block) Fate_tensura_addon.LUMBER_STATION.get(),
                    (Block) Fate_tensura_addon.FARMING_STATION.get(), (Block) Fate_tensura_addon.GUARD_POST.get()
            ).build(null));

}
