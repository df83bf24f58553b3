// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: mods add items to a creative tab (mod bus).
package net.neoforged.neoforge.event;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.Output output;

    /**
     * For the launcher: one per creative tab, after registration. Made as the creative inventory
     * builds the tab: the tab lists its display items, and what the handlers accept follows them.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
        this.output = tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds one of the item to the tab (the supplier is read now, so its holder must be bound). */
    public void accept(Supplier<? extends ItemLike> item) {
        output.accept(new ItemStack(item.get()));
    }
}
