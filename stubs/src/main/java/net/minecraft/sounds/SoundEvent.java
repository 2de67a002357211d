// Stand-in for Minecraft's SoundEvent: a sound id with its hearing range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation id) {
        // Fixed at 16 here; Minecraft's variable range grows with volume.
        return new SoundEvent(id, 16F);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation id, float range) {
        return new SoundEvent(id, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }
}
