/*
 * Draws an animated title menu: a five-layer parallax landscape laid out in a 1920x1080 source
 * space, with a night-to-dawn sky blend, lightning, fog, crows, lamp glows, embers and fireflies,
 * topped by a logo block and a button stack that opens the standard game screens. Each render
 * advances time from a shared nanosecond clock, smooths mouse parallax and the scene blend, steps
 * particles in updateEffects, rebuilds per-layer transforms in computeTransforms, then draws the
 * zoomed scene, logo, widgets, credits and a black fade overlay. Button actions pass through go(),
 * which fades out and runs the queued screen change only once the fade ends. A running frame-time
 * average lowers a quality level that the draw helpers read to skip effects.
 */
package com.evbenia.mod.client.menu;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.EvbeniaMod;
import com.evbenia.mod.client.Sfx;
import com.evbenia.mod.client.gui.DsGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.gui.ModListScreen;

public class DarkTitleScreen extends Screen {
    /**
     * Builds a mod-namespaced path under textures/gui/menu and appends .png, so "fog_a" becomes
     * textures/gui/menu/fog_a.png.
     */
    private static ResourceLocation menuTex(String n) {
        return EvbeniaMod.id("textures/gui/menu/" + n + ".png");
    }

    // ===== texture assets =====
    private static final ResourceLocation SKY_NIGHT   = menuTex("sky_night");
    private static final ResourceLocation SKY_DAWN    = menuTex("sky_dawn");
    private static final ResourceLocation MOUNTAINS   = menuTex("mountains");
    private static final ResourceLocation CASTLE      = menuTex("castle");
    private static final ResourceLocation MID         = menuTex("mid");
    private static final ResourceLocation FG          = menuTex("fg");
    private static final ResourceLocation FOG_A       = menuTex("fog_a");
    private static final ResourceLocation FOG_B       = menuTex("fog_b");
    private static final ResourceLocation LOGO        = menuTex("logo");
    private static final ResourceLocation ORNAMENT    = menuTex("title_ornament");
    private static final ResourceLocation CROW        = menuTex("crow");
    private static final ResourceLocation CAPS        = menuTex("btn_caps");
    private static final ResourceLocation RUNE_OUTER  = menuTex("rune_outer");
    private static final ResourceLocation RUNE_INNER  = menuTex("rune_inner");
    // effect textures
    private static final ResourceLocation GLOW        = menuTex("glow");
    private static final ResourceLocation SPARK       = menuTex("spark");
    private static final ResourceLocation FLAME       = menuTex("flame");
    private static final ResourceLocation BEAM        = menuTex("beam");
    private static final ResourceLocation ICONS       = menuTex("icons");
    private static final ResourceLocation PX          = menuTex("px");
    private static final ResourceLocation VIGNETTE    = EvbeniaMod.id("textures/gui/ds_vignette.png");

    // source texture sizes
    private static final int LOGO_W = 1536, LOGO_H = 366;
    /**
     * Ornament texture size; init keeps its aspect ratio from these, and blitTex uses them as the
     * source dimensions.
     */
    private static final int MC_W = 768, MC_H = 79;
    // parallax layer order: 0 sky, 1 mountains, 2 castle, 3 mid ruins, 4 foreground
    private static final int L_SKY = 0, L_MOUNT = 1, L_CASTLE = 2, L_MID = 3, L_FG = 4;
    /**
     * Largest shift of each layer in source pixels at full mouse deflection, multiplied by cover;
     * the sky's 0 keeps it fixed while nearer layers move further.
     */
    private static final float[] PAR    = {  0f,   8f,  16f,  30f,  52f };  // parallax px @ full depth
    /**
     * Extra scale above cover so a shifted layer's edge stays off-screen: the foreground is 9%
     * wider, giving 86.4*cover spare pixels per side against a 52*cover shift.
     */
    private static final float[] MARGIN = { .03f, .04f, .05f, .07f, .09f }; // overscan per layer
    /**
     * Share of the spare vertical space placed above a layer: 0.5 centres the sky, 1 puts the
     * layer's bottom edge on the screen bottom.
     */
    private static final float[] ANCHOR = { .5f, 1f, 1f, 1f, 1f };          // bottom-anchored = sit on ground

    /**
     * Static origin, so now() runs on one timeline across new screen instances and stored times
     * such as flashT0 stay comparable.
     */
    private static final long T0 = System.nanoTime();
    /**
     * Static so the chosen scene survives the screen being rebuilt; the instance field scene
     * starts from it.
     */
    private static boolean dawn = false;

    private static float now() { return (System.nanoTime() - T0) / 1e9f; }

    // ===== effect caps (quality scaler sheds from the top) =====
    private static final int N_EMBERS = 64, N_FLIES = 24, N_CROWS = 5;
    /**
     * Only ever lowered inside render; a new screen instance starts again at 2.
     */
    private int quality = 2;           // 2 heavy, 1 medium, 0 low
    /**
     * avgDt is an exponential moving average of frame time in seconds; qualityCool counts down
     * after a drop so drops are spaced out.
     */
    private float avgDt = .016f, qualityCool = 0;
    private float rawLast = -1;

    // ===== state =====
    private final float[][] tf = new float[5][3];   // per layer: x, y, scale (for px coords)
    /**
     * Eased toward the normalised mouse position plus drift, so each can reach about ±1.18
     * horizontally and ±1.12 vertically.
     */
    private float mxS, myS;          // smoothed parallax
    /**
     * Starting from the static dawn flag means a rebuilt screen shows the current scene at once
     * instead of fading into it.
     */
    private float scene = dawn ? 1f : 0f; // smoothed scene blend 0 night .. 1 dawn
    /**
     * A value of -1 means unset: no previous frame, no intro yet, or no reentry fade running.
     */
    private float lastT = -1, introStart = -1, reenterStart = -1;
    /**
     * justLeft is set when a leave completes, so the next init, when a child screen returns here,
     * plays the short reentry fade.
     */
    private boolean leaving, justLeft, showAbout;
    private float leaveStart;
    /**
     * The action queued by go(), run by render once the leave fade finishes.
     */
    private Runnable pending;

    /**
     * flashT0 starts far in the past so flashAt returns 0 until the first flash at 6 s; thunderAt
     * of -1 means no thunder is pending.
     */
    private float flashT0 = -100f, nextFlash = 6.0f, thunderAt = -1f;
    /**
     * Parallel ember arrays in source pixels: position, velocity, age, lifetime, size and sway
     * phase per slot.
     */
    private final float[] ex = new float[N_EMBERS], ey = new float[N_EMBERS], evx = new float[N_EMBERS],
            evy = new float[N_EMBERS], eage = new float[N_EMBERS], elife = new float[N_EMBERS],
            esz = new float[N_EMBERS], eph = new float[N_EMBERS];
    /**
     * Firefly base positions in source pixels; drawFireflies adds sine wander on top.
     */
    private final float[] fbx = new float[N_FLIES], fby = new float[N_FLIES];
    /**
     * Fixed seed, so embers and fireflies start in the same layout for every new screen.
     */
    private final Random rnd = new Random(1337);

    /**
     * Kept in the order added; the index drives the staggered fade-in in render.
     */
    private final List<AbstractWidget> menuWidgets = new ArrayList<>();
    // logo rect (scaled px)
    private float logoX, logoY, logoW, logoH, mcX, mcY, mcW, mcH, tagY;
    private Button sceneButton;

    /**
     * Pre-ages each ember to a random point in its life so they don't all appear and die in step
     * on the first frame.
     */
    public DarkTitleScreen() {
        super(Component.translatable("menu.evbenia.title"));
        for (int i = 0; i < N_EMBERS; i++) { spawnEmber(i); eage[i] = rnd.nextFloat() * elife[i]; }
        // Spread across the full 1920 source width and between y 560 and 980.
        for (int i = 0; i < N_FLIES; i++) { fbx[i] = rnd.nextFloat() * 1920f; fby[i] = 560 + rnd.nextFloat() * 420; }
    }

    /**
     * Resets slot i at the lamp head: x is Gaussian around it with a 9 px spread, drift is ±13
     * px/s, rise 24 to 76 px/s (negative y is up), life 2.6 to 6 s, size 6 to 15 px.
     */
    private void spawnEmber(int i) {
        ex[i] = MenuLayout.LAMP_HEAD_X + (float) rnd.nextGaussian() * 9f;
        ey[i] = 538 - rnd.nextFloat() * 12f;
        evx[i] = (rnd.nextFloat() - .5f) * 26f;
        evy[i] = -(24 + rnd.nextFloat() * 52f);
        eage[i] = 0; elife[i] = 2.6f + rnd.nextFloat() * 3.4f;
        esz[i] = 6 + rnd.nextFloat() * 9f; eph[i] = rnd.nextFloat() * 6.28f;
    }

    /**
     * Escape never closes this screen; keyPressed uses Escape only to dismiss the about panel.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Screen calls this when the screen is shown and again on resize, so it lays out every widget
     * from the current width and height.
     */
    @Override
    protected void init() {
        float t = now();
        // Set only once per instance, so a resize or a return from a child screen does not replay
        // the intro.
        if (introStart < 0) introStart = t;
        if (justLeft) { reenterStart = t; justLeft = false; }
        // Clears any unfinished leave; lastT reset makes the next frame use the default 16 ms step
        // instead of the time spent away.
        leaving = false; pending = null; lastT = -1;
        MenuAmbientSound.ensurePlaying();
        // Screen drops its own widgets before init, so the local list is cleared to match before
        // add() refills it.
        menuWidgets.clear();

        int w = this.width, h = this.height;
        // Logo is 55% of screen width, clamped to 200..440; at 854 wide that gives 469.7, clamped
        // to 440, and height 440*366/1536 ≈ 104.8.
        logoW = Mth.clamp(w * 0.55f, 200, 440);
        logoH = logoW * LOGO_H / LOGO_W;
        // Height is capped at 20% of the screen and width recomputed: at 480 high the cap is 96,
        // so the width becomes 96*1536/366 ≈ 402.9.
        if (logoH > h * 0.20f) { logoH = h * 0.20f; logoW = logoH * LOGO_W / LOGO_H; }
        // Ornament is half the logo width, so for a 402.9 logo it is 201.4 wide and about 20.7
        // high.
        mcW = logoW * 0.5f; mcH = mcW * MC_H / MC_W;
        // top block — breathing top padding so the ornament never sits on the screen edge
        float y0 = Math.max(6f, h * 0.055f);
        mcX = (w - mcW) / 2; mcY = y0;
        logoX = (w - logoW) / 2; logoY = mcY + mcH + 3;
        tagY = logoY + logoH + 2;
        // button stack — keeps clear of the tagline and the bottom credits
        int bw = 200, bh = 20;
        // The stack spans four steps plus one button height, 116 px at step 24.
        int step = 24; // 5 slots: SP / MP / Mods / Options / [ Language  Quit  Accessibility ]
        // Example at 854x480: tagY ≈ 148.1, so top = max(166.1, 220.8) = 220.8, and 220.8+116
        // stays under maxBottom 458.
        float top = Math.max(tagY + 18, h * 0.46f);
        float maxBottom = h - 22;                       // keep clear of the bottom credits
        // On short screens the stack is first pushed up so its bottom sits at maxBottom.
        if (top + 4 * step + bh > maxBottom) top = maxBottom - (4 * step + bh);
        // If that would crowd the tagline, spacing shrinks to 22 (stack 108) and top stays at
        // least 12 below the tagline, even if the stack then runs past maxBottom.
        if (top < tagY + 12) { step = 22; top = Math.max(tagY + 12, maxBottom - (4 * step + bh)); }
        int bx = (w - bw) / 2, y = Math.round(top);
        add(new MenuButton(bx, y, bw, bh, Component.translatable("menu.evbenia.singleplayer"),
                b -> go(() -> minecraft.setScreen(new SelectWorldScreen(this)))));
        add(new MenuButton(bx, y + step, bw, bh, Component.translatable("menu.evbenia.multiplayer"),
                b -> go(() -> minecraft.setScreen(new JoinMultiplayerScreen(this)))));
        add(new MenuButton(bx, y + step * 2, bw, bh, Component.translatable("menu.evbenia.mods"),
                b -> go(() -> minecraft.setScreen(new ModListScreen(this)))));
        add(new MenuButton(bx, y + step * 3, bw, bh, Component.translatable("menu.evbenia.options"),
                b -> go(() -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))));
        // The last row packs a 20 px icon at each edge and Quit between them, 156 px wide, with 2
        // px gaps.
        int row = y + step * 4;
        IconButton lang = new IconButton(bx, row, 20, bh, 0, Component.translatable("menu.evbenia.language"),
                b -> go(() -> minecraft.setScreen(new LanguageSelectScreen(this, minecraft.options, minecraft.getLanguageManager()))));
        lang.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("menu.evbenia.language")));
        add(lang);
        add(new MenuButton(bx + 22, row, bw - 44, bh, Component.translatable("menu.evbenia.quit"), b -> go(() -> minecraft.stop())));
        IconButton acc = new IconButton(bx + bw - 20, row, 20, bh, 1, Component.translatable("menu.evbenia.accessibility"),
                b -> go(() -> minecraft.setScreen(new AccessibilityOptionsScreen(this, minecraft.options))));
        acc.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("menu.evbenia.accessibility")));
        add(acc);

        // top-left: scene toggle tab
        int sceneW = Math.max(font.width(Component.translatable("menu.evbenia.scene_night")),
                      font.width(Component.translatable("menu.evbenia.scene_dawn"))) + 18;
        // Sized to the wider of the two labels, so toggling only changes the message and never
        // needs a relayout.
        sceneButton = new TabButton(4, 4, sceneW, 14, sceneLabel(), b -> toggleScene());
        sceneButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("menu.evbenia.scene_tip")));
        add(sceneButton);
        // top-right: switch to the classic vanilla menu
        Component classic = Component.translatable("menu.evbenia.classic");
        int cw = font.width(classic) + 18;
        // Right-aligned 4 px from the screen edge.
        TabButton classicBtn = new TabButton(w - cw - 4, 4, cw, 14, classic, b -> openClassic());
        classicBtn.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("menu.evbenia.classic_tip")));
        add(classicBtn);
        // bottom-left: brand tab toggles the about panel
        Component brand = Component.translatable("menu.evbenia.brand");
        // Bottom-left tab; its press only flips showAbout, without going through go(), so no fade
        // plays.
        add(new TabButton(4, h - 18, font.width(brand) + 18, 14, brand, b -> showAbout = !showAbout));
    }

    /**
     * Registers the widget both with Screen for input and drawing and with menuWidgets for the
     * per-frame alpha fade.
     */
    private <T extends AbstractWidget> void add(T widget) { menuWidgets.add(widget); addRenderableWidget(widget); }

    private Component sceneLabel() {
        return Component.translatable(dawn ? "menu.evbenia.scene_dawn" : "menu.evbenia.scene_night");
    }
    /**
     * Only flips the static flag and relabels the tab; render eases scene toward the new target.
     * The chime is pitched higher for dawn.
     */
    private void toggleScene() { dawn = !dawn; if (sceneButton != null) sceneButton.setMessage(sceneLabel()); Sfx.ui("holy_chime", .35f, dawn ? 1.2f : .8f); }

    /** Opens the vanilla title screen and flags that the classic menu was requested. */
    private void openClassic() {
        TitleScreenHook.classicRequested = true;
        // Switches at once, without the fade that go() runs.
        MenuAmbientSound.fadeOut();
        minecraft.setScreen(new TitleScreen());
    }
    /**
     * While a leave runs, further presses are dropped, so only the first action is queued; render
     * runs it after 0.32 s.
     */
    private void go(Runnable action) {
        if (leaving) return;
        leaving = true; leaveStart = now(); pending = action;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key; other keys, and Escape with no panel open, fall through to
        // the default handling.
        if (showAbout && keyCode == 256) { showAbout = false; return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks are swallowed during the leave fade, and any click while the about panel is open
        // only closes it without reaching a button.
        if (leaving) return true;
        if (showAbout) { showAbout = false; return true; }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Left empty because super.render, called later in render, would otherwise paint the default
     * background over the drawn scene.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* scene is drawn in render() */ }

    // ===== texture draw helpers =====
    private static float smooth(float x) { x = Mth.clamp(x, 0, 1); return x * x * (3 - 2 * x); }

    // draw a full PNG stretched to (x,y,w,h) using a pre-scaled pose
    private void blitTex(GuiGraphics g, ResourceLocation t, float x, float y, float w, float h, int tw, int th) {
        // blit takes int coordinates, so the full texture is drawn at native size and the pose
        // does the placement, allowing fractional positions and sizes.
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(x, y, 0);
        ps.scale(w / tw, h / th, 1);
        g.blit(t, 0, 0, tw, th, 0, 0, tw, th, tw, th);
        ps.popPose();
    }
    // rotated square blit (runes/glow), cx,cy centered, size px
    private void blitRot(GuiGraphics g, ResourceLocation t, float cx, float cy, float size, int tw, float ang) {
        // Moves to the centre, rotates, scales, then offsets by half the texture, so rotation is
        // about the sprite's centre.
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(cx, cy, 0);
        ps.mulPose(Axis.ZP.rotation(ang));
        ps.scale(size / tw, size / tw, 1);
        ps.translate(-tw / 2f, -tw / 2f, 0);
        g.blit(t, 0, 0, tw, tw, 0, 0, tw, tw, tw, tw);
        ps.popPose();
    }

    /**
     * Destination factor ONE adds source light onto what is already drawn; callers switch it off
     * afterwards to restore normal alpha blending.
     */
    private static void additive(boolean on) {
        if (on) RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        else RenderSystem.defaultBlendFunc();
    }

    // ===== parallax =====
    // draw a full 1920x1080 layer through its current transform, tinted
    private void layer(GuiGraphics g, int idx, ResourceLocation t, float r, float gr, float b, float a) {
        // Colour is reset after drawing so later draws are not tinted.
        float[] f = tf[idx];
        g.setColor(r, gr, b, a);
        blitTex(g, t, f[0], f[1], 1920f * f[2], 1080f * f[2], 1920, 1080);
        g.setColor(1, 1, 1, 1);
    }

    // source composition space is 1920x1080 px; compute per-layer scaled offsets at the current mouse
    private void computeTransforms() {
        // The larger ratio makes the 1920x1080 composition cover the whole screen and crops the
        // overflow; at 854x480 it is max(0.4448, 0.4444) = 0.4448.
        float cover = Math.max(width / 1920f, height / 1080f);
        for (int i = 0; i < 5; i++) {
            float s = cover * (1f + MARGIN[i]);
            float dw = 1920f * s, dh = 1080f * s;
            // Centred horizontally, then shifted against the mouse by the layer's parallax
            // distance.
            float x = (width - dw) / 2f - mxS * PAR[i] * cover;
            // Vertical parallax is 60% of horizontal. The extra shift for bottom-anchored layers
            // keeps their bottom edge at or below the screen bottom for myS up to 1.
            float y = ANCHOR[i] * (height - dh) - myS * PAR[i] * cover * 0.6f;
            // bottom-anchored layers shift down by their vertical parallax range
            if (ANCHOR[i] > 0.9f) y += PAR[i] * cover * 0.6f + 2f;
            tf[i][0] = x; tf[i][1] = y; tf[i][2] = s;
        }
    }

    // drifting fog band tiled horizontally across a layer
    private void fogBand(GuiGraphics g, int layerIdx, float vy, float hv, float alpha, float scroll, ResourceLocation t, float[] tint) {
        // Quality 0 draws no fog; quality 1 keeps only the castle bands.
        if (quality == 0 || (quality == 1 && layerIdx != L_CASTLE)) return;
        float s = tf[layerIdx][2];
        // Each tile spans 2074 source px, stretching the 1536x384 texture; the extra pixel on
        // width overlaps tiles to hide seams.
        float tw = 2074f * s, th = hv * s;
        // Scroll wraps every 2074 px, so the tiles form a loop; the four tiles from -1 to 2 cover
        // the scaled layer width, and off-screen ones are skipped.
        float base = -((scroll % 2074f) * s);
        g.setColor(tint[0], tint[1], tint[2], alpha);
        for (int k = -1; k <= 2; k++) {
            float xx = tf[layerIdx][0] + base + k * tw;
            if (xx > width || xx + tw < 0) continue;
            blitTex(g, t, xx, tf[layerIdx][1] + vy * s, tw + 1f, th, 1536, 384);
        }
        g.setColor(1, 1, 1, 1);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        float t = now();
        // The first frame after a reset uses 16 ms; a negative gap is treated as 0.
        float rawDt = lastT < 0 ? .016f : Math.max(0, t - lastT);
        // Animation steps are capped at 50 ms so a hitch does not make particles and easing jump.
        float dt = Mth.clamp(rawDt, 0, .05f);
        lastT = t;
        // Averaging starts after 2 s so loading frames are ignored, and single spikes count as at
        // most 0.5 s.
        if (t - introStart > 2.0f) avgDt += (Math.min(rawDt, .5f) - avgDt) * .12f;

        // ---- quality scaler (sheds load before it stutters) ----
        if (qualityCool > 0) qualityCool -= rawDt;
        // Drops one quality step when the average exceeds 34 ms after 3 s, then resets the average
        // to 20 ms and waits 1.5 s, so a further drop needs slow frames to push it up again.
        if (quality > 0 && qualityCool <= 0 && avgDt > 0.034f && t - introStart > 3.0f) {
            quality--; avgDt = .020f; qualityCool = 1.5f;
        }
        if (introStart < 0) introStart = t;

        // ---- alive parallax: mouse + slow autonomous drift so the static art always moves ----
        float tx = Mth.clamp((mouseX - width / 2f) / (width / 2f), -1, 1) + Mth.sin(t * 0.13f) * 0.18f;
        // With the 0.09 and 0.13 rad/s drift the art keeps moving slowly even when the mouse is
        // still.
        float ty = Mth.clamp((mouseY - height / 2f) / (height / 2f), -1, 1) + Mth.sin(t * 0.09f + 1) * 0.12f;
        // Per-frame easing factor; at 60 fps it is about 0.053, and never above 1, so the value
        // can't overshoot.
        float k = Math.min(1f, dt * 3.2f);
        mxS += (tx - mxS) * k; myS += (ty - myS) * k;
        // Eases the blend toward 1 for dawn or 0 for night.
        scene += ((dawn ? 1f : 0f) - scene) * Math.min(1f, dt * 2.2f);

        // ---- entities ----
        updateEffects(t, dt);
        // Runs after smoothing so the layers use this frame's parallax values.
        computeTransforms();

        // ---- transitions: enter / leave / reenter ----
        float intro = smooth((t - introStart) / 1.8f);
        // fade is the black overlay's alpha; the intro clears it over 1.8 s.
        float fade = 1f - intro;
        // After returning from a child screen, a 0.45 s fade from black plays over the scene.
        if (reenterStart >= 0) fade = Math.max(fade, 1f - smooth((t - reenterStart) / .45f));
        // Starts at 1.05 and settles quadratically to 1 as the intro completes.
        float zoom = 1f + .05f * (1f - intro) * (1f - intro);
        if (leaving) {
            // The leave lasts 0.32 s, fading to black while zooming in by up to 4%.
            float lp = Mth.clamp((t - leaveStart) / .32f, 0, 1);
            fade = Math.max(fade, smooth(lp));
            zoom += .04f * smooth(lp);
            // State is cleared and justLeft set before the action runs, so an init it triggers
            // sees a settled screen; the return skips drawing the rest of this frame.
            if (lp >= 1f) { Runnable r = pending; pending = null; leaving = false; justLeft = true; if (r != null) r.run(); return; }
        }

        // Credits appear from 0.9 s after the intro starts, over 0.6 s.
        float uiIn = Mth.clamp((t - introStart - 0.9f) / 0.6f, 0, 1);
        // ---- scene (zoom toward centre for the cinematic pull-in) ----
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        PoseStack ps = g.pose();
        ps.pushPose();
        // Scales about the screen centre rather than the top-left corner.
        ps.translate(width / 2f, height / 2f, 0);
        ps.scale(zoom, zoom, 1);
        ps.translate(-width / 2f, -height / 2f, 0);

        drawScene(g, t);

        ps.popPose(); // end zoomed scene

        // ---- screen vignette ----
        g.setColor(1, 1, 1, 0.95f);
        // The 256x256 vignette is stretched over the whole screen.
        g.blit(VIGNETTE, 0, 0, width, height, 0, 0, 256, 256, 256, 256);
        g.setColor(1, 1, 1, 1);

        // ---- logo block: ornament + title + tagline ----
        float logoIn = smooth((t - introStart - 0.5f) / 1.3f);
        // Rune and glow effects are centred on the logo's middle.
        float cx = width / 2f, cy = logoY + logoH / 2f;
        if (logoIn > 0.01f) {
            // glowing altar runes behind the logo (additive, slow counter-rotation)
            if (quality >= 1) {
                // Runes are 90% of logo width, growing from 96% to 100% as the logo fades in; the
                // pulse swings between 0.14 and 0.24.
                float rs = logoW * 0.9f * (0.96f + 0.04f * logoIn);
                float pulse = 0.19f + 0.05f * Mth.sin(t * 0.9f);
                additive(true);
                g.setColor(0.95f, 0.46f, 0.34f, pulse * logoIn);
                // Outer and inner rings turn in opposite directions at different speeds.
                blitRot(g, RUNE_OUTER, cx, cy, rs, 768, t * 0.08f);
                g.setColor(0.78f, 0.38f, 0.56f, (pulse + 0.01f) * logoIn);
                blitRot(g, RUNE_INNER, cx, cy, rs * 0.78f, 768, -t * 0.12f);
                g.setColor(1, 1, 1, 1);
                additive(false);
                // subtle red bloom behind the blade logo (additive)
                additive(true);
                g.setColor(0.90f, 0.20f, 0.16f, 0.20f * logoIn);
                // Bloom rectangle is 1.2x the logo width and 2.8x its height, centred on it.
                g.blit(GLOW, (int) (cx - logoW * 0.60f), (int) (cy - logoH * 1.4f), (int) (logoW * 1.20f), (int) (logoH * 2.8f), 0, 0, 128, 128, 128, 128);
                g.setColor(1, 1, 1, 1);
                additive(false);
            }
            g.setColor(1, 1, 1, logoIn);
            // Ornament slides down 4 px into place as logoIn reaches 1.
            blitTex(g, ORNAMENT, mcX, mcY - 4 * (1f - logoIn), mcW, mcH, MC_W, MC_H);
            blitTex(g, LOGO, logoX, logoY, logoW, logoH, LOGO_W, LOGO_H);
            g.setColor(1, 1, 1, 1);
            // Font draws text whose alpha is under 4 as fully opaque, so near-transparent text is
            // skipped rather than flashing solid.
            int ta = (int) (logoIn * 255);
            if (ta >= 8) {
                Component tag = Component.translatable("menu.evbenia.tagline").withStyle(net.minecraft.ChatFormatting.ITALIC);
                g.drawCenteredString(font, tag, width / 2, Math.round(tagY), (ta << 24) | 0xB0875A);
            }
        }

        // ---- buttons fade in staggered; all fade out while leaving ----
        for (int i = 0; i < menuWidgets.size(); i++) {
            // Each widget starts 0.9 s plus 0.09 s per index after the intro and fades in over 0.5
            // s; index 4 starts at 1.26 s.
            float a = Mth.clamp((t - introStart - 0.9f - i * 0.09f) / 0.5f, 0, 1);
            // While leaving, alpha is 1 - 2*fade, so the widgets vanish by the time the fade is
            // halfway.
            menuWidgets.get(i).setAlpha(leaving ? Math.max(0, 1f - fade * 2f) : a);
        }

        super.render(g, mouseX, mouseY, partial);

        // credits
        int fa = (int) (uiIn * 200);
        // Credits peak at alpha 200 out of 255.
        if (fa >= 8) {
            int col = (fa << 24) | 0x8F8878;
            g.drawCenteredString(font, Component.translatable("menu.evbenia.credits"), width / 2, height - 11, col);
            Component ver = Component.translatable("menu.evbenia.version", minecraft.getLaunchedVersion());
            g.drawString(font, ver, width - font.width(ver) - 5, height - 11, col);
        }

        // Drawn after the widgets and credits so the panel sits on top of them.
        if (showAbout) drawAbout(g);

        // Drawn last so the fade covers everything, widgets and panel included.
        if (fade > 0.003f) {
            g.setColor(0, 0, 0, Mth.clamp(fade, 0, 1));
            // A 4x4 texture stretched over the screen and tinted black with the fade alpha.
            g.blit(PX, 0, 0, width, height, 0, 0, 4, 4, 4, 4);
            g.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Fixed 236x92 panel centred on screen, with text lines spaced 12 px apart.
     */
    private void drawAbout(GuiGraphics g) {
        int pw = 236, ph = 92, x = (width - pw) / 2, y = (height - ph) / 2;
        DsGui.panel(g, x, y, pw, ph, 1f);
        g.drawCenteredString(font, Component.translatable("menu.evbenia.about_title"), width / 2, y + 10, 0xFFC9A55A);
        DsGui.divider(g, width / 2, y + 22, 120);
        g.drawCenteredString(font, Component.translatable("menu.evbenia.about_1"), width / 2, y + 32, 0xFFBDB6A4);
        g.drawCenteredString(font, Component.translatable("menu.evbenia.about_2"), width / 2, y + 44, 0xFFBDB6A4);
        g.drawCenteredString(font, Component.translatable("menu.evbenia.about_3"), width / 2, y + 56, 0xFFBDB6A4);
        g.drawCenteredString(font, Component.translatable("menu.evbenia.about_close"), width / 2, y + 74, 0xFF8F8878);
    }

    /**
     * Steps all 64 embers in source space with the capped dt, and runs the lightning and thunder
     * schedule.
     */
    private void updateEffects(float t, float dt) {
        for (int i = 0; i < N_EMBERS; i++) {
            eage[i] += dt;
            // An expired ember respawns at the lamp in the same slot.
            if (eage[i] >= elife[i]) spawnEmber(i);
            else {
                // Sideways motion is the base drift plus a 22 px/s sine sway unique to each
                // ember's phase.
                ex[i] += (evx[i] + Mth.sin(eage[i] * 2.5f + eph[i]) * 22) * dt;
                ey[i] += evy[i] * dt;
                // Rise speed decays by about 4% per second.
                evy[i] *= (1 - 0.04f * dt);
            }
        }
        // A flash also schedules thunder 0.9 to 2.5 s later and the next flash 9 to 23 s later.
        if (t >= nextFlash) {
            flashT0 = t; thunderAt = t + 0.9f + rnd.nextFloat() * 1.6f;
            nextFlash = t + 9 + rnd.nextFloat() * 14;
        }
        // Resetting thunderAt to -1 makes each scheduled rumble play once.
        if (thunderAt > 0 && t >= thunderAt) {
            thunderAt = -1; Sfx.ui("thunder_rumble", .28f, 0.7f + rnd.nextFloat() * .2f);
        }
    }

    /**
     * A 1.2 s flicker: 1 for 70 ms, a dip to 0.18, 0.85 until 220 ms, then decay from 0.5; at 0.5
     * s it is 0.5*exp(-1.54) ≈ 0.107.
     */
    private float flashAt(float t) {
        float d = t - flashT0;
        if (d < 0 || d > 1.2f) return 0;
        if (d < 0.07f) return 1; if (d < 0.14f) return .18f; if (d < 0.22f) return .85f;
        return .5f * (float) Math.exp(-(d - 0.22f) * 5.5f);
    }

    private void drawScene(GuiGraphics g, float t) {
        float sc = scene;
        // Full strength only at night with the blend under half; otherwise the flash is cut to
        // 35%.
        float flash = !dawn && !(sc > 0.5f) ? flashAt(t) : flashAt(t) * 0.35f;

        // ---- layer 0: sky (night, blended toward dawn) + lightning tint ----
        layer(g, L_SKY, SKY_NIGHT, 1, 1, 1, 1);
        // Dawn sky is laid over night with alpha equal to the blend, so it takes over as scene
        // rises.
        if (sc > 0.003f) layer(g, L_SKY, SKY_DAWN, 1, 1, 1, sc);
        // sparse godrays — anchored to the current sky's sun position
        float ox = sx(L_SKY, Mth.lerp(sc, MenuLayout.MOON_X, MenuLayout.SUN_X));
        // Godray origin moves from the moon's position to the sun's as the scene blends, in sky
        // source coordinates.
        float oy = sy(L_SKY, Mth.lerp(sc, MenuLayout.MOON_Y, MenuLayout.SUN_Y));
        float ss = tf[L_SKY][2];
        additive(true);
        // Four beams at quality 2 and none below.
        for (int i = 0; i < (quality >= 2 ? 4 : 0); i++) {
            // Base angles 22, 31.5, 41 and 50.5 degrees, each swaying ±6 degrees.
            float angDeg = 22 + i * 9.5f + 6 * Mth.sin(t * .07f + i * 1.7f);
            float al = (0.10f + .06f * Mth.sin(t * .11f + i * 2.1f)) * (1 - 0.2f * sc);
            // Width is 170 source px times a fixed per-beam factor of 0.8 to 1.2, length 1500,
            // both scaled with the sky.
            float bw = 170 * ss * (0.8f + .4f * Mth.sin(i * 1.3f)), bl = 1500 * ss;
            g.setColor(Mth.lerp(sc, 0.95f, 1.0f), Mth.lerp(sc, 0.26f, 0.75f), Mth.lerp(sc, 0.22f, 0.5f), al);
            PoseStack ps = g.pose();
            ps.pushPose(); ps.translate(ox, oy, 0); ps.mulPose(Axis.ZP.rotationDegrees(angDeg));
            // The 64x512 beam is scaled to size and shifted left by half its width so it hangs
            // centred from the origin along the rotated axis.
            ps.scale(bw / 64f, bl / 512f, 1); ps.translate(-32, 0, 0);
            g.blit(BEAM, 0, 0, 64, 512, 0, 0, 64, 512, 64, 512);
            ps.popPose();
        }
        // Full-screen additive tint while the flash is above 1%.
        if (flash > .01f) { g.setColor(0.85f, 0.28f, 0.40f, flash * 0.30f); g.blit(PX, 0, 0, width, height, 0, 0, 4, 4, 4, 4); }
        g.setColor(1, 1, 1, 1);
        additive(false);

        // fog tint, blended from night to dawn
        float[] fogTint = { Mth.lerp(sc, 0.74f, 1.0f), Mth.lerp(sc, 0.34f, 0.66f), Mth.lerp(sc, 0.46f, 0.56f) };

        // ---- mountains layer ----
        layer(g, L_MOUNT, MOUNTAINS, Mth.lerp(sc, 1.0f, 1.00f), Mth.lerp(sc, 1.0f, 0.85f), Mth.lerp(sc, 1.0f, 0.90f), 1f);
        // drifting fog ribbon inside the mountain band
        fogBand(g, L_MOUNT, 540, 420, .9f, t * 6, FOG_A, fogTint);
        // castle; windows pulse additively at the window map
        layer(g, L_CASTLE, CASTLE, 1, 1, 1, 1);
        // Window glows are additive over the castle layer, centred on each window entry's first
        // two values.
        additive(true);
        float cs = tf[L_CASTLE][2];
        float[][] wins = MenuLayout.WINDOWS;
        // Skipped at quality 0; size is the mean of entries 2 and 3 times 5.5, scaled with the
        // castle and cut to 70% at dawn.
        for (int i = 0; i < (quality >= 1 ? wins.length : 0); i++) {
            // Flicker stays between 0.6 and 1.0.
            float fl = 0.8f + .2f * Mth.sin(t * 7.3f + i * 3.1f) * Mth.sin(t * 3.7f + i);
            float size = (wins[i][2] + wins[i][3]) * .5f * 5.5f * cs * Mth.lerp(sc, 1.0f, 0.7f);
            float wx = sx(L_CASTLE, wins[i][0]), wy = sy(L_CASTLE, wins[i][1]);
            g.setColor(1f, .52f, .20f, 0.42f * fl);
            g.blit(GLOW, Math.round(wx - size / 2), Math.round(wy - size / 2), Math.round(size), Math.round(size), 0, 0, 128, 128, 128, 128);
        }
        g.setColor(1, 1, 1, 1);
        additive(false);
        // two castle fog ribbons (drawn over the castle so they partly veil it)
        fogBand(g, L_CASTLE, 650, 440, .85f, t * 9 + 300, FOG_B, fogTint);
        // Both castle bands pass the quality-1 check in fogBand, so they remain at medium quality.
        fogBand(g, L_CASTLE, 840, 330, 0.7f, t * 5 + 100, FOG_A, fogTint);

        // ---- crows across the mountains ----
        drawCrows(g, t);

        // ---- mid ruins layer ----
        layer(g, L_MID, MID, 1, Mth.lerp(sc, 1.0f, 0.82f), Mth.lerp(sc, 1.0f, 0.85f), 1);
        // torch glow at the mid-ruins lamp map
        drawMidLamps(g, t);
        // ground-level fog drift over the foreground plateau
        fogBand(g, L_MID, 740, 420, .75f, t * 13 + 700, FOG_A, fogTint);

        // ---- foreground + bonfire FX ----
        layer(g, L_FG, FG, 1, 1, 1, 1);
        // Lamp and fireflies come after the foreground so they glow over it.
        drawLamp(g, t);
        drawFireflies(g, t);
    }

    /**
     * Draws the lamp glows, two flame sprites and the ember particles, all placed relative to the
     * lamp head on the foreground layer.
     */
    private void drawLamp(GuiGraphics g, float t) {
        float fs = tf[L_FG][2];
        float bx = sx(L_FG, MenuLayout.LAMP_HEAD_X), by = sy(L_FG, MenuLayout.LAMP_HEAD_Y);
        // Layered sines make the flicker irregular, roughly 0.65 to 1.05.
        float pul = 0.85f + 0.15f * Mth.sin(t * 9.1f) * Mth.sin(t * 5.3f + 1) + 0.05f * Mth.sin(t * 23f);
        additive(true);
        // wide warm glow cone
        float g1 = quality >= 1 ? 760 * fs * pul : 0;
        // The wide cone is skipped at quality 0 by sizing it to zero.
        g.setColor(1f, 0.50f, 0.20f, 0.40f);
        if (g1 > 0) g.blit(GLOW, Math.round(bx - g1 / 2), Math.round(by - g1 / 2), Math.round(g1), Math.round(g1), 0, 0, 128, 128, 128, 128);
        // tight bright core
        float g2 = 280 * fs * pul;
        g.setColor(1f, 0.78f, 0.40f, 0.6f);
        g.blit(GLOW, Math.round(bx - g2 / 2), Math.round(by - g2 / 2), Math.round(g2), Math.round(g2), 0, 0, 128, 128, 128, 128);
        // two flame sprites
        float[][] flames = {{-5, .34f, 0}, {6, .30f, 2.3f}};
        // Each flame entry holds an x offset in source px, a size factor and a phase.
        g.setColor(1, 1, 1, 0.85f);
        for (float[] f : flames) {
            float ph = f[2];
            // Flame height flickers around 120 px times its factor; the sprite's bottom sits 18
            // source px below the lamp head.
            float fh = 120 * f[1] * fs * (0.88f + .14f * Mth.sin(t * 8.2f + ph) + .06f * Mth.sin(t * 17f + ph * 2));
            float fw = 64 * f[1] * fs * (0.9f + .1f * Mth.sin(t * 6.1f + ph));
            float sway = Mth.sin(t * 4.3f + ph) * 1.5f * fs;
            blitTex(g, FLAME, bx + f[0] * fs - fw / 2 + sway, by + 18 * fs - fh, fw, fh, 96, 192);
        }
        // embers
        for (int i = 0; i < (quality >= 2 ? 30 : quality == 1 ? 12 : 0); i++) {
            // All 64 embers are simulated, but only the first 30 (quality 2) or 12 (quality 1) are
            // drawn.
            float u = eage[i] / elife[i];
            // Size shrinks with the square root of remaining life, and sprites under 1.5 px are
            // skipped.
            float sz = esz[i] * fs * (float) Math.sqrt(Math.max(0, 1 - u));
            if (sz < 1.5f) continue;
            float px = sx(L_FG, ex[i]), py = sy(L_FG, ey[i]);
            float a = (float) Math.pow(Math.max(0, 1 - u), 0.8) * (0.7f + .3f * Mth.sin(t * 20 + eph[i]));
            g.setColor(1f, 0.55f + .25f * (1 - u), 0.25f, a);
            blitTex(g, SPARK, px - sz / 2, py - sz / 2, sz, sz, 32, 32);
        }
        g.setColor(1, 1, 1, 1);
        additive(false);
    }

    private void drawMidLamps(GuiGraphics g, float t) {
        // Mid-layer lamps are skipped entirely at quality 0.
        if (quality == 0) return;
        float ms = tf[L_MID][2];
        additive(true);
        float[][] lamps = MenuLayout.MID_LAMPS;
        for (int i = 0; i < lamps.length; i++) {
            float fl = 0.78f + .22f * Mth.sin(t * 6.7f + i * 2.9f) * Mth.sin(t * 3.1f + i * 1.3f) + .04f * Mth.sin(t * 19f + i);
            // sin(0.7t) exceeds 0.93 about 12% of its 9 s period, so lamp 2 dims for roughly a
            // second every 9 s.
            if (i == 2 && Mth.sin(t * .7f) > 0.93f) fl *= 0.35f; // distant lamp occasionally gutters
            float px = sx(L_MID, lamps[i][0]), py = sy(L_MID, lamps[i][1]);
            float s1 = 300 * ms * fl;
            g.setColor(1f, 0.50f, 0.20f, 0.32f);
            g.blit(GLOW, Math.round(px - s1 / 2), Math.round(py - s1 / 2), Math.round(s1), Math.round(s1), 0, 0, 128, 128, 128, 128);
            float s2 = 90 * ms * fl;
            g.setColor(1f, 0.82f, 0.50f, .55f);
            g.blit(GLOW, Math.round(px - s2 / 2), Math.round(py - s2 / 2), Math.round(s2), Math.round(s2), 0, 0, 128, 128, 128, 128);
        }
        g.setColor(1, 1, 1, 1);
        additive(false);
    }

    /**
     * Five crows at quality 2, two at quality 1, none at 0.
     */
    private void drawCrows(GuiGraphics g, float t) {
        if (quality == 0) return;
        int n = quality >= 2 ? N_CROWS : 2;
        float ms = tf[L_MOUNT][2];
        for (int i = 0; i < n; i++) {
            float speed = 26 + i * 7;
            float span = 2400; // x range: flies in from one side, exits the other
            // x loops from -240 to 2160 in source space, each crow offset by 611 px; odd crows run
            // the other way and are mirrored.
            float vx = ((t * speed + i * 611) % span) - 240;
            if ((i & 1) == 1) vx = 2160 - vx; // alternate drift direction
            float vy = 300 + i * 63 + Mth.sin(t * .6f + i * 1.7f) * 34 + Mth.sin(t * 1.9f + i) * 6;
            float sz = (54 + (i % 3) * 14) * ms;
            // Picks one of two wing frames from the sign of a per-crow sine.
            int frame = Mth.sin(t * (7.5f + i * .6f) + i * 1.9f) > 0 ? 0 : 1;
            float px = sx(L_MOUNT, vx), py = sy(L_MOUNT, vy);
            g.setColor(1, 1, 1, 0.92f);
            PoseStack ps = g.pose();
            ps.pushPose();
            ps.translate(px, py, 0);
            if ((i & 1) == 1) ps.scale(-1, 1, 1);
            ps.scale(sz / 64f, sz / 64f, 1);
            // Two 64x32 frames sit side by side in a 128x32 sheet, drawn centred on the crow's
            // position.
            g.blit(CROW, -32, -16, 64, 32, frame * 64f, 0, 64, 32, 128, 32);
            ps.popPose();
        }
        g.setColor(1, 1, 1, 1);
    }

    /**
     * Even fireflies sit on the mid layer and odd ones on the foreground for depth; every third
     * one is amber, the rest blue-green.
     */
    private void drawFireflies(GuiGraphics g, float t) {
        additive(true);
        for (int i = 0; i < (quality >= 2 ? N_FLIES : quality == 1 ? 8 : 0); i++) {
            int layerIdx = (i & 1) == 0 ? L_MID : L_FG; // mid + foreground = parallax depth
            float fxv = fbx[i] + Mth.sin(t * .4f + i) * 60 + Mth.sin(t * .9f + i * 2) * 20;
            float fyv = fby[i] + Mth.sin(t * .5f + i * 1.3f) * 35;
            float px = sx(layerIdx, fxv), py = sy(layerIdx, fyv);
            float pulse = .5f + .5f * Mth.sin(t * 1.8f + i * 2.4f);
            // Glow size follows the pulse and the layer's scale; a spark 22% of that size forms
            // the bright centre.
            float sz = 26 * tf[layerIdx][2] * (0.6f + .5f * pulse);
            boolean amber = (i % 3) == 0;
            g.setColor(amber ? 1f : .45f, amber ? .85f : .85f, amber ? .4f : 1f, .85f * pulse);
            blitTex(g, GLOW, px - sz / 2, py - sz / 2, sz, sz, 128, 128);
            g.setColor(1, 1, 1, .9f * pulse);
            float c = sz * 0.22f;
            blitTex(g, SPARK, px - c / 2, py - c / 2, c, c, 32, 32);
        }
        g.setColor(1, 1, 1, 1);
        additive(false);
    }

    // scene coords are authored against the 1920x1080 composition; map through the drawn cover crop
    private float sx(int idx, float vx) { return tf[idx][0] + vx * tf[idx][2]; }
    /**
     * Maps source coordinates to screen: with x offset -20 and scale 0.5, source x 1000 lands at
     * 480.
     */
    private float sy(int idx, float vy) { return tf[idx][1] + vy * tf[idx][2]; }

    /**
     * Alpha is clamped to 0..255 and the RGB masked to 24 bits before packing.
     */
    private static int argb(float alpha, int rgb) {
        int a = Mth.clamp((int) (alpha * 255), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Stone menu button with an additive hover glow, side caps that open on hover, and its own
     * click sounds.
     */
    private static final class MenuButton extends Button {
        private float hv; private boolean wasHover;
        MenuButton(int x, int y, int w, int h, Component msg, OnPress onPress) { super(x, y, w, h, msg, onPress, DEFAULT_NARRATION); }
        @Override public void playDownSound(SoundManager sm) { Sfx.ui("ui_click", 0.9f, 0.8f); }
        @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            float a = this.alpha;
            boolean hov = this.isHoveredOrFocused() && active;
            // hv eases 22% per frame toward the hover state, so its speed depends on frame rate;
            // it updates before the alpha check, so it stays current while hidden.
            hv += ((hov ? 1f : 0f) - hv) * 0.22f;
            // A quiet high-pitched click plays once as hover begins.
            if (hov && !wasHover) Sfx.ui("ui_click", .15f, 1.5f);
            wasHover = hov;
            if (a < 0.02f) return;
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            RenderSystem.enableBlend();
            // moody red rune-glow flaring behind the button on hover (additive)
            if (hv > 0.02f) {
                additive(true);
                g.setColor(0.92f, 0.24f, 0.18f, 0.55f * hv * a);
                g.blit(GLOW, x - w / 4, y - h, w + w / 2, h * 3, 0, 0, 128, 128, 128, 128);
                additive(false);
            }
            // the stone button body
            g.setColor(1f, .93f, .90f, a);
            // Passes state 2 when disabled, 1 when hovered or focused, 0 otherwise.
            DsGui.button(g, x, y, w, h, !active ? 2 : (hov ? 1 : 0));
            // side caps drawn just outside the button, opening slightly on hover
            float open = 2f * hv;
            g.setColor(1, 1, 1, a);
            // Left and right caps come from the two halves of a 96x48 sheet, drawn 24 px and
            // centred vertically, moving out by up to 2 px.
            g.blit(CAPS, Math.round(x - 21 - open), y + (h - 24) / 2, 24, 24, 0, 0, 48, 48, 96, 48);
            g.blit(CAPS, Math.round(x + w - 3 + open), y + (h - 24) / 2, 24, 24, 48, 0, 48, 48, 96, 48);
            g.setColor(1, 1, 1, 1);
            // hover spark flash at both edges
            if (hv > .05f) {
                additive(true);
                g.setColor(0.95f, 0.40f, 0.30f, hv * a);
                g.blit(SPARK, x + 3, y + h / 2 - 6, 12, 12, 0, 0, 32, 32, 32, 32);
                g.blit(SPARK, x + w - 15, y + h / 2 - 6, 12, 12, 0, 0, 32, 32, 32, 32);
                g.setColor(1, 1, 1, 1);
                additive(false);
            }
            // Skips near-transparent text for the same Font alpha reason as the tagline.
            if ((int) (a * 255) >= 8) {
                int rgb = !active ? 0x6A665C : (hov ? 0xFFC9A0 : 0xCDBFA6);
                g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + (h - 8) / 2, argb(a, rgb));
            }
        }
    }

    /**
     * Square button whose icon value picks a 32 px column from a 96x32 sheet; init uses 0 for
     * language and 1 for accessibility.
     */
    private static final class IconButton extends Button {
        private final int icon; private float hv;
        IconButton(int x, int y, int w, int h, int icon, Component msg, OnPress onPress) { super(x, y, w, h, msg, onPress, DEFAULT_NARRATION); this.icon = icon; }
        @Override public void playDownSound(SoundManager sm) { Sfx.ui("ui_click", 0.9f, 0.8f); }
        @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            float a = this.alpha;
            boolean hov = this.isHoveredOrFocused() && active;
            hv += ((hov ? 1f : 0f) - hv) * 0.22f;
            if (a < 0.02f) return;
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            RenderSystem.enableBlend();
            if (hv > 0.02f) {
                additive(true); g.setColor(1f, 0.62f, 0.25f, 0.5f * hv * a);
                g.blit(GLOW, x - w / 2, y - h / 2, w * 2, h * 2, 0, 0, 128, 128, 128, 128); additive(false);
            }
            g.setColor(1, 1, 1, a);
            DsGui.button(g, x, y, w, h, hov ? 1 : 0);
            float c = hov ? 1f : 0.8f;
            g.setColor(c, c * .92f, c * .7f, a);
            // The icon brightens to full when hovered.
            g.blit(ICONS, x + (w - 12) / 2, y + (h - 12) / 2, 12, 12, icon * 32f, 0, 32, 32, 96, 32);
            g.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Small tab button drawn at 55% alpha until hovered, rising to full with hv.
     */
    private static final class TabButton extends Button {
        private float hv;
        TabButton(int x, int y, int w, int h, Component msg, OnPress onPress) { super(x, y, w, h, msg, onPress, DEFAULT_NARRATION); }
        @Override public void playDownSound(SoundManager sm) { Sfx.ui("ui_click", 0.7f, 1.1f); }
        @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            float a = this.alpha;
            boolean hov = this.isHoveredOrFocused() && active;
            hv += ((hov ? 1f : 0f) - hv) * 0.22f;
            if (a < 0.02f) return;
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            RenderSystem.enableBlend();
            g.setColor(1, 1, 1, a * (0.55f + .45f * hv));
            DsGui.button(g, x, y, w, h, hov ? 1 : 0);
            g.setColor(1, 1, 1, 1);
            if ((int) (a * 255) >= 8)
                g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + (h - 8) / 2, argb(a, hov ? 0xFFE6A8 : 0xBDB6A4));
        }
    }
}
