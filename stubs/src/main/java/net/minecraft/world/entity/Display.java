// Stand-in for Minecraft's Display entities: an item display keeps its item and display settings from the tag it loads.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps only the raw transformation compound and the view range; Minecraft's Display also saves
 * billboard, brightness, shadow and interpolation settings, and it decodes the transformation and
 * item_display rather than keeping raw values.
 */
public abstract class Display extends Entity {
    private CompoundTag transformation = new CompoundTag();
    private float viewRange = 1.0F;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("transformation")) this.transformation = tag.getCompound("transformation").copy();
        if (tag.contains("view_range")) this.viewRange = tag.getFloat("view_range");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("transformation", transformation.copy());
        tag.putFloat("view_range", viewRange);
    }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.EMPTY;
        private String itemDisplay = "none";

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("item")) this.item = ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
            if (tag.contains("item_display")) this.itemDisplay = tag.getString("item_display");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!item.isEmpty()) tag.put("item", item.save(registryAccess()));
            tag.putString("item_display", itemDisplay);
        }
    }
}
