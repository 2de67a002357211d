/*
 * Paints animated backdrop scenes for skill cards. render() clips drawing to the card rect, lays
 * down a vertical gradient tinted from the class's first color, and dispatches on the ClassType to
 * one painter per class. Each painter then picks one of four scenes by slot: 0, 1, 2, or anything
 * else. Scenes are built from shared helpers (sparks, snow, rays, rings, bolt, pillars, spikes,
 * stars, vine) plus direct UiKit calls. Nothing is stored between frames: positions come from the
 * time value t and from UiKit.rnd called with fixed integer seeds, and the strength a is
 * multiplied into the alpha of every layer.
 */
package com.evbenia.mod.client.screen.ui;

import com.evbenia.mod.rpg.ClassType;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Animated per-class scene painters for the skill cards.
 */
public final class SkillBackdrop {
  /**
   * Static-only holder; the private constructor keeps it from being instantiated.
   */
  private SkillBackdrop() {}

  /** Paints a class/slot scene into the given rect, clipped to it, at the given strength. */
  public static void render(GuiGraphics g, ClassType t, int slot, int x, int y, int w, int h, float time,
      float a) {
    // Bails out before enableScissor, so a skipped card never leaves a scissor region open. A rect
    // smaller than 4 px on either side, or a strength of 0.01 or less, draws nothing at all.
    if (w < 4 || h < 4 || a <= 0.01f) return;
    // Every painter and helper below runs between this call and disableScissor, so shapes that
    // deliberately start off-card (speed lines at x-40, meteors above y) are cut at the card edge.
    g.enableScissor(x, y, x + w, y + h);
    int c1 = t.color, c2 = t.color2;
    // Base layer drawn under every scene: a top colour made from c1 through UiKit.shade with 0.20,
    // fading to a near-black bottom. Both ends are scaled by a.
    g.fillGradient(x, y, x + w, y + h, UiKit.argb(a, UiKit.shade(c1, 0.20f)), UiKit.argb(a, 0x05050A));
    // Centre point in float so odd widths keep the half pixel; painters use it as the default
    // anchor.
    float cx = x + w / 2f, cy = y + h / 2f;
    switch (t) {
      case PALADIN -> paladin(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      // SHADOW is the only class whose second colour is replaced: shadow() gets a fixed red in
      // place of t.color2 and names that parameter red.
      case SHADOW -> shadow(g, slot, x, y, w, h, cx, cy, time, c1, 0xFF3050, a);
      case FLAME -> flame(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case STORM -> storm(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case FROST -> frost(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case VERDANT -> verdant(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case BLOOD -> blood(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case EARTH -> earth(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case ASTRAL -> astral(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
      case STEEL -> steel(g, slot, x, y, w, h, cx, cy, time, c1, c2, a);
    }
    // Must pair with enableScissor above; any new early return placed between the two would leave
    // the clip active for later GUI drawing.
    g.disableScissor();
  }

  // ---- particle / fx helpers ------------------------------------------------------------------

  private static void sparks(GuiGraphics g, int x, int y, int w, int h, float t, int rgb, int n,
      float speed, boolean up, float size, float a, int seed) {
    // Each particle i reads its own group of UiKit.rnd seeds (seed+i*3, +1, +2 and seed+i*7+5), so
    // two calls with different seed arguments scatter differently.
    for (int i = 0; i < n; i++) {
      float px = x + UiKit.rnd(seed + i * 3 + 1) * w;
      // The phase advances with t, scaled by speed and a per-particle factor of 0.5 plus a random
      // share, and is offset by a random start so particles do not move in lockstep.
      float ph = UiKit.frac(t * 0.012f * speed * (0.5f + UiKit.rnd(seed + i * 3 + 2))
          + UiKit.rnd(seed + i * 3));
      // With up=true a particle climbs from the bottom edge (ph near 0) toward the top; otherwise
      // it falls from the top.
      float py = up ? y + h - ph * h : y + ph * h;
      // sin(PI*ph) gives zero alpha at both ends of the trip and full strength a at ph=0.5, so
      // particles fade in and out instead of popping.
      float al = (float) Math.sin(Math.PI * ph) * a;
      // Size is 1 px plus a random share of size. For example, size 2.5 with a random draw of 0.5
      // gives s=2.25.
      float s = 1 + UiKit.rnd(seed + i * 7 + 5) * size;
      UiKit.rect(g, px - s / 2, py - s / 2, s, s, UiKit.argb(al * 0.9f, UiKit.mix(rgb, 0xFFFFFF, 0.5f)));
      // Only particles larger than 1.8 px get a halo. s=2.25 passes and gets a 4.5 px square at
      // one fifth of the particle's alpha, drawn over the core square.
      if (s > 1.8f)
        UiKit.rect(g, px - s, py - s, s * 2, s * 2, UiKit.argb(al * 0.2f, rgb));
    }
  }

  private static void snow(GuiGraphics g, int x, int y, int w, int h, float t, int rgb, int n, float a) {
    for (int i = 0; i < n; i++) {
      // Snow uses seeds built only from i (i*5 ...), with no seed parameter. Calls with different
      // counts therefore place the same first flakes in the same spots.
      float ph = UiKit.frac(t * 0.008f * (0.6f + UiKit.rnd(i * 5 + 2)) + UiKit.rnd(i * 5));
      // Adds a horizontal sway of at most 5 px either way on top of the random column.
      float px = x + UiKit.rnd(i * 5 + 1) * w + (float) Math.sin(t * 0.05f + i) * 5;
      float py = y + ph * h;
      float s = 1 + UiKit.rnd(i * 5 + 3) * 2;
      float al = (float) Math.sin(Math.PI * ph) * a;
      UiKit.rect(g, px - s / 2, py - s / 2, s, s, UiKit.argb(al, UiKit.mix(rgb, 0xFFFFFF, 0.7f)));
      // The cross spikes only appear on flakes bigger than 2.2 px, reaching 1.2 times the flake
      // size on each side.
      if (s > 2.2f) { // tiny flake spikes
        UiKit.rect(g, px - s * 1.2f, py - 0.5f, s * 2.4f, 1, UiKit.argb(al * 0.6f, 0xFFFFFF));
        UiKit.rect(g, px - 0.5f, py - s * 1.2f, 1, s * 2.4f, UiKit.argb(al * 0.6f, 0xFFFFFF));
      }
    }
  }

  private static void rays(GuiGraphics g, float cx, float cy, float len, int n, float t, int rgb,
      float a) {
    for (int i = 0; i < n; i++) {
      // Rays are spaced evenly at 2π/n and the whole fan turns slowly with t. n=0 draws nothing,
      // since the division runs only inside the loop.
      float ang = t * 0.012f + i * (float) (Math.PI * 2) / n;
      // Ray length breathes between 0.2 and 1.0 times len (0.6 ± 0.4), with each ray offset in
      // phase by i*1.7.
      float l = len * (0.6f + 0.4f * (float) Math.sin(t * 0.07f + i * 1.7f));
      // Each ray starts 6 px out from the centre and is drawn twice: a faint 3 px line at 0.10
      // alpha under a 1 px, whitened line at 0.45 alpha.
      UiKit.line(g, cx + (float) Math.cos(ang) * 6, cy + (float) Math.sin(ang) * 6,
          cx + (float) Math.cos(ang) * l, cy + (float) Math.sin(ang) * l, 3, UiKit.argb(a * 0.10f, rgb));
      UiKit.line(g, cx + (float) Math.cos(ang) * 6, cy + (float) Math.sin(ang) * 6,
          cx + (float) Math.cos(ang) * l, cy + (float) Math.sin(ang) * l, 1,
          UiKit.argb(a * 0.45f, UiKit.mix(rgb, 0xFFFFFF, 0.5f)));
    }
  }

  /** Expanding concentric rings; each ring fades as it grows. */
  private static void rings(GuiGraphics g, float cx, float cy, float maxR, float squash, int n, float t,
      float period, int rgb, float a) {
    for (int i = 0; i < n; i++) {
      // Adding i/n staggers the rings evenly through the cycle, so n=3 keeps three rings one third
      // of a cycle apart. A larger period slows the expansion.
      float ph = UiKit.frac(t / period + (float) i / n);
      // The radius grows from 0 toward maxR through UiKit.smooth of the phase. The vertical radius
      // is then multiplied by squash to flatten it into a ground ellipse.
      float r = maxR * UiKit.smooth(ph);
      // Alpha a*(1-ph) makes each ring vanish as it reaches full size, which hides the jump back
      // to a small ring.
      UiKit.arc(g, cx, cy, r, r * squash, 0, (float) (Math.PI * 2), 1.4f, rgb, a * (1 - ph), false);
    }
  }

  /** Jagged bolt between two points. */
  private static void bolt(GuiGraphics g, float x1, float y1, float x2, float y2, int seed, float amp,
      int rgb, float a) {
    // Nine segments per bolt. Passing the same seed redraws the same jag pattern, which is why
    // callers change seed with a tick to re-strike.
    int segs = 9;
    float dx = x2 - x1, dy = y2 - y1, len = (float) Math.hypot(dx, dy);
    // A bolt shorter than 2 px is skipped, which also keeps the normal below from dividing by a
    // length near zero.
    if (len < 2) return;
    // (nx, ny) is the unit normal to the bolt direction; offsets are applied along it so jags sit
    // sideways to the bolt.
    float nx = -dy / len, ny = dx / len;
    float px = x1, py = y1;
    for (int k = 1; k <= segs; k++) {
      float f = (float) k / segs;
      // The last point gets zero offset, so the bolt always ends exactly at (x2, y2). Other points
      // shift by up to amp either way, scaled from a UiKit.rnd draw keyed on seed*31+k.
      float off = k == segs ? 0 : (UiKit.rnd(seed * 31 + k) - 0.5f) * 2 * amp;
      float x = x1 + dx * f + nx * off, y = y1 + dy * f + ny * off;
      // Each segment connects the previous point to the new one, so the bolt is one continuous
      // chain.
      UiKit.glowLine(g, px, py, x, y, 1.2f, rgb, a);
      px = x;
      py = y;
    }
  }

  /** Rising pillar bars. */
  private static void pillars(GuiGraphics g, int x, int y, int w, int h, float t, int n, int rgb, int rgb2,
      float a, float maxFrac, boolean wave) {
    // Each bar owns a column of width w/n. For example, w=90 and n=9 give 10 px columns, with bars
    // starting 1.5 px into each column and 7 px wide.
    float bw = (float) w / n;
    for (int i = 0; i < n; i++) {
      // Fixed per-bar height factor between 0.35 and 1.0, keyed on i, so bars keep their relative
      // heights frame to frame.
      float base = 0.35f + 0.65f * UiKit.rnd(i * 11 + 4);
      // wave=true makes heights bob on a sine offset per bar. Otherwise each bar rises through a
      // smoothed ramp that starts at a random offset.
      float ph = wave ? 0.5f + 0.5f * (float) Math.sin(t * 0.09f + i * 1.3f)
          : UiKit.smooth(UiKit.frac(t / 55.0f + UiKit.rnd(i * 7) * 0.5f) * 1.6f);
      // Caps the non-wave ramp at 1, so once risen a bar holds full height for the rest of its
      // cycle.
      if (!wave)
        ph = Math.min(1f, ph);
      // Height runs from 40% to 100% of h*maxFrac*base. For example, h=60, maxFrac=0.75 and base=1
      // give 18 px at ph=0 and 45 px at ph=1.
      float hh = h * maxFrac * base * (0.4f + 0.6f * ph);
      float bx = x + i * bw + bw * 0.15f;
      // The gradient's top alpha is a*0.0, so each bar fades from transparent at its tip to 0.75*a
      // at the card bottom.
      g.fillGradient(Math.round(bx), Math.round(y + h - hh), Math.round(bx + bw * 0.7f), y + h,
          UiKit.argb(a * 0.0f, rgb2), UiKit.argb(a * 0.75f, rgb));
      // bright core stripe
      UiKit.rect(g, bx + bw * 0.28f, y + h - hh, bw * 0.14f, hh, UiKit.argb(a * 0.5f,
          UiKit.mix(rgb2, 0xFFFFFF, 0.6f)));
    }
  }

  /** Rising spikes. */
  private static void spikes(GuiGraphics g, int x, int y, int w, int h, float t, int n, int rgb, float a) {
    for (int i = 0; i < n; i++) {
      // Each spike is centred in its own column of width w/n.
      float cxs = x + (i + 0.5f) * w / n;
      // The random offset subtracted per spike staggers their rise. Multiplying by 2.2 means the
      // smoothed value saturates early, and the min below holds it at full height.
      float grow = UiKit.smooth(UiKit.frac(t / 70.0f - UiKit.rnd(i * 13) * 0.5f) * 2.2f);
      // Full spike height is between 25% and 80% of h, chosen once per spike.
      float hh = h * (0.25f + 0.55f * UiKit.rnd(i * 9 + 1)) * Math.min(1f, grow);
      // spike triangle approximated with rects narrowing upward
      float bw = (float) w / n * 0.9f;
      // Builds the triangle one pixel row at a time from the bottom edge upward; (int) hh rows are
      // drawn, so a spike under 1 px draws none.
      for (int k = 0; k < (int) hh; k++) {
        float f = (float) k / Math.max(1, (int) hh);
        // Half-width shrinks linearly from bw/2 at the base to 0 at the top. Colour shifts toward
        // white by up to 60% and alpha drops from 0.85a to 0.35a.
        float half = bw * 0.5f * (1 - f);
        int col = UiKit.mix(rgb, 0xFFFFFF, f * 0.6f);
        g.fill(Math.round(cxs - half), y + h - k - 1, Math.round(cxs + half), y + h - k,
            UiKit.argb(a * (0.35f + 0.5f * (1 - f)), col));
      }
      // A 1 px white centre line is added only to spikes taller than 3 px.
      if ((int) hh > 3)
        g.fill(Math.round(cxs), y + h - (int) hh, Math.round(cxs) + 1, y + h,
            UiKit.argb(a * 0.8f, 0xFFFFFF));
    }
  }

  // ---- per-class painters ---------------------------------------------------------------------

  private static void paladin(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy,
      float t, int c1, int c2, float a) {
    // r, the shorter side of the card, sizes orbs and rings so they stay round and inside the card
    // on wide or tall cards.
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // cone arc sweep, rising sparks
        // A 48-unit cycle drives the sweep: the cone opens through smooth(ph*1.4), then fades
        // through the smoothed term that starts at ph=0.55.
        float ph = UiKit.frac(t / 48f);
        float sweep = (float) (Math.PI * 1.05) * UiKit.smooth(ph * 1.4f);
        float fade = 1 - UiKit.smooth((ph - 0.55f) * 2.2f);
        float apexY = cy + h * 0.25f, apexX = cx;
        // The start angle 3.39292 is about 1.08π. The outer arc reaches up to 1.05π of sweep, with
        // a thinner c2 arc inside at 90% of the sweep.
        UiKit.arc(g, apexX, apexY, w * 0.42f, h * 0.55f, -3.39292f, sweep, 7, c1, a * fade, true);
        UiKit.arc(g, apexX, apexY, w * 0.34f, h * 0.45f, -3.39292f, sweep * 0.9f, 3, c2, a * fade, true);
        sparks(g, x, y, w, h, t, c2, 22, 1.4f, true, 2.5f, a, 11);
      }
      case 1 -> { // aura orb + expanding rings
        // Rings are squashed to 0.55 height and centred low at 78% of h, below the orb at 70%, so
        // they read as a ground aura.
        rings(g, cx, y + h * 0.78f, w * 0.48f, 0.55f, 3, t, 60f, c1, a);
        UiKit.glowOrb(g, cx, y + h * 0.70f, r * 0.10f, c2, a * (0.6f + 0.2f * (float) Math.sin(t * 0.12f)));
        sparks(g, x, y, w, h, t, c2, 18, 0.9f, true, 2f, a, 21);
      }
      case 2 -> { // rising pillars of light
        rings(g, cx, y + h * 0.85f, w * 0.55f, 0.28f, 3, t, 46f, c1, a);
        // Pillars cover only the middle three fifths of the width (integer division). For example,
        // w=100 gives a strip from x+20 that is 60 px wide.
        pillars(g, x + w / 5, y, w * 3 / 5, h, t, 9, c1, c2, a, 0.75f, false);
        sparks(g, x, y, w, h, t, c2, 26, 1.8f, true, 3f, a, 31);
      }
      default -> { // dome + beams
        // The pulse scales the orb radius by 0.88 to 1.12.
        float pulse = 1 + 0.12f * (float) Math.sin(t * 0.15f);
        UiKit.glowOrb(g, cx, y + h * 0.28f, r * 0.17f * pulse, c2, a);
        rays(g, cx, y + h * 0.28f, Math.max(w, h) * 0.9f, 14, t, c1, a);
        rings(g, cx, y + h * 0.28f, w * 0.6f, 1f, 3, t, 70f, c2, a * 0.8f);
        // This is the only paladin scene with falling sparks (up=false), coming down from the
        // dome.
        sparks(g, x, y, w, h, t, c2, 34, 0.7f, false, 3f, a, 41);
      }
    }
  }

  private static void shadow(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy,
      float t, int c1, int red, float a) {
    // r is the shorter card side; slash length, arc radii and the rift size all scale from it.
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // fast speed lines + dash particles
        // Nine diagonal speed lines, with every third (i = 0, 3, 6) in red.
        for (int i = 0; i < 9; i++) {
          float ph = UiKit.frac(t / 36f + i * 0.11f);
          float yy = y + (0.1f + 0.8f * UiKit.rnd(i * 5 + 1)) * h;
          // x travels from x-40 to x+w+40, so each line enters and leaves fully off-card and the
          // scissor hides both ends.
          float xx = x + ph * (w + 80) - 40;
          // Each line slants 20 px from tail to head. Its tail trails 46 to 76 px behind, and
          // alpha peaks mid-crossing.
          UiKit.glowLine(g, xx - 46 - 30 * UiKit.rnd(i), yy + 10, xx, yy - 10, 1.4f, i % 3 == 0 ? red : c1,
              a * (float) Math.sin(Math.PI * ph));
        }
        sparks(g, x, y, w, h, t, c1, 16, 1.2f, true, 2f, a, 51);
      }
      case 1 -> { // fading slash marks + remnants
        // n counts 9-unit steps of t. Each step spawns a new slash whose position and angle come
        // from UiKit.rnd keyed on the slash id.
        int n = (int) (t / 9f);
        for (int k = 0; k < 3; k++) {
          int id = n - k;
          // The three newest slashes are kept: k=0 is the current one and k=1, 2 are older.
          float age = UiKit.frac(t / 9f) + k;
          // Fade over three steps: the newest starts at full strength, and the oldest (age at
          // least 2) is at most one third. The max stops the value going negative.
          float f = Math.max(0, 1 - age / 3f);
          // Slash centres stay within the inner 60% of the card on both axes.
          float bx = x + (0.2f + 0.6f * UiKit.rnd(id * 7 + 1)) * w;
          float by = y + (0.2f + 0.6f * UiKit.rnd(id * 7 + 2)) * h;
          float ang = UiKit.rnd(id * 7 + 3) * 3.14f, l = r * (0.35f + 0.25f * UiKit.rnd(id * 7 + 4));
          UiKit.glowLine(g, bx - (float) Math.cos(ang) * l, by - (float) Math.sin(ang) * l,
              bx + (float) Math.cos(ang) * l, by + (float) Math.sin(ang) * l, 1.6f, k % 2 == 0 ? red : c1, a * f);
        }
        sparks(g, x, y, w, h, t, red, 12, 1f, false, 2f, a, 61);
      }
      case 2 -> { // whirling arcs around a glowing core
        for (int i = 0; i < 3; i++) {
          // Even rings spin one way and the middle ring the other. Each arc covers 2.3 rad, offset
          // by 2.1 rad per ring.
          float base = t * 0.09f * (i % 2 == 0 ? 1 : -1) + i * 2.1f;
          UiKit.arc(g, cx, cy, r * (0.28f + 0.11f * i), r * (0.28f + 0.11f * i) * 0.75f, base, 2.3f, 4, i == 1 ? red : c1, a, true);
        }
        UiKit.glowOrb(g, cx, cy, r * 0.06f, c1, a * 0.8f);
        sparks(g, x, y, w, h, t, c1, 14, 0.6f, true, 2f, a, 71);
      }
      default -> { // blink rift + X flash
        float pulse = 1 + 0.1f * (float) Math.sin(t * 0.13f);
        // A dark disc is drawn first, then the ring at the same pulsing radius outlines it.
        UiKit.circle(g, cx, cy, r * 0.30f * pulse, UiKit.argb(a * 0.55f, 0x08000F));
        UiKit.arc(g, cx, cy, r * 0.30f * pulse, r * 0.30f * pulse, 0, (float) (Math.PI * 2), 1.8f, c1, a, false);
        UiKit.arc(g, cx, cy, r * 0.42f, r * 0.42f, t * 0.04f, 4.2f, 2.2f, c1, a * 0.7f, true);
        // The red X shows only during the first third of each 40-unit cycle, fading from full to
        // zero. For the rest of the cycle f is clamped to 0 and the lines are skipped.
        float f = Math.max(0, 1 - UiKit.frac(t / 40f) * 3);
        if (f > 0) {
          UiKit.glowLine(g, cx - r * 0.5f, cy - r * 0.35f, cx + r * 0.5f, cy + r * 0.35f, 2f, red, a * f);
          UiKit.glowLine(g, cx + r * 0.5f, cy - r * 0.35f, cx - r * 0.5f, cy + r * 0.35f, 2f, red, a * f);
        }
        sparks(g, x, y, w, h, t, red, 16, 0.9f, true, 2f, a, 81);
      }
    }
  }

  private static void flame(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy,
      float t, int c1, int c2, float a) {
    // r is the shorter card side and sets the travelling orb's radius in the default scene.
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // gout fan + embers
        float ph = UiKit.frac(t / 44f);
        float sweep = (float) Math.PI * UiKit.smooth(ph * 1.4f);
        float fade = 1 - UiKit.smooth((ph - 0.5f) * 2.2f);
        // Same opening-fan pattern as the paladin cone, here starting at -1.05π on a 44-unit cycle
        // and fading from ph=0.5.
        UiKit.arc(g, cx, cy + h * 0.20f, w * 0.44f, h * 0.55f, (float) -(Math.PI * 1.05), sweep, 8, c1, a * fade, true);
        UiKit.arc(g, cx, cy + h * 0.20f, w * 0.36f, h * 0.46f, (float) -(Math.PI * 1.05), sweep * 0.9f, 4, c2, a * fade, true);
        sparks(g, x, y, w, h, t, c2, 30, 1.8f, true, 3f, a, 12);
      }
      case 1 -> { // flame wall pillars rising
        // Wave mode makes the eleven flame bars flicker continuously rather than rise once per
        // cycle.
        pillars(g, x, y, w, h, t, 11, c1, c2, a, 0.80f, true);
        sparks(g, x, y, w, h, t, c2, 30, 2f, true, 3f, a, 22);
      }
      case 2 -> { // ignite ring + flame pillars
        rings(g, cx, y + h * 0.88f, w * 0.50f, 0.25f, 2, t, 44f, c1, a);
        // The pillars fill the middle half of the card, from w/4 and w/2 wide.
        pillars(g, x + w / 4, y, w / 2, h, t, 7, c1, c2, a, 0.9f, false);
        sparks(g, x, y, w, h, t, c2, 38, 2.4f, true, 4f, a, 32);
      }
      default -> { // wavy fire streams + travelling orb
        // Three passes draw three stacked streams. Pass 0 is the widest and most opaque in pure
        // c1; passes 1 and 2 blend toward c2.
        for (int pass = 0; pass < 3; pass++) {
          float px0 = x - 10, py0 = cy;
          for (int k = 0; k <= 36; k++) {
            float f = k / 36f;
            float xx = x + f * (w + 20) - 10;
            // Each stream is a 36-step polyline from x-10 to x+w+10. Its wave amplitude grows from
            // 40% to 100% along the card, and passes are shifted 4 px apart vertically.
            float yy = cy + (float) Math.sin(f * 9 - t * 0.12f + pass * 0.6f) * h * (0.14f + 0.06f * pass)
                * (0.4f + f * 0.6f) + (pass - 1) * 4;
            if (k > 0)
              UiKit.line(g, px0, py0, xx, yy, Math.max(1.5f, (3.5f - pass) * (0.6f + f * 2.4f)),
                  UiKit.argb(a * (pass == 0 ? 0.65f : 0.35f), pass == 0 ? c1 : UiKit.mix(c1, c2, pass / 2f)));
            px0 = xx;
            py0 = yy;
          }
        }
        // The orb travels from x-20 to x+w+20, so it enters and exits off-card.
        UiKit.glowOrb(g, x + UiKit.frac(t / 90f) * (w + 40) - 20, cy, r * 0.09f, c2, a);
        sparks(g, x, y, w, h, t, c2, 40, 1.5f, true, 3f, a, 42);
      }
    }
  }

  private static void storm(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    // r is the shorter card side; cloud puffs, bolt offsets and the impact orb scale from it.
    float r = Math.min(w, h);
    // tick changes every 7 units of t and reseeds the bolts, so each tick shows a new jag pattern.
    int tick = (int) (t / 7f);
    // flash starts at 1 at the beginning of each 7-unit tick and reaches 0 once the fractional
    // value reaches 0.4. It brightens bolts and, in the default scene, the whole card.
    float flash = Math.max(0, 1 - UiKit.frac(t / 7f) * 2.5f);
    switch (slot) {
      case 0 -> { // speed lines + trailing bolt
        for (int i = 0; i < 8; i++) {
          float ph = UiKit.frac(t / 22f + i * 0.13f);
          float yy = y + (0.1f + 0.8f * UiKit.rnd(i * 5 + 1)) * h;
          float xx = x + ph * (w + 100) - 50;
          UiKit.glowLine(g, xx - 70, yy, xx, yy, 1.3f, c1, a * (float) Math.sin(Math.PI * ph));
        }
        // The trailing bolt's head moves across the card on the same 22-unit cycle as the speed
        // lines.
        float bx = x + UiKit.frac(t / 22f) * w;
        bolt(g, bx - 30, cy - r * 0.2f, bx, cy, tick, 7, c2, a * (0.5f + 0.5f * flash));
      }
      case 1 -> { // tesla nodes chaining
        // Five nodes give four links between neighbours, so the bolt loop runs to 4 and reads
        // index i+1.
        float[] px = new float[5], py = new float[5];
        for (int i = 0; i < 5; i++) {
          // id changes every 28 units, so node heights reshuffle once per chaining cycle.
          int id = (int) (t / 28f) * 9 + i;
          // Nodes sit at fixed columns: i/4 gives 10%, 30%, 50%, 70% and 90% of the width.
          px[i] = x + (0.1f + 0.8f * (i / 4f)) * w;
          py[i] = y + (0.25f + 0.5f * UiKit.rnd(id + 3)) * h;
        }
        for (int i = 0; i < 4; i++) {
          // Links appear one by one as the cycle advances: link 0 once the fraction times 5
          // exceeds 0, and link 3 once it exceeds 3, i.e. past 0.6 of the cycle.
          if (UiKit.frac(t / 28f) * 5 > i)
            bolt(g, px[i], py[i], px[i + 1], py[i + 1], tick * 5 + i, 6, c2, a * (0.5f + 0.5f * flash));
        }
        for (int i = 0; i < 5; i++)
          UiKit.glowOrb(g, px[i], py[i], 3.5f, c1, a * 0.7f);
      }
      case 2 -> { // thunderstorm: clouds + rain + striking bolts
        for (int i = 0; i < 6; i++) {
          // Six cloud columns drift by up to 5 px; each is a pair of dark overlapping circles.
          float cxp = x + (i + 0.5f) * w / 6f + (float) Math.sin(t * 0.02f + i) * 5;
          UiKit.circle(g, cxp, y + h * 0.10f, r * 0.14f, UiKit.argb(a * 0.45f, 0x151826));
          UiKit.circle(g, cxp + 6, y + h * 0.05f, r * 0.10f, UiKit.argb(a * 0.40f, 0x1D2236));
        }
        for (int k = 0; k < 2; k++) {
          // Two strikes per tick, each starting under the clouds at 15% of h and landing up to 15
          // px sideways at the bottom.
          int id = tick * 2 + k;
          float bx = x + (0.1f + 0.8f * UiKit.rnd(id + 7)) * w;
          bolt(g, bx, y + h * 0.15f, bx + (UiKit.rnd(id + 9) - 0.5f) * 30, y + h, id, 9,
              k == 0 ? c2 : c1, a * (0.35f + 0.65f * flash));
        }
        // 26 rain streaks, each a 1x5 px rect falling at its own speed.
        for (int i = 0; i < 26; i++) {
          float ph = UiKit.frac(t * 0.03f * (0.6f + UiKit.rnd(i)) + UiKit.rnd(i + 90));
          UiKit.rect(g, x + UiKit.rnd(i + 40) * w, y + ph * h, 1, 5, UiKit.argb(a * 0.35f, 0xA0D0FF));
        }
      }
      default -> { // forked lightning screen flash
        // The full-card tint appears only while flash is above 0.3, i.e. in the first part of each
        // tick.
        if (flash > 0.3f)
          g.fill(x, y, x + w, y + h, UiKit.argb(a * 0.25f * flash, c2));
        // The main bolt runs top to bottom through the centre, its top shifted by up to 10 px.
        bolt(g, cx + (UiKit.rnd(tick) - 0.5f) * 20, y, cx, y + h, tick, 18, c2, a * (0.4f + 0.6f * flash));
        bolt(g, cx, y, cx + (UiKit.rnd(tick + 5) - 0.5f) * 80, y + h, tick + 5, 14, c1, a * 0.5f * (0.4f + flash));
        // Ground rings mark where the bolt lands.
        rings(g, cx, y + h * 0.9f, w * 0.5f, 0.3f, 2, t, 30f, c1, a);
        UiKit.glowOrb(g, cx, y + h * 0.9f, r * 0.08f, c2, a * flash);
      }
    }
  }

  private static void frost(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // ice rake spray + snow
        float ph = UiKit.frac(t / 50f);
        float sweep = (float) Math.PI * UiKit.smooth(ph * 1.4f);
        float fade = 1 - UiKit.smooth((ph - 0.55f) * 2.2f);
        UiKit.arc(g, cx, cy + h * 0.20f, w * 0.43f, h * 0.55f, (float) -(Math.PI * 1.04), sweep, 7, c1, a * fade, true);
        UiKit.arc(g, cx, cy + h * 0.20f, w * 0.35f, h * 0.46f, (float) -(Math.PI * 1.04), sweep * 0.9f, 3, c2, a * fade, true);
        snow(g, x, y, w, h, t, c1, 26, a);
      }
      case 1 -> { // blizzard: vortex snowflake + flakes
        // grow eases the snowflake from 55% to 100% of its size over a 90-unit cycle.
        float grow = 0.55f + 0.45f * UiKit.smooth(UiKit.frac(t / 90f) * 1.5f);
        for (int k = 0; k < 3; k++) {
          float rr = r * (0.16f + 0.10f * k) * grow;
          float rot = t * 0.010f * (k % 2 == 0 ? 1 : -1);
          // Four quarter-turn chords between points on a circle form a square outline, so each of
          // the three rings is a rotating square. Alternate rings turn opposite ways.
          for (int s = 0; s < 4; s++) {
            float a0 = rot + s * (float) (Math.PI / 2);
            float a1 = a0 + (float) (Math.PI / 2);
            UiKit.glowLine(g, cx + (float) Math.cos(a0) * rr, cy + (float) Math.sin(a0) * rr,
                cx + (float) Math.cos(a1) * rr, cy + (float) Math.sin(a1) * rr, 1.3f, k == 1 ? c2 : c1, a);
          }
        }
        UiKit.glowOrb(g, cx, cy, r * 0.05f, c2, a * 0.8f);
        sparks(g, x, y, w, h, t, c2, 18, 0.8f, true, 2f, a, 53);
      }
      case 2 -> { // glacier: upthrust spikes + impact rings + snow
        spikes(g, x, y, w, h, t, 9, c1, a);
        rings(g, cx, y + h * 0.9f, w * 0.5f, 0.2f, 2, t, 50f, c2, a * 0.8f);
        snow(g, x, y, w, h, t, c2, 16, a);
      }
      default -> { // deep freeze: exploding snowflake shards
        float rot = t * 0.015f;
        // Three lines through the centre, 60° apart, make a six-armed flake that spins slowly.
        for (int s = 0; s < 3; s++) {
          float ang = rot + s * (float) (Math.PI / 3);
          float l = r * 0.46f;
          UiKit.glowLine(g, cx - (float) Math.cos(ang) * l, cy - (float) Math.sin(ang) * l,
              cx + (float) Math.cos(ang) * l, cy + (float) Math.sin(ang) * l, 1.6f, c1, a);
          // crystal teeth
          for (int e = -1; e <= 1; e += 2) {
            // Teeth sit 65% of the way out along both ends of the line (e = -1 and 1), each as a
            // pair of short lines angled ±0.9 rad.
            float ex = cx + (float) Math.cos(ang) * l * 0.65f * e, ey = cy + (float) Math.sin(ang) * l * 0.65f * e;
            UiKit.glowLine(g, ex, ey, ex + (float) Math.cos(ang + 0.9f) * l * 0.25f,
                ey + (float) Math.sin(ang + 0.9f) * l * 0.25f, 1.2f, c2, a * 0.8f);
            UiKit.glowLine(g, ex, ey, ex + (float) Math.cos(ang - 0.9f) * l * 0.25f,
                ey + (float) Math.sin(ang - 0.9f) * l * 0.25f, 1.2f, c2, a * 0.8f);
          }
        }
        // Rings at nearly full height (squash 0.8) make a burst rather than a ground ripple.
        rings(g, cx, cy, w * 0.55f, 0.8f, 3, t, 64f, c1, a * 0.7f);
        snow(g, x, y, w, h, t, c2, 40, a);
      }
    }
  }

  private static void stars(GuiGraphics g, int x, int y, int w, int h, float t, int n, int rgb, float a,
      int seed) {
    // Each star reads seeds seed+i*3, +1 and +2 for its position and size, plus seed+i for its
    // twinkle speed.
    for (int i = 0; i < n; i++) {
      float px = x + UiKit.rnd(seed + i * 3) * w;
      float py = y + UiKit.rnd(seed + i * 3 + 1) * h;
      // tw swings between 0 and 1. Each star twinkles at its own rate and phase.
      float tw = 0.5f + 0.5f * (float) Math.sin(t * (0.05f + UiKit.rnd(seed + i) * 0.08f) + i * 2.1f);
      // Star size runs from 1.2 to 3.4 px, times tw, so a star shrinks to nothing at the bottom of
      // its twinkle.
      float s = (1.2f + UiKit.rnd(seed + i * 3 + 2) * 2.2f) * tw;
      // Each star is a plus sign made from a vertical and a horizontal 1 px bar.
      UiKit.rect(g, px - 0.5f, py - s, 1, s * 2, UiKit.argb(a * tw * 0.9f, UiKit.mix(rgb, 0xFFFFFF, 0.6f)));
      UiKit.rect(g, px - s, py - 0.5f, s * 2, 1, UiKit.argb(a * tw * 0.9f, UiKit.mix(rgb, 0xFFFFFF, 0.6f)));
    }
  }

  private static void vine(GuiGraphics g, float x0, float y0, float x1, float y1, int seed, float t,
      float amp, int rgb, float a) {
    // Twelve segments per vine, with a leaf on every third.
    int segs = 12;
    float px = x0, py = y0;
    float dx = x1 - x0, dy = y1 - y0, len = (float) Math.hypot(dx, dy);
    // Vines shorter than 2 px are skipped, which also keeps the normal below from dividing by a
    // length near zero.
    if (len < 2) return;
    float nx = -dy / len, ny = dx / len;
    for (int k = 1; k <= segs; k++) {
      float f = (float) k / segs;
      // The sway is scaled by f, so the root end stays put and the tip swings by up to amp.
      float off = (float) Math.sin(t * 0.08f + seed + f * 6) * amp * f;
      float x = x0 + dx * f + nx * off, y = y0 + dy * f + ny * off;
      // The stroke tapers from 2.2 px near the root down to 0.88 px (2.2*0.4) at the tip.
      UiKit.glowLine(g, px, py, x, y, 2.2f * (1 - f * 0.6f), rgb, a);
      if (k % 3 == 0) { // leaf
        // Leaves grow at k=3, 6, 9 and 12. The parity test sends k=6 and 12 to one side and k=3
        // and 9 to the other. Each leaf is 5 px along the normal and lifted 3 px.
        UiKit.glowLine(g, x, y, x + nx * 5 * (k % 2 == 0 ? 1 : -1), y + ny * 5 * (k % 2 == 0 ? 1 : -1) - 3,
            1.2f, UiKit.mix(rgb, 0xFFFFFF, 0.5f), a * 0.8f);
      }
      px = x;
      py = y;
    }
  }

  private static void verdant(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy,
      float t, int c1, int c2, float a) {
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // creeping vines growing left to right
        for (int k = 0; k < 4; k++) {
          // The four vines grow on one 60-unit cycle, offset by 0.18 each.
          float ph = UiKit.frac(t / 60f + k * 0.18f);
          float gr = UiKit.smooth(ph * 1.5f);
          // Every vine starts at 10% of the width on its own row (55% to 85% of h). Its tip
          // reaches up to 95% of the width and rises a quarter of h as it grows.
          vine(g, x + w * 0.1f, y + h * (0.55f + 0.1f * k), x + w * (0.1f + 0.85f * gr),
              y + h * (0.55f + 0.1f * k) - h * 0.25f * gr, k * 7, t, h * 0.08f, k % 2 == 0 ? c1 : c2,
              a * (1 - 0.5f * ph));
        }
        sparks(g, x, y, w, h, t, c2, 18, 1f, true, 2f, a, 31);
      }
      case 1 -> { // bloom flower opening
        // open eases petal length from 60% to 100% over an 80-unit cycle.
        float open = 0.6f + 0.4f * UiKit.smooth(UiKit.frac(t / 80f) * 1.5f);
        for (int pt = 0; pt < 8; pt++) {
          float ang = t * 0.010f + pt * (float) (Math.PI / 4);
          float l = r * 0.32f * open;
          float mx = cx + (float) Math.cos(ang) * l * 0.55f, my = cy + (float) Math.sin(ang) * l * 0.55f;
          float ex = cx + (float) Math.cos(ang) * l, ey = cy + (float) Math.sin(ang) * l;
          // (px, py) is perpendicular to the petal direction, at 28% of petal length. Adding and
          // subtracting it at the midpoint gives the two side corners.
          float px = -(float) Math.sin(ang) * l * 0.28f, py = (float) Math.cos(ang) * l * 0.28f;
          // Four lines trace a diamond for each of the eight petals: centre, one side, tip, other
          // side, back to centre. The inner edges use c1 and the outer edges c2.
          UiKit.glowLine(g, cx, cy, mx + px, my + py, 1.4f, c1, a);
          UiKit.glowLine(g, mx + px, my + py, ex, ey, 1.4f, c2, a);
          UiKit.glowLine(g, ex, ey, mx - px, my - py, 1.4f, c2, a);
          UiKit.glowLine(g, mx - px, my - py, cx, cy, 1.4f, c1, a);
        }
        UiKit.glowOrb(g, cx, cy, r * 0.08f, 0xFFF6C8, a * 0.9f);
        rings(g, cx, cy, w * 0.5f, 0.6f, 3, t, 70f, c1, a * 0.7f);
        sparks(g, x, y, w, h, t, c2, 22, 0.7f, true, 2.5f, a, 61);
      }
      case 2 -> { // grass blades growing up + ground rings
        for (int k = 0; k < 7; k++) {
          float bx = x + w * (0.1f + 0.8f * k / 6f);
          // Each blade starts growing 0.05 of a cycle after its left neighbour, so growth ripples
          // left to right.
          float gr = UiKit.smooth(UiKit.frac(t / 70f - k * 0.05f) * 1.8f);
          // Blades stand at 10% to 90% of the width. Each leans a fixed random amount of up to 10%
          // of w and reaches three quarters of h.
          vine(g, bx, y + h, bx + (UiKit.rnd(k) - 0.5f) * w * 0.2f, y + h - h * 0.75f * Math.min(1, gr), k * 5, t,
              w * 0.05f, c1, a);
        }
        rings(g, cx, y + h * 0.9f, w * 0.5f, 0.2f, 2, t, 50f, c2, a * 0.8f);
      }
      default -> { // sprout → worldtree
        // The tree grows over the first 1/1.6 of a 160-unit cycle and is clamped at full size for
        // the rest.
        float grow = UiKit.smooth(Math.min(1, UiKit.frac(t / 160f) * 1.6f));
        float tx = cx, base = y + h * 0.95f, top = y + h * (0.95f - 0.55f * grow);
        UiKit.glowLine(g, tx, base, tx, top, 5, 0x8A5A2B, a);
        // roots flaring out at the base
        UiKit.glowLine(g, tx - 6, base, tx - 1, base - 14, 3, 0x8A5A2B, a);
        UiKit.glowLine(g, tx + 6, base, tx + 1, base - 14, 3, 0x8A5A2B, a);
        for (int b = 0; b < 5; b++) {
          // Five branches sit from 45% to 93% of the way up the trunk, alternating right (even b)
          // and left.
          float f = 0.45f + b * 0.12f;
          float by = base + (top - base) * f;
          // Branch length and leaf-orb radius scale with grow, so the crown spreads together with
          // the trunk.
          float dir = b % 2 == 0 ? 1 : -1;
          UiKit.glowLine(g, tx, by, tx + dir * w * 0.18f * grow, by - h * 0.12f * grow, 2, 0x8A5A2B, a);
          UiKit.glowOrb(g, tx + dir * w * 0.18f * grow, by - h * 0.12f * grow, r * 0.12f * grow, c1, a * 0.7f);
        }
        UiKit.glowOrb(g, tx, top - 4, r * 0.22f * grow, c1, a * 0.8f);
        UiKit.glowOrb(g, tx, top - 4, r * 0.12f * grow, c2, a * 0.8f);
        sparks(g, x, y, w, h, t, c2, 26, 0.7f, false, 2.5f, a, 71);
      }
    }
  }

  private static void blood(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // stacked slash arcs + falling drops
        for (int k = 0; k < 3; k++) {
          // Three arcs on one 44-unit cycle, each lagging the previous by 0.12.
          float ph = UiKit.frac(t / 44f - k * 0.12f);
          float sweep = (float) (Math.PI * 0.95) * UiKit.smooth(ph * 1.4f);
          float fade = 1 - UiKit.smooth((ph - 0.5f) * 2.2f);
          // Tilt values -0.5, 0 and 0.5, times 0.2, nudge the start angles by -0.1, 0 and +0.1
          // rad. The stroke widths go 6, 5, 4 from outer to inner.
          float tilt = -0.5f + k * 0.5f;
          UiKit.arc(g, cx, cy + h * 0.22f, w * (0.44f - k * 0.04f), h * (0.55f - 0.04f * k),
              (float) -(Math.PI * 1.05) + tilt * 0.2f, sweep, 6 - k, k == 1 ? c2 : c1, a * fade, true);
        }
        sparks(g, x, y, w, h, t, c1, 16, 1.2f, false, 2.5f, a, 83);
      }
      case 1 -> { // lifesteal drain: souls pulled to center
        // Clamping negative sine to 0 and raising it to the sixth power keeps beat at zero for
        // half of each cycle with a short sharp peak. The orb radius grows from 0.10r to 0.16r at
        // the peak.
        float beat = (float) Math.pow(Math.max(0, Math.sin(t * 0.18f)), 6);
        for (int k = 0; k < 9; k++) {
          // Nine streaks come in from fixed angles (0.4 rad, then every 0.7 rad), each at its own
          // random phase.
          float ang = k * 0.7f + 0.4f, ph = UiKit.frac(t / 40f + UiKit.rnd(k));
          // Distance shrinks to zero as ph approaches 1 while alpha rises with ph, so streaks
          // brighten as they reach the centre.
          float rr = r * 0.6f * (1 - ph);
          UiKit.glowLine(g, cx + (float) Math.cos(ang) * rr * 1.2f, cy + (float) Math.sin(ang) * rr,
              cx + (float) Math.cos(ang) * rr * 0.8f, cy + (float) Math.sin(ang) * rr * 0.7f, 1.6f, c1, a * ph);
        }
        UiKit.glowOrb(g, cx, cy, r * (0.10f + 0.06f * beat), c1, a * 0.9f);
        UiKit.glowOrb(g, cx, cy, r * 0.05f, c2, a);
        rings(g, cx, cy, w * 0.5f, 0.7f, 3, t, 50f, c1, a * 0.8f);
        sparks(g, x, y, w, h, t, c2, 14, 0.8f, true, 2f, a, 91);
      }
      case 2 -> { // blade storm: spinning crimson arcs
        for (int k = 0; k < 4; k++) {
          float base = t * 0.06f + k * (float) (Math.PI / 2);
          // 1.727876 is 0.55π. Four arcs spaced π/2 apart therefore overlap their neighbours
          // slightly and close the ring.
          UiKit.arc(g, cx, cy, r * 0.42f, r * 0.42f * 0.55f, base, 1.727876f, 6,
              k % 2 == 0 ? c1 : c2, a, true);
        }
        // 2.5132742 is 0.8π. This inner arc spins the opposite way from the outer four.
        UiKit.arc(g, cx, cy, r * 0.28f, r * 0.28f * 0.55f, -t * 0.08f, 2.5132742f, 3, c2, a * 0.8f, true);
        UiKit.glowOrb(g, cx, cy, r * 0.05f, c1, a * 0.7f);
        sparks(g, x, y, w, h, t, c1, 16, 1.1f, false, 2f, a, 97);
      }
      default -> { // crimson sun with beams
        float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.10f);
        for (int k = 0; k < 18; k++) {
          // 0.34906584 is 2π/18, so the 18 beams spread evenly around a full turn.
          float ang = t * 0.008f + k * 0.34906584f;
          // Beam length runs from 0.27r to 0.63r, times a pulse of 0.7 to 1.0. Beams start at
          // 0.2r, just outside the dark core.
          float l = r * (0.45f + 0.18f * (float) Math.sin(t * 0.07f + k * 1.9f)) * pulse;
          UiKit.glowLine(g, cx + (float) Math.cos(ang) * r * 0.2f, cy + (float) Math.sin(ang) * r * 0.2f,
              cx + (float) Math.cos(ang) * l, cy + (float) Math.sin(ang) * l, 1.3f, c1, a * 0.8f);
        }
        UiKit.glowOrb(g, cx, cy, r * 0.28f, c1, a * 0.55f);
        // The dark disc covers the middle of the glow orb, and the c2 ring at 0.19r rims it.
        UiKit.circle(g, cx, cy, r * 0.17f, UiKit.argb(a, 0x0A0004));
        UiKit.arc(g, cx, cy, r * 0.19f, r * 0.19f, 0, (float) (Math.PI * 2), 2.2f, c2, a, false);
        rings(g, cx, cy, w * 0.55f, 0.6f, 3, t, 60f, c1, a * 0.7f);
        sparks(g, x, y, w, h, t, c2, 22, 0.9f, true, 2.5f, a, 103);
      }
    }
  }

  private static void earth(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // rockslide: boulder arc + shards falling
        float ph = UiKit.frac(t / 50f);
        for (int k = 0; k < 14; k++) {
          // Shards fly off at angles from -0.4 rad to 2.4 rad further round, so they spray up and
          // to the sides.
          float ang = -0.4f - UiKit.rnd(k) * 2.4f;
          float dist = r * 0.6f * UiKit.smooth(ph) * (0.5f + UiKit.rnd(k + 9));
          float px = cx + (float) Math.cos(ang) * dist;
          // Adding dist²/(1.6r) bends each path downward. For example, r=60 and dist=36 add
          // 1296/96 = 13.5 px of drop.
          float py = y + h * 0.8f + (float) Math.sin(ang) * dist + (dist * dist) / (r * 1.6f);
          float s = 3 + UiKit.rnd(k + 3) * 5;
          UiKit.rect(g, px - s / 2, py - s / 2, s, s, UiKit.argb(a * (1 - ph), UiKit.mix(c1, 0x302010, 0.4f)));
          // A half-size square in c2 on the top-left corner of each rock acts as its highlight.
          UiKit.rect(g, px - s / 2, py - s / 2, s * 0.5f, s * 0.5f, UiKit.argb(a * (1 - ph), c2));
        }
        for (int k = 0; k < 5; k++)
          UiKit.glowLine(g, cx, y + h * 0.85f, cx + (UiKit.rnd(k * 3) - 0.5f) * w * 0.9f * UiKit.smooth(ph),
              y + h * 0.85f + UiKit.rnd(k * 3 + 1) * h * 0.1f, 1.4f, c2, a);
        rings(g, cx, y + h * 0.85f, w * 0.5f, 0.25f, 2, t, 45f, c1, a);
      }
      case 1 -> { // stone shell: spinning rocky dome
        float pulse = 0.9f + 0.1f * (float) Math.sin(t * 0.12f);
        for (int k = 0; k < 3; k++) {
          // Three nested hexagons grow 0.11r apart and pulse between 0.8 and 1.0 of size.
          float rr = r * (0.17f + 0.11f * k) * pulse;
          float rot = t * 0.012f * (k % 2 == 0 ? 1 : -1);
          for (int s = 0; s < 6; s++) {
            // Six chords of π/3 around a circle form a hexagon outline; alternate rings spin
            // opposite ways.
            float a0 = rot + s * (float) (Math.PI / 3), a1 = a0 + (float) (Math.PI / 3);
            UiKit.glowLine(g, cx + (float) Math.cos(a0) * rr, cy + (float) Math.sin(a0) * rr,
                cx + (float) Math.cos(a1) * rr, cy + (float) Math.sin(a1) * rr, 2f, k == 1 ? c2 : c1, a);
          }
        }
        UiKit.glowOrb(g, cx, cy, r * 0.08f, c2, a * 0.7f);
        sparks(g, x, y, w, h, t, c2, 18, 0.7f, true, 2.5f, a, 113);
      }
      case 2 -> { // seismic slam: ground crack + fissures + pillars
        float ph = UiKit.frac(t / 55f);
        for (int k = 0; k < 9; k++) {
          // 0.6981317 is 2π/9, so the nine fissures spread evenly around the impact point.
          float ang = k * 0.6981317f + 0.3f;
          float l = w * 0.55f * UiKit.smooth(ph * 1.3f);
          // Vertical extent is flattened (0.12 to the midpoint, 0.25 to the tip) so cracks lie
          // along the ground. The inner half gets a random sideways kink of up to 4 px.
          float mx = cx + (float) Math.cos(ang) * l * 0.5f, my = y + h * 0.82f + (float) Math.sin(ang) * l * 0.12f;
          UiKit.glowLine(g, cx, y + h * 0.82f, mx + (UiKit.rnd(k) - 0.5f) * 8, my, 1.8f, c1, a);
          UiKit.glowLine(g, mx, my, cx + (float) Math.cos(ang) * l, y + h * 0.82f + (float) Math.sin(ang) * l * 0.25f,
              1.4f, c2, a * 0.9f);
        }
        // Eight low pillars (half of h at most) rise across the whole width behind the cracks.
        pillars(g, x, y, w, h, t, 8, c1, c2, a, 0.5f, false);
        rings(g, cx, y + h * 0.82f, w * 0.55f, 0.25f, 3, t, 40f, c2, a);
      }
      default -> { // meteor: falling rocks
        for (int k = 0; k < 7; k++) {
          float ph = UiKit.frac(t / 70f + k * 0.15f);
          // Meteors start just above the card and 0.25w right of a random column, so some begin
          // off the right edge.
          float sx = x + w * (0.1f + 0.85f * UiKit.rnd(k * 5)) + w * 0.25f, sy = y - h * 0.1f;
          // Each meteor moves 0.3w to the left while falling to the ground line at 85% of h.
          float ex = sx - w * 0.3f, ey = y + h * 0.85f;
          float px = sx + (ex - sx) * ph, py = sy + (ey - sy) * ph;
          // The trail runs up and to the right of the rock, back along the direction it came from.
          UiKit.glowLine(g, px + w * 0.09f, py - h * 0.2f, px, py, 4f, c1, a * 0.7f);
          UiKit.glowOrb(g, px, py, r * 0.07f, c2, a);
          // An impact ring shows only in the last tenth of the fall, on a short 8-unit period.
          if (ph > 0.9f)
            rings(g, ex, ey, r * 0.2f, 0.3f, 1, t, 8f, c2, a); // impact
        }
        UiKit.rect(g, x, y + h * 0.88f, w, h * 0.12f, UiKit.argb(a * 0.5f, 0x201408));
        sparks(g, x, y, w, h, t, c1, 14, 0.9f, true, 2.5f, a, 127);
      }
    }
  }

  private static void astral(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    float r = Math.min(w, h);
    // The starfield is drawn first in every astral scene, so all other shapes sit on top of it.
    stars(g, x, y, w, h, t, 26, c2, a * 0.8f, 131);
    switch (slot) {
      case 0 -> { // stellar lance streaks
        for (int k = 0; k < 3; k++) {
          float ph = UiKit.frac(t / 46f + k * 0.3f);
          // Three lances in lanes 0.3h apart, staggered 0.3 in phase. Each crosses from x-0.1w to
          // x+1.1w while dropping 0.2h.
          float px = x - w * 0.1f + w * 1.2f * ph, py = y + h * (0.2f + 0.3f * k) + ph * h * 0.2f;
          // A wide faint c2 stroke sits under a narrower, brighter c1 stroke along the same 0.3w
          // trail.
          UiKit.glowLine(g, px - w * 0.3f, py - h * 0.08f, px, py, 5f, c2, a * 0.5f);
          UiKit.glowLine(g, px - w * 0.3f, py - h * 0.08f, px, py, 2f, c1, a * 0.9f);
          UiKit.glowOrb(g, px, py, r * 0.07f, 0xFFFFFF, a);
        }
      }
      case 1 -> { // orbital plasma ring: particle swirl
        for (int k = 0; k < 40; k++) {
          // 40 particles, each at its own random phase on one 80-unit cycle.
          float ph = UiKit.frac(t / 80f + UiKit.rnd(k));
          // The angle advances by up to 4 rad as ph grows while the radius shrinks to zero, so
          // particles spiral inward on a 1.3 by 0.7 ellipse.
          float ang = UiKit.rnd(k + 50) * (float) Math.PI * 2 + ph * 4;
          float rr = r * 0.5f * (1 - ph);
          UiKit.circle(g, cx + (float) Math.cos(ang) * rr * 1.3f, cy + (float) Math.sin(ang) * rr * 0.7f,
              1.2f, UiKit.argb(a * ph, UiKit.mix(k % 2 == 0 ? c1 : c2, 0xFFFFFF, 0.4f)));
        }
        // The black core is drawn after the particles so it hides those that reach the centre.
        UiKit.circle(g, cx, cy, r * 0.09f, UiKit.argb(a, 0));
        UiKit.arc(g, cx, cy, r * 0.17f, r * 0.17f * 0.3f, t * 0.05f, 5.3407073f, 3, c1, a, true);
        UiKit.arc(g, cx, cy, r * 0.25f, r * 0.25f * 0.3f, -t * 0.04f, 4.712389f, 2, c2, a, true);
        UiKit.glowOrb(g, cx, cy, r * 0.3f, c1, a * 0.25f);
      }
      case 2 -> { // nova cannon: through-field beam + shock
        float ph = UiKit.frac(t / 60f);
        for (int k = 0; k < 5; k++) {
          // Five beam lines, each 0.07w behind the previous, all following the head that moves
          // from 15% to 85% of the width.
          float px = x + w * (0.15f + 0.7f * ph) - k * w * 0.07f;
          // Alpha drops by 0.2 steps per trailing line (k=4 is at 0.2 of 0.8a), and width drops
          // from 3 to 1.4 px.
          float al = a * (1 - k * 0.2f) * 0.8f;
          UiKit.glowLine(g, px, cy - h * 0.18f, px, cy + h * 0.18f, 3f - k * 0.4f, k % 2 == 0 ? c1 : c2, al);
        }
        rings(g, x + w * (0.15f + 0.7f * ph), cy, r * 0.25f, 1f, 2, t, 20f, c2, a);
        sparks(g, x, y, w, h, t, c1, 20, 1.1f, true, 2.5f, a, 139);
      }
      default -> { // supernova: expanding white nova
        float ph = UiKit.frac(t / 90f);
        UiKit.glowOrb(g, cx, cy, r * (0.06f + 0.30f * UiKit.smooth(ph)), 0xFFFFFF, a * (1 - ph * 0.6f));
        UiKit.glowOrb(g, cx, cy, r * (0.12f + 0.4f * UiKit.smooth(ph)), c1, a * 0.5f * (1 - ph));
        rays(g, cx, cy, r * (0.2f + 0.5f * UiKit.smooth(ph)), 18, t, c2, a);
        for (int k = 0; k < 3; k++) {
          // Three outline rings offset by a third of the cycle expand to 0.6r, each fading as it
          // grows.
          float p2 = UiKit.frac(t / 90f + k / 3f);
          UiKit.arc(g, cx, cy, r * 0.6f * UiKit.smooth(p2), r * 0.6f * UiKit.smooth(p2) * 0.55f, 0,
              (float) (Math.PI * 2), 2f, k == 1 ? c2 : c1, a * (1 - p2), false);
        }
      }
    }
  }

  private static void steel(GuiGraphics g, int slot, int x, int y, int w, int h, float cx, float cy, float t,
      int c1, int c2, float a) {
    float r = Math.min(w, h);
    switch (slot) {
      case 0 -> { // swords thrusting outward from a point
        for (int k = 0; k < 3; k++) {
          float ph = UiKit.frac(t / 40f - k * 0.1f);
          // Angles -0.35, 0 and 0.35 rad fan the three swords out from a shared hilt point at 10%
          // across and 60% down.
          float ang = -0.35f + 0.35f * k;
          float len = w * 0.9f * UiKit.smooth(ph * 1.2f);
          float bx = x + w * 0.1f, by = y + h * 0.6f;
          float ex = bx + (float) Math.cos(ang) * len, ey = by + (float) Math.sin(ang) * len;
          UiKit.glowLine(g, bx, by, ex, ey, 1.4f, c2, a * 0.35f * (1 - ph));
          // sword glyph: blade + bright edge
          UiKit.glowLine(g, ex - (float) Math.cos(ang) * 18, ey - (float) Math.sin(ang) * 18, ex, ey, 3f, c1, a);
          // The white edge runs from 10 px behind the tip to 4 px past it, overhanging the 18 px
          // blade so the point looks sharp.
          UiKit.glowLine(g, ex - (float) Math.cos(ang) * 10, ey - (float) Math.sin(ang) * 10,
              ex + (float) Math.cos(ang) * 4, ey + (float) Math.sin(ang) * 4, 1f, 0xFFFFFF, a);
        }
        sparks(g, x, y, w, h, t, c2, 18, 1.3f, true, 2f, a, 149);
      }
      case 1 -> { // iron cyclone: rotating weapon arcs
        for (int k = 0; k < 10; k++) {
          // 0.62831855 is 2π/10, spacing the ten blades evenly around the ellipse.
          float ang = t * 0.06f + k * 0.62831855f;
          float rx = w * 0.34f, ry = h * 0.22f;
          float bx = cx + (float) Math.cos(ang) * rx, by = cy + (float) Math.sin(ang) * ry;
          // (tx, ty) is the ellipse tangent with its vertical part halved, so each 18 px blade
          // lies along the flattened path.
          float tx = -(float) Math.sin(ang), ty = (float) Math.cos(ang) * 0.5f;
          // Alpha runs from 0.2a to a with sin(ang), so blades on the lower half (screen y down)
          // are brighter and read as the front of the cyclone.
          UiKit.glowLine(g, bx - tx * 9, by - ty * 9, bx + tx * 9, by + ty * 9, 2.4f, c1,
              a * (0.6f + 0.4f * (float) Math.sin(ang)));
        }
        UiKit.arc(g, cx, cy, w * 0.34f, h * 0.22f, 0, (float) (Math.PI * 2), 1.2f, c2, a * 0.5f, false);
        UiKit.glowOrb(g, cx, cy, r * 0.07f, c2, a * 0.8f);
        sparks(g, x, y, w, h, t, c1, 14, 0.8f, true, 2f, a, 157);
      }
      case 2 -> { // arc wave: sweeping blade wall
        for (int k = 0; k < 12; k++) {
          float ph = UiKit.frac(t / 22f + UiKit.rnd(k));
          float ly = y + h * (0.12f + 0.76f * UiKit.rnd(k + 7));
          // Streaks move right to left, from x+1.1w toward x, fading as they go.
          float lx = x + w * (1 - ph) * 1.1f;
          UiKit.glowLine(g, lx, ly, lx + w * 0.25f * UiKit.rnd(k + 3), ly, 1.2f, k % 3 == 0 ? c2 : c1, a * (1 - ph));
        }
        // The blade head sweeps from 25% to 75% of the width, and the 5 px line trails 0.2w behind
        // it.
        float hx = x + w * (0.25f + 0.5f * UiKit.smooth(UiKit.frac(t / 50f)));
        UiKit.glowOrb(g, hx, cy, r * 0.12f, c2, a * 0.8f);
        UiKit.glowLine(g, hx - w * 0.2f, cy, hx, cy, 5f, c2, a * 0.6f);
        sparks(g, x, y, w, h, t, c2, 22, 1.5f, true, 2.5f, a, 163);
      }
      default -> { // blade rain
        for (int k = 0; k < 18; k++) {
          // 18 blades, each at its own random phase on one 55-unit cycle.
          float ph = UiKit.frac(t / 55f + UiKit.rnd(k + 20));
          float bx = x + w * (0.06f + 0.88f * UiKit.rnd(k * 3));
          float by = y - h * 0.2f + h * 1.15f * ph;
          // Full alpha holds until ph reaches 0.9, then falls linearly to zero. For example,
          // ph=0.95 gives (1-0.95)*10 = 0.5 of a.
          UiKit.glowLine(g, bx, by - 22, bx, by, 2.6f, k % 3 == 0 ? c2 : c1, a * (ph < 0.9f ? 1 : (1 - ph) * 10));
          UiKit.glowLine(g, bx, by - 12, bx, by + 3, 1f, 0xFFFFFF, a * 0.9f);
        }
        UiKit.rect(g, x, y + h * 0.92f, w, h * 0.08f, UiKit.argb(a * 0.5f, 0x181820)); // gloom
        rings(g, cx, y + h * 0.9f, w * 0.5f, 0.2f, 2, t, 45f, c2, a * 0.7f);
      }
    }
  }
}
