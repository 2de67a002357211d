// Stand-in for Minecraft's SoundManager: records every sound played (by id) and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** Ids of the sounds played, in order ("evbenia:slash_light"); the host may read and clear it. */
    public final List<String> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound.getLocation().toString());
        if (sound instanceof TickableSoundInstance t) ticking.add(t);
    }

    /** Ticks the tickable sounds (not while paused) and drops the stopped ones. */
    public void tick(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance t : new ArrayList<>(ticking)) {
            if (!t.isStopped()) t.tick();
        }
        ticking.removeIf(TickableSoundInstance::isStopped);
    }
}
