// Stand-in for Minecraft's ItemProperties: the item model properties registered per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        // Only stored here; Minecraft reads entries back through getProperty.
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, property);
    }
}
