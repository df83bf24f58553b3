package org.cyvitix.fate_tensura_addon.item.tamamo;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * The talisman and ink items for each of the five ranks. Any rank past the
 * fourth maps to the top one.
 */
public final class TalismanRanks {
    /**
     * Valid ranks are 0 to 4.
     */
    public static final int COUNT = 5;

    private TalismanRanks() {
    }

    public static Item talisman(int rank) {
        return switch (rank) {
            case 0 -> MagusBlocks.TALISMAN.get();
            case 1 -> MagusBlocks.GLOWING_TALISMAN.get();
            case 2 -> MagusBlocks.MAGIC_TALISMAN.get();
            case 3 -> MagusBlocks.HIGH_MAGIC_TALISMAN.get();
            // The default branch also catches negative ranks, so they map to the top talisman too.
            default -> MagusBlocks.PURE_MAGIC_TALISMAN.get();
        };
    }

    public static Item ink(int rank) {
        return switch (rank) {
            // The two lowest ranks use vanilla ink sacs.
            case 0 -> Items.INK_SAC;
            case 1 -> Items.GLOW_INK_SAC;
            case 2 -> MagusBlocks.MAGIC_INK.get();
            case 3 -> MagusBlocks.HIGH_MAGIC_INK.get();
            default -> MagusBlocks.PURE_MAGIC_INK.get();
        };
    }
}
