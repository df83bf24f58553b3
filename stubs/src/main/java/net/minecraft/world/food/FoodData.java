// Stand-in for Minecraft's FoodData: a player's hunger (0-20), saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** Adds the food, capped at 20; saturation grows too but never past the food level. */
    public void eat(int nutrition, float saturation) {
        this.foodLevel = Math.min(foodLevel + nutrition, 20);
        this.saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    /** Every 4 exhaustion costs a point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            this.foodLevel = tag.getInt("foodLevel");
            this.saturationLevel = tag.getFloat("foodSaturationLevel");
            this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
}
