/*
 * Creates the mod's deferred registers for structure types and structure piece types, and
 * registers two structures, each with its own piece type. Each structure type is a one-method type
 * that returns the structure class's codec, and each piece type loads a saved piece through the
 * piece class's single-argument tag constructor. The holders resolve only after registration, so
 * pieces read them with get() when they are constructed, not in static initialisers.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registries for the hand-crafted worldgen structures and their pieces:
 * <p>
 *   - {@link #ROGUE_WORKSHOP}: the rogue workshop, built by {@link RogueWorkshopPiece}.
 *   - {@link #BELL_SHRINE}: a wilderness shrine enshrining one Pilgrimage Bell, built by
 *     {@link BellShrinePiece}.
 */
public final class AllStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "fate_tensura_addon");

    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "fate_tensura_addon");

    /**
     * Nested lambdas: the outer one is the supplier the register calls, and the inner one is the
     * StructureType itself, whose only method returns the codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<RogueWorkshopStructure>> ROGUE_WORKSHOP =
            STRUCTURE_TYPES.register("rogue_workshop", () -> () -> RogueWorkshopStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> ROGUE_WORKSHOP_PIECE =
            PIECES.register("rogue_workshop",
                    () -> (StructurePieceType.ContextlessType) RogueWorkshopPiece::new);

    public static final DeferredHolder<StructureType<?>, StructureType<BellShrineStructure>> BELL_SHRINE =
            STRUCTURE_TYPES.register("bell_shrine", () -> () -> BellShrineStructure.CODEC);

    /**
     * The cast picks ContextlessType, so the CompoundTag constructor fits the load signature and
     * the serialization context is ignored.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> BELL_SHRINE_PIECE =
            PIECES.register("bell_shrine",
                    () -> (StructurePieceType.ContextlessType) BellShrinePiece::new);

    private AllStructures() {}
}
