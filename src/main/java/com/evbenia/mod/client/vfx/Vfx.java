package com.evbenia.mod.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evbenia.mod.client.render.Draw;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for client-side spell visual effects.
 *
 * <p>The lifecycle is simple: {@link #tick} spawns particles and advances
 * state, {@link #render} draws the geometry, and {@link #done()} decides when
 * the effect is removed.
 */
public abstract class Vfx {
    protected final Vec3 pos;
    protected final int color;
    protected final Style style;
    protected int age = 0;
    protected final int life;

    protected Vfx(Vec3 pos, int color, int life) {
        this.pos = pos;
        // Stored as RGB with alpha stripped. Style still receives the value as passed.
        this.color = color & 0xFFFFFF;
        this.style = Style.of(color);
        // life is at least 1, so progress() never divides by zero.
        this.life = Math.max(1, life);
    }

    /** Per-tick: spawn particles (client-side only) and advance state. */
    public void tick(ClientLevel level) {
        // Subclasses call this last, so their own tick logic sees the age before the increment.
        age++;
    }

    /** Render ribbons/tubes/quads for this frame. */
    public void render(Draw d) {
    }

    /** Optional dark layer: alpha ribbons/slabs that carve a contour against
     *  any background. */
    public void renderDark(Draw d) {
    }

    /** Airborne real block models, drawn through Minecraft's buffer source
     *  rather than {@link Draw}. */
    public void renderBlocks(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
    }

    /** True once the effect should be removed from the client list. */
    public boolean done() {
        return age >= life;
    }

    /** Normalized age in [0,1] for animation curves. */
    protected float progress(float partial) {
        // Clamped at 1 so curves hold their final value on the last partial frame.
        return Math.min(1f, (age + partial) / life);
    }

    protected static float easeOut(float t) { return 1f - (1f - t) * (1f - t) * (1f - t); }
    protected static float easeIn(float t) { return t * t; }

    /** Hold at full alpha until {@code fadeStart}, then fade to 0 by end. */
    protected static float fade(float t, float fadeStart) {
        if (t < fadeStart) return 1f;
        // fadeStart must be below 1. Example: fade(0.65, 0.3) = 1 - 0.35/0.7 = 0.5.
        return Math.max(0f, 1f - (t - fadeStart) / (1f - fadeStart));
    }
}
