package com.evbenia.mod.client.menu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Intercepts the vanilla <strong>main menu only</strong> and routes it to
 * {@link DarkTitleScreen}.
 *
 * <ul>
 *   <li>{@link #ENABLE_CUSTOM_TITLE} — set {@code false} to disable swapping entirely.</li>
 *   <li>Also swaps a vanilla title that was set without passing through the opening event.</li>
 *   <li>Never touches other screens or {@code TitleScreen} subclasses.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "evbenia", value = Dist.CLIENT)
public final class TitleScreenHook {

    /** Flip to {@code false} to restore the classic vanilla title. */
    public static final boolean ENABLE_CUSTOM_TITLE = true;

    private TitleScreenHook() {}

    /**
     * When true, the classic vanilla title is left in place. Cleared on every
     * world login, so a new session reaches the dark menu again.
     */
    public static boolean classicRequested = false;

    /**
     * True only for the actual main menu. {@code getClass()} equality excludes
     * {@code TitleScreen} subclasses.
     */
    private static boolean replaceable(Screen s) {
        // The flag is checked first, so choosing the classic title blocks both swap paths.
        return !classicRequested && s != null && s.getClass() == TitleScreen.class;
    }

    @SubscribeEvent
    public static void onOpening(ScreenEvent.Opening event) {
        if (!ENABLE_CUSTOM_TITLE) return;
        if (replaceable(event.getNewScreen())) {
            // Swapping here means the vanilla title is never shown.
            event.setNewScreen(new DarkTitleScreen());
        }
    }

    /**
     * Replaces a vanilla title screen that got shown without the opening
     * event; checked every client tick while no world is loaded.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!ENABLE_CUSTOM_TITLE) return;
        Minecraft mc = Minecraft.getInstance();
        // Runs only without a world. Once classicRequested is set, this leaves the vanilla title
        // alone instead of replacing it every tick.
        if (mc.level == null && replaceable(mc.screen)) {
            mc.setScreen(new DarkTitleScreen());
        }
    }

    /** New session — give the dark menu a fresh run (see {@link #classicRequested}). */
    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Resets on every login, so a classic choice lasts one session only.
        classicRequested = false;
    }

    /** Adds a button on the classic vanilla title that returns to the dark menu. */
    @SubscribeEvent
    public static void onInitPost(ScreenEvent.Init.Post event) {
        Screen s = event.getScreen();
        // Uses the same exact-class test as replaceable, but the button appears only while
        // swapping is turned off.
        if (!ENABLE_CUSTOM_TITLE || !classicRequested || s == null || s.getClass() != TitleScreen.class) {
            return;
        }
        event.addListener(Button.builder(Component.translatable("menu.evbenia.dark"), b -> {
            // The flag must be cleared first, or later vanilla titles would stay classic.
            classicRequested = false;
            Minecraft.getInstance().setScreen(new DarkTitleScreen());
        }).bounds(4, 4, 96, 14).build());
    }
}
