// Stand-in for Tensura's TensuraGlobalAttributeIds: ids of attribute modifiers Tensura's skills share.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.resources.ResourceLocation;

public final class TensuraGlobalAttributeIds {
    private TensuraGlobalAttributeIds() {}

    /** The analysis-level modifier analysing skills put on their holder. */
    public static final ResourceLocation ANALYSIS = ResourceLocation.fromNamespaceAndPath("tensura", "analysis");
}
