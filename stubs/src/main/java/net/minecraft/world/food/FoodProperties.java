// Stand-in for the host class net.minecraft.world.food.FoodProperties: only the members this project calls.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
