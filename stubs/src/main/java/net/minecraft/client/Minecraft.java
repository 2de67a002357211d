// Stand-in for Minecraft's Minecraft: the client. Holds the local player and level (mirrors of the server's), the
// open screen, options and key mappings, the HUD, sounds and renderers. The host drives it: joinWorld, tick,
// key presses, renderScreen/click, gui.render, gameRenderer.renderFrame, disconnect.
package net.minecraft.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    /** A 1920x1080 window at GUI scale 3. */
    private final Window window = new Window(640, 360);
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final LanguageManager languageManager = new LanguageManager();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean running = true;
    /** The keys and mouse buttons physically held down, screen or not. */
    private final Set<InputConstants.Key> held = new HashSet<>();

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** The connection to the server; null before a world is joined. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public String getLaunchedVersion() {
        // A fixed value here; the game returns the version it was launched with.
        return "1.21.1";
    }

    public boolean isPaused() {
        // Only the screen decides here; the game also needs a singleplayer world that is not
        // opened to LAN.
        return screen != null && screen.isPauseScreen();
    }

    public void stop() {
        running = false;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    /**
     * Opens a screen (null closes; with no world that means the title screen): ScreenEvent.Opening may swap or
     * cancel it, the old screen is removed, the new one initialised at the window's size.
     */
    public void setScreen(Screen next) {
        // A dead player gets no death screen here, unlike the game.
        if (next == null && level == null) next = new TitleScreen();
        Screen old = screen;
        if (next != null && next != old) {
            ScreenEvent.Opening ev = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next));
            if (ev.isCanceled()) return;
            next = ev.getNewScreen();
        }
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // ---- host: world ----

    /** Loads the server player's world as picking a world does: client level and player, login event, menu closed. */
    public void joinWorld(ServerPlayer sp) {
        level = new ClientLevel(this, sp.serverLevel());
        player = new LocalPlayer(this, level, sp);
        cameraEntity = player;
        connection = new ClientPacketListener(this);
        sp.connection.client = connection;
        PacketDistributor.clientServerPlayer = sp;
        PacketDistributor.clientPlayer = () -> player;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        setScreen(null);
    }

    /** Leaves the world: logout event, then no level, player or boss bars. */
    public void disconnect() {
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        player.serverPlayer().connection.client = null;
        gui.getBossOverlay().reset();
        level = null;
        player = null;
        cameraEntity = null;
        hitResult = null;
        connection = null;
        PacketDistributor.clientServerPlayer = null;
        PacketDistributor.clientPlayer = () -> null;
    }

    /**
     * One client tick: re-sync the player (a new client level if the server moved it to another level),
     * ClientTickEvent.Pre, the screen's tick, the crosshair pick and attack/use clicks, the level's entities
     * (players) unless paused, sounds, ClientTickEvent.Post; then the player's changes go to the server.
     */
    public void tick() {
        if (player != null) {
            ServerPlayer sp = player.serverPlayer();
            if (sp.serverLevel() != level.serverLevel()) {
                level = new ClientLevel(this, sp.serverLevel());
                player.setLevel(level);
            }
            player.syncFromServer();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (player != null) {
            gameRenderer.pick(1F);
            if (screen == null) handleKeybinds();
        }
        if (level != null && !isPaused()) level.tickEntities();
        soundManager.tick(isPaused());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (player != null && !isPaused()) player.sendPosition();
    }

    // ---- host: keys ----

    /**
     * A key or mouse button goes down: with a screen open it goes to the screen, otherwise its mappings are held and
     * get one click; then InputEvent.Key (or InputEvent.MouseButton.Pre, which may swallow a button) is posted.
     */
    public void pressKey(InputConstants.Key key) {
        held.add(key);
        if (key.getType() == InputConstants.Type.MOUSE) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(key.getValue(), InputConstants.PRESS, 0))
                    .isCanceled()) return;
            // With a screen open the button goes nowhere here; the game passes it to the screen's
            // mouseClicked.
            if (screen == null) {
                KeyMapping.set(key, true);
                KeyMapping.click(key);
            }
            return;
        }
        // Toggles on press here; the game toggles on F3's release, and not after an F3
        // combination.
        if (key.getValue() == InputConstants.KEY_F3) gui.showDebugScreen = !gui.showDebugScreen; // F3: debug screen
        if (screen != null) {
            screen.keyPressed(key.getValue(), 0, 0);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, InputConstants.PRESS, 0));
    }

    /** The key or button comes up again. */
    public void releaseKey(InputConstants.Key key) {
        held.remove(key);
        if (key.getType() == InputConstants.Type.MOUSE) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(key.getValue(), InputConstants.RELEASE, 0))
                    .isCanceled()) return;
            KeyMapping.set(key, false);
            return;
        }
        KeyMapping.set(key, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, InputConstants.RELEASE, 0));
    }

    /** Whether the key or button is held down. */
    public boolean isDown(InputConstants.Key key) {
        return held.contains(key);
    }

    /** Every key and button held down comes up. */
    public void releaseKeys() {
        for (InputConstants.Key key : List.copyOf(held)) releaseKey(key);
    }

    /**
     * The mappings' clicks, as the game handles them each tick: perspective (cycles the camera type), swap hands (the
     * server player's main and off hand trade items, as the game's packet does), attack, use.
     */
    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        while (options.keySwapOffhand.consumeClick()) {
            if (player.isSpectator()) continue;
            // No LivingSwapItemsEvent.Hands is posted here, though NeoForge's server posts it and
            // lets it cancel the swap.
            ServerPlayer sp = player.serverPlayer();
            ItemStack off = sp.getOffhandItem();
            sp.setItemInHand(InteractionHand.OFF_HAND, sp.getMainHandItem());
            sp.setItemInHand(InteractionHand.MAIN_HAND, off);
        }
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
    }

    /**
     * InteractionKeyMappingTriggered (attack); unless cancelled, the entity under the crosshair is attacked (the
     * server player hits the server's entity of that id, as the game's packet does).
     */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered ev = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND));
        // Only an entity hit acts here; the game also starts breaking a targeted block.
        if (!ev.isCanceled() && hitResult instanceof EntityHitResult eh) {
            Entity t = player.serverPlayer().level().getEntity(eh.getEntity().getId());
            if (t != null) player.serverPlayer().attack(t);
        }
        if (ev.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    /** For each hand: InteractionKeyMappingTriggered (use); unless cancelled, the held item is used. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered ev = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (ev.isCanceled()) {
                if (ev.shouldSwingHand()) player.swing(hand);
                return;
            }
            // Only the item is used here; the game first tries the entity or block under the
            // crosshair.
            if (player.getItemInHand(hand).isEmpty()) continue;
            InteractionResult r = useItem(player, hand);
            useItem(player.serverPlayer(), hand);
            if (r.consumesAction()) {
                if (r == InteractionResult.SUCCESS && ev.shouldSwingHand()) player.swing(hand);
                return;
            }
        }
    }

    /** Using the held item on one side: cooldown, RightClickItem (may cancel), Item.use, the resulting stack. */
    public static InteractionResult useItem(Player p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        // Spectators are not turned away here, as the game's server does.
        if (p.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand)).isCanceled()) {
            // Always PASS here; NeoForge returns the cancellation result the event was given.
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> r = stack.getItem().use(p.level(), p, hand);
        if (r.getObject() != stack) p.setItemInHand(hand, r.getObject());
        return r.getResult();
    }

    // ---- host: screens ----

    /** Draws the open screen once (mouse outside the window) and returns what it drew; null with no screen. */
    public GuiGraphics renderScreen() {
        if (screen == null) return null;
        GuiGraphics g = new GuiGraphics(this, new MultiBufferSource.BufferSource());
        screen.render(g, -1, -1, 1F);
        g.flush();
        return g;
    }

    /**
     * Clicks, as the mouse would, the centre of the nth (from 1) visible widget whose label contains the text, else
     * of the first text drawn that contains it. Returns whether the screen took the click (false if nothing matched,
     * or the button was inactive).
     */
    public boolean click(String text, int nth) {
        double[] at = aim(text, nth);
        return at != null && screen.mouseClicked(at[0], at[1], 0);
    }

    /**
     * Turns the mouse wheel by whole notches (negative: down), one scroll each, over the middle of the screen or over
     * what the label names (as click aims). Returns whether there was a screen and a place to scroll over.
     */
    public boolean scroll(int notches, String text) {
        double[] at = text != null ? aim(text, 1) : screen == null ? null
                : new double[] {window.getGuiScaledWidth() / 2.0, window.getGuiScaledHeight() / 2.0};
        if (at == null) return false;
        for (int i = 0; i < Math.abs(notches); i++) screen.mouseScrolled(at[0], at[1], 0, Math.signum(notches));
        return true;
    }

    /** The centre of the nth visible widget whose label contains the text, else the first text drawn holding it. */
    private double[] aim(String text, int nth) {
        GuiGraphics g = renderScreen();
        if (g == null) return null;
        for (AbstractWidget w : widgets()) {
            if (w.visible && w.getMessage().getString().contains(text) && --nth == 0) {
                return new double[] {w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0};
            }
        }
        for (GuiGraphics.Text t : g.texts) {
            if (t.text().contains(text)) return new double[] {t.x(), t.y()};
        }
        return null;
    }

    /** The open screen's widgets (buttons), in order. */
    public List<AbstractWidget> widgets() {
        if (screen == null) return List.of();
        return screen.children().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c)
                .toList();
    }
}
