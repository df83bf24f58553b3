// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods say which blocks and block entities expose
// which capabilities (mod bus). The providers are kept by the capability, which Level lookups ask.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /**
     * For the launcher: post on the mod bus after registration (the block entity types must be bound).
     * NeoForge's own providers for the vanilla containers come first, as NeoForge registers them.
     */
    public RegisterCapabilitiesEvent() {
        vanillaContainer(BlockEntityType.CHEST);
        vanillaContainer(BlockEntityType.FURNACE);
        vanillaContainer(BlockEntityType.BLAST_FURNACE);
        vanillaContainer(BlockEntityType.SMOKER);
    }

    /** NeoForge's part: a vanilla container's slots are its item handler, from any side. */
    private <BE extends BaseContainerBlockEntity> void vanillaContainer(BlockEntityType<BE> type) {
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (container, side) -> new InvWrapper(container));
    }

    /** Every block entity of the type exposes what the provider gives. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.addBlockEntityProvider(type, (ICapabilityProvider<? super BlockEntity, C, T>) provider);
    }

    /** Each of the blocks exposes what the provider gives. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        if (blocks.length == 0) throw new IllegalArgumentException("Must register at least one block");
        for (Block block : blocks) capability.addBlockProvider(block, provider);
    }
}
