// Stand-in for Tensura's EngravingHelper: engravings (Tensura's enchantments) put on equipment.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class EngravingHelper {
    private EngravingHelper() {}

    /** Engraves a curse of that level on the stack (kept in its custom data); a stronger curse is kept. */
    public static void applyCurseEngraving(LivingEntity entity, ItemStack stack, int level) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt("TensuraCurseEngraving", Math.max(level, tag.getInt("TensuraCurseEngraving"))));
    }
}
