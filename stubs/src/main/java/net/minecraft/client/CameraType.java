// Stand-in for Minecraft's CameraType: first person, or third person behind the player.
package net.minecraft.client;

public enum CameraType {
    /**
     * Lacks the game's THIRD_PERSON_FRONT.
     */
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }

    /** The next type, as the perspective key steps through them. */
    public CameraType cycle() {
        return values()[(ordinal() + 1) % values().length];
    }
}
