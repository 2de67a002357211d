// Stand-in for Minecraft's FoodData: the hunger level.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int v) {
        foodLevel = v;
    }
}
