/*
 * Shows the evbenia recipes in four tabs, each row holding a 3x3 ingredient grid, the result slot,
 * the result's name and whether the recipe is shaped. init sizes the panel, rebuilds the tab lists
 * from the client recipe manager through loadRecipes, and adds the tab, back and close buttons.
 * Tab clicks and mouse scrolling change the shared tab and scroll fields, which the drawing code
 * reads on each frame. renderBackground draws the rows and stores the item under the cursor in
 * hoverStack. render clears that field before the frame and draws the tooltip after the widgets,
 * so it sits on top.
 */
package com.evbenia.mod.client.screen;

import com.evbenia.mod.client.ClientRpgState;
import com.evbenia.mod.client.gui.DsGui;
import com.evbenia.mod.client.screen.ui.GlowButton;
import com.evbenia.mod.client.screen.ui.UiKit;
import com.evbenia.mod.rpg.ClassType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** Lists every evbenia recipe with its crafting grid and a hover tooltip. */
public class RecipesScreen extends Screen {

    /**
     * ROW_H is the pixel height of one list row: the grid starts 2px down and spans three 18px
     * slots (54px), so it fits inside 58.
     */
    private static final int TABS = 4, ROW_H = 58;

    /**
     * The id is the recipe id path, used for sorting. The grid always has 9 cells in row-major
     * order, with Ingredient.EMPTY in unused cells.
     */
    private record Entry(String id, ItemStack result, Ingredient[] grid, boolean shaped) {}

    /**
     * One list per tab, indexed 0 to TABS-1, refilled on every init.
     */
    private final List<List<Entry>> lists = new ArrayList<>();
    private final GlowButton[] tabBtn = new GlowButton[TABS];
    /**
     * scroll is the index of the first visible entry in the current tab; px/py/pw/ph are the panel
     * rectangle and listTop/listBottom bound the scrolling area.
     */
    private int tab = 0, scroll = 0, px, py, pw, ph, listTop, listBottom;

    public RecipesScreen() { super(Component.translatable("gui.evbenia.recipes_title")); }

    @Override
    protected void init() {
        // The panel is capped at 420x270 and keeps a 6px margin on small windows, e.g. width 300
        // gives pw 288 and px 6.
        pw = Math.min(width - 12, 420); ph = Math.min(height - 12, 270);
        px = (width - pw) / 2; py = (height - ph) / 2;
        // The 50px above the list leaves room for the title and the tab row (y+26, height 16); the
        // 30px below holds the buttons at ph-24. With ph 270 the list is 190px tall, so three 58px
        // rows fit.
        listTop = py + 50; listBottom = py + ph - 30;
        loadRecipes();
        ClassType t = ClientRpgState.DATA.classType();
        // Tabs take the player's class color when a class is set, otherwise a fixed fallback.
        int col = t != null ? t.color : 0xD8B45C;
        // The panel width minus two 10px margins and three 4px gaps (12), split four ways, e.g.
        // (420-32)/4 = 97.
        int tw = (pw - 20 - 12) / 4;
        for (int i = 0; i < TABS; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int idx = i;
            // Scroll resets because the newly chosen tab may hold fewer entries than the old
            // offset.
            tabBtn[i] = addRenderableWidget(new GlowButton(px + 10 + i * (tw + 4), py + 26, tw, 16,
                    Component.translatable("gui.evbenia.recipes_tab" + i),
                    b -> { tab = idx; scroll = 0; refreshTabs(); }, col));
        }
        addRenderableWidget(new GlowButton(px + 10, py + ph - 24, 80, 18,
                Component.translatable("gui.evbenia.recipes_back"),
                b -> minecraft.setScreen(new CharacterScreen()), 0x9090A8));
        addRenderableWidget(new GlowButton(px + pw - 70, py + ph - 24, 60, 18,
                Component.translatable("gui.evbenia.close"), b -> onClose(), 0x9090A8));
        // Marks the current tab as pulsing right after the buttons are created.
        refreshTabs();
    }

    /**
     * Only the selected tab's button pulses.
     */
    private void refreshTabs() { for (int i = 0; i < TABS; i++) tabBtn[i].pulse = i == tab; }

    private void loadRecipes() {
        lists.clear();
        for (int i = 0; i < TABS; i++) lists.add(new ArrayList<>());
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        ClientLevel level = Minecraft.getInstance().level;
        // Without a connection or level all four lists stay empty, so every tab shows the empty
        // message.
        if (conn == null || level == null) return;
        for (RecipeHolder<?> h : conn.getRecipeManager().getRecipes()) {
            if (!h.id().getNamespace().equals("evbenia")) continue;
            Recipe<?> r = h.value();
            ItemStack res = r.getResultItem(level.registryAccess());
            if (res.isEmpty()) continue;
            Ingredient[] grid = new Ingredient[9];
            Arrays.fill(grid, Ingredient.EMPTY);
            NonNullList<Ingredient> ings = r.getIngredients();
            boolean shaped = r instanceof ShapedRecipe;
            // A shaped recipe stores its ingredients row by row at its own width; other recipes
            // are laid out three per row. For a 2-wide shaped recipe, ingredients 0 to 3 land in
            // cells 0, 1, 3 and 4.
            int w = shaped ? ((ShapedRecipe) r).getWidth() : 3;
            for (int i = 0; i < ings.size(); i++) {
                int gx = i % w, gy = i / w;
                // Ingredients that fall outside a 3x3 area are dropped.
                if (gx < 3 && gy < 3) grid[gy * 3 + gx] = ings.get(i);
            }
            String path = h.id().getPath();
            // The tests run in order, so an "alt_" recipe with an armor result goes to tab 1, not
            // tab 2.
            int t = path.startsWith("forge_start") ? 0
                    : path.startsWith("alt_") ? 1 : (res.getItem() instanceof ArmorItem ? 2 : 3);
            lists.get(t).add(new Entry(path, res, grid, shaped));
        }
        // Entries within each tab are ordered by id path.
        for (List<Entry> l : lists) l.sort(Comparator.comparing(Entry::id));
    }

    private int maxScroll() {
        // At least one row counts as visible. With 190px (3 rows) and 10 entries, maxScroll is 7.
        int visible = Math.max(1, (listBottom - listTop) / ROW_H);
        return Math.max(0, lists.get(tab).size() - visible);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each scroll event moves exactly one row whatever its magnitude; scrolling up (positive
        // sy) lowers the index, clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy)));
        return true;
    }

    /**
     * Written by renderBackground and read by render within the same frame.
     */
    private ItemStack hoverStack = ItemStack.EMPTY;

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Cleared first so a stack from an earlier frame never shows a tooltip.
        hoverStack = ItemStack.EMPTY;
        // Screen.render draws the background through renderBackground, which fills hoverStack, and
        // then the widgets.
        super.render(g, mx, my, pt);
        if (!hoverStack.isEmpty()) g.renderTooltip(font, hoverStack, mx, my);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        ClassType ct = ClientRpgState.DATA.classType();
        DsGui.backdrop(g, width, height, 1f, ct != null ? ct.color : 0xD8B45C);
        DsGui.panel(g, px, py, pw, ph, 0.96f);
        g.drawString(font, title, px + 12, py + 10, 0xFFD8BC74, true);

        DsGui.inset(g, px + 8, listTop - 2, pw - 16, listBottom - listTop + 4);
        List<Entry> list = lists.get(tab);
        ItemStack hover = ItemStack.EMPTY;
        if (list.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("gui.evbenia.recipes_empty"),
                    px + pw / 2, listTop + 20, 0xFF8F8878);
        }
        int visible = Math.max(1, (listBottom - listTop) / ROW_H);
        // time() counts 50ms units, so step advances every 1.5s and cycles through the
        // alternatives of multi-item ingredients.
        long step = (long) (UiKit.time() / 30f);
        // Clips row drawing to the inset frame.
        g.enableScissor(px + 8, listTop - 2, px + pw - 8, listBottom + 2);
        for (int row = 0; row < visible && scroll + row < list.size(); row++) {
            Entry e = list.get(scroll + row);
            int ry = listTop + row * ROW_H;
            int gx = px + 18, gy = ry + 2;
            for (int i = 0; i < 9; i++) {
                int sx = gx + (i % 3) * 18, sy = gy + (i / 3) * 18;
                DsGui.slot(g, sx, sy, 18, 18, false);
                ItemStack[] items = e.grid()[i].getItems();
                if (items.length != 0) {
                    ItemStack st = items[(int) (step % items.length)];
                    g.renderItem(st, sx + 1, sy + 1);
                    // The cursor must also lie inside the list bounds, since slots in the clipped
                    // area are not visible.
                    if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18 && my >= listTop && my < listBottom) hover = st;
                }
            }
            g.drawString(font, "\u2192", gx + 62, gy + 22, 0xFFD8BC74, false);
            // The result slot sits 78px right of the grid and level with the grid's middle row.
            int rx = gx + 78, rsy = gy + 18;
            DsGui.slot(g, rx, rsy, 18, 18, true);
            g.renderItem(e.result(), rx + 1, rsy + 1);
            if (mx >= rx && mx < rx + 18 && my >= rsy && my < rsy + 18 && my >= listTop && my < listBottom) hover = e.result();
            // The text column starts 28px right of the result slot and runs to 22px from the
            // panel's right edge.
            int tx = rx + 28, tw = px + pw - 22 - tx;
            // The name is wrapped to at most two 10px lines.
            UiKit.wrapped(g, font, e.result().getHoverName(), tx, ry + 10, tw, 2, 0xFFE8E0C8, 10);
            g.drawString(font, Component.translatable(e.shaped() ? "gui.evbenia.recipe_shaped"
                    : "gui.evbenia.recipe_shapeless"), tx, ry + 38, 0xFF8F8878, false);
        }
        g.disableScissor();
        // A positive maxScroll also means the list is non-empty, so the division below has no zero
        // divisor.
        if (maxScroll() > 0) {
            int bh = listBottom - listTop;
            // The thumb size is proportional to the visible share, with a minimum of 12px, e.g.
            // 190*3/10 = 57.
            int th = Math.max(12, bh * visible / list.size());
            // At scroll 7 of 7 with bh 190 and th 57, ty = listTop + 133, which puts the thumb at
            // the bottom.
            int ty = listTop + (bh - th) * scroll / maxScroll();
            g.fill(px + pw - 14, listTop, px + pw - 11, listBottom, 0x55000000);
            g.fill(px + pw - 14, ty, px + pw - 11, ty + th, 0xFFD8BC74);
            g.drawCenteredString(font, Component.translatable("gui.evbenia.recipes_scroll"),
                    px + pw / 2, py + ph - 20, 0xFF77726A);
        }
        // Passed to render, which draws the tooltip after the widgets.
        hoverStack = hover;
    }
}
