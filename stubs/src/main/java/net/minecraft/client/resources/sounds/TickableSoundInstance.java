// Stand-in for Minecraft's TickableSoundInstance: a sound that updates itself each tick until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
