/*
 * Plays looping menu ambience through a single static current instance. ensurePlaying reuses a
 * playing instance or starts a new one. fadeOut, or any loaded world, sets fading. Each tick then
 * raises the volume by 0.008 toward 0.55 (about 68 ticks from 0.01) or lowers it by 0.025 until
 * the sound stops (about 22 ticks from full).
 */
package com.evbenia.mod.client.menu;

import com.evbenia.mod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Looping menu ambience. Fades out on request, or as soon as a world is loaded.
 */
public final class MenuAmbientSound extends AbstractTickableSoundInstance {

    private static final float TARGET_VOLUME = 0.55F;
    private static MenuAmbientSound current;

    private boolean fading;

    private MenuAmbientSound(net.minecraft.sounds.SoundEvent event) {
        super(event, SoundSource.AMBIENT, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        this.volume = 0.01F;
        // Relative with no attenuation, so the volume does not depend on listener position.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    /** Start menu ambience if it is not already playing. */
    public static void ensurePlaying() {
        // A still-playing instance has its fade cancelled instead of a second copy being started.
        if (current != null && !current.isStopped()) {
            current.fading = false;
            return;
        }
        DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> holder =
                ModSounds.get("menu_ambient");
        // If no sound is registered under that key, nothing plays.
        if (holder == null) return;
        current = new MenuAmbientSound(holder.get());
        Minecraft.getInstance().getSoundManager().play(current);
    }

    /** Request a fade-out (e.g. when entering the world). */
    public static void fadeOut() {
        if (current != null) current.fading = true;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Checked on every tick, so a fade cancelled by ensurePlaying is re-armed while a world is
        // loaded.
        if (mc.level != null) fading = true; // safety: never loop into the world

        if (fading) {
            this.volume -= 0.025F;
            if (this.volume <= 0.005F) {
                // Clears the shared reference only if it still points here, so a stopping older
                // instance cannot drop a newer one.
                if (current == this) current = null;
                this.stop();
            }
        } else if (this.volume < TARGET_VOLUME) {
            this.volume = Math.min(TARGET_VOLUME, this.volume + 0.008F);
        }
    }
}
