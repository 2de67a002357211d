// Stand-in for Minecraft's FoodData: the hunger level.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public void setFoodLevel(int v) {
        foodLevel = v;
    }
}
