// Stand-in for Minecraft's DifficultyInstance: the local difficulty a spawn is finalized with.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;

    /**
     * Takes the effective value; Minecraft computes it.
     */
    public DifficultyInstance(float effective) {
        this.effective = effective;
    }
}
